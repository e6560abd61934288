/*
 * Stand-in for the Facebook app-events wrapper (Facebook analytics). Each call is written to the
 * log under the tag "BTFacebookAD" with the event name and its values.
 */
package com.platform.sdk.facebook;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeMap;

public class BTFacebookAD {
	private static final String TAG = "BTFacebookAD";
	private static final BTFacebookAD instance = new BTFacebookAD();

	public static BTFacebookAD getInstance() {
		return instance;
	}

	public void init(Context context) {
		Log.d(TAG, "init " + context.getClass().getName());
	}

	public void logEvent(String name, Bundle values) {
		Log.d(TAG, "logEvent " + name + " " + text(values));
	}

	public void logEvent(String name, double valueToSum, Bundle values) {
		Log.d(TAG, "logEvent " + name + " " + valueToSum + " " + text(values));
	}

	private static String text(Bundle values) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		for (String key : values.keySet()) {
			map.put(key, values.get(key));
		}
		return map.toString();
	}
}
