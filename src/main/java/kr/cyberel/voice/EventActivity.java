/*
 * Shows a web page for an event, loaded from Common.eventUrl, with a close button that finishes
 * the activity. When the activity is destroyed, the WebView's display, cache and history are
 * cleared.
 */
package kr.cyberel.voice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.CommonWebViewChromeClient;
import kr.cyberel.projectA.Common.CommonWebViewClient;
import kr.cyberel.projectA.Common.UIFunction;

public class EventActivity extends Activity {
	private WebView eventImageviewWeb;
	private ImageButton eventCloseBtn;
	private CommonWebViewChromeClient webViewChromeListener;
	private CommonWebViewClient webViewListener = new CommonWebViewClient();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itte_act_event);
		
		eventImageviewWeb = (WebView)findViewById(R.id.id_event_webView);
		
		// The shared WebView setup is applied before the clients are attached.
		UIFunction.SetWebView(eventImageviewWeb);
		
		eventImageviewWeb.setWebViewClient(webViewListener);
		eventImageviewWeb.setWebChromeClient(webViewChromeListener);
		
		eventCloseBtn = (ImageButton)findViewById(R.id.id_event_close_btn);
		eventCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The scheme is prefixed here, so Common.eventUrl must hold a host and path without one.
		eventImageviewWeb.loadUrl("http://" + Common.eventUrl);
	}

	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        eventImageviewWeb.clearView();
	        // Passing true also deletes the disk cache files, not only the in-memory cache.
	        eventImageviewWeb.clearCache(true);
	        eventImageviewWeb.clearHistory();
	    }
}
