/*
 * Stand-in for the AIHelp customer-support wrapper (support screen and its language). Calls are
 * written to the log under the tag "BTAIHelpSDK".
 */
package com.platform.sdk;

import android.util.Log;

public class BTAIHelpSDK {
	private static final BTAIHelpSDK instance = new BTAIHelpSDK();

	public static BTAIHelpSDK getInstance() {
		return instance;
	}

	public void showAIHelpSupport(String entranceId, String welcomeMessage) {
		Log.d("BTAIHelpSDK", "showAIHelpSupport entranceId=" + entranceId + " welcomeMessage=" + welcomeMessage);
	}

	public void updateLanguage(String language) {
		Log.d("BTAIHelpSDK", "updateLanguage " + language);
	}
}
