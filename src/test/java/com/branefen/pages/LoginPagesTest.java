/*
 * Runs login-page flows end to end: agreement, guest and third-party login, cookie relogin,
 * pending deletion, inherit codes, guest bind prompts, owned subscriptions and refusing the
 * agreement. Each test starts from a new Flow, clicks through the screens and dialogs as they
 * show, and awaits engine messages "2" for login and "8" for logout. It then checks local state
 * (the DBOpenHelper default user, shared preferences through Utils) and what PlatformServer
 * received on each path. The server is shared by the class, so tests compare counts before and
 * after, or read the last request received.
 */
package com.branefen.pages;

import static com.branefen.pages.Flow.click;
import static com.branefen.pages.Flow.clickDialog;
import static com.branefen.pages.Flow.shown;
import static com.branefen.pages.Flow.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.branefen.activity.PlatformActivity;
import com.branefen.db.DBOpenHelper;
import com.branefen.lib.GamePlatform;
import com.branefen.utils.Utils;
import com.google.android.gms.billing.listener.GoogleRestoreSubListener;
import com.platform.main.R;
import com.platform.sdk.google.BTGoogleSDK;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platformserver.PlatformServer;

/** Login, guest bind prompt, logout and inherit code through LoginMainPage, ProtocolPage and the new pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest {
    private static PlatformServer server;
    private Flow f;

    @BeforeClass
    public static void startServer() {
        server = PlatformServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // Each Flow records the current message count, so await ignores messages left by earlier
        // tests.
        f = new Flow();
    }

    @Test
    public void guestLoginAfterAgreementEndsInSuccessPage() throws Exception {
        PlatformActivity a = f.login(GamePlatform.LOGIN_GUEST);
        click(a, R.id.gamesdk_id_protocol_enter);
        JSONObject m = f.await("2");
        assertEquals("0", m.getString("status"));
        JSONObject data = m.getJSONObject("data");
        assertEquals("loginWayGuest", data.getString("userType"));
        // LoginSuccessPage is still on screen: the login page underneath was never shown.
        TextView name = a.findViewById(R.id.gamesdk_id_login_success_name);
        // The welcome text is the fixed prefix followed by the username from the login message.
        assertEquals("Welcome, " + data.getString("username"), name.getText().toString());
        // The login stores its token as the device's default user; the cookie relogin in other
        // tests starts from this row.
        assertEquals(data.getString("token"), DBOpenHelper.getInstance(a).selectDefaultUser().getToken());
        // Accepting the agreement saves its version, "1" here; the refusal test below expects this
        // setting to stay empty.
        assertEquals("1", Utils.getSp(a, "protocol_version", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void storedThirdPartyUserLogsInByCookieWithoutAgreement() throws Exception {
        String name = f.google();
        // Counts agreement-version requests before the second login, so the check below proves
        // exactly one more was made.
        int agreements = server.received("/sdk/help/getagreeversion").size();

        // The requested login type is guest, yet the stored user from google() logs in by cookie
        // and keeps loginWayGoogle.
        PlatformActivity again = f.login(GamePlatform.LOGIN_GUEST);
        JSONObject m = f.await("2");
        assertEquals("0", m.getString("status"));
        assertEquals("loginWayGoogle", m.getJSONObject("data").getString("userType"));
        List<Map<String, String>> logins = server.received("/sdk/sdklogin");
        Map<String, String> last = logins.get(logins.size() - 1);
        assertEquals("cookielogin", last.get("action"));
        assertEquals(name, last.get("username"));
        // The stored agreement version matches the server's: asked, not shown.
        assertEquals(agreements + 1, server.received("/sdk/help/getagreeversion").size());
        assertFalse(shown(again, R.id.gamesdk_id_protocol_enter));
    }

    @Test
    public void thirdPartyButtonsLogInAndLogoutForgetsUser() throws Exception {
        // Parallel arrays: index i pairs a login button with the userType its login must report.
        int[] buttons = {R.id.gamesdk_id_login_google, R.id.gamesdk_id_login_facebook, R.id.gamesdk_id_login_twitter};
        String[] ways = {"loginWayGoogle", "loginWayFacebook", "loginWayTwitter"};
        for (int i = 0; i < buttons.length; i++) {
            PlatformActivity a = f.login(GamePlatform.LOGIN_PLATFORM);
            // The agreement is accepted on the first pass only; later passes start without that
            // click.
            if (i == 0) {
                click(a, R.id.gamesdk_id_protocol_enter);
            }
            click(a, buttons[i]);
            JSONObject m = f.await("2");
            assertEquals("0", m.getString("status"));
            assertEquals(ways[i], m.getJSONObject("data").getString("userType"));

            f.sdk.logout(new JSONObject());
            assertEquals("0", f.await("8").getString("status"));
            // Logout reports status 0 in message "8" and removes the default user, so the next
            // pass starts from an empty login page.
            assertNull(DBOpenHelper.getInstance(a).selectDefaultUser());
        }
    }

    @Test
    public void accountPendingDeletionOpensUserCenterThenRetriesThatAccount() throws Exception {
        String name = f.google();
        f.sdk.logout(new JSONObject());
        f.await("8");
        // Flags the account as pending deletion on the shared server; the finally block clears it
        // so other tests are unaffected.
        server.requestDeletion(name, true);
        try {
            PlatformActivity a = f.login(GamePlatform.LOGIN_PLATFORM);
            click(a, R.id.gamesdk_id_login_google);
            // The flagged login makes the SDK start another activity, the user center, which is
            // closed next to trigger the retry.
            until(() -> shadowOf(f.game).peekNextStartedActivity() != null);
            f.next().findViewById(R.id.gamesdk_id_toolbar_close).performClick();
            // The retried login is this account's, by cookie; still flagged, it fails.
            assertEquals("1", f.await("2").getString("status"));
            List<Map<String, String>> logins = server.received("/sdk/sdklogin");
            assertEquals("cookielogin", logins.get(logins.size() - 1).get("action"));
            assertEquals(name, logins.get(logins.size() - 1).get("username"));
        } finally {
            server.requestDeletion(name, false);
        }
    }

    @Test
    public void inheritCodeDialogsLogIn() throws Exception {
        String owner = f.guest().getJSONObject("data").getString("username");
        f.sdk.generateInherCode(new JSONObject());
        until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.gamesdk_id_inhercode_create) != null);
        String code = ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.gamesdk_id_inhercode_create)).getText().toString();
        // The code is read from the create dialog's EditText and reused below to log in on the
        // same device.
        assertEquals(8, code.length());
        clickDialog(R.id.gamesdk_id_alert_positive);
        f.sdk.logout(new JSONObject());
        f.await("8");

        PlatformActivity a = f.login(GamePlatform.LOGIN_PLATFORM);
        click(a, R.id.gamesdk_id_login_inhercode);
        Field toastStart = Utils.class.getDeclaredField("toastStart");
        toastStart.setAccessible(true);
        // Zeroes the private static toastStart by reflection before the empty-code click; the
        // check below reads the latest toast.
        toastStart.setLong(null, 0L);
        // With no code entered, the click shows the empty-code toast and leaves the entry dialog
        // showing.
        Dialog entry = clickDialog(R.id.gamesdk_id_alert_negative);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.gamesdk_toast_text);
        assertEquals(a.getString(R.string.gamesdk_string_inhercode_empty), toast.getText().toString());
        assertTrue(entry.isShowing());

        ((EditText) entry.findViewById(R.id.gamesdk_id_login_inhercode)).setText(code);
        clickDialog(R.id.gamesdk_id_alert_negative);
        // Waits until a different dialog replaces the entry dialog, then clicks its negative
        // button.
        until(() -> ShadowDialog.getLatestDialog() != entry);
        clickDialog(R.id.gamesdk_id_alert_negative);
        // The account is a guest that signed in before: the bind prompt comes; "don't ask again".
        click(a, R.id.gamesdk_id_bind_never);
        JSONObject m = f.await("2");
        assertEquals("0", m.getString("status"));
        assertEquals(owner, m.getJSONObject("data").getString("username"));
        List<Map<String, String>> inherits = server.received("/sdk/acinherit");
        assertEquals(code, inherits.get(inherits.size() - 1).get("inheritcode"));
        // Choosing "don't ask again" saves today's date under bind_date_ plus the account's
        // username.
        assertEquals(Utils.getDateStr(), Utils.getSp(a, "bind_date_" + owner, ""));
    }

    @Test
    public void secondGuestLoginOffersBindThenBoundGuestMustSignInThere() throws Exception {
        JSONObject first = f.guest().getJSONObject("data");
        PlatformActivity a = f.login(GamePlatform.LOGIN_GUEST);
        // A second guest login on the same device offers the bind page; binding Twitter logs in
        // the same account.
        click(a, R.id.gamesdk_id_bind_twitter);
        JSONObject m = f.await("2");
        assertEquals("0", m.getString("status"));
        assertEquals(first.getString("username"), m.getJSONObject("data").getString("username"));
        List<Map<String, String>> binds = server.received("/sdk/bindaccount");
        Map<String, String> bind = binds.get(binds.size() - 1);
        assertEquals("twitter", bind.get("type"));
        assertEquals(m.getJSONObject("data").getString("token"), bind.get("token"));
        // The bind request carries the account's own token and a third-party token that starts
        // with "tw_".
        assertTrue(bind.get("thirdtoken").startsWith("tw_"));

        f.sdk.logout(new JSONObject());
        PlatformActivity again = f.login(GamePlatform.LOGIN_GUEST);
        // Counts messages before the dialog so the last check proves no login message was sent.
        int before = AndroidNDKHelper.messages().size();
        Dialog d = clickDialog(R.id.gamesdk_id_alert_positive);
        String text = ((TextView) d.findViewById(R.id.gamesdk_id_alert_text)).getText().toString();
        // For a guest already bound, the dialog names the bound service and its positive button
        // leads to the login page.
        assertTrue(text, text.contains("Twitter"));
        until(() -> shown(again, R.id.gamesdk_id_login_google));
        assertEquals(before, AndroidNDKHelper.messages().size());
    }

    @Test
    public void loginAddsOwnedSubscriptionsOnce() throws Exception {
        Field google = GamePlatform.class.getDeclaredField("mGoogleSDK");
        google.setAccessible(true);
        // Replaces the private mGoogleSDK with a subclass whose restore call answers at once with
        // two owned subscriptions.
        google.set(GamePlatform.getInstance(), new BTGoogleSDK() {
            @Override
            public void onRestoreSubscription(GoogleRestoreSubListener l) {
                l.onSuccess(BillingResult.newBuilder().setResponseCode(0).build(), Arrays.asList(sub("sub_month"), sub("sub_year")));
            }
        });
        try {
            Utils.saveSp(f.game, "subs_productId", "sub_year");
            f.guest();
            // The saved "sub_year" stays first and only "sub_month" is added, each id followed by
            // a comma, so an id already saved is not added twice.
            assertEquals("sub_year,sub_month,", Utils.getSp(f.game, "subs_productId", ""));
        } finally {
            // Clears the field in finally so the fake does not outlive this test.
            google.set(GamePlatform.getInstance(), null);
        }
    }

    private static Purchase sub(String id) {
        try {
            // A Purchase built from JSON with just a productId and purchaseToken; the checked
            // exception is wrapped so sub() can be used inside Arrays.asList.
            return new Purchase(new JSONObject().put("productId", id).put("purchaseToken", "pt-" + id).toString(), "sig");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void refusingAgreementClosesWithoutLogin() throws Exception {
        PlatformActivity a = f.login(GamePlatform.LOGIN_GUEST);
        int before = server.received("/sdk/sdklogin").size();
        click(a, R.id.gamesdk_id_protocol_refuse);
        assertTrue(a.isFinishing());
        assertEquals("", Utils.getSp(a, "protocol_version", ""));
        // Refusing closes the page, saves no agreement version and sends no sdklogin request.
        assertEquals(before, server.received("/sdk/sdklogin").size());
    }
}
