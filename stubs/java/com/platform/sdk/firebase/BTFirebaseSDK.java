/*
 * Stand-in for the Firebase Analytics wrapper. Each call is written to the log under the tag
 * "BTFirebaseSDK" with the event name and its values.
 */
package com.platform.sdk.firebase;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class BTFirebaseSDK {
	private static final String TAG = "BTFirebaseSDK";
	private static final BTFirebaseSDK instance = new BTFirebaseSDK();

	public static BTFirebaseSDK getInstance() {
		return instance;
	}

	public void init(Context context) {
		Log.d(TAG, "init " + context.getClass().getName());
	}

	public void logEvent(String name, HashMap<String, String> values) {
		Log.d(TAG, "logEvent " + name + " " + values);
	}
}
