/*
 * Receives GCM push events. On registration it stores the registration id together with the saved
 * user number. On a received message it shows a system notification whose title and ticker are the
 * message extra and whose tap opens VoiceIntroActivity. Errors and unregistration are only logged.
 * The NetworkListener callbacks do nothing.
 */
package kr.cyberel.voice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gcm.GCMBaseIntentService;

import kr.cyberel.projectA.Common.AFunction;
import kr.cyberel.projectA.Common.Debug;
import kr.cyberel.projectA.Common.FileFunction;
import kr.cyberel.projectA.Data.NetworkData;
import kr.cyberel.projetA.Interface.NetworkListener;

public class GCMIntentService extends GCMBaseIntentService implements NetworkListener {
	public static final String SEND_ID = "YOUR_GCM_SENDER_ID";
	private AFunction aFunction = new AFunction(this);

	public GCMIntentService() {
		// The sender id is passed to the base class.
		super(SEND_ID);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Debug.ShowDebug("onError" + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Debug.ShowToast(context,"intent action=========>"+intent.getAction());
		
		// Only the standard C2DM receive action produces a notification. Other actions reach only
		// the debug toast.
		if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")){
			showMessage(context,intent);
		}
	}

	@Override
	protected void onRegistered(Context context, String regId) {	
		Debug.ShowDebug("onRegistered" + regId);
		// The user number comes from the int preference stored under PREF_KEY_USER_USN.
		int userNo = FileFunction.GetIntPreference(context, "PREF_KEY_USER_USN");
		aFunction.saveGcm(userNo, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Debug.ShowDebug("onRegistered" + regId);
	}

	public void showMessage(Context context,Intent intent){
		String message = intent.getStringExtra("message");
		
		Debug.ShowDebug(message);
		
	    String ns = Context.NOTIFICATION_SERVICE;

	    NotificationManager mNotificationManager = (NotificationManager) context
	            .getSystemService(ns);

	    PendingIntent pendingIntent;

	    // 클릭했을 때 이동할 페이지 설정
	    Intent mIntent = new Intent(context, VoiceIntroActivity.class);

	    // NEW_TASK is required because the activity is started from a service context rather than
	    // an activity.
	    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	    // The request code is 0 with no flags, so every notification uses the same PendingIntent.
	    pendingIntent = PendingIntent.getActivity(context, 0, mIntent, 0);

	    // 말풍선 메세지 보여줌, when 값을 지정해서 Notification의 시간을 표시
	    // Notification 최근 목록에서 클릭시 이동할 페이지
	    Notification mNotification = new Notification.Builder(context).setSmallIcon(R.drawable.recomm)
	            .setTicker(message).setWhen(System.currentTimeMillis()).setContentTitle(message)
	            .setContentText(getResources().getString(R.string.app_name)).setContentIntent(pendingIntent)
	            .build();

	    // The pattern waits 500 ms, vibrates 100 ms, pauses 500 ms, then vibrates 100 ms.
	    mNotification.vibrate = new long[]{500, 100, 500, 100};

	    mNotification.sound = Uri.parse("/system/media/audio/notifications/20_Cloud.ogg");

	    // Auto-cancel removes the notification once the user taps it.
	    mNotification.flags = Notification.FLAG_AUTO_CANCEL;

	    // NotificationManager 를 이용해서 시스템에게 보여줌
	    // 뒤에 숫자는 Notification이 여러개 있을 경우 그 Notification간의 구별자
	    mNotificationManager.notify(0, mNotification);
	}
	
	/**
	 * These methods have no bodies, so network events reaching this service are ignored.
	 */
	@Override
	public void NetworkStart(int Code) {
	}
	@Override
	public void NetworkFinish(int Code) {
	}
	@Override
	public void NetSuccessXmlData(NetworkData xmlData, int Code){
		
	}
	@Override
	public void NetError(String Msg, int ErrorCode, int QueryCode){
		
	}
}
