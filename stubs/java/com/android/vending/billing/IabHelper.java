/*
 * Stand-in for Google's in-app billing helper (IabHelper), which is not served by any registry.
 * No store is reached: every purchase answers unpaid. Only a test's own call to setPaidForTest
 * makes it answer paid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

public class IabHelper {

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, String sku);
	}

	public static class IabResult {
		private final boolean success;

		IabResult(boolean success) {
			this.success = success;
		}

		public boolean isSuccess() {
			return success;
		}
	}

	private static boolean paid = false;

	/** For tests only: make the next purchases answer paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public IabHelper(Context context) {
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// Answers at once from the flag; Google's helper opens the Play purchase screen and
		// answers later.
		listener.onIabPurchaseFinished(new IabResult(paid), sku);
	}
}
