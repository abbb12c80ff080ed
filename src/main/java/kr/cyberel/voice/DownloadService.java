/*
 * Runs downloads requested by intents and relays their progress as broadcasts. A start intent
 * carries key, URL and path extras. After a 500 ms delay on the main-thread handler, a
 * DownloadRunnable is built with this service as its listener and run on a new Thread. Its
 * callbacks reach this service on the main thread, and each is turned into a broadcast whose
 * action and extras use the constants below, the form DownloadReceiver decodes. A stop intent
 * raises the stop flag on the latest runnable and stops the service.
 */
package kr.cyberel.voice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import kr.cyberel.projectA.Common.Debug;
import kr.cyberel.projectA.Util.Util;

public class DownloadService extends Service implements DownloadRunnable.DownloadListener{
	/**
	 * Actions of the outgoing broadcasts, one per listener callback.
	 */
	public static final String RECEIVER_DOWNLOAD_START = "downloadservice.start";
	public static final String RECEIVER_DOWNLOAD_INFO = "downloadservice.info";
	public static final String RECEIVER_DOWNLOAD_ING = "downloadservice.downloading";
	public static final String RECEIVER_DOWNLOAD_END = "downloadservice.downloadfinish";
	public static final String RECEIVER_DOWNLOAD_ERROR = "downloadservice.downloaderror";
	
	/**
	 * Actions accepted in incoming start intents.
	 */
	public static final String ACTION_DOWNLOAD_START = "downloadservice.downloadstart";
	public static final String ACTION_DOWNLOAD_STOP = "downloadservice.downloadstop";
	
	/**
	 * Extra keys shared by incoming start intents and outgoing broadcasts.
	 */
	public static final String INTENT_DOWNLOAD_PATH = "download_path";
	public static final String INTENT_DOWNLOAD_URL = "download_url";
	public static final String INTENT_DOWNLOAD_KEY = "download_key";
	public static final String INTENT_DOWNLOAD_TOTAL_SIZE = "download_total_size";
	public static final String INTENT_DOWNLOAD_RECEIVE_SIZE = "download_receive_size";
	public static final String INTENT_DOWNLOAD_RECEIVED_SIZE = "download_received_size";
	public static final String INTENT_DOWNLOAD_RESULT = "download_result";
	public static final String INTENT_DOWNLOAD_ERROR = "download_error";
	
	public static final String DOWNLOAD_SERVICE_LOG = "download_service_log";
		
	private String downloadPath;
	private String downloadUrl;
	private String downloadKey;
	/**
	 * Reset when a download begins and increased once per progress broadcast.
	 */
	private int count;
	
	private Handler handler;
	
	DownloadRunnable downloadFile;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Created on the main thread, so the delayed start and the runnable built inside it are
		// tied to the main Looper.
		handler = new Handler();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Forwards the older start callback so both entry points take the same path.
		onStartCommand(intent, 0, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		serviceAction(intent);
		// START_STICKY lets the system restart the service with a null intent, which serviceAction
		// skips.
		return START_STICKY;
	}

	public void serviceAction(Intent intent){
		if(intent != null){
			String action = intent.getAction();
			if(action != null && !Util.isEmpty(action)){
				if(action.equalsIgnoreCase(ACTION_DOWNLOAD_START)){
					Debug.ShowDebug("download service start");
					Bundle intentData = intent.getExtras();
					// With no extras, nothing starts. Individual missing extras arrive as null and
					// are passed on as they are.
					if(intentData != null){
						downloadKey = intentData.getString(INTENT_DOWNLOAD_KEY);
						downloadUrl = intentData.getString(INTENT_DOWNLOAD_URL);
						downloadPath = intentData.getString(INTENT_DOWNLOAD_PATH);
						Debug.ShowDebug(downloadKey);
						Debug.ShowDebug(downloadUrl);
						Debug.ShowDebug(downloadPath);
						download();
					}
				}
				else if(action.equalsIgnoreCase(ACTION_DOWNLOAD_STOP)){
					Debug.ShowDebug("download service stop");
					if(downloadFile != null){
						// Only the most recently started runnable is reachable through
						// downloadFile, so only it receives the stop flag.
						downloadFile.downloadStop(true);
					}
					// The service stops itself even when no download exists.
					stopSelf();
				}
			}
		}
	}
	
	public void download(){
		// This request's values, as a later request replaces the fields within the delay.
		final String url = downloadUrl, path = downloadPath, key = downloadKey;
		// 0.5sec Delay
		handler.postDelayed(new Runnable() {
			@Override
			public void run() { 
				// Each start gets a fresh counter and runnable. downloadFile then points at this
				// download for later stop requests.
				count = 0;
				downloadFile = null;
				downloadFile = new DownloadRunnable(DownloadService.this,DownloadService.this,url,path, key);
				downloadFile.downloadStop(false);
				Thread t = new Thread(downloadFile);
				t.start();
			}
		}, 500);
	}
	
	/**
	 * These callbacks run on the main thread through DownloadRunnable's handler and only repackage
	 * their arguments as broadcasts.
	 */
	public void downloadFinish(String downloadKey, boolean isComplete){
				Intent intent2 = new Intent();
				intent2.setAction(RECEIVER_DOWNLOAD_END);
				intent2.putExtra(INTENT_DOWNLOAD_KEY, downloadKey);
				intent2.putExtra(INTENT_DOWNLOAD_RESULT, isComplete);
				sendBroadcast(intent2);
	}
	
	public void downloadError(String downloadKey, String errorMsg){
		Intent intent2 = new Intent();
		intent2.setAction(RECEIVER_DOWNLOAD_ERROR);
		intent2.putExtra(INTENT_DOWNLOAD_KEY, downloadKey);
		intent2.putExtra(INTENT_DOWNLOAD_ERROR, errorMsg);
		sendBroadcast(intent2);
	}
	
	public void downloadInfo(String downloadKey, int TotalFileSize){
		Intent intent2 = new Intent();
		intent2.setAction(RECEIVER_DOWNLOAD_INFO);
		intent2.putExtra(INTENT_DOWNLOAD_KEY, downloadKey);
		intent2.putExtra(INTENT_DOWNLOAD_TOTAL_SIZE, TotalFileSize);
		sendBroadcast(intent2);
	}
	
	public void downloadProgress(String downloadKey, int ReceivSize, int ReceivedFileSize){
		Intent intent2 = new Intent();
		intent2.setAction(RECEIVER_DOWNLOAD_ING);
		intent2.putExtra(INTENT_DOWNLOAD_KEY, downloadKey);
		intent2.putExtra(INTENT_DOWNLOAD_RECEIVE_SIZE, ReceivSize);
		intent2.putExtra(INTENT_DOWNLOAD_RECEIVED_SIZE, ReceivedFileSize);
		sendBroadcast(intent2);
		// Counts the progress broadcasts sent for the current download.
		count++;
	}
	
	public void downloadStart(String downloadKey){
		Intent intent2 = new Intent();
		intent2.setAction(RECEIVER_DOWNLOAD_START);
		intent2.putExtra(INTENT_DOWNLOAD_KEY, downloadKey);
		sendBroadcast(intent2);
	}
}
