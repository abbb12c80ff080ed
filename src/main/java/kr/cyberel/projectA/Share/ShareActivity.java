/*
 * Shares one recorded voice by email, either to one typed address or to up to five checked
 * addresses from a list of recent recipients. Every send first uploads the voice through
 * shareVoice; its branch 3 callback stores the returned token and then either sends a single share
 * email or starts this activity's run() on a worker thread that posts once per checked address.
 * The recent list comes in on branch 6, is reduced to unique addresses for the adapter, and branch
 * 10 removes a deleted address from it. Each NetworkFinish branch reads data that
 * NetSuccessXmlData stored for the same branch, so it relies on that call coming first.
 */
package kr.cyberel.projectA.Share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.CommonFunction;
import kr.cyberel.projectA.Common.Debug;
import kr.cyberel.projectA.Common.FileFunction;
import kr.cyberel.projectA.Common.NetFunction;
import kr.cyberel.projectA.Common.Parsing;
import kr.cyberel.projectA.Data.NetworkData;
import kr.cyberel.projectA.Data.Received;
import kr.cyberel.projectA.vlist.Voice;
import kr.cyberel.projetA.Interface.AdapterListener;
import kr.cyberel.projetA.Interface.NetworkListener;
import kr.cyberel.voice.ParentActivity;
import kr.cyberel.voice.R;

public class ShareActivity extends ParentActivity implements OnClickListener, NetworkListener, AdapterListener, Runnable {

