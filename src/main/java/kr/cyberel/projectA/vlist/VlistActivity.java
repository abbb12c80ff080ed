/*
 * Shows the user's recorded voices and server recommendations in two tabs, and sends a row tap
 * either to the player or back to the calling screen. The user's own voices are read from
 * Common.DB into arVoiceList and drawn by VoiceAdapter. Recommendations arrive through the
 * NetworkListener callbacks and go into recommArrayList and RecommAdapter. Row play and stop
 * buttons call AFunction.play or pause. MusicReceiver broadcasts come back as the onAudio
 * callbacks, which set each item's isPlaying flag and redraw the current tab's list. Network
 * callbacks switch on a type code: 2 loads vApp.userInfo and the point display, 7 loads
 * recommendations, and 8 stores a result that NetworkFinish checks afterwards.
 */
package kr.cyberel.projectA.vlist;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.FileFunction;
import kr.cyberel.projectA.Common.MusicReceiver;
import kr.cyberel.projectA.Common.RecordVoice;
import kr.cyberel.projectA.Common.UIFunction;
import kr.cyberel.projectA.Data.NetworkData;
import kr.cyberel.projectA.Data.Recommend;
import kr.cyberel.projectA.Player.VoicePlayerActivity;
import kr.cyberel.projectA.setting.SettingActivity;
import kr.cyberel.projetA.Interface.NetworkListener;
import kr.cyberel.voice.ParentActivity;
import kr.cyberel.voice.R;

/**
 * Two tabs: index 0 ("my") lists recordings from the local DB, and index 1 ("recomm") lists
 * recommendations fetched from the server. When opened with before_page "main_1" or "main_2", a
 * tap on one of my voices returns a result instead of opening the player.
 */
