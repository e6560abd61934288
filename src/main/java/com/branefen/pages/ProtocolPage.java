/*
 * Shows the user-agreement screen and decides whether the player must accept it. start() asks the
 * server for the current agreement version and entrance URL. The page appears only when the server
 * reports an active agreement whose version differs from the locally stored accepted one, or when
 * the Bundle's onlyShow flag asks for view-only mode. Accepting stores the version and forwards
 * event 12 to the previous page; refusing either confirms quitting the process or forwards event 0
 * and finishes the Activity; a malformed response forwards event 13. The agreement renders in a
 * WebView whose loading label follows page progress.
 */
package com.branefen.pages;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.lib.GamePlatform;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;
import com.platform.main.sdk.haina.HainaRecord;

import newsdk.base.BTLog;
import newsdk.base.SampleWebViewClient;

import org.json.JSONObject;

public class ProtocolPage extends ToolBarPage {

    private Button mBtnEnter;
    private Button mBtnRefuse;
    private Button mBtnClose;
    private WebView mWeb1;
    private TextView mLoading;
    /**
     * Read from the onlyShow key of the Bundle; when true it also forces display regardless of the
     * stored version.
     */
    private boolean mOnlyShow;
    /**
     * Agreement version from the last successful response; it stays null until then, and it is
     * what the enter button saves.
     */
    private String mProtocolVersion;

    public ProtocolPage(Activity context, Page prevPage, Bundle b) {
        super(context, prevPage, b);
    }

    public ProtocolPage(Activity context, Page prevPage) {
        super(context, prevPage);
    }

