/*
 * Sets Common.DB before any of the app's activities, services or receivers are created, and holds
 * userInfo for the screens.
 */
package kr.cyberel.voice;

import android.app.Application;

import kr.cyberel.projectA.Common.Common;
import kr.cyberel.projectA.Common.DBManager;
import kr.cyberel.projectA.Data.User;

/**
 * The application: opens the database when the process starts, so the alarm service has it after
 * a restart or a boot too, and keeps the logged-in user's info.
 */
public class VoiceApp extends Application {
	public User userInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		// The helper creates the file and tables on the first read or write, not here.
		Common.DB = new DBManager(this);
	}
}
