/*
 * Robolectric tests of GamePlatform against a local PlatformServer that is started once for the
 * class. setUp clears the singleton by reflection, so each test gets a fresh GamePlatform on a new
 * activity. Private state such as isGetTime and switchTriesLeft is read the same way, and
 * background fetches are awaited by polling.
 */
package com.branefen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.branefen.bean.DevInfo;
import com.branefen.bean.LoginSwitch;
import com.branefen.utils.Urls;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import platformserver.PlatformServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class GamePlatformTest {
    private Activity activity;
    private GamePlatform platform;

    @BeforeClass
    public static void server() {
        PlatformServer.start();
    }

    @Before
    public void setUp() throws Exception {
        Field instance = GamePlatform.class.getDeclaredField("m_instance");
        instance.setAccessible(true);
        // Setting the static field to null lets getInstance build a new object, so state from an
        // earlier test doesn't carry over.
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        platform = GamePlatform.getInstance();
    }

    private Object field(String name) throws Exception {
        Field f = GamePlatform.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(platform);
    }

    @Test
    public void initSdkReadsUrlsLearnsTimeAndSwitches() throws Exception {
        DevInfo info = new DevInfo();
        info.setAppId("1001");
        info.setAppKey("k");
        info.setDebug(true);
        // The -9 start value stays if the callback never fires, which fails the check against 0.
        int[] code = {-9};
        platform.initSDK(activity, info, (c, msg) -> code[0] = c);

        assertEquals(0, code[0]);
        // With debug set, both base URLs are expected on the local server's port.
        assertEquals("http://127.0.0.1:18765/sdk/", Urls.BASE_LOGIN_URL);
        assertEquals("http://127.0.0.1:18765/user/", Urls.WEB_BASE_LOGIN_URL);
        Wait.until(() -> platform.mSwtch != null);
        assertEquals(1, platform.mSwtch.googleSwtch.isshowicon);
        assertNotNull(platform.switchResponse);
        Wait.until(() -> {
            try {
                return (Boolean) field("isGetTime");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // Allows one second of difference, so a second boundary between the server's answer and
        // this check still passes.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(platform.getServerTime()), 1);
    }

    @Test
    public void switchFallsBackAfterThreeFailedFetches() throws Exception {
        String base = Urls.BASE_LOGIN_URL;
        // Nothing listens on port 1, so each switch fetch fails quickly and the retries get used
        // up.
        Urls.BASE_LOGIN_URL = "http://127.0.0.1:1/sdk/";
        try {
            Method getswitch = GamePlatform.class.getDeclaredMethod("getswitch");
            getswitch.setAccessible(true);
            getswitch.invoke(platform);
            long end = System.currentTimeMillis() + 10000;
            while (platform.mSwtch == null && System.currentTimeMillis() < end) {
                // Robolectric's paused main looper runs delayed tasks only when idled. Idling it
                // in 500 ms steps lets the delayed retries run, for at most 10 seconds.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(20);
            }
        } finally {
            // Urls is static and shared by later tests, so the real base URL is restored even if
            // the call throws.
            Urls.BASE_LOGIN_URL = base;
        }
        LoginSwitch s = platform.mSwtch;
        assertEquals(0, field("switchTriesLeft"));
        assertEquals(0, s.googleSwtch.isshowicon);
        assertEquals(0, s.guestSwtch.status);
        assertEquals("此功能暂未开启", s.guestSwtch.msg);
    }

    @Test
    public void versionCheckComparesNumericParts() {
        // "1.10" beats "1.9" only if parts compare as numbers; compared as text, "1.9" would win.
        // An extra part makes "1.0.1" newer, and equal versions are not newer.
        assertTrue(VersionManger.isNewer("1.10", "1.9"));
        assertTrue(VersionManger.isNewer("1.0.1", "1.0"));
        assertFalse(VersionManger.isNewer("1.0", "1.0"));
        assertFalse(VersionManger.isNewer("0.9", "1.0"));
    }
}
