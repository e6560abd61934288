/*
 * Shows the signed-in account's name for about a second, then hands the user (Bundle "user")
 * back to the previous page with event 5, which reports the login to the game.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.branefen.bean.UserInfo;

public class LoginSuccessPage extends Page {

    /** How long the name stays on screen, in milliseconds. */
    private static final int SHOW_TIME = 1000;

    public LoginSuccessPage(Activity context, Page prevPage, Bundle b) {
        super(context, prevPage, b);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initView("gamesdk_login_success");
        UserInfo user = (UserInfo) getParameter().getSerializable("user");
        TextView name = (TextView) findViewById("gamesdk_id_login_success_name");
        name.setText(activity.getString(findStringID("gamesdk_string_login_success"), user.getUserName()));
    }

    @Override
    public void start() {
        super.start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle b = new Bundle();
                b.putSerializable("user", getParameter().getSerializable("user"));
                forward(5, b);
            }
        }, SHOW_TIME);
    }
}
