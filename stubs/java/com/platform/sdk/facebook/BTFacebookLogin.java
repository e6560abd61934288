/*
 * Stand-in for Facebook sign-in. A sign-in answers with this device's Facebook access token, made
 * once per process; calls are written to the log under the tag "BTFacebookLogin".
 */
package com.platform.sdk.facebook;

import android.util.Log;

import com.platform.sdk.facebook.listener.BTFacebookLoginListener;

import java.util.UUID;

public class BTFacebookLogin {
	private static final String TAG = "BTFacebookLogin";
	private static final BTFacebookLogin instance = new BTFacebookLogin();
	private static final String token = "fb_" + UUID.randomUUID().toString().replace("-", "");

	public static BTFacebookLogin getInstance() {
		return instance;
	}

	public void login(BTFacebookLoginListener listener) {
		Log.d(TAG, "login token=" + token);
		listener.onSuccess(token);
	}

	public void logout() {
		Log.d(TAG, "logout");
	}
}
