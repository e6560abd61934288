/*
 * Stand-in for the Facebook sign-in wrapper's result listener.
 */
package com.platform.sdk.facebook.listener;

public interface BTFacebookLoginListener {
	void onSuccess(String accessToken);

	void onFailed();

	void onCancel();
}
