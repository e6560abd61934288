/*
 * Stand-in for the Facebook share wrapper's result listener.
 */
package com.platform.sdk.facebook.listener;

public interface BTFacebookShareListener {
	void onSuccess();

	void onFailed();

	void onCancel();

	void onUnSupport();
}
