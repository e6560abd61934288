/*
 * Base for full-screen SDK screens that share one Activity. Each page inflates a named layout into
 * rootView, and show() makes that view the Activity's content with immersive flags and a dimmed,
 * full-size window. Pages chain back through prevPage: forward() hands an event code to the
 * previous page through onForward and makes it PlatformActivity.currentPage, or finishes the
 * Activity when there is none. Screen size and a Handler are static, so the first page built fills
 * them and later pages share them. Subclasses set up views in onCreate, which runs at the end of
 * the constructor, and can use a timed loading dialog through showLoading and closeLoading.
 */
package com.branefen.pages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.activity.PlatformActivity;
import com.branefen.http.HttpClient;
import com.branefen.utils.Utils;
import com.platform.device.feature.BTDeviceSDK;

public class Page implements View.OnClickListener {

    /**
     * Bundle given at construction; it may be null, and getParameter returns it unchanged.
     */
    protected Bundle parameter;
    protected Activity activity;
    /**
     * Page that forward() returns to; when it is null, forward finishes the Activity instead.
     */
    protected Page prevPage;
    /**
     * Inflated layout root; it stays null until initView succeeds, and show() does nothing while
     * it is null.
     */
    protected ViewGroup rootView;
    /**
     * Pixel size shared by every page and filled once by the first constructor; -1 means not
     * measured yet.
     */
    public static int screenWidth = -1;
    public static int screenHeight = -1;
    protected LayoutInflater inflater;
    /**
     * One Handler for all pages, created by the first onCreate on the thread that builds the page;
     * it schedules the loading-dialog timeouts.
     */
    protected static Handler handler;
    /**
     * Set by show() and never cleared here, so it records that the page has been shown at least
     * once.
     */
    protected boolean isShow;
    /**
     * Currently open loading dialog, or null when none is open.
     */
    private Dialog loadingDialog;

    public Page(Activity context) {
        this(context, null);
    }

    public Page(Activity context, Page prevPage) {
        this(context, prevPage, null);
    }

    /**
     * Fields are assigned before onCreate runs, so subclass onCreate overrides can already use
     * activity, inflater and parameter.
     */
    public Page(Activity context, Page prevPage, Bundle b) {
        activity = context;
        if (prevPage != null) {
            this.prevPage = prevPage;
        }
        this.parameter = b;

        inflater = LayoutInflater.from(activity);

        if (screenWidth == -1 || screenHeight == -1) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metrics);

