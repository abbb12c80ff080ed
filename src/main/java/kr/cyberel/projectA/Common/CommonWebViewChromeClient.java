/*
 * Adapts WebChromeClient so a WebView's loading progress reaches a single callback given at
 * construction; the WebView argument is dropped.
 */
package kr.cyberel.projectA.Common;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CommonWebViewChromeClient extends WebChromeClient {
	
	private DALWebViewChromeClientCallback callBack;
	
	
	public CommonWebViewChromeClient(DALWebViewChromeClientCallback call) {
		callBack = call;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// newProgress runs from 0 to 100; the callback must be non-null because it is called
		// without a check.
		callBack.onProgressChanged(newProgress);
	}

	
	public interface DALWebViewChromeClientCallback {
		void onProgressChanged(int newProgress);
	}
}
