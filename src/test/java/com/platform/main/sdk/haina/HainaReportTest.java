/*
 * Checks Haina reporting: records written through HainaRecord and SDKDispatcher calls are kept in
 * the DBCipherManager database, posted to /c.gif on the local server and deleted after upload.
 * Each upload test first puts in a new static HainaReport with isTimeOffset cleared. It then polls
 * the server and database for up to 30 s and checks the shape of each batch and its MD5 sign. The
 * last test calls the private addServerTime directly with a fixed timeOffset.
 */
package com.platform.main.sdk.haina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import newsdk.base.GameConfigObject;
import newsdk.dispatcher.SDKDispatcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HainaReportTest {

	@Test
	public void recordsGoUpAfterATimeOnlyRequestAndAreDeleted() throws Exception {
		PlatformServer server = PlatformServer.start();
		// HainaReport is a JVM-wide singleton whose threads outlive tests: start from a fresh one.
		setStatic("hainaReport", new HainaReport());
		setStatic("isTimeOffset", false);
		// Server requests build up across tests, so only /c.gif posts after this count belong to
		// this run.
		int before = server.received("/c.gif").size();

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SDKDispatcher dispatcher = new SDKDispatcher();
		dispatcher.onCreate(activity);
		HainaRecord.record("haina_a", "lv=3");
		// The "noeq" extend has no '=', and the check below expects it to be dropped.
		HainaRecord.record("haina_b", "noeq");
		dispatcher.retention(new JSONObject().put("content", "[\"RetentionX|r1\"]"));
		// ProductId and the WebInfo id reach the posted data as "|ord1|prod1|".
		dispatcher.callRechargeEvent(new JSONObject().put("ProductId", "prod1").put("WebInfo", "{\"id\":\"ord1\"}"));

		// The SQL thread sleeps up to 5 s between polls, then two round trips follow.
		DBCipherManager db = new DBCipherManager(activity);
		List<Map<String, String>> posts = new ArrayList<>();
		String all = "";
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			// Runs pending main-looper work on each pass, since the loop itself sleeps on the test
			// thread.
			shadowOf(Looper.getMainLooper()).idle();
			// Copies the received list before cutting off earlier requests, so the sublist views
			// this snapshot only.
			posts = new ArrayList<>(server.received("/c.gif"));
			posts = posts.subList(before, posts.size());
			all = "";
			for (Map<String, String> p : posts) {
				all += p.get("data");
			}
			if (all.contains("haina_a") && all.contains("haina_b") && all.contains("RetentionX|r1")
					&& all.contains("|ord1|prod1|") && db.queryAllData().isEmpty()) {
				break;
			}
		}
		assertTrue(all, all.contains("RetentionX|r1") && all.contains("|ord1|prod1|"));
		assertTrue(db.queryAllData().isEmpty());
		// With isTimeOffset cleared, the first post is time-only, with empty data and ids.
		assertEquals("", posts.get(0).get("data"));
		assertEquals("", posts.get(0).get("ids"));
		for (Map<String, String> p : posts.subList(1, posts.size())) {
			// Every later post lists one id per record in its data array.
			assertEquals(new JSONArray(p.get("data")).length(), p.get("ids").split(",").length);
			// Sign: MD5 of the name-sorted name=value pairs followed by the track key.
			assertEquals(md5("appId=sdkdemodata=" + p.get("data") + "ids=" + p.get("ids") + "r=1demo_track_key"),
					p.get("c").toLowerCase());
		}
		// Extend: 'lv=3' gets ';' before language and ctime; an extend without '=' is dropped.
		assertTrue(all, all.matches("(?s).*\\|lv=3;language=[^|;]*;ctime=\\d+;[^|]*\\|[^|]*\\|haina_a\\|.*"));
		// haina_b's extend was dropped, so its field starts directly at language.
		assertTrue(all, all.matches("(?s).*\\|language=[^|;]*;ctime=\\d+;[^|]*\\|[^|]*\\|haina_b\\|.*"));
		// The server time taken from the time-only request is within 2 s of the local clock.
		assertTrue(Math.abs(HainaReport.getServerTime() - System.currentTimeMillis() / 1000) <= 2);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void withoutATrackKeyBatchesAreSignedWithTheDefaultKey() throws Exception {
		PlatformServer server = PlatformServer.start();
		setStatic("hainaReport", new HainaReport());
		setStatic("isTimeOffset", false);
		int before = server.received("/c.gif").size();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Keeps the configured track key so finally can put it back into the shared config.
		Object key = GameConfigObject.getInstance().get("track_key");
		Field map = GameConfigObject.class.getDeclaredField("map");
		map.setAccessible(true);
		Map<String, Object> config = (Map<String, Object>) map.get(GameConfigObject.getInstance());
		// Removes the key from GameConfigObject's private map before onCreate, so reporting starts
		// without it.
		config.remove("track_key");
		try {
			new SDKDispatcher().onCreate(activity);
			HainaRecord.record("haina_nokey", "lv=1");
			DBCipherManager db = new DBCipherManager(activity);
			List<Map<String, String>> posts = new ArrayList<>();
			for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(100)) {
				posts = server.received("/c.gif");
				posts = posts.subList(before, posts.size());
				// More than one post means the time-only request and at least one batch went out.
				if (posts.size() > 1 && db.queryAllData().isEmpty()) {
					break;
				}
			}
			Map<String, String> p = posts.get(posts.size() - 1);
			assertTrue(p.get("data"), p.get("data").contains("haina_nokey"));
			// Without a track key, the sign ends with the default key string instead.
			assertEquals(md5("appId=sdkdemodata=" + p.get("data") + "ids=" + p.get("ids") + "r=1TRACK_KEY_PLACEHOLDER"),
					p.get("c").toLowerCase());
		} finally {
			config.put("track_key", key);
		}
	}

	@Test
	public void addServerTimeStampsOnlyTakeSampleRowsWithoutStime() throws Exception {
		Method m = HainaReport.class.getDeclaredMethod("addServerTime", String.class);
		m.setAccessible(true);
		HainaReport report = new HainaReport();
		long saved = HainaReport.timeOffset;
		// With offset 10, a TakeSample row with ctime 100 gets stime 110, placed right after the
		// ctime pair.
		HainaReport.timeOffset = 10;
		try {
			assertEquals("\"TakeSample|ctime=100;stime=110;|x\"", m.invoke(report, "\"TakeSample|ctime=100;|x\""));
			// A row that already has stime stays as it is.
			assertEquals("\"TakeSample|ctime=100;stime=5;\"", m.invoke(report, "\"TakeSample|ctime=100;stime=5;\""));
			// Rows of other events are not stamped.
			assertEquals("\"EventAllSDK|ctime=100;\"", m.invoke(report, "\"EventAllSDK|ctime=100;\""));
		} finally {
			HainaReport.timeOffset = saved;
		}
	}

	private static void setStatic(String name, Object value) throws Exception {
		Field f = HainaReport.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		// %032x pads the unsigned digest to 32 hex digits, keeping leading zeros; the posted sign
		// is lowercased to match.
		return String.format("%032x", new BigInteger(1, d));
	}
}