            try {
                // The device SDK resolution is preferred; any exception from it falls back to the
                // default display's metrics read just above.
                Point p = BTDeviceSDK.getInstance().getResolution();
                screenHeight = p.y;
                screenWidth = p.x;
            } catch (Exception e) {
                screenHeight = metrics.heightPixels;
                screenWidth = metrics.widthPixels;
            }
        }
        // Called last from the constructor, so in a subclass override, fields with initializers
        // are not yet assigned.
        onCreate();
    }

    protected void onCreate() {
        if (handler == null) {
            handler = new Handler();
        }
    }

    protected Bundle getParameter() {
        return parameter;
    }

    public Page getPrevPage() {
        return prevPage;
    }

    public void setPrevPage(Page prevPage) {
        this.prevPage = prevPage;
    }

    /**
     * Resolves the layout by resource name; any failure is only printed, which leaves rootView
     * null.
     */
    protected void initView(String xml_name) {
        try {
            int id = findLayoutID(xml_name);
            initView(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initView(int layoutId) {
        rootView = (ViewGroup) inflater.inflate(layoutId, null);
    }

    /**
     * Each find*ID helper looks up a resource of the given type by name through Utils.findResID.
     */
    protected int findLayoutID(String name) {
        return Utils.findResID(activity, name, "layout");
    }

    protected int findStringID(String name) {
        return Utils.findResID(activity, name, "string");
    }

    protected int findID(String name) {
        return Utils.findResID(activity, name, "id");
    }

    protected int findStyleID(String name) {
        return Utils.findResID(activity, name, "style");
    }

    protected int findAnimID(String name) {
        return Utils.findResID(activity, name, "anim");
    }

    public int findDrawableID(String name) {
        return Utils.findResID(activity, name, "drawable");
    }

    public int findColorID(String name) {
        return Utils.findResID(activity, name, "color");
    }

    /**
     * Searches inside rootView, so it works only after initView has inflated a layout.
     */
    public View findViewById(String name) {
        return rootView.findViewById(findID(name));
    }

    public String getString(String name) {
        return activity.getString(findStringID(name));
    }

    /***
     * 切换界面
     *
     * @param event
     * @param b
     */
    public void forward(int event, Bundle b) {
        // With a previous page, that page is redisplayed only if it was shown before; it then
        // receives the event code through onForward and becomes the current page.
        if (prevPage != null) {
            if (prevPage.isShow) {
                prevPage.show();
            }
            prevPage.onForward(event, b);
            PlatformActivity.currentPage = prevPage;

        } else {
            // With no page to return to, the whole Activity closes.
            activity.finish();
        }
    }

    public void forward() {
        forward(0, null);
    }

    public void forward(int event) {
        forward(event, null);
    }

    /**
     * Hook for the page being returned to; it does nothing unless overridden.
     */
    public void onForward(int event, Bundle b) {

    }

    /**
     * Displays this page, then records it as the Activity's current page.
     */
    public void start() {
        show();
        PlatformActivity.currentPage = this;
    }

    public void show() {
        if (rootView == null) {
            return;
        }
        isShow = true;
        // Immersive flags are applied before the content view is swapped, and the window layout is
        // reset afterwards.
        hideBottomUIMenu(activity.getWindow());
        activity.setContentView(rootView);
        initWindow();
    }

    public Activity getContext() {
        return this.activity;
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Closes the hosting Activity, not only this page.
     */
    protected void onClose() {
        activity.finish();
    }

    protected void initWindow() {
        Window win = activity.getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);//显示对话框时，允许其他view变暗
        // The window fills the screen, and the background is dimmed to 0.4 on a scale where 0
        // means no dimming and 1 means fully dark.
        WindowManager.LayoutParams params = win.getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.dimAmount = 0.4f;
        win.setAttributes(params);
    }

    /***
     * 隐藏虚拟按键
     *
     * @param win
     */
    protected void hideBottomUIMenu(Window win) {
        // API levels 12 to 18 get a single call that hides the navigation bar, and level 11
        // and below are left untouched. Level 19 and up lay out behind the bars and hide the
        // status and navigation bars in non-sticky immersive mode.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            win.getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    protected void showMainView() {
        rootView.setVisibility(View.VISIBLE);
    }

    protected void hideMainView() {
        rootView.setVisibility(View.GONE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Shows the loading dialog with empty text.
     */
    protected void showLoading() {
        showLoading("");
    }

    /**
     * Adds a close after time milliseconds on top of the network-timeout close that
     * showLoading(String) already schedules. Whichever fires first closes the dialog; the later
     * one, like any close left from an earlier dialog, leaves a newer dialog alone.
     */
    protected void showLoading(int time) {
        showLoading("");
        final Dialog shown = loadingDialog;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == shown)
                    closeLoading();
            }
        }, time);
    }

    protected void showLoading(String text) {
        // The layout must contain the gamesdk_dialog_loading image and the gamesdk_toast_text
        // view, or the calls below throw.
        View viewLoading = inflater.inflate(findLayoutID("gamesdk_toast_style"), null);
        ImageView loading = viewLoading.findViewById(findID("gamesdk_dialog_loading"));
        TextView tv = viewLoading.findViewById(findID("gamesdk_toast_text"));
        loading.setVisibility(View.VISIBLE);

        // Spins the image around its own center once every 2000 ms at constant speed, repeating
        // without end.
        RotateAnimation ra = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(2000);
        ra.setInterpolator(new LinearInterpolator());
        ra.setRepeatCount(Animation.INFINITE);
        loading.startAnimation(ra);

        // Null keeps the layout's own text; an empty string blanks it.
        if (text != null) {
            tv.setText(text);
        }

        loadingDialog = new Dialog(activity, findStyleID("gamesdk_dialog_style"));
        loadingDialog.setContentView(viewLoading);
        loadingDialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog is 65% of the screen width and is centered by offsetting it from the left
        // edge. For a 1080-pixel screen, the width is 702 and x is (1080 - 702) / 2 = 189.
        lp.width = (int) (screenWidth * 0.65f);
        loadingDialog.getWindow().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        lp.x = (screenWidth - lp.width) / 2;
        loadingDialog.getWindow().setAttributes(lp);

        // Showing a dialog on a finishing Activity is skipped, though the dialog object is still
        // kept in loadingDialog.
        if (!activity.isFinishing())
            loadingDialog.show();

        // Backup close after HttpClient.NET_TIMEOUT milliseconds, for when the caller never calls
        // closeLoading; it closes only this dialog.
        final Dialog shown = loadingDialog;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == shown)
                    closeLoading();
            }
        }, HttpClient.NET_TIMEOUT);
    }

    /**
     * Can be called repeatedly: the field is cleared after cancelling, so extra calls do nothing,
     * and any exception from cancel is only printed.
     */
    protected void closeLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.cancel();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
