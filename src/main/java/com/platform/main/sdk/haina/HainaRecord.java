/*
 * Builds event-tracking records and hands them to HainaReport for upload. record wraps a type and
 * an extend value in a JSONObject. While BaseSdk has no game activity, the object is parked in a
 * static list; once one exists, the parked entries are flushed first and then the new one.
 * formatData turns each entry into a one-element JSON-array string of pipe-separated fields: event
 * tag, sticky platform ids, device, network, app and locale details, with client time, and server
 * time when known, appended to extend.
 */
package com.platform.main.sdk.haina;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;
import java.util.TimeZone;

import newsdk.base.BTLog;
import newsdk.base.BaseSdk;
import com.branefen.utils.DeviceUuidFactory;
import newsdk.base.PlatformUtil;
import newsdk.util.MiitInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打点类。
 */
public class HainaRecord {

    public static final String KTakeSample = "TakeSample";
	public static final String KTakeSample2 = "TakeSample2";
	
	/**
	 * Last non-empty pid and pl seen; later entries without them reuse these values.
	 */
	private static String s_pid = "";
	private static String s_pl = "";
	/**
	 * Set from BaseSdk.instances.gameactivity by record; formatData returns an empty string while
	 * it is null.
	 */
	private static Activity s_activity = null;
	
	/**
	 * Events recorded before a game activity exists, kept in arrival order.
	 */
	private static ArrayList<JSONObject> s_data = new ArrayList<JSONObject>();
	
	/**
	 * 获取上报给服务端的数据
	 */
	private static String formatData(JSONObject prms) {
		if (null == s_activity) {
			return "";
		}
		final String pid = prms.optString("pid");
		final String pl = prms.optString("pl");
		final String type = prms.optString("type");
		String extend = prms.optString("extend");
		// An extend value without '=' is dropped, and one with pairs gets a separator: for example
		// 'lv=3' becomes 'lv=3;' before language and ctime are added.
		if (!extend.contains("=")) {
			extend = "";
		} else {
			extend += ";";
		}
		try {
			String content = BaseSdk.instances.getLocaleInfo(prms);
			JSONObject json = new JSONObject(content);
			String language = json.optString("Language_Script");
			// ctime is the device clock in whole seconds, for example 123456789 ms gives 123456.
			extend += "language="+language+";"+"ctime="+System.currentTimeMillis() / 1000+";";
		} catch (JSONException e) {}
		// getServerTime returns -1 until the first upload response sets the offset, so stime is
		// omitted then and HainaReport.addServerTime later derives it from ctime.
		long stime = HainaReport.getServerTime();
		if ( stime > 0)
		{
			extend+="stime="+stime;
		}
		
		// 记录一下不为空的所有变量
		if (pid.length() > 0)
			s_pid = pid;
		if (pl.length() > 0)
			s_pl = pl;

		StringBuffer data = new StringBuffer();
		// The quoted record is wrapped in brackets because HainaReport.run strips the first and
		// last character of each row and joins rows into one array.
		data.append("[\"");
		data.append(KTakeSample);
		data.append("|" + s_pid);
		data.append("|" + DeviceUuidFactory.getUUID(s_activity).toString());
		data.append("|" + PlatformUtil.getModel());
		data.append("|" + Build.VERSION.RELEASE);
		data.append("|" + PlatformUtil.getNetwork(s_activity));
		data.append("|" + extend);
		data.append("|" + s_pl);
		data.append("|" + type);
		data.append("|" + PlatformUtil.getPackageName(s_activity));
		data.append("|" + "android");
		data.append("|" + DeviceUuidFactory.getIMEI(s_activity));
		// An empty field still emits its separator, keeping every later field at the same
		// position.
		data.append("|" + "");
		data.append("|" + PlatformUtil.getVersionName(s_activity));// apk版本
		data.append("|" + Build.BRAND);// 手机的品牌
		data.append("|" + PlatformUtil.getTotalMemory());// 手机内存大小
		data.append("|" + PlatformUtil.getDeviceType(s_activity)); // 手机是平板还是手机
		data.append("|" + TimeZone.getDefault().getID()); // 时区
		data.append("|" + BaseSdk.getLibraryArchJava());//cpu信息
		data.append("|" + MiitInterface.getOaid()); // 移动联盟的id
		// 安卓id，md5
		data.append("|" + PlatformUtil.getMD5(PlatformUtil.getAndroidID(s_activity)));
		data.append("\"]");
		return data.toString();
	}

	/**
	 * 记录打点
	 * 
	 * @param type 事件类型
	 * @param extend 扩展值
	 */
	public static void record(String type, String extend) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("type", type);
			jo.put("extend", extend);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BTLog.d("HainaRecord", "record "+jo.toString());
		if (BaseSdk.instances==null || BaseSdk.instances.gameactivity==null) {
			synchronized (s_data) {
				s_data.add(jo);
			}
			return;
		}
		// Refreshed on every call, so formatData always reads from the current game activity.
		s_activity = BaseSdk.instances.gameactivity;
		// Parked events are flushed before the new one, so they are queued in the order they were
		// recorded.
		checkCache();
		String data = formatData(jo);
		HainaReport.getInstance().addRetention(data);
	}
	
	private static void checkCache() {
		synchronized (s_data) {
			if (s_data.size() == 0) {
				return;
			}
			for (int i = 0; i < s_data.size(); i++) {
				JSONObject jo = s_data.get(i);
				String data = formatData(jo);
				HainaReport.getInstance().addRetention(data);
			}
			
			// Cleared only after every parked entry has been formatted and queued.
			s_data.clear();
		}
	}

}
