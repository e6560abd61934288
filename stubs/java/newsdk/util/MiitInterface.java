/*
 * Stand-in for the MSA device-identifier service (OAID, the advertising id of devices in China).
 * No such service runs here, so the device gives no OAID: "". Calls are written to the log under
 * the tag "MiitInterface".
 */
package newsdk.util;

import android.util.Log;

public class MiitInterface {
	private static String oaid = "";

	public static String getOaid() {
		Log.d("MiitInterface", "getOaid " + oaid);
		return oaid;
	}
}
