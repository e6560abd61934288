/*
 * Stand-in for the Facebook SDK start-up at application launch. The start is written to the log
 * under the tag "BTFacebookApplication".
 */
package com.platform.sdk.facebook;

import android.app.Application;
import android.util.Log;

public class BTFacebookApplication {
	private static final BTFacebookApplication instance = new BTFacebookApplication();

	public static BTFacebookApplication getInstance() {
		return instance;
	}

	public void onCreate(Application application) {
		Log.d("BTFacebookApplication", "onCreate " + application.getPackageName());
	}
}
