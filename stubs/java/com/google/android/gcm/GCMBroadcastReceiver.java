/*
 * Stand-in for Google's GCM client library (com.google.android.gcm): the broadcast receiver that
 * takes the REGISTRATION and RECEIVE intents the device sends and hands them to the app's
 * GCMIntentService.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Starts the service without the wake lock the library holds for it.
		context.startService(new Intent(intent).setClassName(context, GCMRegistrar.serviceName(context)));
		setResult(Activity.RESULT_OK, null, null);
	}
}
