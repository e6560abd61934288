/*
 * Stand-in for the Adjust SDK start-up at application launch (app token, environment and app
 * secret). The start is written to the log under the tag "BTAdjustSDKApplication".
 */
package com.platform.sdk.adjust;

import android.content.Context;
import android.util.Log;

public class BTAdjustSDKApplication {
	public BTAdjustSDKApplication(Context context, String appToken, String environment, BTAppSecret secret) {
		Log.d("BTAdjustSDKApplication", "start token=" + appToken + " environment=" + environment
				+ " secret=" + secret);
	}
}
