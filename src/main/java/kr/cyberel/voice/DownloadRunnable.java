/*
 * Downloads one URL to a local file on a worker thread and reports start, total size, per-chunk
 * progress, finish and error to a DownloadListener. run() does the network and file work but only
 * posts message codes to the handler field. handleMessage then calls the listener on the thread
 * whose Looper the handler was bound to when the object was built. It reads totalFileSize,
 * isDownloadResult and errorMsg, which run() sets just before posting. A download counts as
 * successful only when the saved file's length equals the server's Content-Length; every other
 * outcome ends with the error callback.
 */
package kr.cyberel.voice;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import kr.cyberel.projectA.Common.Debug;
import kr.cyberel.projectA.Common.NetFunction;

public class DownloadRunnable implements Runnable{
		
	private static String TAG = "download_tag";

	// Handler message codes
	private static final int MSG_DOWNLOAD_START = 14;
	private static final int MSG_DOWNLOAD_ERROR = 15;
	private static final int MSG_DOWNLOAD_CANCEL = 16;
	private static final int MSG_DOWNLOAD_END = 17;
	private static final int MSG_DOWNLOAD_INFO = 18;
	private static final int MSG_DOWNLOAD_ING = 19;

	/**
	 * User-facing text sent through downloadError when the connectivity check in run() fails.
	 */
	private static final String NETWORK_UNAVAILABLE_MSG = "\ub124\ud2b8\uc6cc\ud06c\uac00 \uc874\uc7ac\ud558\uc9c0\uc54a\uac70\ub098 \ubd88\uc548\uc815\ud569\ub2c8\ub2e4. \ub124\ud2b8\uc6cc\ud06c \uc0c1\ud0dc \ud6c4 \ub2e4\uc2dc \uc2dc\ub3c4\ud574\uc8fc\uc138\uc694.";
	/**
	 * Text sent through downloadError for every other failure: a bad URL, an unknown length, a
	 * size mismatch or an exception.
	 */
	private static final String DOWNLOAD_FAILED_MSG = "\ub124\ud2b8\uc6cc\ud06c\uac00 \uc874\uc7ac\ud558\uc9c0\uc54a\uac70\ub098 \ubd88\uc548\uc815\ud569\ub2c8\ub2e4. \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?.";

	// Used when the stream reports no available bytes
	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private String downloadPath;
	private String downloadUrl;
	private String downloadKey;
	private int totalFileSize;
	/**
	 * Bytes returned by the most recent read, sent as arg1 of progress messages.
	 */
	private int receivSize;
	/**
	 * Running total of bytes written, sent as arg2. It starts at the int default 0 and run() never
	 * resets it, so the counts assume each instance runs once.
	 */
	private int receivedFileSize;
	/**
	 * downloadStop writes this from another thread while the read loop polls it, hence volatile.
	 */
	private volatile boolean isDownloadStop;
	private boolean isDownloadResult;
	private String errorMsg;
		
	private DownloadListener onDownLoadCallBack;
	
	/**
	 * Download Listener
	 */
	public interface DownloadListener {
		void downloadStart(String downloadKey);
		void downloadInfo(String downloadKey, int totalSize);
		void downloadProgress(String downloadKey, int receivSize, int receivedSize);
		void downloadFinish(String downloadKey, boolean isDownloadResult);
		void downloadError(String downloadKey, String errorMsg);
	};
	private Context context;
	
	/**
	 * Set Runnable Class
	 * @param context : Current App Context ( Mandatory) 
	 * @param downLoadUrl : Download File Url(http://~/aa.xml)
	 * @param savePath : Save file path(/sdcard/aa.xml)
	 * @param call :DownloadListener Interface
	 */
	public DownloadRunnable(Context context,DownloadListener call, String downLoadUrl, String savePath, String downloadKey) {
		this.context = context;
		onDownLoadCallBack = call;
		downloadPath = savePath;
		downloadUrl = downLoadUrl;
		this.downloadKey = downloadKey;
		totalFileSize = 0;
		receivSize = 0;
		isDownloadStop = false;
		isDownloadResult = false;
		errorMsg = null;
	}

