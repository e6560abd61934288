/*
 * Asks the server for the newest app version; when it is newer than the installed one, offers
 * the update in an Alert whose update button opens the download URL. The callback gets
 * (0, newest version) or (-1, reason).
 */
package com.branefen.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.branefen.callback.InitCallBack;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;
import com.branefen.view.Alert;

import org.json.JSONObject;

/**
 * Holds no state but the shared instance, so each call of updateVersion stands on its own and can
 * be repeated.
 */
public class VersionManger {

    private static VersionManger instance;

    /**
     * The instance is created on the first call; synchronized so two threads calling at once still
     * get the same object.
     */
    public static synchronized VersionManger getInstance() {
        if (instance == null) {
            instance = new VersionManger();
        }
        return instance;
    }

    /**
     * Sends the installed version name as the "version" parameter, passed through
     * Utils.generateParams, to the update endpoint on the login base URL.
     */
    public void updateVersion(final Context context, final InitCallBack callBack) {
        final String current = GamePlatform.getInstance().getAppVersionName(context);
        HttpParams params = new HttpParams();
        params.put("version", current);
        HttpClient.defaultClient().httpGet(context, Urls.BASE_LOGIN_URL + Urls.updateVersion, Utils.generateParams(params, context), new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                // A non-zero transport code reports "http <code>" and never parses the body.
                if (code != 0) {
                    callBack.callback(-1, "http " + code);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // getInt throws when errornu is missing, and the catch below turns that into
                    // (-1, message).
                    if (json.getInt("errornu") != 0) {
                        callBack.callback(-1, json.optString("errordesc"));
                        return;
                    }
                    JSONObject data = json.getJSONObject("data");
                    String version = data.getString("version");
                    // The dialog needs an Activity window, so any other context only gets the
                    // result, with no offer; the callback still receives the server version
                    // whether or not it is newer.
                    if (isNewer(version, current) && context instanceof Activity) {
                        offer(context, version, data.optString("url"));
                    }
                    callBack.callback(0, version);
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null", so the
                    // callback never gets null.
                    callBack.callback(-1, String.valueOf(e.getMessage()));
                }
            }
        });
    }

    private void offer(final Context context, String version, final String url) {
        Alert alert = new Alert(context);
        alert.setTitleText(context.getString(Utils.findStringID(context, "gamesdk_string_update_title")));
        // The message resource takes the new version as its format argument.
        alert.setFirstText(context.getString(Utils.findStringID(context, "gamesdk_string_update_message"), version));
        alert.addPositive(context.getString(Utils.findStringID(context, "gamesdk_string_update")), new Alert.OnClickListener() {
            @Override
            public void onClick(Alert alert, View view) {
                alert.dismiss();
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        // A null listener makes the later button just dismiss the dialog, through Alert's
        // fallback.
        alert.addNegative(context.getString(Utils.findStringID(context, "gamesdk_string_later")), null);
        alert.showDialog();
    }

    /**
     * Compares dot-separated numbers ("1.10" is newer than "1.9"); a missing or non-numeric part
     * counts as 0.
     */
    static boolean isNewer(String remote, String local) {
        // split drops trailing empty strings, so "1.2." compares like "1.2".
        String[] r = remote.split("\\.");
        // A null local becomes "", which splits into one empty part that number maps to 0.
        String[] l = (local == null ? "" : local).split("\\.");
        // The shorter list is padded with zeros: for "1.10" against "1.9", part 0 is 1 and 1, then
        // part 1 is 10 against 9, so it returns true.
        for (int i = 0; i < Math.max(r.length, l.length); i++) {
            int a = i < r.length ? number(r[i]) : 0;
            int b = i < l.length ? number(l[i]) : 0;
            if (a != b) {
                return a > b;
            }
        }
        // All parts equal, padding included, means not newer: "2.0" against "2" returns false.
        return false;
    }

    private static int number(String part) {
        try {
            // trim accepts parts like " 3"; a part too large for int also throws
            // NumberFormatException and so counts as 0.
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