public class VlistActivity extends ParentActivity implements
	View.OnClickListener, AdapterView.OnItemClickListener, NetworkListener, TabHost.OnTabChangeListener,
	RecommAdapter.RecommListener, VoiceAdapter.VoiceListener, MusicReceiver.MusicReceiverListener {

	private Button lbutton, before_lbutton, btn_list_add;
	private RecordVoice mRecordVoice;
	private boolean isPlaying = false;
	String recordType;
	Thread mThread;
	Handler handler;
	ListView mVoiceList;
	VoiceAdapter mVoiceAdapter;
	/**
	 * Rows of the my tab. The list is replaced from the DB on resume and on switching to that tab,
	 * indexed by list position in onItemClick and scanned by the audio callbacks.
	 */
	public ArrayList<Voice> arVoiceList;
	/**
	 * The launching intent, reused as the result intent, so the caller's own extras go back with
	 * the added data URI and VSRL.
	 */
	Intent mIntent = null;
	/**
	 * The default "vlist" matches neither main_1 nor main_2, so row taps open the player unless
	 * the caller passed before_page.
	 */
	String beforeActivityExtra = "vlist";

	ListView mOtherVoiceList;

	// 사용자 view
	private TextView userCurrentPointTextview;
	private Button btnCharge;
	
	// 추천음성 data
	private NetworkData tmpResult;
	/**
	 * Null until the first type 7 success; onTabChanged and the audio callbacks treat null as not
	 * loaded yet.
	 */
	private ArrayList<Recommend> recommArrayList;
	private RecommAdapter recommAdapter;
	
	// tab
	private TabHost tabhost;
	
	// aFunction
	private AFunction aFunction;
	
	private MusicReceiver musicReceiver ;
	private IntentFilter intentFilter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vlist_view);

		aFunction = new AFunction(this);
		
		// The receiver is given this activity as its listener, and its broadcasts arrive through
		// the onAudio methods below.
		musicReceiver = new MusicReceiver(this);
		
		// 포인트 관련 뷰 
		userCurrentPointTextview = (TextView) findViewById(R.id.id_text_remain_point);
		btnCharge = (Button) findViewById(R.id.id_btn_charge);
		btnCharge.setOnClickListener(this);
		
		// tab
		tabhost = (TabHost) findViewById(R.id.mytabhost);
		// setup() must run before addTab on a TabHost found by id; without it, adding tabs fails.
		tabhost.setup();
		
		// 내 음성 Tab
		TabHost.TabSpec spec = tabhost.newTabSpec("my");
		spec.setContent(R.id.vlist_myview);
		
		ImageView tab1 = new ImageView(this);
		tab1.setBackgroundResource(R.drawable.tab_mylist);
		spec.setIndicator(tab1);
		tabhost.addTab(spec);
		
		// 추천음성 Tab
		spec = tabhost.newTabSpec("recomm");
		spec.setContent(R.id.vlist_otherview);
		
		ImageView tab2 = new ImageView(this);
		tab2.setBackgroundResource(R.drawable.tab_recomm);
		spec.setIndicator(tab2);
		tabhost.addTab(spec);
		
		tabhost.setOnTabChangedListener(this);
		
		// 음성 녹음 버튼
		btn_list_add = (Button) findViewById(R.id.btn_list_add);
		btn_list_add.setOnClickListener(this);
		
		// 내 음성 Adapter
		initVoiceData();
		
		// 추천 음성 Adapter
		recommAdapter = new RecommAdapter(this);
		recommAdapter.setRecommListener(this);
		
		// Shares the item click handler with the my list; onItemClick tells the two apart by the
		// current tab index, not by the ListView.
		mOtherVoiceList = (ListView) findViewById(R.id.vlist_otherview);
		mOtherVoiceList.setAdapter(recommAdapter);
		mOtherVoiceList.setFocusableInTouchMode(false);
		mOtherVoiceList.setOnItemClickListener(this);
		
		// 녹음 설정
		mRecordVoice = new RecordVoice(this);

		handler = new Handler();

		mIntent = getIntent();

		// 이전 화면 정보가 있으면 저장한다.
		if (mIntent.hasExtra("before_page")) {
			beforeActivityExtra = mIntent
					.getStringExtra("before_page");
		}
					
		// 추천 탭으로 바로 열 때
		if( mIntent.getIntExtra("view_type", -1) == 2 ) {
			
			tabhost.setCurrentTab(1);
			findViewById(R.id.id_include_progress).setVisibility(View.VISIBLE);
			aFunction.getVoiceRecommmandList(FileFunction.GetIntPreference(VlistActivity.this, "PREF_KEY_USER_USN"));
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		set_skincolor();
		// The point label is set only when logged in and user info is loaded; otherwise it keeps
		// whatever it already shows.
		if( AFunction.IsLogin(this) && vApp.userInfo != null )
			userCurrentPointTextview.setText(vApp.userInfo.point+"");
		
		// A new filter is built and the receiver registered on each resume, matched by the
		// unregister in onPause, so audio callbacks only arrive while this screen is in front.
		intentFilter=new IntentFilter();
		intentFilter.addAction("kr.cyberel.voice.start");
		intentFilter.addAction("com.EMG.Softbook.complete");
		intentFilter.addAction("kr.cyberel.voice.pause");
		intentFilter.addAction("kr.cyberel.voice.prepare");
		intentFilter.addAction("kr.cyberel.voice.play");
		registerReceiver(musicReceiver, intentFilter);
		
		// Rereads the DB whenever the screen comes back on the my tab, so the list matches stored
		// rows.
		if( tabhost.getCurrentTab() == 0 ) {
			arVoiceList = Common.DB.selectVoiceList();
			mVoiceAdapter.setArrayList(arVoiceList);
			mVoiceAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(musicReceiver);
	}
	
	@Override
	public void onBackPressed() {
		// 백버튼이 입력 되었을때
		super.onBackPressed();
	}

	private void initVoiceData() {
		arVoiceList = Common.DB.selectVoiceList();
		FileFunction.GetStringPreference(this, "PREF_KEY_VOICE_ACTOR");
		
		mVoiceAdapter = new VoiceAdapter(this, arVoiceList, this);
		mVoiceList = (ListView) findViewById(R.id.vlist_myview);
		mVoiceList.setAdapter(mVoiceAdapter);
		mVoiceAdapter.setVoiceListener(this);
		mVoiceList.setFocusableInTouchMode(false);
		mVoiceList.setOnItemClickListener(this);
		
	}

	/**
	 * Takes the next key from the VSRL sequence and names the row after it (vsrl 12 gives
	 * "Voice_12"). The row is saved with the stored time and actor preferences, then appended to
	 * arVoiceList, so the list shows it without another query.
	 */
	private void insert_VoiceDate() {
		// DB 접속해서 다음 PK값 받기
		int vsrl = Common.DB.getSrl("VSRL");

		String vlabel = "Voice_" + Integer.toString(vsrl);
		String vtime = FileFunction.GetStringPreference(this, "PREF_KEY_VOICE_TIME");
		String vactor = FileFunction.GetStringPreference(this, "PREF_KEY_VOICE_ACTOR");

		Calendar mCalendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1. The format always gives 10 characters, which
		// VoiceAdapter's substring(0, 10) on RegDate needs.
		String dateToString = String.format("%04d-%02d-%02d",
				mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH) + 1,
				mCalendar.get(Calendar.DAY_OF_MONTH));

		// The stored regdate comes from SQLite datetime(), which also starts with a 10-character
		// date, while the in-memory item gets only the date string built above.
		String strSQL = "INSERT INTO voice_list (vsrl, vlabel, vtime, vactor, regdate) values ("
				+ vsrl
				+ ", '"
				+ vlabel
				+ "', '"
				+ vtime
				+ "', '"
				+ vactor
				+ "', datetime());";

		Common.DB.query(strSQL);

		// 리스트뷰에 add해서 리스트뷰가 바로 보여주게 한다.
		arVoiceList.add(new Voice(vsrl, vlabel, vtime, vactor, dateToString));
		mVoiceAdapter.notifyDataSetChanged();
		recordType = "";
	}

	private boolean isExistAlarm(int vsrl) {
		String sql = "SELECT count(*) cnt FROM alarm_list where vsrl = " + vsrl
				+ ";";
		// True when at least one alarm_list row references this vsrl.
		return (Common.DB.selectCountQuery(sql) > 0) ? true : false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_list_prev:
			finish();
			break;

		case R.id.btn_list_add:
			// 녹음 모드로 VoicePlayerActivity 이동
			Bundle bundle = new Bundle();
			bundle.putInt("BUNDLE_KEY_MOD", 1);
			Intent intent = new Intent(this, VoicePlayerActivity.class);
			intent.putExtra("INTENT_KEY_BUNDLE", bundle);
			UIFunction.MoveActivity(this, intent, -1, -1, false);

			break;
			
		case R.id.id_btn_charge:
			
			// When logged in, starts the in-app purchase for "voice_coin" with request code 10001,
			// and the result comes back through purchaseSuccess or purchaseFail. Otherwise it
			// opens the settings screen.
			if( AFunction.IsLogin(this) )
				mHelper.launchPurchaseFlow(this, "voice_coin", 10001, this, "");
			else
				UIFunction.ChageActivity(this, SettingActivity.class, -1, -1, false);
			
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

		// Picking a voice takes a row of my voices; a row of the recommended tab opens the player.
		if (tabhost.getCurrentTab() == 0 && beforeActivityExtra.equals("main_1")) {
			int vsrl = arVoiceList.get(pos).getVSrl();

			// file uri를 주소로 변환
			File dir = new File(Environment.getExternalStorageDirectory(),
					"/VoiceOfAlarm");
			File voiceFile = new File(dir, "voice" + vsrl
					+ ".mp4");
			String recPath = voiceFile.getPath();

			Uri uri = Uri.parse("file://" + recPath);
			mIntent.setData(uri);

			int avsrl = arVoiceList.get(pos).getVSrl();
			mIntent.putExtra("VSRL", avsrl);
			setResult(RESULT_OK, mIntent);
			finish();

		} else if (tabhost.getCurrentTab() == 0 && beforeActivityExtra
				.equals("main_2")) {
			// For main_2, only the VSRL key goes back, with no file URI.
			int vsrl = arVoiceList.get(pos).getVSrl();
			mIntent.putExtra("VSRL", vsrl);
			setResult(RESULT_OK, mIntent);
			finish();
		} else {

			Bundle bundle = new Bundle();
			// pos indexes the list of the visible tab. BUNDLE_KEY_TO_PLAYER is 2 with a Voice for
			// an own recording and 3 with a Recommend, so the player can tell which type it was
			// sent.
			if( tabhost.getCurrentTab() == 0 ) {
				bundle.putSerializable("BUNDLE_KEY_TO_VOICE_DATA", arVoiceList.get(pos));
				bundle.putInt("BUNDLE_KEY_TO_PLAYER", 2);
			} else {
				bundle.putSerializable("BUNDLE_KEY_TO_VOICE_DATA", recommArrayList.get(pos));
				bundle.putInt("BUNDLE_KEY_TO_PLAYER", 3);
			}
			
			// Mode 2 opens the player on an existing item, unlike mode 1 from the add button,
			// which opens it to record.
			bundle.putInt("BUNDLE_KEY_MOD", 2);
			Intent intent = new Intent(this, VoicePlayerActivity.class);
			intent.putExtra("INTENT_KEY_BUNDLE", bundle);
			UIFunction.MoveActivity(this, intent, -1, -1, false);
			
		}
	}

	public void set_skincolor() {
		int color1 = R.color.bg1;
		// SKIN_COLOR values 1 to 5 pick bg1 to bg5, and any other value keeps the bg1 default.
		switch (Common.SKIN_COLOR) {
		case 1:
			color1 = R.color.bg1;
			break;
		case 2:
			color1 = R.color.bg2;
			break;
		case 3:
			color1 = R.color.bg3;
			break;
		case 4:
			color1 = R.color.bg4;
			break;
		case 5:
			color1 = R.color.bg5;
			break;
		}
		findViewById(R.id.layout_title).setBackgroundColor(
				getResources().getColor(color1));
	}

	/**
	 * Builds the same VoiceOfAlarm/voice<vsrl>.mp4 path as onItemClick, but first creates the
	 * folder if it is missing, without checking what mkdirs returns.
	 */
	private File getVoiceFile(int vsrl) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"/VoiceOfAlarm");
		// 파일 디렉토리가 없을때
		if (!dir.exists()) {
			// 파일 디렉토리 생성
			dir.mkdirs();
		}
		return new File(dir, "voice" + vsrl
				+ ".mp4");
	}

	private String getVoiceFilePath(int vsrl) {
		File voiceFile = getVoiceFile(vsrl);
		String recPath = voiceFile.getPath();

		return recPath;
	}

	public void complete_recording() {
		if (isPlaying == true) {
			lbutton.setBackgroundResource(R.drawable.btn_list_play);
			isPlaying = false;
		}
	}

	/**
	 * Returns true whenever the file existed beforehand, whatever delete() reports. It returns
	 * false for null or a missing file.
	 */
	private boolean deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void dialogConfirmClick(int dialogId) {}
	@Override
	public void dialogCancelClick(int dialogId) {}

	@Override
	public void NetworkStart(int type) {
		// Only type 8 shows the progress view here; for type 7, the caller shows it before sending
		// the request.
		switch (type) {
		
			case 8:
				findViewById(R.id.id_include_progress).setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void NetworkFinish(int type) {
		switch (type) {
			case 2:
				findViewById(R.id.id_include_progress).setVisibility(View.GONE);
				// Saves usn, email and point to preferences, so later requests read
				// PREF_KEY_USER_USN from there, and refreshes the point label.
				if( vApp.userInfo != null ) {
					FileFunction.SaveIntPreference(this, "PREF_KEY_USER_USN", vApp.userInfo.usn);
					FileFunction.SaveStringPreference(this, "PREF_KEY_USER_A_EMAIL", vApp.userInfo.email);
					FileFunction.SaveIntPreference(this, "PREF_KEY_USER_POINT", vApp.userInfo.point);
					userCurrentPointTextview.setText(vApp.userInfo.point+"");
				}
				
				break;
				
			case 8:
				
				int result = -1;
				// If tmpResult is still null or its result is not a number, the exception is
				// swallowed and result stays -1, which hides the progress view. The string "0"
				// parses to 0 and requests a user login for the stored usn, leaving the progress
				// view up until the type 2 finish hides it.
				try { result = Integer.parseInt(tmpResult.result); } catch (Exception e) {}
				
				if( result == 0 )
					aFunction.getUserLogin(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"), null, null);
				else
					findViewById(R.id.id_include_progress).setVisibility(View.GONE);
				
				break;
				
			case 7:
				
				findViewById(R.id.id_include_progress).setVisibility(View.GONE);
				
				break;
		}
	}

	@Override
	public void NetSuccessXmlData(NetworkData value, int type) {
		
		switch (type) {
			case 2:
				// Only the first user in the list is kept; a null or empty list leaves the
				// previous vApp.userInfo in place.
				if( value != null && value.user_list != null && value.user_list.size() != 0 )
					vApp.userInfo = value.user_list.get(0);
				break;

			case 7:
				
				// A null value keeps the previous recommendation list and adapter contents.
				if( value != null ) {
					recommArrayList = value.recommend_list;
					
					recommAdapter.setArrayList(recommArrayList);
					recommAdapter.notifyDataSetChanged();
				}
				
				break;
				
			case 8:
				
				if( value != null )
					tmpResult = value;
				
				break;
				
		}
	}

	@Override
	public void NetError(String errorMsg, int errorCode, int type) {
		switch(type) {
		
		case 2:
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
			networkPopDialog();
			
			break;
			
		case 8:
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
			networkPopDialog();
			
			break;
			
		// On a recommendation failure, this also moves back to the my tab, which reloads that list
		// through onTabChanged.
		case 7:
			
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
			tabhost.setCurrentTab(0);
			networkPopDialog();
			
			break;
		}
	}
	
	@Override
	public void onTabChanged(String tabId) {
		
		// The charge panel is hidden on every switch and shown again only on the recomm tab when
		// logged in.
		findViewById(R.id.id_include_charge).setVisibility(View.GONE);
		
		if( tabId.equals("recomm") ) {
					
			if( AFunction.IsLogin(this) ) {
				findViewById(R.id.id_include_charge).setVisibility(View.VISIBLE);
				
				// Both branches fetch again. Only the first load, while the list is still null,
				// shows the progress view; later loads refresh the rows without it.
				if( recommArrayList == null ) {
					findViewById(R.id.id_include_progress).setVisibility(View.VISIBLE);
					aFunction.getVoiceRecommmandList(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"));
				} else {
					aFunction.getVoiceRecommmandList(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"));
				}
			} else {
				// When not logged in, this moves back to tab 0, which calls this method again with
				// "my" and reloads the DB list, then opens settings with direct_login set to 1.
				tabhost.setCurrentTab(0);
				Intent it = new Intent(this, SettingActivity.class);
				it.putExtra("direct_login", 1);
				UIFunction.MoveActivity(this, it, -1, -1, false);
			}
			
					
		} else {
			arVoiceList = Common.DB.selectVoiceList();
			mVoiceAdapter.setArrayList(arVoiceList);
			mVoiceAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void purchaseSuccess() {

		// After a purchase, asks AFunction to add points for the stored user number; the outcome
		// returns through the network callbacks.
		aFunction.userAddPoint(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"));
		
	}
	
	@Override
	public void purchaseFail() {
		notyPopDig(R.string.payment_fail);
	}

	@Override
	public void onVoicePrePlayListener(Voice voice) {

		// The playback key is the vsrl as a string, which the onAudio callbacks later receive and
		// compare; the third argument is 1 for an own voice and 2 for a recommendation.
		AFunction.play(this, voice.getVSrl()+"", 1, false);
	}

	@Override
	public void onRecommPrePlayListener(Recommend recomm) {
		
		AFunction.play(this, recomm.vsrl+"", 2, false);
	}

	@Override
	public void onVoicePreStopListener(Voice voice) {
		
		AFunction.pause(this);
	}

	@Override
	public void onRecommPreStopListener(Recommend recomm) {
		
		AFunction.pause(this);
	}

	@Override
	public void onAudioStart(String key) {
		
		// Start shows the progress view only on the recommended tab, and onAudioPrepare hides it
		// again.
		if( tabhost.getCurrentTab() == 1 )
			findViewById(R.id.id_include_progress).setVisibility(View.VISIBLE);
	}

	@Override
	public void onAudioPause(String key) {
		
		// Clears every isPlaying flag in the visible tab's list, so each row shows its play button
		// again.
		if( tabhost.getCurrentTab() == 0 ) {
			
			for( Voice v : arVoiceList )
				v.isPlaying = false;
			
			mVoiceAdapter.setArrayList(arVoiceList);
			mVoiceAdapter.notifyDataSetChanged();
		} else if( recommArrayList != null ) {
			
			for( Recommend v : recommArrayList )
				v.isPlaying = false;
			
			recommAdapter.setArrayList(recommArrayList);
			recommAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAudioPlay(String key) {
				
	}

	@Override
	public void onAudioComplete(String key) {
		
		// Completion resets the flags the same way a pause does.
		if( tabhost.getCurrentTab() == 0 ) {
			
			for( Voice v : arVoiceList )
				v.isPlaying = false;
			
			mVoiceAdapter.setArrayList(arVoiceList);
			mVoiceAdapter.notifyDataSetChanged();
		} else if( recommArrayList != null ) {
			
			for( Recommend v : recommArrayList )
				v.isPlaying = false;
			
			recommAdapter.setArrayList(recommArrayList);
			recommAdapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onAudioPrepare(String key) {
		
		if( tabhost.getCurrentTab() == 1 )
			findViewById(R.id.id_include_progress).setVisibility(View.GONE);
		
		// Only rows whose key matches are marked as playing, and all others are cleared: key "12"
		// flags the row with vsrl 12 and clears the rest.
		if( tabhost.getCurrentTab() == 0 ) {
			
			for( Voice v : arVoiceList ) {
				String keyStr = v.getVSrl()+"";
				if( keyStr.equals(key) )
					v.isPlaying = true;
				else
					v.isPlaying = false;
			}
			
			mVoiceAdapter.setArrayList(arVoiceList);
			mVoiceAdapter.notifyDataSetChanged();
			
		} else if( recommArrayList != null ) {
			
			for( Recommend v : recommArrayList ) {
				if( v.vsrl.equals(key) )
					v.isPlaying = true;
				else
					v.isPlaying = false;
			}
			
			recommAdapter.setArrayList(recommArrayList);
			recommAdapter.notifyDataSetChanged();
			
		}
	}

	@Override
	public void onAudioError(String key) {
		
	}
}
