package kr.cyberel.projectA.Common;

import android.webkit.WebViewClient;

/**
 * Keeps the pages a web view opens inside that view.
 */
public class CommonWebViewClient extends WebViewClient {
}
