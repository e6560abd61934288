/*
 * Drives the SDK's account calls for a signed-in guest through Robolectric screens backed by the
 * local PlatformServer. Each test gets a fresh Flow that has already accepted the agreement and
 * logged in as a guest. It then makes one call through SDKDispatcher or GamePlatform and builds
 * the started PlatformActivity with f.next(). It clicks views once they show and checks either the
 * engine message awaited by its code or the callback codes gathered in results.
 */
package com.branefen.pages;

import static com.branefen.pages.Flow.click;
import static com.branefen.pages.Flow.clickDialog;
import static com.branefen.pages.Flow.shown;
import static com.branefen.pages.Flow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.branefen.activity.PlatformActivity;
import com.branefen.http.HttpParams;
import com.branefen.lib.GamePlatform;
import com.branefen.utils.Utils;
import com.platform.main.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platformserver.PlatformServer;

/** Account calls of a signed-in guest: switch, bind, agreement, user center, bind state. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {
    private Flow f;
    /**
     * Data object of the guest login's "2" message; the user-center test compares the signed URL's
     * username and token against it.
     */
    private JSONObject user;
    /**
     * Callback codes as strings, so toString gives "[0]" or "[-2, 0 No need to open bind]" and one
     * assertion checks the whole sequence and its order.
     */
    private final List<String> results = new ArrayList<String>();

    @BeforeClass
    public static void startServer() {
        // Started once for the class; every Flow talks to this server, so requests from earlier
        // tests stay on it.
        PlatformServer.start();
    }

    @Before
    public void setUp() throws Exception {
        f = new Flow();
        // guest() waits for the "2" message and moves the Flow's mark past it, so later await
        // calls only see messages from the test itself.
        user = f.guest().getJSONObject("data");
    }

    @Test
    public void switchAccountAsksThenShowsLoginPage() throws Exception {
        f.sdk.switchAccount(new JSONObject());
        // The switch first asks in a dialog; here the negative-button view is the one that
        // continues to a new login page.
        clickDialog(R.id.gamesdk_id_alert_negative);
        PlatformActivity a = f.next();
        click(a, R.id.gamesdk_id_login_google);
        JSONObject m = f.await("2");
        assertEquals("0", m.getString("status"));
        // isSwitch "1" tells the game this login came from a switch and not from a first sign-in.
        assertEquals("1", m.getJSONObject("data").getString("isSwitch"));
        assertEquals("loginWayGoogle", m.getJSONObject("data").getString("userType"));
    }

    @Test
    public void openBindLinksUserAndReports() throws Exception {
        GamePlatform.getInstance().openBind(f.game, (code, msg) -> results.add(code + ""));
        PlatformActivity a = f.next();
        click(a, R.id.gamesdk_id_bind_google);
        // until advances the main looper in 100 ms steps, letting the bind request and its
        // callback run before the checks.
        until(a::isFinishing);
        assertEquals("[0]", results.toString());
        assertEquals("[\"GOOGLE\"]", GamePlatform.getInstance().getUser().getBindSSonType());
    }

    @Test
    public void openBindTypeRule() throws Exception {
        GamePlatform p = GamePlatform.getInstance();
        // Unbound guest: any type opens the screen; closing it reports -2.
        p.openBind(f.game, 1, (code, msg) -> results.add(code + ""));
        PlatformActivity a = f.next();
        click(a, R.id.gamesdk_id_toolbar_close);
        // The close button reports -2 at once: the assertion runs without any until.
        assertEquals("[-2]", results.toString());
        assertTrue(a.isFinishing());

        // Linked account: only type 0 opens it.
        p.getUser().setBindSSonType("[\"GOOGLE\"]");
        p.openBind(f.game, 1, (code, msg) -> results.add(code + " " + msg));
        // With a linked account, type 1 starts no activity and instead answers "0 No need to open
        // bind" through the callback.
        assertNull(shadowOf(f.game).getNextStartedActivity());
        p.openBind(f.game, 0, (code, msg) -> results.add(code + ""));
        assertTrue(shadowOf(f.game).getNextStartedActivity() != null);
        assertEquals("[-2, 0 No need to open bind]", results.toString());
    }

    @Test
    public void openAgreementIsViewOnlyEvenWhenAccepted() throws Exception {
        f.sdk.openAgreement(new JSONObject());
        PlatformActivity a = f.next();
        until(() -> shown(a, R.id.gamesdk_id_protocol_close));
        assertTrue(!shown(a, R.id.gamesdk_id_protocol_enter) && !shown(a, R.id.gamesdk_id_protocol_refuse));
        WebView web = a.findViewById(R.id.gamesdk_id_protocol_web1);
        // The web view loads the agreement page from the local server's /sdk/help/agreement path.
        assertEquals("http://127.0.0.1:18765/sdk/help/agreement", shadowOf(web).getLastLoadedUrl());
        a.findViewById(R.id.gamesdk_id_protocol_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void userCenterLoadsSignedUrlAndReportsClose() throws Exception {
        GamePlatform.getInstance().enterUserCenter(status -> results.add(status + ""), null);
        PlatformActivity a = f.next();
        // Reads the last URL loaded into the user-center web view, so its path and query pairs can
        // be checked.
        Uri url = Uri.parse(shadowOf((WebView) a.findViewById(R.id.gamesdk_id_web)).getLastLoadedUrl());
        assertEquals("/user/sdklogin", url.getPath());
        // Rebuilds the query pairs as HttpParams so the sign can be recomputed with the same
        // helper the SDK uses.
        HttpParams sent = new HttpParams();
        for (String k : url.getQueryParameterNames()) {
            sent.put(k, url.getQueryParameter(k));
        }
        assertEquals(user.getString("username"), sent.get("username"));
        assertEquals(user.getString("token"), sent.get("token"));
        // The sign covers every other pair, so it is taken out before recomputing with "k", the
        // appkey Flow initialises with.
        String sign = sent.remove("sign");
        assertEquals(Utils.getSign(sent, "k"), sign);

        a.findViewById(R.id.gamesdk_id_toolbar_close).performClick();
        // Closing the user center reports status 0 to the callback.
        assertEquals("[0]", results.toString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void getUserBindSendsFourFlags() throws Exception {
        f.sdk.getUserBind(new JSONObject());
        // getUserBind answers with message code "45".
        JSONObject m = f.await("45");
        assertEquals("0", m.getString("status"));
        JSONObject d = m.getJSONObject("data");
        // A fresh guest has all three flags "0" and an empty bindSsos array; joining them lets one
        // assertion check all four.
        assertEquals("0/0/0/[]", d.getString("isBindSsos") + "/" + d.getString("isRealname") + "/"
                + d.getString("isBindPhone") + "/" + d.getJSONArray("bindSsos"));
    }
}
