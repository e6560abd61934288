/*
 * Checks Utils helpers and the PayInfo string form under Robolectric: the request sign, filling in
 * the base request parameters, choosing the language code, and the PayInfo round trip through
 * toString.
 */
package com.branefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.android.billingclient.api.SkuDetails;
import com.branefen.bean.DevInfo;
import com.branefen.bean.PayInfo;
import com.branefen.http.HttpParams;
import com.branefen.lib.GamePlatform;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void signIsMd5OfKeyAndSortedPairs() {
        HttpParams params = new HttpParams();
        params.put("b", "2");
        params.put("a", "1");
        assertEquals("0ab5ccd8d09f64d356c250daad009afa", Utils.getSign(params, "key"));
        // A sign is computed only for non-empty params: with no pairs getSign returns null.
        assertNull(Utils.getSign(new HttpParams(), "key"));
    }

    @Test
    public void generateParamsSignsEveryBaseParamWithTheAppKey() {
        DevInfo info = new DevInfo();
        info.setAppId("1001");
        info.setAppKey("appkey");
        info.setDebug(true);
        // initSDK with a DevInfo supplies the appid and appkey that generateParams reads.
        GamePlatform.getInstance().initSDK(Robolectric.buildActivity(android.app.Activity.class).get(), info, (c, m) -> { });
        HttpParams params = new HttpParams();
        params.put("action", "devicelogin");
        // generateParams fills params in place; the return value is used the same way below.
        Utils.generateParams(params, RuntimeEnvironment.getApplication());

        HttpParams unsigned = new HttpParams();
        unsigned.putAll(params);
        // The sign covers all other pairs, so it is removed from a copy and recomputed with the
        // appkey.
        unsigned.remove("sign");
        assertEquals(Utils.getSign(unsigned, "appkey"), params.get("sign"));
        assertEquals("1001", params.get("appid"));
        assertEquals(DeviceUuidFactory.getUUID(RuntimeEnvironment.getApplication()).toString(), params.get("deviceid"));

        params.put("sign", "given");
        // A sign already present is kept and not recomputed.
        assertEquals("given", Utils.generateParams(params, RuntimeEnvironment.getApplication()).get("sign"));
    }

    @Test
    public void languageComesFromSavedSettingThenDefaultLocale() {
        Application app = RuntimeEnvironment.getApplication();
        // The default locale is JVM-wide, so it is saved and restored in finally.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.forLanguageTag("zh-Hant-TW"));
            // Traditional script gives zh_Hant, CHINA gives zh_Hans and US gives plain en.
            assertEquals("zh_Hant", Utils.getLanguage(app));
            Locale.setDefault(Locale.CHINA);
            assertEquals("zh_Hans", Utils.getLanguage(app));
            Locale.setDefault(Locale.US);
            assertEquals("en", Utils.getLanguage(app));

            MultiLanguageUtil.changeAppLanguage(app, Locale.CHINA, true);
            // Once a language has been saved, it wins over the default locale, which is still US
            // here.
            assertEquals("zh_Hans", Utils.getLanguage(app));
            MultiLanguageUtil.changeAppLanguage(app, Locale.TAIWAN, true);
            assertEquals("zh_Hant", Utils.getLanguage(app));
            MultiLanguageUtil.changeAppLanguage(app, Locale.JAPAN, true);
            assertEquals("ja", Utils.getLanguage(app));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void payInfoSnapshotRoundTrips() throws Exception {
        PayInfo p = new PayInfo();
        p.setExt("A1_77_3");
        p.setProductId("gem_small");
        p.setServerId("3");
        p.setGameProductId("14003");
        p.setAmount(0.99);
        p.setCurrencyCode("USD");
        p.setDetails(new SkuDetails("{\"productId\":\"gem_small\",\"type\":\"inapp\",\"price_currency_code\":\"USD\"}"));

        PayInfo back = PayInfo.createPayInfoFromString(p.toString());
        assertEquals(p.toString(), back.toString());
        assertEquals("A1_77_3", back.getExt());
        assertEquals(0.99, back.getAmount(), 0);
        assertEquals("USD", back.getDetails().getPriceCurrencyCode());
        // A uid never set stays null after the round trip.
        assertNull(back.getUid());
        // An empty string gives null rather than an empty PayInfo.
        assertNull(PayInfo.createPayInfoFromString(""));
    }
}
