/*
 * Small static helpers for screens: inflating a layout, starting another activity with optional
 * transition animations and finishing, and setting up a WebView.
 */
package kr.cyberel.projectA.Common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

public class UIFunction {
	/**
	 * Inflates with no parent, so the root's layout_ attributes have no parent to apply to until
	 * the caller adds the view.
	 */
	public static View GetXmlView(Context parent, int xmlId) {
		View tmpView = null;
		LayoutInflater inflater = LayoutInflater.from(parent);
		tmpView = inflater.inflate(xmlId, null);

		return tmpView;
	}

	public static void ChageActivity(Activity preAct, Class<?> afterAct,
			int backAni, int goAni, boolean isFinish) {

		Intent i = new Intent(preAct, afterAct);
		preAct.startActivity(i);

		// A goAni of -1 skips the override. Otherwise goAni animates the incoming activity and
		// backAni the outgoing one.
		if (goAni != -1) {
			preAct.overridePendingTransition(goAni, backAni);
		}

		if (isFinish) {
			preAct.finish();
		}
	}

	/**
	 * Works like ChageActivity but takes a prepared Intent, so callers can attach extras or flags.
	 */
	public static void MoveActivity(Activity preAct, Intent i, int backAni,
			int goAni, boolean isFinish) {

		preAct.startActivity(i);
		if (isFinish) {
			preAct.finish();
		}

		if (goAni != -1) {
			preAct.overridePendingTransition(goAni, backAni);
		}

		if (isFinish) {
			preAct.finish();
		}
	}
	
	/**
	 * Enables JavaScript and popup windows, turns off password saving and hides both scrollbars.
	 */
	public static void SetWebView(WebView sourceWebview){		
		sourceWebview.getSettings().setSavePassword(false);
		sourceWebview.getSettings().setJavaScriptEnabled(true);
		sourceWebview.getSettings().setLoadWithOverviewMode(true);
		sourceWebview.getSettings().setUseWideViewPort(false);
		sourceWebview.getSettings().setSupportMultipleWindows(true);
		sourceWebview.setHorizontalScrollBarEnabled(false);
		sourceWebview.setVerticalScrollBarEnabled(false);
		
	}
}
