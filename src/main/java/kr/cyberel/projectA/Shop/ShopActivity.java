/*
 * Shows the voice shop as two tabbed lists, "latest" and "listen", that page in more items as the
 * user scrolls, play a preview from a row, and open the player when a row is tapped. Network
 * results come back through the NetworkListener callbacks keyed by a request code:
 * NetSuccessXmlData stores the returned list or user data, and NetworkFinish then binds it to the
 * matching ShopAdapter or updates the point display. Playback broadcasts received by MusicReceiver
 * drive the per-row playing flags, which each adapter turns into play or stop buttons. The
 * receiver is registered in onResume and unregistered in onPause, so the two calls must stay
 * paired.
 */
package kr.cyberel.projectA.Shop;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.FileFunction;
import kr.cyberel.projectA.Common.MusicReceiver;
import kr.cyberel.projectA.Common.UIFunction;
import kr.cyberel.projectA.Data.NetworkData;
import kr.cyberel.projectA.Data.Shop;
import kr.cyberel.projectA.Player.VoicePlayerActivity;
import kr.cyberel.projectA.setting.SettingActivity;
import kr.cyberel.projetA.Interface.NetworkListener;
import kr.cyberel.voice.ParentActivity;
import kr.cyberel.voice.R;

public class ShopActivity extends ParentActivity implements NetworkListener, ShopAdapter.ShopListener, View.OnClickListener, AdapterView.OnItemClickListener, MusicReceiver.MusicReceiverListener, AbsListView.OnScrollListener, TabHost.OnTabChangeListener {

	// ---------------------------------------------------
	// [VIEW RESOURCE]
	// ---------------------------------------------------
	private TabHost tabhost;
	/**
	 * Backs the "latest" tab; its adapter and data are shopAdapter and selectArrayList.
	 */
	private ListView shopVoiceListview;
	/**
	 * Backs the "listen" tab; its adapter and data are shopMostAdapter and selectListenArrayList.
	 */
	private ListView shopVoiceListenListview;
	private View progressView;
	
	private TextView userCurrentPointTextview;
	private Button btnCharge;
	
	// ---------------------------------------------------
	// [CLASS/OBJECT]
	// ---------------------------------------------------
    private NetworkData tmpResult;
    private AFunction aFunction;
    /**
     * Kept separate from aFunction and used only for play counting, so counting calls go through
     * their own instance.
     */
    private AFunction aCountingFunction;
    private ShopAdapter shopAdapter;
    private ShopAdapter shopMostAdapter;
    
