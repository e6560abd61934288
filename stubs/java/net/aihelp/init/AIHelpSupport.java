/*
 * Stand-in for the AIHelp support SDK start-up. init records the settings; the initialised
 * callback is called once init has run. Calls are written to the log under the tag
 * "AIHelpSupport".
 */
package net.aihelp.init;

import android.content.Context;
import android.util.Log;

import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public class AIHelpSupport {
	private static boolean initialized;
	private static OnAIHelpInitializedCallback callback;

	public static void init(Context context, String appKey, String domain, String appId, String language) {
		Log.d("AIHelpSupport", "init appKey=" + appKey + " domain=" + domain + " appId=" + appId
				+ " language=" + language);
		initialized = true;
		if (callback != null) {
			callback.onAIHelpInitialized();
		}
	}

	public static void setOnAIHelpInitializedCallback(OnAIHelpInitializedCallback cb) {
		Log.d("AIHelpSupport", "setOnAIHelpInitializedCallback initialized=" + initialized);
		callback = cb;
		if (initialized) {
			cb.onAIHelpInitialized();
		}
	}
}