    public ProtocolPage(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        // Runs from the Page constructor, so the layout and buttons exist before any click or
        // response. getParameter() is dereferenced here, so this page must be built with a
        // non-null Bundle.
        super.onCreate();
        initView("gamesdk_protocol");
        // Recorded whenever the page object is created, even when display is later skipped.
        HainaRecord.record("useragreement_display", "");
        mOnlyShow = getParameter().getBoolean("onlyShow");
        BTLog.d("BTSDK", "OnlyShow:1 " + mOnlyShow);
        // In view-only mode just the close button is offered
        if (mOnlyShow) {
            mBtnClose.setVisibility(View.VISIBLE);
            mBtnEnter.setVisibility(View.GONE);
            mBtnRefuse.setVisibility(View.GONE);
        } else {
            mBtnClose.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView(int layoutId) {
        super.initView(layoutId);
        // The parent's template view is hidden, and a 20-pixel bottom padding is kept under the
        // content.
        mTemplate.setVisibility(View.GONE);
        mLayoutContainer.setPadding(0, 0, 0, 20);

        mBtnEnter = (Button) findViewById("gamesdk_id_protocol_enter");
        mBtnRefuse = (Button) findViewById("gamesdk_id_protocol_refuse");
        mBtnClose = (Button) findViewById("gamesdk_id_protocol_close");
        mWeb1 = (WebView) findViewById("gamesdk_id_protocol_web1");
        mWeb1.setBackgroundColor(Color.WHITE); // 设置背景色
        mLoading = (TextView) findViewById("gamesdk_tv_loading");

        mBtnEnter.setOnClickListener(this);
        mBtnRefuse.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);

        WebSettings webSettings = mWeb1.getSettings();
        onSetWebSettings(webSettings);
        // Cached pages are dropped, so the newest agreement text is fetched.
        mWeb1.clearCache(true);
        // Every link loads inside this WebView rather than leaving the page.
        mWeb1.setWebViewClient(new SampleWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // Placeholder client; the response handler replaces it with one that toggles the loading
        // label.
        mWeb1.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

    }

    // WebView一些设置
    @SuppressLint("SetJavaScriptEnabled")
    protected void onSetWebSettings(WebSettings webSettings) {
        // 支持JS
        webSettings.setJavaScriptEnabled(true);
        // 设置了WebView缓存的模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The mixed-content setting exists from API 21; it lets a secure page load insecure
        // resources.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBtnEnter) {

            //提交用户点击事件到后台
            HainaRecord.record("useragreement_agree", "");

            // Storing the accepted version makes later runs skip the page until the server reports
            // a different version.
            Utils.saveSp(activity, "protocol_version", mProtocolVersion);
            // Event 12 goes to the previous page, the same code used when no agreement needs
            // showing.
            forward(12);

        } else if (v == mBtnRefuse) {

            HainaRecord.record("useragreement_quit", "");

            // Only when Utils.getGn returns this value does refusing ask for confirmation before
            // ending the process. Otherwise the previous page gets event 0 and the Activity
            // finishes.
            if (Utils.getGn(activity).equals("slgjp")){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(getString("exit_title"))
                        .setMessage(getString("exit_message"));
                builder.setPositiveButton(getString("exit_positive"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Finishing first, then System.exit ends the whole process, not only the
                        // Activity.
                        activity.finish();
                        System.exit(0);
                    }
                });

                // The negative choice only dismisses the dialog and leaves the agreement on
                // screen; setCancelable(false) stops back or outside taps from dismissing it
                // without a choice.
                builder.setNegativeButton(getString("exit_Negative"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.setCancelable(false);
                builder.show();
            }else {
                forward();
                onClose();
            }
        } else if (v == mBtnClose) {
            onClose();
        }
    }

    private void getProtocol() {
        HttpParams params = new HttpParams();
        // The version sent is the app's version name; the token is sent empty.
        params.put("version", GamePlatform.getInstance().getAppVersionName(getContext()));
        params.put("token", "");

        HainaRecord.record("GetAgreeVersion", "");

        HttpClient.defaultClient().httpGet(activity,
                Urls.BASE_LOGIN_URL + Urls.user_agree, Utils.generateParams(params, activity), new HttpCallback() {
                    @Override
                    public void onResponse(int code, String result) {
                        try {
                            // errornu 0 means success. A non-zero value shows errordesc and
                            // nothing else, so neither show() nor forward runs and the page stays
                            // hidden.
                            JSONObject json = new JSONObject(result);
                            int errornu = json.getInt("errornu");
                            if (errornu != 0) {
                                String msg = json.getString("errordesc");
                                Utils.showToast(activity, msg);
                            } else {
                                // getInt and getString throw when a key is missing, so status,
                                // version, agreeUrl, privacyUrl and entranceUrl must all be
                                // present, or the catch branch forwards event 13.
                                JSONObject data = json.getJSONObject("data");
                                int status = data.getInt("status");
                                mProtocolVersion = data.getString("version");
                                String agreeUrl = data.getString("agreeUrl");
                                String privacyUrl = data.getString("privacyUrl");

                                String entranceUrl = data.getString("entranceUrl");
                                // The empty default means nothing has been accepted yet, so on a
                                // first run any non-zero status shows the page.
                                String localAgreeVersion = Utils.getSp(activity, "protocol_version", "");

                                BTLog.d("BTSDK", "OnlyShow:2 " + mOnlyShow);
                                BTLog.d("BTSDK", "status:" + status);

                                // For example, with status 1, server version 3, stored 3 and
                                // onlyShow false, the code calls forward(12), while stored 2 shows
                                // the page. Status 0 always forwards.
                                if (status != 0 && (!mProtocolVersion.equals(localAgreeVersion) || mOnlyShow)) {
                                    // Display happens here rather than in start(), so nothing
                                    // appears before the answer arrives.
                                    show();
                                    mWeb1.setWebChromeClient(new WebChromeClient() {
                                        @Override
                                        public void onProgressChanged(WebView view, int newProgress) {
                                            // The loading label stays visible until the page
                                            // reports 100% progress.
                                            if (newProgress < 100) {
                                                mLoading.setVisibility(View.VISIBLE);
                                            } else {
                                                mLoading.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                    mWeb1.loadUrl(entranceUrl);

                                } else {
                                    forward(12);
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors and missing keys land here: a generic error toast, then
                            // event 13 to the previous page.
                            e.printStackTrace();
                            Utils.showToast(activity, findStringID("gamesdk_string_error"));
                            forward(13);
                        }
                    }

                });
    }


    @Override
    public void start() {
        // Does not call super.start, so display waits for the server answer and this page never
        // sets PlatformActivity.currentPage.
        getProtocol();
    }

    @Override
    protected void contentLayout() {

        // The first child of rootView is sized to the content width and height and centered; its
        // layout params must be FrameLayout params, or the cast throws.
        View content = rootView.getChildAt(0);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) content.getLayoutParams();
        p.width = getContentWidth();
        p.height = getContentHeight();
        p.gravity = Gravity.CENTER;
        content.setLayoutParams(p);
        rootView.postInvalidate();
    }

    @Override
    protected int getContentWidth() {
        // Portrait uses 90% of the width and landscape 70%: a 1080x1920 screen gives 972, and
        // 1920x1080 gives 1344.
        if (screenHeight > screenWidth) {// 竖版
            return (int) (screenWidth * 0.9f);
        } else {
            return (int) (screenWidth * 0.7f);
        }
    }

    @Override
    protected int getContentHeight() {
        // The height follows the content.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
