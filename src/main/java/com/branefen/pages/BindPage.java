/*
 * Offers to link the guest account in the Bundle ("user") to Google, Facebook or Twitter. A
 * sign-in through the chosen service gives a token that is sent to the bind endpoint with the
 * user's own token. Opened from the login (a previous page), every way out - linked, "don't ask
 * again" (kept per username as bind_date_<username>, which LoginMainPage reads) or close - hands
 * event 10 back so the login finishes. Opened alone (action bind) it reports to GamePlatform's
 * BindCallBack, 0 linked or -2 closed, and finishes the Activity.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.branefen.bean.Ret;
import com.branefen.bean.UserInfo;
import com.branefen.callback.BindCallBack;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.lib.GamePlatform;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;
import com.google.android.gms.auth.api.bean.GoogleLoginResult;
import com.google.android.gms.auth.api.listener.GoogleLoginListener;
import com.platform.sdk.facebook.BTFacebookLogin;
import com.platform.sdk.facebook.listener.BTFacebookLoginListener;
import com.platform.sdk.twitter.BTTwitterSDK2;
import com.platform.sdk.twitter.listener.BTTwitterLoginListener;

import newsdk.base.BTLog;

/**
 * prevPage decides in done where the result goes: an event to the login page, or the game's
 * BindCallBack.
 */
public class BindPage extends ToolBarPage {

    private View mBindGoogle;
    private View mBindFacebook;
    private View mBindTwitter;
    private View mNeverAsk;
    /**
     * The user from the Bundle; bind sends its token, and on success this object's bind fields are
     * updated before done runs.
     */
    private UserInfo mUser;

    public BindPage(Activity context, Page prevPage, Bundle b) {
        super(context, prevPage, b);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Read first, because both the never-ask key and the bind request need it.
        mUser = (UserInfo) getParameter().getSerializable("user");
        // initView builds the toolbar frame and puts gamesdk_bind into its container, so mTxtTitle
        // and the lookups below only work after it.
        initView("gamesdk_bind");
        mTxtTitle.setText(findStringID("gamesdk_string_bind_title"));
        mBindGoogle = findViewById("gamesdk_id_bind_google");
        mBindFacebook = findViewById("gamesdk_id_bind_facebook");
        mBindTwitter = findViewById("gamesdk_id_bind_twitter");
        mNeverAsk = findViewById("gamesdk_id_bind_never");
        mBindGoogle.setOnClickListener(this);
        mBindFacebook.setOnClickListener(this);
        mBindTwitter.setOnClickListener(this);
        mNeverAsk.setOnClickListener(this);
        // The game asked for this screen itself: there is no prompt to silence.
        if (prevPage == null) {
            mNeverAsk.setVisibility(View.GONE);
        }
    }

    @Override
    protected float getScaleHeight() {
        // getContentHeight passes -2 through as WRAP_CONTENT, so the panel is as tall as its
        // buttons.
        return -2.0F;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Each service's success path passes its token to bind, with the type string "google",
        // "fb" or "twitter".
        if (view == mBindGoogle) {
            GamePlatform.getInstance().getGoogleSDK().login(new GoogleLoginListener() {
                @Override
                public void onSuccess(GoogleLoginResult googleLoginResult) {
                    bind("google", googleLoginResult.getToken());
                }

                @Override
                public void onFailed(GoogleLoginResult googleLoginResult) {
                    // Code -3 means Google services are missing and gets its own message; every
                    // other failure code shares one.
                    if (googleLoginResult.getCode() == -3) {
                        Utils.showToast(activity, getString("gamesdk_string_no_google_installed"));
                    } else {
                        Utils.showToast(activity, getString("gamesdk_string_Google_fail"));
                    }
                }
            });
        } else if (view == mBindFacebook) {
            BTFacebookLogin.getInstance().login(new BTFacebookLoginListener() {
                @Override
                public void onSuccess(String accessToken) {
                    bind("fb", accessToken);
                }

                @Override
                public void onFailed() {
                    Utils.showToast(activity, getString("gamesdk_string_facebook_fail"));
                }

                @Override
                public void onCancel() {
                    Utils.showToast(activity, getString("gamesdk_string_facebook_cancel"));
                }
            });
        } else if (view == mBindTwitter) {
            BTTwitterSDK2.getInstance().login(new BTTwitterLoginListener() {
                @Override
                public void onSuccess(String accessToken, String accessTokenSecret) {
                    // Only the access token is sent; the token secret is not used.
                    bind("twitter", accessToken);
                }

                @Override
                public void onFailed() {
                    // A failed Twitter sign-in is only logged, not shown to the user, and the page
                    // stays open.
                    BTLog.w("BindPage", "twitter sign-in failed");
                }
            });
        } else if (view == mNeverAsk) {
            // The key holds today's date string, for example bind_date_guest1 for username guest1,
            // and is written before done hands control back.
            Utils.saveSp(activity, "bind_date_" + mUser.getUserName(), Utils.getDateStr());
            // Uses -2 like closing; the code only reaches the game when the page was opened alone.
            done(-2, "never ask");
        }
    }

    /**
     * Links the user to the third party; a refusal or a network failure leaves the page open for
     * another try.
     */
    private void bind(String type, String thirdToken) {
        // The user's own token and the third-party token go together, with type naming the
        // service.
        HttpParams params = new HttpParams();
        params.put("token", mUser.getToken());
        params.put("type", type);
        params.put("thirdtoken", thirdToken);
        // closeLoading runs first in the response, so the indicator goes away on every outcome.
        showLoading();
        HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.binduser, Utils.generateParams(params, activity), new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                closeLoading();
                // A transport failure shows a generic error and leaves the page open for another
                // service.
                if (code != 0) {
                    Utils.showToast(activity, getString("gamesdk_string_error"));
                    return;
                }
                Ret ret = Ret.getRet(response);
                if (ret.getErrornu() == 0) {
                    // The server's bind state is copied onto mUser before done, so the user passed
                    // on shows the new link.
                    mUser.setIsBind(ret.getBindSsos());
                    mUser.setBindSSonType(ret.getBindSSosType().toString());
                    Utils.showToast(activity, getString("gamesdk_string_bind_success"));
                    done(0, "bind success");
                } else {
                    BTLog.e("BindPage", "bind failed: " + ret.getErrordesc());
                    Utils.showToast(activity, ret.getErrordesc());
                }
            }
        });
    }

    @Override
    protected void onClose() {
        // Closing reports -2 like never ask, but saves no date, so the prompt can appear again.
        done(-2, "close");
    }

    /**
     * With a previous page only event 10 is sent and code and msg are dropped. Opened alone, for
     * example, a successful link calls callback(0, "bind success") and then finishes.
     */
    private void done(int code, String msg) {
        if (prevPage != null) {
            forward(10);
        } else {
            BindCallBack callBack = GamePlatform.getInstance().getBindCallback();
            if (callBack != null) {
                callBack.callback(code, msg);
            }
            // The Activity finishes even when no BindCallBack is registered.
            activity.finish();
        }
    }
}
