/*
 * The user center: loads the signed URL given in the Bundle ("url") in a WebView. Closing it
 * tells GamePlatform's WebCallBack (status 0) and finishes the Activity.
 */
package com.branefen.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.branefen.callback.WebCallBack;
import com.branefen.lib.GamePlatform;

import newsdk.base.SampleWebViewClient;

public class WebPage extends ToolBarPage {

    private WebView mWeb;

    public WebPage(Activity context, Page prevPage, Bundle b) {
        super(context, prevPage, b);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate() {
        super.onCreate();
        initView("gamesdk_web");
        mTxtTitle.setText(findStringID("gamesdk_string_user_center"));
        mWeb = (WebView) findViewById("gamesdk_id_web");
        WebSettings settings = mWeb.getSettings();
        // Scripts and DOM storage are enabled for the user-center page loaded below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links stay inside this page.
        mWeb.setWebViewClient(new SampleWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true marks the navigation as handled, and loadUrl loads it in this
                // same view.
                view.loadUrl(url);
                return true;
            }
        });
        // Loaded last, after the client is set, so every later link goes through it.
        mWeb.loadUrl(getParameter().getString("url"));
    }

    @Override
    protected float getScaleHeight() {
        // Taken as a share of the screen height: a 1920 px tall screen gives a 1728 px panel.
        return 0.9f;
    }

    @Override
    protected void onClose() {
        WebCallBack callBack = GamePlatform.getInstance().getWebCallBack();
        if (callBack != null) {
            // Status 0 is the only value sent, and only when a callback is registered, before the
            // parent close runs.
            callBack.callback(0);
        }
        super.onClose();
    }
}
