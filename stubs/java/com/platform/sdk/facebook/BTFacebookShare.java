/*
 * Stand-in for Facebook sharing (link and photo share dialogs). A link share succeeds when it has
 * a url and a photo share when the image file exists; otherwise it fails. Calls are written to
 * the log under the tag "BTFacebookShare".
 */
package com.platform.sdk.facebook;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.platform.sdk.facebook.listener.BTFacebookShareListener;

import java.io.File;

public class BTFacebookShare {
	private static final String TAG = "BTFacebookShare";
	private static final BTFacebookShare instance = new BTFacebookShare();

	public static BTFacebookShare getInstance() {
		return instance;
	}

	public void init(Context context) {
		Log.d(TAG, "init " + context.getClass().getName());
	}

	public void shareLink(String url, String quote, BTFacebookShareListener listener) {
		boolean ok = !TextUtils.isEmpty(url);
		Log.d(TAG, "shareLink url=" + url + " quote=" + quote + " ok=" + ok);
		if (ok) {
			listener.onSuccess();
		} else {
			listener.onFailed();
		}
	}

	public void sharePhoto(String imagePath, BTFacebookShareListener listener) {
		boolean ok = !TextUtils.isEmpty(imagePath) && new File(imagePath).isFile();
		Log.d(TAG, "sharePhoto imagePath=" + imagePath + " ok=" + ok);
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
