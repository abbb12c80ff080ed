/*
 * Arms a repeating alarm after the device finishes booting, so that AlarmService gets a check
 * intent every 30 seconds.
 */
package kr.cyberel.voice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import kr.cyberel.projectA.Common.Debug;

public class ABootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {

			Debug.ShowDebug("부팅완료");
			checkService(context);
		}

	}

	public void checkService(Context context) {
		Intent intent = new Intent(context, AlarmService.class);
		intent.setAction("kr.cyberel.service_check");
		// The same service, action and request code give the same PendingIntent each time, so
		// calling this again replaces the repeating alarm instead of adding a second one.
		PendingIntent pintent = PendingIntent.getService(context, 0, intent, 0);
		// firstTime is now, so the first check fires at once.
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 30 * 1000,
				pintent); // 30초마다 서비스를 검출한다.
	}

}
