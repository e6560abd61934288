/*
 * Drives SDKDispatcher under Robolectric against the shared local PlatformServer. It checks
 * results through what the stubbed SDK wrappers write to the log under their own tags, and through
 * the messages the stubbed engine bridge collects. Each test gets a fresh activity and a
 * dispatcher that has already run onCreate(activity). The helpers build string-valued parameters,
 * join log lines, count occurrences and format the last engine message.
 */
package newsdk.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;

import com.branefen.utils.MultiLanguageUtil;

import java.util.List;
import java.util.Locale;

import newsdk.easyndk.AndroidNDKHelper;
import newsdk.page.AdjustConf;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import platformserver.PlatformServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class SDKDispatcherTest {
	/**
	 * Static and started once per class; start() hands back the same instance for the whole JVM,
	 * so requests recorded by earlier tests stay in its lists.
	 */
	private static PlatformServer server;
	private Activity activity;
	private SDKDispatcher sdk;

	@BeforeClass
	public static void startServer() {
		server = PlatformServer.start();
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		sdk = new SDKDispatcher();
		sdk.onCreate(activity);
	}

	/**
	 * Reads the arguments as alternating keys and values, all stored as strings: p("uid", "77")
	 * gives {"uid":"77"}. An odd count throws on kv[i + 1].
	 */
	private static JSONObject p(String... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put(kv[i], kv[i + 1]);
		}
		return o;
	}

	/**
	 * Ends every message with '\n', so contains("trackEvent X\n") matches only the token-only
	 * Adjust call, which logs no values after the token.
	 */
	private static String log(String tag) {
		StringBuilder b = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			b.append(item.msg).append('\n');
		}
		return b.toString();
	}

	private static int count(String text, String part) {
		// The limit -1 keeps trailing empty pieces, so a match at the very end still counts: "a X"
		// split on "X" gives two pieces, one match.
		return text.split(part, -1).length - 1;
	}

	/** "code/status" of the last engine message. */
	private static String lastMessage() {
		// The stub's list is static and keeps growing across tests, so only its last entry belongs
		// to the latest call; an empty list throws.
		List<JSONObject> m = AndroidNDKHelper.messages();
		JSONObject last = m.get(m.size() - 1);
		return last.optString("code") + "/" + last.optString("status");
	}

	private JSONObject initPrms() throws JSONException {
		return p("appid", "1001", "appkey", "demo_key", "debug", "true", "channel", "google");
	}

	@Test
	public void initializeSendsInitDoneAndFirstOpenEvents() throws Exception {
		// Takes a baseline first, because earlier tests may already have asked the shared server
		// for the switch config.
		int asked = server.received("/sdk/switch/getSwitch").size();
		sdk.initialize(initPrms());
		assertEquals("1/0", lastMessage());
		assertTrue(log("BTAdjustSDK").contains("trackEvent " + AdjustConf.openGameEvent + "\n"));
		assertTrue(log("BTAdjustSDK").contains("trackEvent " + AdjustConf.firstOpenEvent + "\n"));
		assertTrue(log("BTFirebaseSDK").contains("logEvent firstopen_gp"));
		// The switch request may reach the server only after initialize returns, so this polls
		// instead of asserting at once.
		Wait.until(() -> server.received("/sdk/switch/getSwitch").size() > asked);
	}

	@Test
	public void loyalEventOnFourthLaunchOnly() throws Exception {
		for (int launch = 1; launch <= 3; launch++) {
			sdk.initialize(initPrms());
		}
		assertFalse(log("BTAdjustSDK").contains(AdjustConf.loyalEvent));
		// The fourth and fifth launches together must yield exactly one loyal event, and five
		// launches only one first-open event.
		sdk.initialize(initPrms());
		sdk.initialize(initPrms());
		assertEquals(1, count(log("BTAdjustSDK"), AdjustConf.loyalEvent));
		assertEquals(1, count(log("BTFirebaseSDK"), "loyal_gp"));
		assertEquals(1, count(log("BTAdjustSDK"), AdjustConf.firstOpenEvent));
	}

	@Test
	public void gameEventsReachAnalytics() throws Exception {
		sdk.setLoginInfo(p("uid", "77", "newuser", "1"));
		sdk.universalEvent(p("eventType", "1"));
		sdk.universalEvent(p("eventType", "3"));
		String adjust = log("BTAdjustSDK");
		// " {" marks the overload that carries values; the pid=77 there comes from the uid given
		// to setLoginInfo.
		assertTrue(adjust.contains("trackEvent " + AdjustConf.completeRegEvent + " {"));
		assertTrue(adjust.contains("trackEvent " + AdjustConf.tutorialComEvent + " {pid=77}"));
		assertTrue(adjust.contains("trackEvent " + AdjustConf.updateEvent + "\n"));
		assertTrue(log("BTFirebaseSDK").contains("logEvent complete_registration_gp"));
		assertTrue(log("BTFacebookAD").contains("logEvent fb_mobile_complete_registration {pid=77}"));
	}

	@Test
	public void roleLevelMilestoneReachesAdjustAndFirebase() throws Exception {
		sdk.roleLevel(p("Ulevel", "5"));
		assertTrue(log("BTAdjustSDK").contains("trackEvent " + AdjustConf.roleLevelEvent5));
		assertTrue(log("BTFirebaseSDK").contains("logEvent level5_achieved_gp"));
		assertTrue(log("BTFacebookAD").contains("level=5"));
	}

	@Test
	public void roleLevelBetweenMilestonesReachesOnlyFacebook() throws Exception {
		sdk.roleLevel(p("Ulevel", "12"));
		// An empty joined log shows that neither Adjust nor Firebase logged anything at all, not
		// even an init line.
		assertEquals("", log("BTAdjustSDK") + log("BTFirebaseSDK"));
		assertTrue(log("BTFacebookAD").contains("logEvent fb_mobile_level_achieved {level=12"));
	}

	@Test
	public void trackEventRelaysValuesAsText() throws Exception {
		// "data" is JSON text, and its fields are relayed as a string map, so {"lv":5} appears as
		// {lv=5}.
		sdk.trackEvent(p("adjustEventName", "abc123", "firEventName", "gold_gp", "data", "{\"lv\":5}"));
		assertTrue(log("BTAdjustSDK").contains("trackEvent abc123 {lv=5}"));
		assertTrue(log("BTFirebaseSDK").contains("logEvent gold_gp {lv=5}"));
	}

	@Test
	public void trackEventWithBadDataSendsNothing() throws Exception {
		// "lv=5" does not parse as JSON, and then neither service is called.
		sdk.trackEvent(p("adjustEventName", "abc123", "firEventName", "gold_gp", "data", "lv=5"));
		assertEquals("", log("BTAdjustSDK") + log("BTFirebaseSDK"));
	}

	@Test
	public void setLanguageChangesAndSavesLocale() throws Exception {
		sdk.setLanguage(p("language", "zh_Hant"));
		assertEquals(new Locale("zh", "TW"), activity.getResources().getConfiguration().getLocales().get(0));
		assertEquals("zh", MultiLanguageUtil.getString(activity, MultiLanguageUtil.LOCALE_LANGUAGE));
		assertEquals("TW", MultiLanguageUtil.getString(activity, MultiLanguageUtil.LOCALE_COUNTRY));
	}

	@Test
	public void unlistedLanguageFallsBackToEnglishUS() throws Exception {
		sdk.setLanguage(p("language", "fr"));
		assertEquals("en", MultiLanguageUtil.getString(activity, MultiLanguageUtil.LOCALE_LANGUAGE));
		assertEquals("US", MultiLanguageUtil.getString(activity, MultiLanguageUtil.LOCALE_COUNTRY));
	}

	@Test
	public void supportAndReviewReachTheirServices() throws Exception {
		sdk.updateLanguage(p("language", "zh_Hans"));
		sdk.showAIHelpSupport(p("entranceId", "E1", "welcomeMessage", "hi"));
		sdk.showInAppComment(p());
		assertTrue(log("BTAIHelpSDK").contains("updateLanguage zh-CN"));
		assertTrue(log("BTAIHelpSDK").contains("showAIHelpSupport entranceId=E1 welcomeMessage=hi"));
		assertTrue(log("BTInAppReview").contains("showInAppComment {}"));
	}

	@Test
	public void sharesAnswerCode11() throws Exception {
		// The stubbed link share succeeds whenever it has a url. The photo share below fails
		// because the file does not exist, giving status 1.
		sdk.shareFB(p("shareType", "shareLink", "url", "https://game.example/invite", "quote", "come"));
		assertEquals("11/0", lastMessage());
		sdk.shareFB(p("shareType", "shareImage", "imagePath", "/no/such.png"));
		assertEquals("11/1", lastMessage());
		sdk.shareTwitter(p("pDes", "hello"));
		assertEquals("11/0", lastMessage());
	}

	@Test
	public void exitConfirmFinishesTheGame() throws Exception {
		sdk.exit(p());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper by the button click; without this, finishing the
		// activity and killing the process would not have happened yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void smallAnswers() throws Exception {
		assertEquals("1", sdk.isZYXSDK(p()));
		assertEquals("google", sdk.getPlatform());
	}
}
