/*
 * Stand-in for the Twitter share wrapper's result listener.
 */
package com.platform.sdk.twitter.listener;

public interface BTTwitterShareListener {
	void onSuccess();

	void onFailed();

	void onCanceled();
}
