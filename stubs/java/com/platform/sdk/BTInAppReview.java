/*
 * Stand-in for the Google Play in-app review prompt. The request is written to the log under the
 * tag "BTInAppReview".
 */
package com.platform.sdk;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

public class BTInAppReview {
	private static final BTInAppReview instance = new BTInAppReview();

	public static BTInAppReview getInstance() {
		return instance;
	}

	public void showInAppComment(JSONObject param, Activity activity) {
		Log.d("BTInAppReview", "showInAppComment " + param + " " + activity.getClass().getName());
	}
}
