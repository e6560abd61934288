package com.branefen.pages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.branefen.activity.PlatformActivity;
import com.branefen.lib.GamePlatform;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import newsdk.dispatcher.SDKDispatcher;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Wait;

/** The SDK started as the game starts it, and the screens it opens (page tests). */
class Flow {
    final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    final SDKDispatcher sdk = new SDKDispatcher();
    private int mark;

    Flow() throws JSONException {
        sdk.onCreate(game);
        sdk.initialize(new JSONObject("{\"appid\":\"1001\",\"appkey\":\"k\",\"debug\":\"true\",\"channel\":\"google\"}"));
        mark = AndroidNDKHelper.messages().size();
    }

    /** The PlatformActivity the SDK started last. */
    PlatformActivity next() {
        return Robolectric.buildActivity(PlatformActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    PlatformActivity login(int type) throws JSONException {
        sdk.login(new JSONObject().put("loginType", String.valueOf(type)));
        return next();
    }

    /** First login of this device: agreement accepted, guest account; returns the "2" message. */
    JSONObject guest() throws JSONException {
        PlatformActivity a = login(GamePlatform.LOGIN_GUEST);
        click(a, com.platform.main.R.id.gamesdk_id_protocol_enter);
        return await("2");
    }

    /** First login of this device with Google, agreement accepted; returns the account's username. */
    String google() throws JSONException {
        PlatformActivity a = login(GamePlatform.LOGIN_PLATFORM);
        click(a, com.platform.main.R.id.gamesdk_id_protocol_enter);
        click(a, com.platform.main.R.id.gamesdk_id_login_google);
        return await("2").getJSONObject("data").getString("username");
    }

    /** Runs the main looper, its clock moving, until cond holds. */
    static void until(final BooleanSupplier cond) {
        Wait.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return cond.getAsBoolean();
        });
    }

    static boolean shown(Activity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** Waits for the view to show, then clicks it. */
    static void click(Activity a, int id) {
        until(() -> shown(a, id));
        a.findViewById(id).performClick();
    }

    /** Waits for a showing dialog holding that view, then clicks it. */
    static Dialog clickDialog(int id) {
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        return d;
    }

    /** The next engine message with that code. */
    JSONObject await(String code) {
        JSONObject[] found = new JSONObject[1];
        until(() -> {
            List<JSONObject> m = AndroidNDKHelper.messages();
            for (int i = mark; i < m.size(); i++) {
                if (code.equals(m.get(i).optString("code"))) {
                    found[0] = m.get(i);
                    mark = i + 1;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