	/**
	 * Set in onClick and read in NetworkFinish branch 3 to choose between one share email and the
	 * background loop in run().
	 */
	public static final int SINGLE_SEND = 0;
	public static final int MULTI_SEND = 1;
	public int shareType;
	/**
	 * Only RECOMM_EMAIL_TAB is ever assigned, as the start value of type.
	 */
	public static final int RECOMM_EMAIL_TAB = 0;
	public static final int RECENT_EMAIL_TAB = 1;
	/**
	 * Message codes posted by run() from the worker thread; this Handler was made during activity
	 * construction, so they are handled on the main thread, where the dialog can be touched.
	 */
	public static final int MULTI_EMAIL_SEND_START = 0;
	public static final int MULTI_EMAIL_PROGRESS = MULTI_EMAIL_SEND_START + 1;
	public static final int MULTI_EMAIL_ERROR = MULTI_EMAIL_SEND_START + 2;
	public static final int MULTI_EMAIL_FINISH = MULTI_EMAIL_SEND_START + 3;
	/**
	 * Holds the recipient email address, not a numeric id; branch 10 matches list rows against it.
	 */
	private String deleteRsrl;
	private View progressView;
	private Button btnSend, btnSelectSend;
	private TextView  textEmailSend;
	private Handler mHandler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MULTI_EMAIL_SEND_START:
				progressDialog = new ProgressDialog(ShareActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setCancelable(false);
				progressDialog.setMessage("sending voice");
				// sendCnt is counted in run() before this message is posted, so the bar's maximum
				// equals the number of checked addresses.
				progressDialog.setMax(sendCnt);
				progressDialog.show();
				break;
			case MULTI_EMAIL_PROGRESS:				
				progressDialog.setProgress(currentCnt);
				break;
			case MULTI_EMAIL_ERROR :
				progressDialog.dismiss();
				break;
			case MULTI_EMAIL_FINISH :
				progressDialog.dismiss();
				// Clears every selection after a multi send, so the next send starts with nothing
				// checked.
				for(Received tag : uiniqeReceivedArrayList)
					tag.isCheck = false;
				adapter.notifyDataSetChanged();
				break;
			default:break;
			}
		}}; 
	public ProgressDialog progressDialog;
	/**
	 * Both counters are written by the worker thread in run() and read here through the handler.
	 */
	public int sendCnt;
	public int currentCnt;
	private Voice localVoice;
	/**
	 * receivedArrayList is the raw server list; uiniqeReceivedArrayList holds the same Received
	 * objects deduplicated by to_email and is what the adapter, check and delete callbacks index.
	 */
	private ArrayList<Received> receivedArrayList, uiniqeReceivedArrayList;
	private NetworkData tmpShareNetworkData, tmpUploadNetworkData, tmpNetworkData;
	private AFunction aFunction;
	private AFunction backFunction;
	private EditText editSend;
	private ListView recentlyEmailListview;
	private RecentEmailAdapter adapter;
	private HashMap<String, String> duplicateCompareHash;
	private int type;
	 /**
	  * Holds the typed address for a single send, or a comma-joined list after a multi send.
	  */
	 String reveivedEmail;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.act_share);	

		type = RECOMM_EMAIL_TAB;

		Intent intent = getIntent();
		if (intent == null) finish();

		localVoice = null;
		// The voice being shared, passed in as a serializable extra; its VSrl locates the audio
		// file and its row in voice_list.
		localVoice = (Voice) intent.getSerializableExtra("INTENT_KEY_SONG_SOURCE");

		((TextView)findViewById(R.id.id_share_email_title_text)).setFocusable(true);
		((TextView)findViewById(R.id.id_share_email_title_text)).setFocusableInTouchMode(true);

		aFunction = new AFunction(this);
		// aFunction carries share, send and delete requests, backFunction carries recent-list
		// loads; both are handed this activity.
		backFunction = new AFunction(this);
		adapter=new RecentEmailAdapter(this, this);

		editSend=(EditText)findViewById(R.id.id_share_email_edit);
		textEmailSend=(TextView)findViewById(R.id.id_share_email_title_text);
		textEmailSend.setOnClickListener(this);
		btnSend=(Button)findViewById(R.id.id_btn_send);
		btnSend.setOnClickListener(this);
		btnSelectSend=(Button)findViewById(R.id.id_btn_check_send);
		btnSelectSend.setOnClickListener(this);	
		// Stays disabled until branch 6 delivers a non-empty recent list.
		btnSelectSend.setEnabled(false);

		progressView = findViewById(R.id.id_include_progress);
		progressView.setVisibility(View.GONE);

		recentlyEmailListview=(ListView)findViewById(R.id.id_send_email_list);
		recentlyEmailListview.setAdapter(adapter);
		// Results come back through NetSuccessXmlData and NetworkFinish branch 6.
		backFunction.getRecentEmailList(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		setSkinColor();		
	}

	public void setSkinColor(){
		// Skin 1 resources are the defaults, so any SKIN_COLOR outside 1 to 5 renders as skin 1.
		int fontColor=R.color.bg1,send = R.drawable.btn_label_send_1,editFont = R.drawable.edittext_border1;
		switch (Common.SKIN_COLOR) {		
		case 1: fontColor = R.color.bg1; editFont = R.drawable.edittext_border1; send = R.drawable.btn_label_send_1;break;
		case 2: fontColor = R.color.bg2; editFont = R.drawable.edittext_border2; send = R.drawable.btn_label_send_2;break;
		case 3: fontColor = R.color.bg3; editFont = R.drawable.edittext_border3;send = R.drawable.btn_label_send_3;break;
		case 4: fontColor = R.color.bg4; editFont = R.drawable.edittext_border4;send = R.drawable.btn_label_send_4;break;
		case 5: fontColor = R.color.bg5; editFont = R.drawable.edittext_border5;send = R.drawable.btn_label_send_5;break;		
		default:break;}
		editSend.setBackgroundResource(editFont);
		btnSend.setBackgroundResource(send);
		btnSelectSend.setBackgroundResource(send);
		textEmailSend.setTextColor(getResources().getColor(fontColor));
	}

	//////////////////////////////////////////////////  Click Listener  ////////////////////////////////////////////

	@Override
	public void onClick(View view) {
		if(view == btnSend){
			// Checks run in order: empty, bad format, then the user's own address; the first
			// failure shows its toast and stops.
			String email = editSend.getText().toString().trim();
			if(AFunction.isNullOrEmpty(email)){
				Debug.ShowToast(this, getResources().getString(R.string.no_receive_email));
				return;
			}else if(!AFunction.isEmailCheck(email)){				
				Debug.ShowToast(this, getResources().getString(R.string.no_receive_email_check_no));
				return;
			}else if(AFunction.isSameMeEmail(this, email)){
				Debug.ShowToast(this, getResources().getString(R.string.no_receive_my_email));
				return;
			}
			shareType = SINGLE_SEND;					
			// Only starts the upload; the email is sent later from NetworkFinish branch 3.
			aFunction.shareVoice("SECRET", localVoice, FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"), new File(AFunction.getVoiceFilePath(""+ localVoice.VSrl)), null);
		}else if(view == btnSelectSend){
			if(receivedArrayList == null || receivedArrayList.size() == 0 ) return;
			int chCnt = 0;
			// Counting on receivedArrayList works because the unique list shares its Received
			// objects, so checks set through the adapter show up here.
			for(Received tag : receivedArrayList)
				if(tag.isCheck)
					chCnt++;
			if(chCnt==0){
				notyPopDig(R.string.no_receive_email_multi);
				return;
			}
			shareType = MULTI_SEND;					
			aFunction.shareVoice("SECRET", localVoice, FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"), new File(AFunction.getVoiceFilePath(""+ localVoice.VSrl)), null);
		}
	}

	@Override public void purchaseSuccess() {}

	@Override public void purchaseFail() {}

	@Override public void dialogConfirmClick(int dialogId) {}

	@Override public void dialogCancelClick(int dialogId) {}

	///////////////////////////////////////////////////// network networkcallback
	@Override
	public void NetworkStart(int _branch) {
		// Branch 6 has its own spinner; uploads (3) and deletes (10) share progressView.
		switch (_branch) {
		case 3 : progressView.setVisibility(View.VISIBLE); break;
		case 6 : findViewById(R.id.id_recent_progress).setVisibility(View.VISIBLE); break;
		case 10 : progressView.setVisibility(View.VISIBLE); break;		
		}		
	}

	@Override
	public void NetworkFinish(int _branch) {
		switch (_branch) {
		case 3 : 
			if(shareType == SINGLE_SEND){
				String FromEmail="",vTitle="",vDate="",vToken="";
				reveivedEmail = null;
				// The address is read again at finish time, so this sends to whatever the field
				// holds once the upload completes.
				reveivedEmail = editSend.getText().toString().trim();
				FromEmail = FileFunction.GetStringPreference(this, "PREF_KEY_USER_A_EMAIL");			
				vTitle = localVoice.VLabel;
				vDate = CommonFunction.GetCurrentDate();
				vToken = tmpUploadNetworkData.result;

				localVoice.vServerToken =tmpUploadNetworkData.result;
				editSend.setText(null);
				aFunction.sendVoiceShareEmail(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"), reveivedEmail, FromEmail,vTitle,vDate,vToken);	
			}else{
				localVoice.vServerToken =tmpUploadNetworkData.result;
				progressView.setVisibility(View.GONE);
				// The multi send runs off the main thread because run() sleeps and posts in a
				// blocking loop.
				new Thread(this).start();
			}

			// sqlEscapeString returns the value already quoted, which is why this %s has no quotes
			// while the share right is a fixed quoted literal; runs for both send types.
			String updateServerTokenQuery = String.format("update voice_list set v_server_token=%s,v_share_right='%s' where vsrl=%d",DatabaseUtils.sqlEscapeString(String.valueOf(tmpUploadNetworkData.result)), "private", localVoice.VSrl);				
			Common.DB.query(updateServerTokenQuery); break;
		case 4 : 
			progressView.setVisibility(View.GONE);	
			if(tmpShareNetworkData != null){
				int result = -1;
				// A missing or non-numeric result stays -1 and is silently treated as failure.
				try{result = Integer.parseInt(tmpShareNetworkData.result);}catch(Exception e){}
				if(result >= 0){
					Debug.ShowToast(this, getResources().getString(R.string.success_send));
					// Reloads the recent list so the new recipient appears.
					backFunction.getRecentEmailList(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"));						
				}
			}
			break;

		case 6 : 
			findViewById(R.id.id_recent_progress).setVisibility(View.GONE);
			Debug.ShowDebug("complete---1");
			// receivedArrayList is only replaced when the server returns a non-empty list, so an
			// empty reply keeps any earlier list.
			if(receivedArrayList == null || receivedArrayList.size() == 0) {
				btnSelectSend.setEnabled(false);
				break;}	

			btnSelectSend.setEnabled(true);

			// Both the seen-address map and the unique list are rebuilt from scratch on every
			// load.
			if(duplicateCompareHash != null)
				duplicateCompareHash = null;

			if(duplicateCompareHash == null)
				duplicateCompareHash = new HashMap<String, String>();

			if(uiniqeReceivedArrayList != null)
				uiniqeReceivedArrayList = null;
			uiniqeReceivedArrayList = new ArrayList<>();

			// Keeps the first row for each address and clears all checks; for example [a, b, a]
			// becomes [a, b] with nothing selected.
			for(Received tag : receivedArrayList){
				tag.isCheck = false;
				if(!duplicateCompareHash.containsKey(tag.to_email)){
					duplicateCompareHash.put(tag.to_email, tag.to_email);
					uiniqeReceivedArrayList.add(tag);
				}
			}			
			adapter.notifyDataSetChanged();
			break;
		case 10 : 
			progressView.setVisibility(View.GONE);
			int delRsrl = -1;
			try{delRsrl = Integer.parseInt(tmpNetworkData.result);}catch(Exception e){}				
			// Only a result of exactly 0 counts as a successful delete.
			if(delRsrl == 0){
				// Walks backward so removing an index never shifts rows not yet visited; every row
				// with the deleted address is dropped.
				for(int i=uiniqeReceivedArrayList.size()-1; i>=0; i--){
					if(uiniqeReceivedArrayList.get(i).to_email.equals(deleteRsrl))			
						uiniqeReceivedArrayList.remove(i);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		}		
	}

	@Override
	public void NetSuccessXmlData(NetworkData _data, int _branch) {
		switch (_branch) {
		case 3 : 
			// Stores the upload reply, whose result is the server token used by both send paths.
			if(tmpUploadNetworkData != null)tmpUploadNetworkData = null;
			tmpUploadNetworkData = _data; break;
		case 4 : 
			if(tmpShareNetworkData != null)tmpShareNetworkData = null;
			tmpShareNetworkData = _data; break;
		case 10 : if(_data != null){
			tmpNetworkData = null;
			tmpNetworkData = _data;
		}break;
		case 6 : if(_data != null){
			// A null or empty received_list leaves the previous receivedArrayList in place.
			if(_data.received_list != null && _data.received_list.size() > 0){
				receivedArrayList = _data.received_list;
			}
		}break;
		}		
	}

	@Override
	public void NetError(String strData, int errorType, int branch) {
		// Errors only hide the matching indicator; no retry is made and only branch 6 logs the
		// message.
		switch (branch) {
		case 6 : 
			findViewById(R.id.id_recent_progress).setVisibility(View.GONE);
			Debug.ShowDebug(strData);
			break;
		case 4 : progressView.setVisibility(View.GONE); break;		
		case 3 : progressView.setVisibility(View.GONE); break;		
		case 10 : progressView.setVisibility(View.GONE); break;		
		}		
	}



	//////////////////////////////////////////////////  Adapter  ////////////////////////////////////////////
	static class ViewHolder {
		ImageView checkEmail;
		TextView recentEmail;
		ImageButton btnDelete;
	}


	@Override
	public void onCheckListener(int pos) {
		// pos indexes the unique list the adapter draws from.
		Received tmpData = uiniqeReceivedArrayList.get(pos);
		int cnt = 0;	
		if(tmpData.isCheck){
			tmpData.isCheck = false;
			adapter.notifyDataSetChanged();		
		}else{
			for(Received tag : uiniqeReceivedArrayList)
				if(tag.isCheck)
					cnt++;
			// At most five addresses may be checked; unchecking is always allowed. With five
			// checked, tapping a sixth shows the limit toast and leaves it unchecked.
			if(cnt >= 5){
				Debug.ShowToast(this, getResources().getString(R.string.multi_email_send_limit));
				return;
			}
			tmpData.isCheck = true;
			adapter.notifyDataSetChanged();	
		}		
	}

	@Override
	public void onDeleteListener(int pos) {
		deleteRsrl = null;
		// The address is sent to the server; the list is updated only when branch 10 reports
		// success.
		deleteRsrl = uiniqeReceivedArrayList.get(pos).to_email;
		aFunction.getEmailDelete(FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN"), deleteRsrl);
	}

	/**
	 * Built with no items of its own: getCount and getView read the activity's unique list, so
	 * notifyDataSetChanged redraws straight from it.
	 */
	public class RecentEmailAdapter extends ArrayAdapter<Received>{
		private LayoutInflater inflater;
		private View itemView;		
		private ViewHolder holder;
		private Received tmpData;
		private AdapterListener adapter;

		public RecentEmailAdapter(Context context, AdapterListener listener) {
			super(context, 0);			
			inflater = LayoutInflater.from(context);
			adapter = listener;
		}

		@Override
		public int getCount() {
			return (uiniqeReceivedArrayList!=null&&uiniqeReceivedArrayList.size()>0) ? uiniqeReceivedArrayList.size():0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {			
			// Reuses convertView through ViewHolder; both click listeners are rebound on every
			// call so a recycled row reports its current position.
			itemView = null;
			itemView = convertView;
			if (itemView == null) {
				itemView = inflater.inflate(R.layout.item_recent_email, null);
				holder = new ViewHolder();
				holder.checkEmail=(ImageView)itemView.findViewById(R.id.id_send_select_check);
				holder.btnDelete=(ImageButton)itemView.findViewById(R.id.id_send_delete_btn);
				holder.recentEmail=(TextView)itemView.findViewById(R.id.id_send_email_text);				
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}

			if (uiniqeReceivedArrayList != null && position < uiniqeReceivedArrayList.size()) {
				tmpData = uiniqeReceivedArrayList.get(position);				
				if(tmpData.isCheck){
					holder.checkEmail.setBackgroundResource(R.drawable.check_p);
				}else{
					holder.checkEmail.setBackgroundResource(R.drawable.check_n);
				}

				holder.checkEmail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						adapter.onCheckListener(position);
					}
				});

				holder.btnDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						adapter.onDeleteListener(position);
					}
				});
				holder.recentEmail.setText(null);
				holder.recentEmail.setText(tmpData.to_email);	
			}
			return itemView;
		}
	}


	@Override
	public void run() {
		// Runs on the thread started from NetworkFinish branch 3.
		reveivedEmail = null;
		StringBuffer maulDataSb = new StringBuffer();
		sendCnt = 0;
		currentCnt = 0;
		for(Received tag : uiniqeReceivedArrayList)
			if(tag.isCheck)
				sendCnt++;

		// Returning here posts no start message, so no dialog appears.
		if(sendCnt == 0) return;

		mHandler.sendMessage(Message.obtain(mHandler, MULTI_EMAIL_SEND_START));

		StringBuilder sb = new StringBuilder();
		String fromEmail = FileFunction.GetStringPreference(this, "PREF_KEY_USER_A_EMAIL");
		int usn = FileFunction.GetIntPreference(this, "PREF_KEY_USER_USN");
		String title = localVoice.VLabel;
		String datetime = CommonFunction.GetCurrentDate();	
		Parsing parse = new Parsing();
		for(Received tag : uiniqeReceivedArrayList)
			if(tag.isCheck){
				currentCnt++;
				try {
					// Waits 500 ms before each send; five checked addresses take at least 2.5
					// seconds.
					Thread.sleep(500);
				} catch (InterruptedException e) {}
				String toEmail = tag.to_email;
				InputStream is = null;
				boolean isError = false;
				// Reuses one builder and rebuilds a pipe-separated request for each recipient from
				// the user number, sender, recipient, timestamp and upload token.
				if(sb != null)sb.delete(0, sb.capacity());
				sb.append("params");
				sb.append("=");
				sb.append("Q10");
				sb.append("|");
				sb.append(usn);
				sb.append("|");
				sb.append(fromEmail);
				sb.append("|");
				sb.append(toEmail);
				sb.append("|");
				sb.append(datetime);
				sb.append("|");
				sb.append(tmpUploadNetworkData.result);	
				try {
					mHandler.sendMessage(Message.obtain(mHandler, MULTI_EMAIL_PROGRESS));
					is =NetFunction.NetPost("http://www.voice-server.example/valarm/voicealarm.do", sb.toString());
					// A null stream or an exception marks this recipient as failed; the error
					// message dismisses the dialog, but the loop goes on to the next address.
					if(is == null){
						isError = true;
					}else{
						NetworkData data = parse.parseData(is);
						int result = -1;
						try{result = Integer.parseInt(data.result);}catch(Exception e){}
						// a rejected send stops the remaining ones
						if(result < 0)
							break;
					}
				} catch (Exception e) {
					isError = true;
				}finally{
					if(is != null){try { is.close(); } catch (Exception e) {}}
				}
				if(isError)
					mHandler.sendMessage(Message.obtain(mHandler, MULTI_EMAIL_ERROR));
				// Addresses are recorded even after an error, but not for the send that ended the
				// loop.
				maulDataSb.append(tag.to_email);
				maulDataSb.append(",");
			}
		reveivedEmail = maulDataSb.toString();
		// Sent whether the loop ran to the end or stopped early; the handler dismisses the dialog
		// and clears the checks.
		mHandler.sendMessage(Message.obtain(mHandler, MULTI_EMAIL_FINISH));
		if(sb != null)sb.delete(0, sb.capacity());	
	}


}
