/*
 * Stand-in for Google's GCM client library (com.google.android.gcm), which is not served by any
 * registry. No push server is reached: register makes a registration id on the device, keeps it,
 * and hands it to the app's GCMIntentService as the REGISTRATION intent the real service sends.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String PREFS = "com.google.android.gcm";

	private GCMRegistrar() {
	}

	/** Every device this runs on can take pushes. */
	public static void checkDevice(Context context) {
	}

	/** Fails when the app declares no GCMIntentService. */
	public static void checkManifest(Context context) {
		// Looks only for the service; the library also checks the declared permissions and
		// receivers.
		Intent intent = new Intent(ACTION_REGISTRATION).setClassName(context, serviceName(context));
		if (context.getPackageManager().resolveService(intent, 0) == null) {
			throw new IllegalStateException("No service " + serviceName(context) + " in the manifest");
		}
	}

	/** The kept registration id, or "" before the first registration. */
	public static String getRegistrationId(Context context) {
		// The library also drops the kept id once the app's version code changes; this never does.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(EXTRA_REGISTRATION_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		String regId = senderIds[0] + ":" + UUID.randomUUID();
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(EXTRA_REGISTRATION_ID, regId).commit();
		Intent intent = new Intent(ACTION_REGISTRATION).setClassName(context, serviceName(context));
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		context.startService(intent);
	}

	static String serviceName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
