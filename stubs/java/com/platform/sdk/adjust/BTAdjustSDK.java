/*
 * Stand-in for the Adjust attribution SDK wrapper (in-game events sent to Adjust). Each call is
 * written to the log under the tag "BTAdjustSDK" with its token and values.
 */
package com.platform.sdk.adjust;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class BTAdjustSDK {
	private static final String TAG = "BTAdjustSDK";
	private static final BTAdjustSDK instance = new BTAdjustSDK();

	public static BTAdjustSDK getInstance() {
		return instance;
	}

	public void init(Context context) {
		Log.d(TAG, "init " + context.getClass().getName());
	}

	public void trackEvent(String token) {
		Log.d(TAG, "trackEvent " + token);
	}

	public void trackEvent(String token, HashMap<String, String> values) {
		Log.d(TAG, "trackEvent " + token + " " + values);
	}

	public void trackEvent(String token, String productId, double amount, String currency,
			HashMap<String, String> values) {
		Log.d(TAG, "trackEvent " + token + " revenue " + amount + " " + currency + " product "
				+ productId + " " + values);
	}
}
