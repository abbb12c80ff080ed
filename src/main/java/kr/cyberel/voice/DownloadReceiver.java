/*
 * Turns the progress broadcasts that DownloadService sends back into DownloadListener calls, so
 * whatever registers this receiver sees the same five events DownloadRunnable reports. Each known
 * action reads its extras with the same key constants DownloadService writes and forwards them at
 * once. Null, empty or unknown actions are ignored.
 */
package kr.cyberel.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kr.cyberel.projectA.Util.Util;

public class DownloadReceiver extends BroadcastReceiver {
	
	/**
	 * These hold the last values seen. Each broadcast overwrites them, and they are only passed
	 * through, never read back later.
	 */
	private int totalFileSize;
	private int receiveSize;
	private int receivedSize;
	private String downloadKey;
	private String downloadError;
	private boolean isDownloadResult;
	DownloadRunnable.DownloadListener downListener;

	/**
	 * The listener must be non-null, because every matched action calls it without a check.
	 */
	public DownloadReceiver(DownloadRunnable.DownloadListener listener) {
		downListener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null){
			String action = intent.getAction();
			if(action != null && !Util.isEmpty(action)){
				// Actions are matched case-insensitively against DownloadService's constants.
				if(action.equalsIgnoreCase(DownloadService.RECEIVER_DOWNLOAD_START)){
					downloadKey = intent.getStringExtra(DownloadService.INTENT_DOWNLOAD_KEY);
					downListener.downloadStart(downloadKey);
				}
				else if(action.equalsIgnoreCase(DownloadService.RECEIVER_DOWNLOAD_INFO)){
					downloadKey = intent.getStringExtra(DownloadService.INTENT_DOWNLOAD_KEY);
					// A missing size extra arrives as 0, and a missing key arrives as null.
					totalFileSize = intent.getIntExtra(DownloadService.INTENT_DOWNLOAD_TOTAL_SIZE, 0);
					downListener.downloadInfo(downloadKey, totalFileSize);
				}
				else if(action.equalsIgnoreCase(DownloadService.RECEIVER_DOWNLOAD_ING)){
					downloadKey = intent.getStringExtra(DownloadService.INTENT_DOWNLOAD_KEY);
					// receiveSize is the latest chunk and receivedSize is the running total. For
					// example, the last read of a 20000-byte file arrives as (3616, 20000).
					receiveSize = intent.getIntExtra(DownloadService.INTENT_DOWNLOAD_RECEIVE_SIZE, 0);
					receivedSize = intent.getIntExtra(DownloadService.INTENT_DOWNLOAD_RECEIVED_SIZE, 0);
					downListener.downloadProgress(downloadKey, receiveSize, receivedSize);
				}
				else if(action.equalsIgnoreCase(DownloadService.RECEIVER_DOWNLOAD_END)){
					downloadKey = intent.getStringExtra(DownloadService.INTENT_DOWNLOAD_KEY);
					isDownloadResult = intent.getBooleanExtra(DownloadService.INTENT_DOWNLOAD_RESULT, false);
					downListener.downloadFinish(downloadKey, isDownloadResult);
				}
				else if(action.equalsIgnoreCase(DownloadService.RECEIVER_DOWNLOAD_ERROR)){
					downloadKey = intent.getStringExtra(DownloadService.INTENT_DOWNLOAD_KEY);
					downloadError = intent.getStringExtra(DownloadService.INTENT_DOWNLOAD_ERROR);
					downListener.downloadError(downloadKey, downloadError);
				}
			}
		}
	}
}
