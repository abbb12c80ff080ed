/*
 * Stores the session's access token and expiry as strings under two preference keys and reads them
 * back into a session. Call save after a login, isCheckToken before using the session, and clear
 * to log out. clear writes empty strings, which isCheckToken turns into a null token and a zero
 * expiry.
 */
package kr.cyberel.projectA.Sns;

import android.content.Context;

import kr.cyberel.projectA.Common.FileFunction;

/**
 * Keeps the Facebook session's token and expiry in the app's preferences.
 */
public class SessionStore {
	private static final String EXPIRES_KEY = "FACEBOOK_EXPIRES";

	public static void save(Facebook session, Context context) {
		FileFunction.SaveStringPreference(context, FaceBookUtil.FACEBOOK_TOKEN_KEY, session.getAccessToken());
		FileFunction.SaveStringPreference(context, EXPIRES_KEY, String.valueOf(session.getAccessExpires()));
	}

	/** Restores the saved token into the session and tells whether it is still valid. */
	public static boolean isCheckToken(Facebook session, Context context) {
		// Both results are dereferenced below, so each read must return a non-null string.
		String token = FileFunction.GetStringPreference(context, FaceBookUtil.FACEBOOK_TOKEN_KEY);
		String expires = FileFunction.GetStringPreference(context, EXPIRES_KEY);
		session.setAccessToken(token.equals("") ? null : token);
		// Long.parseLong throws NumberFormatException if the saved expiry is not a number.
		session.setAccessExpires(expires.equals("") ? 0 : Long.parseLong(expires));
		return session.isSessionValid();
	}

	public static void clear(Context context) {
		FileFunction.SaveStringPreference(context, FaceBookUtil.FACEBOOK_TOKEN_KEY, "");
		FileFunction.SaveStringPreference(context, EXPIRES_KEY, "");
	}
}
