/*
 * Stand-in for the Facebook Android SDK's Facebook class (a sign-in service, not rebuilt here).
 * It keeps a session token like the SDK, but authorize2 never signs in: the listener hears
 * onCancel.
 */
package kr.cyberel.projectA.Sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
	}

	public void authorize2(Activity activity, String[] permissions, DialogListener listener) {
		listener.onCancel();
	}

	/**
	 * Does nothing; the SDK's callback finishes a pending sign-in and calls its listener.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}
}
