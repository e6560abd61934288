/*
 * Checks that Robolectric starts MiApplication and that its start-up reached the Adjust, Facebook
 * and AIHelp wrappers, judged from what they logged. It also checks that a saved language and
 * country are applied to each new activity's configuration.
 */
package com.platform.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.branefen.utils.MultiLanguageUtil;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MiApplicationTest {
	/**
	 * Joins every message logged under the tag with newlines, so one contains check searches all
	 * entries.
	 */
	private static String log(String tag) {
		StringBuilder b = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			b.append(item.msg).append('\n');
		}
		return b.toString();
	}

	@Test
	public void appStartsServicesAndReappliesSavedLanguage() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MiApplication);
		assertTrue(log("BTAdjustSDKApplication").contains(
				"token=demoadjusttoken environment=production secret=1,1024385617,873615402,1638204917,429017365"));
		assertTrue(log("BTFacebookApplication").contains("onCreate com.platform.main"));
		assertTrue(log("AIHelpSupport").contains(
				"appKey=demo_aihelp_key domain=demo.aihelp.example appId=demo_aihelp_app language=en"));

		MultiLanguageUtil.saveString(MultiLanguageUtil.LOCALE_LANGUAGE, "ja");
		MultiLanguageUtil.saveString(MultiLanguageUtil.LOCALE_COUNTRY, "JP");
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// The saved ja and JP become the new activity's first configuration locale, ja_JP.
		assertEquals(new Locale("ja", "JP"), activity.getResources().getConfiguration().getLocales().get(0));
	}
}
