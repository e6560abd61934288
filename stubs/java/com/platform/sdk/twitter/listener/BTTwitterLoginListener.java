/*
 * Stand-in for the Twitter sign-in wrapper's result listener.
 */
package com.platform.sdk.twitter.listener;

public interface BTTwitterLoginListener {
	void onSuccess(String accessToken, String accessTokenSecret);

	void onFailed();
}
