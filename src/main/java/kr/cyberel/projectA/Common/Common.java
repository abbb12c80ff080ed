/*
 * Static fields shared across the process. DB is assigned in the application's onCreate, so it can
 * be used once that has run. Nothing here assigns Pref, PrefEdit or eventUrl, so they stay null
 * until other code sets them.
 */
package kr.cyberel.projectA.Common;

import android.content.SharedPreferences;

/**
 * State shared by the whole app: the preference file, the local database, the current skin and
 * the notice URL, and the sizes the analog clocks are drawn with.
 */
public class Common {
	public static SharedPreferences Pref;
	public static SharedPreferences.Editor PrefEdit;

	// Opened by the application when the process starts.
	public static DBManager DB;

	// 1 to 5, the skin colour the screens are drawn in.
	public static int SKIN_COLOR = 1;

	// The latest notice page, without its http:// prefix.
	public static String eventUrl;

	// Gap between two clocks in the alarm list, and the width of a focused clock's ring.
	public static final int CELL_SPANCING = 10;
	public static final int STROKE_WIDTH = 3;
}
