/*
 * Stand-in for the device-feature SDK: the display's real size in pixels (notches and system bars
 * included), read from the application context. Calls are written to the log under the tag
 * "BTDeviceSDK".
 */
package com.platform.device.feature;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.WindowManager;

import com.platform.main.MiApplication;

public class BTDeviceSDK {
	private static final BTDeviceSDK instance = new BTDeviceSDK();

	public static BTDeviceSDK getInstance() {
		return instance;
	}

	public Point getResolution() {
		WindowManager wm = (WindowManager) MiApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
		Point p = new Point();
		wm.getDefaultDisplay().getRealSize(p);
		Log.d("BTDeviceSDK", "getResolution " + p.x + "x" + p.y);
		return p;
	}
}
