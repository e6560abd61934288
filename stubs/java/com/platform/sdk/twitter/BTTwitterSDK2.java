/*
 * Stand-in for Twitter sign-in. A sign-in answers with this device's Twitter access token and
 * secret, made once per process; calls are written to the log under the tag "BTTwitterSDK2".
 */
package com.platform.sdk.twitter;

import android.util.Log;

import com.platform.sdk.twitter.listener.BTTwitterLoginListener;

import java.util.UUID;

public class BTTwitterSDK2 {
	private static final BTTwitterSDK2 instance = new BTTwitterSDK2();
	private static final String id = UUID.randomUUID().toString().replace("-", "");

	public static BTTwitterSDK2 getInstance() {
		return instance;
	}

	public void login(BTTwitterLoginListener listener) {
		Log.d("BTTwitterSDK2", "login token=tw_" + id);
		listener.onSuccess("tw_" + id, "tws_" + id);
	}
}
