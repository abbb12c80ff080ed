/*
 * Opens AlarmPopup for the alarm serial carried in the broadcast, forwarding only the ASRL extra.
 */
package kr.cyberel.voice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int ASRL = intent.getIntExtra("ASRL", -1);
		Intent i = new Intent();
		i.setClassName("kr.cyberel.voice", "kr.cyberel.voice.AlarmPopup");
		// A receiver's context has no task of its own, so NEW_TASK is needed; the popup is also
		// kept out of the recent-apps list.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		i.putExtra("ASRL", ASRL);
		context.startActivity(i);
	}

}
