/*
 * Stand-in for the native game engine's side of the Java-to-C++ message bridge. Each message the
 * SDK sends is printed and kept in order; messages() returns them (the example and tests read
 * them).
 */
package newsdk.easyndk;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class AndroidNDKHelper {
	private static final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());

	public static void SendMessageWithParameters(String method, JSONObject params) {
		System.out.println("AndroidNDKHelper " + method + " " + params);
		Log.d("AndroidNDKHelper", method + " " + params);
		messages.add(params);
	}

	public static List<JSONObject> messages() {
		return messages;
	}
}
