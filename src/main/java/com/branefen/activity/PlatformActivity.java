/*
 * The one Activity that hosts the SDK's pages. The "action" extra picks the first page: login
 * (LoginMainPage with the "logintype" extra), switch (LoginMainPage with login type 4, which
 * ignores the stored user), bind (BindPage for GamePlatform's user), usercenter (WebPage on the
 * "url" extra) and agree (ProtocolPage in view-only mode). currentPage is the page on screen;
 * activity results go to it.
 */
package com.branefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.branefen.lib.GamePlatform;
import com.branefen.pages.BindPage;
import com.branefen.pages.LoginMainPage;
import com.branefen.pages.Page;
import com.branefen.pages.ProtocolPage;
import com.branefen.pages.WebPage;

import newsdk.base.BTLog;

public class PlatformActivity extends Activity {

    public static Page currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getStringExtra("action");
        Bundle b = new Bundle();
        Page page;
        if ("login".equals(action)) {
            b.putInt("logintype", intent.getIntExtra("logintype", 0));
            page = new LoginMainPage(this, null, b);
        } else if ("switch".equals(action)) {
            b.putInt("logintype", 4);
            page = new LoginMainPage(this, null, b);
        } else if ("bind".equals(action)) {
            b.putSerializable("user", GamePlatform.getInstance().getUser());
            page = new BindPage(this, null, b);
        } else if ("usercenter".equals(action)) {
            b.putString("url", intent.getStringExtra("url"));
            page = new WebPage(this, null, b);
        } else if ("agree".equals(action)) {
            b.putBoolean("onlyShow", true);
            page = new ProtocolPage(this, null, b);
        } else {
            BTLog.e("PlatformActivity", "unknown action: " + action);
            finish();
            return;
        }
        page.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (currentPage != null) {
            currentPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the page of this Activity only; another PlatformActivity may have started since.
        if (currentPage != null && currentPage.getContext() == this) {
            currentPage = null;
        }
        super.onDestroy();
    }
}