    private MusicReceiver myReceiver;
    private IntentFilter intentFilter;
    
    
	// ---------------------------------------------------
	// [VARIABLE]
	// ---------------------------------------------------
    private ArrayList<Shop> selectArrayList;
    /**
     * Each list is handed to its adapter by reference, so later pages appended here show up after
     * notifyDataSetChanged without a new setArrayList.
     */
    private ArrayList<Shop> selectListenArrayList;
    /**
     * Set while a load-more request for the latest tab is in flight, so repeated onScroll calls at
     * the list end send only one request. A success with items or any error clears it, but an
     * empty page leaves it set, so paging for that tab then stops.
     */
    private boolean isScrollLock;
    /**
     * Same lock as isScrollLock, but for the listen tab.
     */
    private boolean isScrollLock2;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shop);
		
		// value init
		isScrollLock = false;
		isScrollLock2 = false;
		
		// Both helpers get this activity, whose NetworkListener callbacks receive their results.
		aFunction = new AFunction(ShopActivity.this);
		aCountingFunction = new AFunction(ShopActivity.this);
		
		shopAdapter = new ShopAdapter(this);
		shopAdapter.setShopListener(this);
		
		shopMostAdapter = new ShopAdapter(this);
		shopMostAdapter.setShopListener(this);

		myReceiver = new MusicReceiver(this);
		
		// list view
		shopVoiceListview = (ListView)findViewById(R.id.id_voice_shop_list_last);
		shopVoiceListview.setOnItemClickListener(this);
		shopVoiceListenListview = (ListView)findViewById(R.id.id_voice_shop_list_listen);
		shopVoiceListenListview.setOnItemClickListener(this);
		shopVoiceListview.setOnScrollListener(this);
		// One scroll listener serves both lists; onScroll tells them apart by comparing the view
		// with shopVoiceListview.
		shopVoiceListenListview.setOnScrollListener(this);
		
		// tab controller
		tabhost = (TabHost)findViewById(R.id.mytabhost);
		tabhost.setup();
		
		// init tabview
		TabHost.TabSpec spec = tabhost.newTabSpec("latest");
		ImageView tab1 = new ImageView(this);
		spec.setContent(R.id.id_voice_shop_list_last);
		tab1.setBackgroundResource(R.drawable.tab_latest);
		spec.setIndicator(tab1);
		tabhost.addTab(spec);

		spec = tabhost.newTabSpec("listen");
		spec.setContent(R.id.id_voice_shop_list_listen);
		ImageView tab2 = new ImageView(this);
		tab2.setBackgroundResource(R.drawable.tab_listen);
		spec.setIndicator(tab2);
		tabhost.addTab(spec);
		
		tabhost.setOnTabChangedListener(this);
				
		progressView = findViewById(R.id.id_include_progress);
		progressView.setVisibility(View.GONE);
		
		userCurrentPointTextview = (TextView)findViewById(R.id.id_text_remain_point);
		userCurrentPointTextview.setOnClickListener(this);
		btnCharge = (Button)findViewById(R.id.id_btn_charge);
		btnCharge.setOnClickListener(this);
		
		
		// Only the visible tab's first page is loaded here; the other tab is fetched lazily in
		// onTabChanged when it is first opened with an empty list.
		if(tabhost.getCurrentTab() == 0) {			
			aFunction.getVoiceShopList(false);
		}
		else {
			aFunction.getVoiceShopList(true);
		}

	}
	
	// ---------------------------------------------------
	// [ LIFE CYCLE EVENT ]
	// ---------------------------------------------------
	@Override
    protected void onResume() {
        super.onResume();
		set_skincolor();
		// The charge button is hidden first and shown only when logged in with user info already
		// loaded, so a logged-in user without userInfo sees neither a point value nor the button.
		btnCharge.setVisibility(View.GONE);
		if(AFunction.IsLogin(ShopActivity.this)) {
			if(vApp.userInfo!=null) {
				userCurrentPointTextview.setText(vApp.userInfo.point+"");
				btnCharge.setVisibility(View.VISIBLE);
			}			
		}
		else {
			userCurrentPointTextview.setText("Please login");
		}
		

		// A new filter and registration happen on every resume and are matched by
		// unregisterReceiver in onPause.
		intentFilter = new IntentFilter();
	  	intentFilter.addAction("kr.cyberel.voice.start");
		intentFilter.addAction("com.EMG.Softbook.complete");
		intentFilter.addAction("kr.cyberel.voice.pause");
	  	intentFilter.addAction("kr.cyberel.voice.prepare");
	  	intentFilter.addAction("kr.cyberel.voice.play");
	  	intentFilter.addAction("kr.cyberel.voice.error");
	  	
	  	
	  	ShopActivity.this.registerReceiver(myReceiver, intentFilter);
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		progressView.setVisibility(View.GONE);

		// Playback is paused when the screen is left, so no preview keeps playing behind another
		// activity.
		AFunction.pause(ShopActivity.this);
		ShopActivity.this.unregisterReceiver(myReceiver);
	}
	
	// ---------------------------------------------------
	// [ FUNCTION DECLEAR ]
	// ---------------------------------------------------
	
	/** 스킨 설정 */
	public void set_skincolor() {
		// SKIN_COLOR values 1 to 5 pick bg1 to bg5; any other value keeps bg1. ShopAdapter repeats
		// the same mapping for row text colours.
		int bg = R.color.bg1;
		switch(Common.SKIN_COLOR)
		{
		case 1:
			bg = R.color.bg1;
			break;
		case 2:
			bg = R.color.bg2;
			break;
		case 3:
			bg = R.color.bg3;
			break;
		case 4:
			bg = R.color.bg4;
			break;
		case 5:
			bg = R.color.bg5;
			break;
		}
        findViewById(R.id.layout_title).setBackgroundColor(getResources().getColor(bg));
	}	
	
	@Override
	public void NetworkStart(int what) {
		// Codes 1 and 21, the first-page loads, and code 8 show the progress overlay; load-more
		// codes 15 and 22 show none, so paging happens without blocking the list.
		switch(what)
		{
			case 1:
			case 21:
			{
				progressView.setVisibility(View.VISIBLE);
			}
			break;
			case 8:
			{
				progressView.setVisibility(View.VISIBLE);
			}
			break;
		}

	}

	@Override
	public void NetworkFinish(int what) {
		switch(what)
		{
			// Setting the adapter here also replaces whatever the list showed before. If
			// NetSuccessXmlData stored nothing for this code, the list keeps its previous
			// contents.
			case 1:
			case 21:
				progressView.setVisibility(View.GONE);
				if (what == 1) {
					if (selectArrayList != null) {
						shopAdapter.setArrayList(selectArrayList);
						shopVoiceListview.setAdapter(shopAdapter);
					}
				} else {
					if (selectListenArrayList != null) {
						shopMostAdapter.setArrayList(selectListenArrayList);
						shopVoiceListenListview.setAdapter(shopMostAdapter);
					}
				}
				break;
			case 2:
			{
				progressView.setVisibility(View.GONE);
				if(vApp.userInfo!=null) {
					// The refreshed user is saved to preferences so later calls such as
					// purchaseSuccess and the case 8 re-login can read the usn back.
					FileFunction.SaveIntPreference(ShopActivity.this, "PREF_KEY_USER_USN", vApp.userInfo.usn);
					FileFunction.SaveStringPreference(ShopActivity.this, "PREF_KEY_USER_A_EMAIL", vApp.userInfo.email);
					FileFunction.SaveIntPreference(ShopActivity.this, "PREF_KEY_USER_POINT", vApp.userInfo.point);
					
					userCurrentPointTextview.setText(vApp.userInfo.point+"");
				}
			}
			break;
			case 8:
			{
				// The stored result string must parse to 0 to count as success; a non-numeric or
				// missing value leaves -1. For example "0" re-requests login with the saved usn,
				// keeping the progress overlay up, while "3" or a parse failure just hides it.
				int errorCode = -1;
				try {
					errorCode = Integer.parseInt(tmpResult.result);
				} catch(Exception e) {
					
				}
				if(errorCode == 0) {
					aFunction.getUserLogin(FileFunction.GetIntPreference(ShopActivity.this, "PREF_KEY_USER_USN"), null, null);
				}
				else {
					progressView.setVisibility(View.GONE);
				}
				
				
			}
			break;
			case 15:
			case 22:
				// Load-more results were already appended to the same list object in
				// NetSuccessXmlData, so only a refresh is needed here and the scroll position is
				// kept.
				if (what == 15) {
					if (selectArrayList != null) {
						shopAdapter.setArrayList(selectArrayList);
						shopAdapter.notifyDataSetChanged();
					}
				} else {
					if (selectListenArrayList != null) {
						shopMostAdapter.setArrayList(selectListenArrayList);
						shopMostAdapter.notifyDataSetChanged();
					}
				}
				break;
		}	
	}

	@Override
	public void NetSuccessXmlData(NetworkData value, int what) {
		// Only stores data; binding to views happens in NetworkFinish for the same code.
		switch (what) {
		case 1:
		case 21:
			if (value != null) {
				if (what == 1) {
					selectArrayList = value.shop_list;
				} else {
					selectListenArrayList = value.shop_list;
				}
			}
			break;
		case 2:
		{
			if(value!=null&&value.user_list!=null&&value.user_list.size()!=0) {
				// Only the first entry of user_list is used as the current user; an empty or
				// missing list leaves vApp.userInfo unchanged.
				vApp.userInfo = value.user_list.get(0);
			}
		}
		break;
		case 8:
		{
			if(value!=null)	tmpResult = value;
		}
		break;
		case 15:
		case 22:
			if (value != null) {
				if (what == 15) {
					// The lock is released only when items arrived. An empty page keeps it set,
					// which marks the end of that tab's list.
					if(value.shop_list.size()!=0) {
						isScrollLock = false;
						selectArrayList.addAll(value.shop_list);
					}
				} else {
					if(value.shop_list.size()!=0) {
						isScrollLock2 = false;
						selectListenArrayList.addAll(value.shop_list);
					}
				}
			}
			break;
		}
	}
	
	@Override
	public void NetError(String error_msg, int error_code, int what) {
		switch(what){
		case 1:
		case 21:
			progressView.setVisibility(View.GONE);
			notyPopDig("Network not found. Please retry connect after check the network.", 1, false);
			break;
			
		// Load-more failures only release the lock, so the next scroll to the end retries without
		// showing a popup.
		case 15:
			isScrollLock = false;
			break;
			
		case 22:
			isScrollLock2 = false;
			break;
			
		case 2:
			progressView.setVisibility(View.GONE);
			break;
			
		case 8:
		{
			progressView.setVisibility(View.GONE);
		}
		break;
		}
	}

	@Override
	public void onShopPrePlayListener(Shop shopData) {
		// The play is counted before playback is requested for the same vsrl.
		aCountingFunction.voiceCounting(shopData.vsrl);
		AFunction.play(ShopActivity.this, shopData.vsrl, 2, false);
	}

	@Override
	public void onShopPreStopListener(Shop shopData) {
		AFunction.pause(ShopActivity.this);
	}

	
	// ---------------------------------------------------
	// [ Click LISTENER EVENT ]
	// ---------------------------------------------------
	@Override
	public void onClick(View v) {
		if(v == btnCharge) {
			if(AFunction.IsLogin(ShopActivity.this)) {
				// Logged-in users go to the "voice_coin" purchase flow, whose result arrives in
				// purchaseSuccess or purchaseFail; otherwise the settings screen opens with
				// direct_login set.
				mHelper.launchPurchaseFlow(ShopActivity.this, "voice_coin", 10001, ShopActivity.this, "");
			}
			else {
				Intent intent = new Intent(ShopActivity.this, SettingActivity.class);
				intent.putExtra("direct_login", 1);
				UIFunction.MoveActivity(ShopActivity.this, intent, -1, -1, false);
			}
			
		}
		else if(v == userCurrentPointTextview) {
			if(!AFunction.IsLogin(ShopActivity.this)) {
				Intent intent = new Intent(ShopActivity.this, SettingActivity.class);
				intent.putExtra("direct_login", 1);
				UIFunction.MoveActivity(ShopActivity.this, intent, -1, -1, false);
			}
		}
	}
	
	@Override			
	public void purchaseSuccess() {
		// Points are added for the usn saved in preferences; the case 2 refresh then updates the
		// display.
		aFunction.userAddPoint(FileFunction.GetIntPreference(ShopActivity.this, "PREF_KEY_USER_USN"));	
		
		notyPopDig(R.string.payment_success);																			
	}
	
	@Override
	public void purchaseFail() {	
		notyPopDig(R.string.payment_fail);		
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row is looked up by position in the list belonging to the clicked view and
		// passed to the player as a serialized Shop.
		Bundle bundle = new Bundle();
		if(parent == shopVoiceListview)
			bundle.putSerializable("BUNDLE_KEY_TO_VOICE_DATA", selectArrayList.get(position));
		else
			bundle.putSerializable("BUNDLE_KEY_TO_VOICE_DATA", selectListenArrayList.get(position));
		bundle.putInt("BUNDLE_KEY_TO_PLAYER", 1);
		bundle.putInt("BUNDLE_KEY_MOD", 2);
		Intent intent = new Intent(ShopActivity.this, VoicePlayerActivity.class);
		intent.putExtra("INTENT_KEY_BUNDLE", bundle);
		UIFunction.MoveActivity(ShopActivity.this, intent, -1, -1, false);
	}
	
	
	@Override
	public void dialogConfirmClick(int what) {
		switch(what)
		{
			// Confirm on dialog 1, the popup raised when a first-page load fails, closes the shop.
			case 1:
			{
				finish();
			}break; // 종료
		}
	}

	@Override
	public void dialogCancelClick(int what) {
		
	}

	@Override
	public void onAudioStart(String src) {
		progressView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAudioPause(String src) {
		// Only the current tab's list is reset, so rows marked playing on the other tab keep their
		// flag until that list is next updated.
		if (tabhost.getCurrentTab() == 0) {
			if (selectArrayList == null) return;
			for(Shop shopInfo : selectArrayList) {
				shopInfo.isPlaying = false;
			}

			shopAdapter.setArrayList(selectArrayList);
			shopAdapter.notifyDataSetChanged();

		} else {
			if (selectListenArrayList == null) return;
			for(Shop shopInfo : selectListenArrayList) {
				shopInfo.isPlaying = false;
			}

			shopMostAdapter.setArrayList(selectListenArrayList);
			shopMostAdapter.notifyDataSetChanged();
			

		}
	}

	@Override
	public void onAudioPlay(String src) {
			
	}

	@Override
	public void onAudioComplete(String src) {
		if (tabhost.getCurrentTab() == 0) {
			if (selectArrayList == null) return;
			for(Shop shopInfo : selectArrayList) {
				shopInfo.isPlaying = false;
			}

			shopAdapter.setArrayList(selectArrayList);
			shopAdapter.notifyDataSetChanged();

		} else {
			if (selectListenArrayList == null) return;
			for(Shop shopInfo : selectListenArrayList) {
				shopInfo.isPlaying = false;
			}

			shopMostAdapter.setArrayList(selectListenArrayList);
			shopMostAdapter.notifyDataSetChanged();
			

		}

	}

	@Override
	public void onAudioError(String src) {
		progressView.setVisibility(View.GONE);
		notyPopDig(R.string.notwork_fail);
	}

	@Override
	public void onAudioPrepare(String src) {
		progressView.setVisibility(View.GONE);
		// Marks exactly the row whose vsrl equals the broadcast src as playing and clears all
		// others, so at most one stop button shows. If no vsrl matches, every row shows play.
		if (tabhost.getCurrentTab() == 0) {
			if (selectArrayList == null) return;
			for(Shop shopInfo : selectArrayList) {
				if(shopInfo.vsrl.equals(src))
					shopInfo.isPlaying = true;
				else
					shopInfo.isPlaying = false;
			}

			shopAdapter.setArrayList(selectArrayList);
			shopAdapter.notifyDataSetChanged();

		} else {
			if (selectListenArrayList == null) return;
			for(Shop shopInfo : selectListenArrayList) {
				if(shopInfo.vsrl.equals(src))
					shopInfo.isPlaying = true;
				else
					shopInfo.isPlaying = false;
			}

			shopMostAdapter.setArrayList(selectListenArrayList);
			shopMostAdapter.notifyDataSetChanged();
		}
	}
	
	
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	
    }
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// load more once the list is scrolled to its end
		if(view == shopVoiceListview) {
			// True once the last item is visible: with 20 items and 6 visible, firstVisibleItem 14
			// gives 14 >= 14 and triggers a load.
			if (firstVisibleItem >= totalItemCount-visibleItemCount){     
				// An empty adapter also satisfies the check above (0 >= 0 - 0), so it is skipped
				// here.
				if(totalItemCount == 0) return;
				if(isScrollLock) return;
				addItem();
		    }
		}
		else {
			if (firstVisibleItem >= totalItemCount-visibleItemCount){   
				if(totalItemCount == 0) return;
				if(isScrollLock2) return;
				addItem();
		    }
		}
	}
	
	public void addItem() {
		// Chooses the list by the current tab rather than by the scrolled view; the last loaded
		// item's vsrl is sent as the point to continue from.
		if(tabhost.getCurrentTab() == 0) {
			if(selectArrayList == null || selectArrayList.size() <= 0) return;
			else {
				isScrollLock = true;
				aFunction.getVoiceShopListAdd(selectArrayList.get(selectArrayList.size()-1).vsrl, false);
			}
		}
		else {
			if(selectListenArrayList == null || selectListenArrayList.size() <= 0) return;
			else {
				isScrollLock2 = true;
				aFunction.getVoiceShopListAdd(selectListenArrayList.get(selectListenArrayList.size()-1).vsrl, true);
			}
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		// Fetches a tab's first page only when its list is still null or empty, so switching back
		// and forth does not reload data.
		if(tabId.equals("listen")) {
			if(selectListenArrayList == null || selectListenArrayList.size() == 0) {
				aFunction.getVoiceShopList(true);
			}
		}
		else if(tabId.equals("latest")) {
			if(selectArrayList == null || selectArrayList.size() == 0)
				aFunction.getVoiceShopList(false);
		}
	}
}
