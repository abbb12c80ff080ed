package kr.cyberel.projectA.Util;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Util {
	/** 문자열이 null이거나 Empty이라면 true를 Return Method */
	public static boolean isEmpty(String _nullCk) {
		boolean isEmpty = false;
		// Both null and "" count as empty.
		if (TextUtils.isEmpty(_nullCk)) {
			isEmpty = true;
		}
		return isEmpty;
	}

	/** 문자열 UrlEncoding으로 변환 */
	public static String urlEncoding(String str) {
		String result = null;
		try {
			// Returns null if encoding throws. A space becomes '+'.
			result = URLEncoder.encode(str, "utf-8");
		} catch (Exception e) {
		}
		return result;
	}

	/** "\\n" 문자열에 개행이 들어간 문자열로 변환 */
	public static String replaceStr(String srcStr) {
		// Turns the two characters backslash and n into a real line break.
		String destStr = srcStr.replace("\\n", "\n");
		return destStr;
	}

	/** 현재시간 구하기 */
	public static String getCurrentTime() {
		// H is a 24-hour clock, so 13:05 prints as 13:05:00.
		SimpleDateFormat timeFormat = new SimpleDateFormat(
				"yyyy.MM.dd H:mm:ss", Locale.KOREA);
		String currentTime = timeFormat
				.format(System.currentTimeMillis());
		return currentTime;
	}

}
