/*
 * Stand-in for Twitter sharing (the native tweet composer). A share succeeds when it has text or
 * an existing image file, and fails otherwise. Calls are written to the log under the tag
 * "BTTwitterShareSDK".
 */
package com.platform.sdk.twitter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.platform.sdk.twitter.listener.BTTwitterShareListener;

import java.io.File;

public class BTTwitterShareSDK {
	private static final String TAG = "BTTwitterShareSDK";
	private static final BTTwitterShareSDK instance = new BTTwitterShareSDK();

	public static BTTwitterShareSDK getInstance() {
		return instance;
	}

	public void init(Context context, String appKey, String appSecret) {
		Log.d(TAG, "init appKey=" + appKey);
	}

	public void composeNative(String imagePath, String text, String hashTag, BTTwitterShareListener listener) {
		boolean image = !TextUtils.isEmpty(imagePath) && new File(imagePath).isFile();
		boolean ok = !TextUtils.isEmpty(text) || image;
		Log.d(TAG, "composeNative image=" + imagePath + " text=" + text + " hashTag=" + hashTag + " ok=" + ok);
		if (ok) {
			listener.onSuccess();
		} else {
			listener.onFailed();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
}