	/**
	 * Download Stop and Cancel
	 * @param isStop : true:download stop
	 * 
	 */
	public void downloadStop(boolean isStop){
		isDownloadStop = isStop;
	}
	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this object, so the
	 * callbacks run there, not on the download thread. In DownloadService that thread is the main
	 * thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_START:
				onDownLoadCallBack.downloadStart(downloadKey);
				break;
			case MSG_DOWNLOAD_INFO:
				onDownLoadCallBack.downloadInfo(downloadKey,totalFileSize);
				break;
			case MSG_DOWNLOAD_ING:
				// arg1 and arg2 carry the chunk size and running total, because the shared fields
				// may already have moved on by the time this message is handled.
				onDownLoadCallBack.downloadProgress(downloadKey, msg.arg1, msg.arg2);
				break;
			case MSG_DOWNLOAD_END:
					onDownLoadCallBack.downloadFinish(downloadKey, isDownloadResult);
				break;
			case MSG_DOWNLOAD_ERROR:
					onDownLoadCallBack.downloadError(downloadKey, errorMsg);
					break;
			// Codes with no case, such as MSG_DOWNLOAD_CANCEL, are dropped here.
			default:
				break;
			}
		}
	};
	
	@Override
	public void run() {
		// Network Check
		URL connURL;
		// No start callback is sent when this check fails, so the listener sees only an error.
		if(!NetFunction.CheckNetwork(context)){
				errorMsg = NETWORK_UNAVAILABLE_MSG;
				isDownloadResult = false;
				handler.sendMessage(Message.obtain(handler, MSG_DOWNLOAD_ERROR));
			return;
		}
		
		// Download Start
		handler.sendMessage(Message.obtain(handler, MSG_DOWNLOAD_START));
		
		FileOutputStream fout = null;
		InputStream in = null;
		try {
			connURL = new URL(downloadUrl);
		} catch (MalformedURLException e) {
			errorMsg = DOWNLOAD_FAILED_MSG;
			isDownloadResult = false;
			handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_ERROR));
			return;
		}
		try {
			File saveFile = new File(downloadPath);

			HttpURLConnection conn = (HttpURLConnection) connURL.openConnection();
			// 받아온 총 파일의 크기를 바이트 단위로 반환한다.
			totalFileSize = conn.getContentLength();
			// getContentLength returns -1 when the server sends no length. The final size check
			// needs a known total, so the download stops here before any INFO message or data.
			if (totalFileSize < 0) {
				errorMsg = DOWNLOAD_FAILED_MSG;
				isDownloadResult = false;
				handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_ERROR));
				return;
			}
			handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_INFO));
			
			in = conn.getInputStream();
			Log.w(TAG, "\ucd1d \uc6a9\ub7c9" + totalFileSize);

			// The buffer is sized to what the stream reports as readable right now. For example,
			// 1024 available gives a 1024-byte buffer, and 0 falls back to 8192.
			int size = in.available();
			if (size <= 0) {
				size = DEFAULT_BUFFER_SIZE;
			}
			byte[] buf = new byte[size];

			fout = new FileOutputStream(saveFile);
			receivSize = 0;
			// Each positive read is written and reported. A 20000-byte file read in full 8192-byte
			// buffers yields progress (8192, 8192), (8192, 16384) and (3616, 20000).
			while (true) {
				int read = in.read(buf, 0, size);
				// On end of stream or a stop request, the last chunk and total are sent once more
				// before the loop exits.
				if (read == -1 || isDownloadStop == true) {
					handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_ING, receivSize, receivedFileSize));
					break;
				}
				if (read > 0) {
					fout.write(buf, 0, read);
					receivSize = read;
					receivedFileSize += read;
					handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_ING, receivSize, receivedFileSize));
				}
			}
			receivedFileSize = totalFileSize;
			// 파일 다운로드가 되엇는지 확인한다.
			if (saveFile.exists()) {
				// 다운로드한 파일의 용량이 0 보다 크고 전체 크기와 같다면 다운로드 정상완료
				long downloadedFileSize = saveFile.length();
				// The length comparison also covers a stop. A file cut short is smaller than
				// totalFileSize and goes to the error branch.
				if (downloadedFileSize > 0) {
					if (downloadedFileSize == totalFileSize) {
						// success
						isDownloadResult = true;
						handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_CANCEL));
						// On success the listener gets downloadFinish with true and no error
						// callback.
						handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_END));
						return;
					} else {
						errorMsg = DOWNLOAD_FAILED_MSG;
						isDownloadResult = false;
						handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_ERROR));
					}
				} else {
					errorMsg = DOWNLOAD_FAILED_MSG;
					isDownloadResult = false;
					handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_ERROR));
				}
			} else {
				errorMsg = DOWNLOAD_FAILED_MSG;
				isDownloadResult = false;
				handler.sendMessage(handler.obtainMessage(MSG_DOWNLOAD_ERROR));
			}

		} catch (Exception e) {
			// Any connection or I/O exception ends here, and the finally block then closes both
			// streams.
			Debug.ShowDebug("download error"+e);
			errorMsg = DOWNLOAD_FAILED_MSG;
			isDownloadResult = false;
			handler.sendMessage(Message.obtain(handler, MSG_DOWNLOAD_ERROR));
		} finally{
			// Close failures are swallowed so that a failure closing one stream does not prevent
			// closing the other.
			if(fout != null){
				try{
					fout.close();
				}
				catch(IOException ex){
					
				}
			}
			if(in != null){
				try{
					in.close();
				}
				catch(IOException ex){
					
				}
			}
		}

	}
}
