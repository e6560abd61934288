/*
 * Acts as the single entry point of a game SDK. initSDK loads server base URLs from a bundled
 * asset, learns the clock offset and fetches the login switch config; login, switch, bind and user
 * center calls then open PlatformActivity with an action extra, and the callbacks they receive are
 * kept here for that screen to read. Google Play payment is a chain of async callbacks:
 * querySkuDetails, createOrder, googlePay, postOrderInfo with consumption, then
 * postPurchaseconfirm. A PayInfo snapshot saved in prefs lets recovered purchases and the event
 * reports rebuild their context.
 */
package com.branefen.lib;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.branefen.activity.PlatformActivity;
import com.branefen.bean.DevInfo;
import com.branefen.bean.LoginSwitch;
import com.branefen.bean.PayInfo;
import com.branefen.bean.UserInfo;
import com.branefen.callback.BindCallBack;
import com.branefen.callback.InitCallBack;
import com.branefen.callback.LoginCallBack;
import com.branefen.callback.LogoutCallBack;
import com.branefen.callback.PayCallBack;
import com.branefen.callback.WebCallBack;
import com.branefen.db.DBOpenHelper;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.DeviceUuidFactory;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;
import com.branefen.view.Alert;
import com.google.android.gms.billing.bean.GoogleBillingResult;
import com.google.android.gms.billing.bean.GoogleConsumeResult;
import com.google.android.gms.billing.bean.GoogleIssusResult;
import com.google.android.gms.billing.listener.GoogleBillingListener;
import com.google.android.gms.billing.listener.GoogleConsumeListener;
import com.google.android.gms.billing.listener.GoogleIssusListener;
import com.google.android.gms.billing.listener.GoogleQuerySkuDetailsListener;
import com.google.android.gms.billing.listener.GoogleRestoreSubListener;
import com.platform.main.sdk.haina.HainaReport;
import com.platform.sdk.facebook.BTFacebookLogin;
import com.platform.sdk.google.BTGoogleSDK;

import java.io.BufferedInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import newsdk.base.BTLog;
import newsdk.base.SDKHelper;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every piece of SDK state in one lazily created instance. Nearly every method reads
 * mContext, mAppId, mAppKey or Urls.BASE_LOGIN_URL, so initSDK must run before anything else is
 * called.
 */
public class GamePlatform {

    /**
     * Runtime simple name of the class, used as the log tag when the server time request fails.
     */
    protected String tag = getClass().getSimpleName();
    
    /**
     * Set by initSDK. While it is still empty, login and switchAccountLogin return at once and
     * store no callback.
     */
    public String mAppId = "";

    /**
     * Signing key passed to Utils.getSign with each request's params. Every signed request in this
     * class depends on it.
     */
    private String mAppKey = "";
    private String mMediaId = "";
    private String mWxAppid = "";
    private String mChannel = "";
    /**
     * Optional. It is added as other_channel to the createOrder, purchasepost and purchaseconfirm
     * requests only when it is non-null and non-empty.
     */
    private String mOther_channel = "";

    /**
     * The three LOGIN_ values are for callers to pass to login, which forwards them unchanged as
     * the logintype extra of the login screen.
     */
    public static final int LOGIN_PLATFORM = 1;
    public static final int LOGIN_GUEST = 2;
    public static final int LOGIN_INHER_CODE = 3;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GamePlatform m_instance = null;
    /**
     * Kept here so PlatformActivity and onClose can reach the caller's login callback after the
     * screen has started. Each login or switchAccountLogin call replaces it.
     */
    private LoginCallBack loginCallBack;
    private BindCallBack mBindCallback;
    private InitCallBack mInitCallback;

    private WebCallBack webCallBack;
    private Context mContext;
    private UserInfo mUser;

    /**
     * Parsed switch config. It stays null until getswitch gets a parseable response, or until the
     * third failed attempt, which stores a fallback with every icon hidden.
     */
    public LoginSwitch mSwtch;
    /**
     * Raw body of the last successful switch response. sendLogWithNormal reads
     * bocelog.reportUrl.reportUrl from it to find where pay logs are posted.
     */
    public String switchResponse;

    private boolean debug = false;

    /**
     * Example: if the local clock reads 1010 s and the server answers 1000, diffTime becomes 10,
     * and later calls to getServerTime subtract 10 from local seconds.
     */
    private long diffTime = 0; // 本地和服务器时间的差值， 本地时间 - 服务器时间
    /**
     * Stays false until a time response parses. Until then, each getServerTime call returns raw
     * local seconds and sends another time request.
     */
    private boolean isGetTime = false;

    protected GamePlatform() {
    }


    /**
     * Shared by checkOrder and pay, so whichever ran last receives every result of the purchase
     * chain, including purchases recovered at startup.
     */
    private PayCallBack payCallBack;


    /**
     * Lazily creates the instance on first use. Because switchHandler is built in the field
     * initializer, the first caller's thread must have a Looper.
     */
    public static GamePlatform getInstance() {
        if (m_instance == null) {
            m_instance = new GamePlatform();
        }

        return m_instance;
    }

    public LoginCallBack getLoginCallBack() {
        return this.loginCallBack;
    }

    public BindCallBack getBindCallback() {
        return mBindCallback;
    }

    public WebCallBack getWebCallBack(){
        return  this.webCallBack;
    }


    public Context getContext() {
        return this.mContext;
    }

    public String getMediaId() {
        return this.mMediaId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppKey() {
        return this.mAppKey;
    }

    public void setUser(UserInfo user) {
        this.mUser = user;
    }

    public UserInfo getUser() {
        return this.mUser;
    }

    public String getUserName() {
        // Null when nobody is logged in; enterUserCenter sends this value directly as the username
        // param.
        if (this.mUser != null) {
            return this.mUser.getUserName();
        }
        return null;
    }

    /**
     * Null before login and after logout. Many request builders put it directly into the token
     * param, and postOrderInfo and postPurchaseconfirm switch to the saved developer payload when
     * it is null.
     */
    public String getToken() {
        return this.mUser != null ? mUser.getToken() : null;
    }

    public String getWxAppid() {
        return mWxAppid;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getOther_channel() {
        return mOther_channel;
    }

    public PayCallBack getPayCallBack(){
        return payCallBack;
    }

    
    public boolean isDebug() {
		return debug;
	}

    private BTGoogleSDK mGoogleSDK;

    /**
     * Created on first use, so checkOrder, pay, logout and the queries all share one billing
     * wrapper.
     */
    public BTGoogleSDK getGoogleSDK() {
        if (mGoogleSDK == null){
            mGoogleSDK = new BTGoogleSDK();
        }
        return mGoogleSDK;
    }

    /**
     * Copies the DevInfo fields, picks the debug or online base URLs, starts the time sync, switch
     * fetch and version check, then reports success at once. The URL step must come first, because
     * every later request is built from Urls.BASE_LOGIN_URL.
     */
    public void initSDK(Context context, DevInfo info, InitCallBack initCallBack) {

        this.mAppId = info.getAppId();
        this.mAppKey = info.getAppKey();
        this.debug = info.isDebug();
        this.mContext = context;
        this.mWxAppid = info.getWxAppId();
        this.mMediaId = info.getMediaId();
        this.mChannel = info.getChannel();
        this.mOther_channel = info.getOther_channel();
        mInitCallback = initCallBack;

        try {
        	// The asset urls.json must contain DEBUG_LOGIN_URL, DEBUG_WEB_URL, ONLINE_LOGIN_URL
        	// and ONLINE_WEB_URL. JSONObject.getString throws on any missing key.
        	BufferedInputStream bis = new BufferedInputStream(context.getAssets().open("urls.json"));
        	byte[] buff = new byte[bis.available()];
        	bis.read(buff);
        	bis.close();
        	// Decoded with the platform default charset.
        	String jsonStr = new String(buff);
			JSONObject json = new JSONObject(jsonStr);
			
			// The debug flag picks the key pair. Example: an ONLINE_LOGIN_URL value of X gives
			// BASE_LOGIN_URL X/sdk/, and an ONLINE_WEB_URL of Y gives WEB_BASE_LOGIN_URL Y/user/.
			if (debug) {
				Urls.BASE_LOGIN_URL = json.getString("DEBUG_LOGIN_URL") + "/sdk/";
				Urls.WEB_BASE_LOGIN_URL = json.getString("DEBUG_WEB_URL") + "/user/";
			} else {
				Urls.BASE_LOGIN_URL = json.getString("ONLINE_LOGIN_URL") + "/sdk/";
				Urls.WEB_BASE_LOGIN_URL = json.getString("ONLINE_WEB_URL") + "/user/";
			}
		} catch (Exception e) {
			// A missing or malformed asset only prints the trace. Urls keep whatever values they
			// already held, and init goes on with the requests below.
			e.printStackTrace();
		}

        // Both calls are asynchronous and build their addresses from the base URL just set, so
        // they have to follow the asset read.
        getServerTime();
        getswitch();
        // The version check runs with an empty callback, so its result never reaches the caller of
        // initSDK.
        VersionManger.getInstance().updateVersion(context, new InitCallBack() {
            @Override
            public void callback(int status, String info) {

            }
        });
        
        // Status 0 is reported right away, before the time, switch or version responses arrive.
        // Callers cannot take it as proof that those requests finished.
        initCallBack.callback(0, "init");
    }



    /**
     * Registers payCallBack and starts the billing layer with the product ids saved in prefs. Any
     * purchase the billing layer hands to the issue listener is then posted to the server through
     * postOrderInfo.
     */
    public void checkOrder(PayCallBack payCallBack) {
        this.payCallBack = payCallBack;

        try {

            // Both prefs hold comma-separated product ids. An empty value splits into a
            // one-element list holding an empty string.
            String inapp_productId = Utils.getSp(mContext,"inapp_productId","");
            String subs_productId = Utils.getSp(mContext,"subs_productId","");
            List<String> inappSkus = Arrays.asList(inapp_productId.split(","));
            List<String> subsSkus = Arrays.asList(subs_productId.split(","));

            BTLog.i("saveProductId", "inapp_productId: "+inapp_productId);
            BTLog.i("saveProductId", "subs_productId: "+subs_productId);
            BTLog.i("saveProductId", "inappSkus: "+inappSkus);
            BTLog.i("saveProductId", "subsSkus: "+subsSkus);

            // The cast needs mContext to be an Activity. Any other Context throws here, and the
            // catch below only prints the trace.
            getGoogleSDK().initBillingSDK((Activity) mContext, new ArrayList<String>(inappSkus), new ArrayList<String>(subsSkus),
                    new GoogleIssusListener() {
                        @Override
                        public void onSuccess(GoogleIssusResult result) {
                            // Passes no order id and no PayInfo. postOrderInfo then falls back to
                            // the saved developer payload, and the later steps fall back to the
                            // prefs snapshot.
                            postOrderInfo(result.getPurchase(), null, null);
                        }
                    });

        }catch (Exception e){
            e.printStackTrace();
        }


    }

    /**
     * Remaining fetch attempts. Starting at 3, the switch request is sent at most three times per
     * process.
     */
    private int switchTriesLeft = 3;
    /**
     * Fetches the login switch config without signing. The request reads the same mAppId and base
     * URL that initSDK set.
     */
    private void getswitch() {
        HttpParams params = new HttpParams();
        params.put("os", "android");
        params.put("appid", this.mAppId);
        HttpClient.defaultClient().httpGet(this.mContext, Urls.BASE_LOGIN_URL + Urls.getswitch, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                if (code == 0) {

                    // switchResponse is only overwritten by a response with code 0, so
                    // sendLogWithNormal keeps seeing the last good body.
                    GamePlatform.this.switchResponse = response;
                    // A code 0 response whose body LoginSwitch.fromJson can't turn into a config
                    // leaves mSwtch null, and it counts as a failed attempt below.
                    GamePlatform.this.mSwtch = LoginSwitch.fromJson(response);
                }

                // Once a config exists, later responses neither retry nor replace it with the
                // fallback.
                if (GamePlatform.this.mSwtch != null) {
                    return;
                }

                // Post-decrement compares the old value. With 3, the first failure tests 3 and the
                // second tests 2, and both schedule a retry. The third failure tests 1, so it
                // builds the fallback and leaves the counter at 0.
                if (GamePlatform.this.switchTriesLeft-- == 1) {
                    GamePlatform.this.mSwtch = new LoginSwitch();
                    GamePlatform.this.mSwtch.facebookSwtch = new LoginSwitch.Swtch();
                    GamePlatform.this.mSwtch.facebookSwtch.isshowicon = 0;
                    GamePlatform.this.mSwtch.googleSwtch = new LoginSwitch.Swtch();
                    GamePlatform.this.mSwtch.googleSwtch.isshowicon = 0;
                    GamePlatform.this.mSwtch.twitterSwtch = new LoginSwitch.Swtch();
                    GamePlatform.this.mSwtch.twitterSwtch.isshowicon = 0;
                    GamePlatform.this.mSwtch.inheritcodeSwtch = new LoginSwitch.Swtch();
                    GamePlatform.this.mSwtch.inheritcodeSwtch.isshowicon = 0;

                    GamePlatform.this.mSwtch.guestSwtch = new LoginSwitch.Swtch();
                    GamePlatform.this.mSwtch.guestSwtch.isshowicon = 0;
                    // Guest login is also marked off, with status 0 and a fixed message that the
                    // login screen can show.
                    GamePlatform.this.mSwtch.guestSwtch.status = 0;
                    GamePlatform.this.mSwtch.guestSwtch.msg = "此功能暂未开启";

                    GamePlatform.this.mSwtch.userLoginSwtch = new LoginSwitch.Swtch();
                    GamePlatform.this.mSwtch.userLoginSwtch.isshowicon = 0;
                    GamePlatform.this.mSwtch.userRegSwtch = new LoginSwitch.Swtch();
                    GamePlatform.this.mSwtch.userRegSwtch.isshowicon = 0;

                } else {

                    // Retries one second later through switchHandler, whose handleMessage calls
                    // getswitch again on the handler's looper thread.
                    GamePlatform.this.switchHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
    }


    /**
     * Looks up a string resource by name at runtime through Utils.findResID, using the context
     * stored by initSDK.
     */
    private String getString(String name) {
        return getContext().getResources().getString(Utils.findResID(getContext(), name, "string"));
    }

    /**
     * Returns epoch seconds as text. The first successful time request fixes diffTime; after that,
     * calls answer synchronously from the local clock minus the offset, with no network traffic.
     */
    public String getServerTime() {
        // Seconds since the epoch by this device's clock.
        long t = (System.currentTimeMillis() / 1000);// 当地时间戳
        if (!isGetTime) {
            // The result of this request can't affect the value returned by the current call,
            // because the return happens before the response arrives.
            HttpClient.defaultClient().httpGet(mContext, Urls.BASE_LOGIN_URL + Urls.getTime, null, new HttpCallback() {
                @Override
                public void onResponse(int code, String ret) {
                    if (code == 0) {
                        try {
                            if (!Utils.isEmptyOrNull(ret)) {
                                JSONObject json = new JSONObject(ret);
                                // optInt yields 0 when time is missing, which would make the
                                // offset equal to the whole local time.
                                diffTime = System.currentTimeMillis() / 1000 - json.optInt("time");
                                isGetTime = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        BTLog.w(tag, "get time failed");
                    }
                }
            });
        } else {
            // Example: with diffTime 10 and a local time of 2010, the method returns 2000.
            t -= diffTime;
        }

        return String.valueOf(t);
    }


    /**
     * Opens PlatformActivity in login mode and keeps the callback for that screen. Nothing is
     * started if initSDK has not set an app id.
     */
    public void login(final Context context, int logintype, final LoginCallBack loginCallBack) {
        if (Utils.isEmptyOrNull(this.mAppId)) {
            return;
        }
        
        this.loginCallBack = loginCallBack;
        Intent intent = new Intent(context, PlatformActivity.class);
        intent.putExtra("action", "login");
        intent.putExtra("logintype",logintype);
        // NEW_TASK lets a non-Activity context, such as the application, start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Zero transition resources turn off the enter and exit animation, but only when the
        // caller is an Activity.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * 切换账号
     * @param loginCallBack
     */
    public void switchAccount(final Context context, final LoginCallBack loginCallBack){
        // Asks the server for the account's extra info, signed with the token. If the account has
        // linked third-party logins, the switch screen opens at once; otherwise a confirmation
        // dialog asks first. A failed HTTP call or a nonzero errornu does nothing and calls no
        // callback.
        HttpParams params = new HttpParams();
        params.put("pl", "zyxphone");
        params.put("os", "android");
        params.put("appid", getAppId());
        params.put("token", getToken());

        String language = Utils.getLanguage(context);
        params.put("language", language); //语言

        // Server-adjusted seconds once the offset is known, raw local seconds before that.
        String time = getServerTime();
        params.put("time", time); //时间

        // Signed over every param added so far. sign is added afterwards, so its own value never
        // goes into the signature, and any param added later would not be covered.
        String sign = Utils.getSign(params, getAppKey());
        params.put("sign", sign);

        HttpClient.defaultClient().httpGet(context, Urls.BASE_LOGIN_URL + Urls.getuserextra, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                BTLog.d("BTSDK", "onResponse: " + response);
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errornu = jsonObject.getInt("errornu");
                        if (errornu == 0) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // A non-empty bindSsos array means the account is linked to another
                            // login, so switching can't strand it, and the dialog is skipped.
                            JSONArray bindSsos = data.optJSONArray("bindSsos");
                            if (bindSsos != null && bindSsos.length() > 0) {
                                switchAccountLogin(context, loginCallBack);
                            } else {
                                //弹出对话框
                                Alert alert = new Alert(getContext());
                                // The dialog runs on the stored mContext rather than the context
                                // argument, which is used only for the request and for starting
                                // the screen.
                                alert.setFirstText(getString("gamesdk_string_switch_account"));

                                // The positive slot holds the cancel label and the negative slot
                                // holds the confirm label. Cancel and close both report -2 through
                                // onClose; confirm opens the switch screen.
                                alert.addPositive(getString("gamesdk_string_cancel"), new Alert.OnClickListener() {

                                    @Override
                                    public void onClick(Alert alert, View view) {
                                        alert.dismiss();
                                        onClose();
                                    }
                                });
                                alert.addNegative(getString("gamesdk_string_confirm"), new Alert.OnClickListener() {

                                    @Override
                                    public void onClick(Alert alert, View view) {
                                        // The screen is started before the dialog is dismissed.
                                        // The callback passed to switchAccount is the one stored
                                        // for PlatformActivity.
                                        switchAccountLogin(context, loginCallBack);
                                        alert.dismiss();
                                    }
                                });
                                alert.setClose(true, new Alert.OnClickListener() {
                                    @Override
                                    public void onClick(Alert alert, View view) {
                                        alert.dismiss();
                                        onClose();
                                    }
                                });
                                alert.setCancelable(false);
                                alert.showDialog();
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    /**
     * Same launch path as login, but with the switch action and no logintype extra. It also needs
     * a non-empty app id, and it replaces the stored login callback.
     */
    public void switchAccountLogin(final Context context, final LoginCallBack loginCallBack) {
        if (Utils.isEmptyOrNull(this.mAppId)) {
            return;
        }
        
        this.loginCallBack = loginCallBack;
        Intent intent = new Intent(context, PlatformActivity.class);
        intent.putExtra("action", "switch");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
    }

    /**
     * Reports -2 with cancel to the last stored login callback; if none is stored, nothing
     * happens.
     */
    protected void onClose() {
        LoginCallBack callback = GamePlatform.getInstance().getLoginCallBack();
        if (callback != null) {
            callback.callback(-2, "cancel", "", null);
        }
    }

    /**
     * Clears local and third-party sessions in order: the default user in the local database, then
     * the Facebook and Google logins, then the in-memory user. The callback fires only after all
     * of these, and only if it is non-null.
     */
    public void logout(Context context, LogoutCallBack callBack) {
        // Uses the mContext stored by initSDK, not the context argument.
        DBOpenHelper.getInstance(mContext).cancelDefaultUser();
       	BTFacebookLogin.getInstance().logout();
        getGoogleSDK().logout();
        this.mUser = null;
        if (callBack != null) {
            callBack.callback();
        }

    }

    /**
     * 判断是否有绑定操作
     * @param context
     */
    public void getUserBind(Context context){
        // Same signed extra-info query as switchAccount, but the bind and real-name flags are
        // forwarded to the native layer rather than acted on.
        HttpParams params = new HttpParams();
        params.put("pl", "zyxphone");
        params.put("os", "android");
        params.put("appid", getAppId());
        params.put("token", getToken());

        String language = Utils.getLanguage(context);
        params.put("language", language); //语言

        String time = getServerTime();
        params.put("time", time); //时间

        String sign = Utils.getSign(params, getAppKey());
        params.put("sign", sign);

        HttpClient.defaultClient().httpGet(context, Urls.BASE_LOGIN_URL + Urls.getuserextra, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int errornu = jsonObject.getInt("errornu");
                        if (errornu == 0) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // optString gives an empty string for absent flags, so the native side
                            // receives empty strings rather than missing keys.
                            String isBindSsos = data.optString("isBindSsos");
                            String isRealname = data.optString("isRealname");
                            String isBindPhone = data.optString("isBindPhone");
                            JSONArray bindSsos = data.optJSONArray("bindSsos");

                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            hashMap.put("isBindSsos",isBindSsos);
                            hashMap.put("isRealname",isRealname);
                            hashMap.put("isBindPhone",isBindPhone);
                            hashMap.put("bindSsos",bindSsos);
                            // Sends the four fields with tag 45 and status 0. A nonzero errornu
                            // sends nothing back.
                            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("45", "0","",hashMap));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {

                    // Only a failed HTTP call reports status 1; a JSON error in a code 0 response
                    // only prints its trace.
                    AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("45", "1","",null));
                }
            }
        });
    }

    /**
     * 获取谷歌支付所用货币单位
     * @param skuId
     * @param skuType
     */
    public void getMonetaryUnit(String skuId , String skuType){

        // Looks up one SKU and sends the currency code and symbol of the first returned detail to
        // the native layer with tag 37.
        getInstance().getGoogleSDK().querySkuDetails(skuId, skuType,
                new GoogleQuerySkuDetailsListener() {
                    @Override
                    public void onSuccess(List<SkuDetails> skuDetails) {
                        if (skuDetails!=null&& skuDetails.size() > 0) {
                            SkuDetails details = skuDetails.get(0);
                            String type = details.getPriceCurrencyCode();
                            Log.d("BTSDK", "onSuccess: " + details);
                            if (type != null){
                                Currency currency = Currency.getInstance(type);
                                // The symbol follows the default locale. For example, USD usually
                                // becomes $ in a US locale but may come out as US$ in other
                                // locales.
                                String unit =  currency.getSymbol();

                                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                                hashMap.put("unit",unit);
                                hashMap.put("type",type);
                                AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", SDKHelper.callBack("37", "0","成功",hashMap));
                            }
                        }else{
                            // An empty or null list reports status 1. A detail whose currency code
                            // is null sends nothing at all.
                            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
                                    SDKHelper.callBack("37", "1","失败",null));
                        }

                    }

                    @Override
                    public void onFail(BillingResult billingResult) {
                        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
                                SDKHelper.callBack("37", "1","失败",null));
                    }
                });
    }

    /**
     * 根据SkuIds 查询商品信息
     * @param skuList  ProductId商品列表
     * @param skuType  商品类型
     */
    public void getPayInfo(String skuList , String skuType){
        // Takes a JSON object mapping the caller's keys to product ids, queries them all at once,
        // and sends back prices keyed by the caller's keys with tag 48.
        try {
            // Example: {"r1":"gem_small","r2":"gem_big"} builds list [gem_small, gem_big] and
            // productMap r1 to gem_small, r2 to gem_big.
            JSONObject trackData = new JSONObject(skuList);
            List<String> list = new ArrayList<>();
            HashMap<String,String> productMap = new HashMap<>();
            Iterator<String> keys = trackData.keys();
            while (keys.hasNext()) {
                //获取key
                String key = keys.next();
                // A non-string value is converted to text by getString, and getString throws only
                // when the key is missing, which this loop never hits.
                list.add(trackData.getString(key));
                productMap.put(key,trackData.getString(key));
            }
            getInstance().getGoogleSDK().querySkuDetails(list, skuType,new GoogleQuerySkuDetailsListener() {
                @Override
                public void onSuccess(List<SkuDetails> skuDetails) {

                    Log.d("getPayInfo", "onSuccess: "+skuDetails.toString());

                    if (skuDetails!=null&& skuDetails.size() > 0) {
                        HashMap<String, Object> dataMap = new HashMap<>();

                        HashMap<String,String> skuMap = new HashMap<>();
                        HashMap<String,String> skuShowMap = new HashMap<>();
                        for (int i =0; i < skuDetails.size(); i++){
                            SkuDetails details = skuDetails.get(i);
                            // Price in micros. For example, 4990000 becomes 4.99.
                            long price = details.getPriceAmountMicros();
                            double result = price / 1000000.0;
                            // At most two decimals, with no trailing zeros: 4.99 stays 4.99, 5.0
                            // becomes 5 and 1.999 rounds to 2. The decimal point is always '.', whatever
                            // the device locale.
                            DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                            String priceAmount = df.format(result);
                            // The store's formatted price string, including the currency symbol,
                            // used for display.
                            String priceShow = details.getPrice();
                            String productId = details.getSku();
                            skuMap.put(productId,priceAmount);
                            skuShowMap.put(productId,priceShow);
                            String currency = details.getPriceCurrencyCode();
                            // symbol and currency are overwritten for each SKU, so the last detail
                            // with a code decides them. All SKUs are assumed to share one
                            // currency.
                            if (currency != null){
                                String symbol =  Currency.getInstance(currency).getSymbol();
                                dataMap.put("symbol",symbol);
                                dataMap.put("currency",currency);
                            }

                        }

                        // Re-keys the numeric prices by the caller's keys. A product id that
                        // Google did not return maps to null. Example: r1 becomes 4.99 if
                        // gem_small came back.
                        Map<String,String> rechargeid = new HashMap<>();
                        for (Map.Entry<String, String> entry : productMap.entrySet()) {
                            rechargeid.put(entry.getKey(),skuMap.get(entry.getValue()));
                        }

                        Map<String,String> rechargeShow = new HashMap<>();
                        for (Map.Entry<String, String> entry  : productMap.entrySet()) {
                            rechargeShow.put(entry.getKey(),skuShowMap.get(entry.getValue()));
                        }

                        dataMap.put("rechargeid",rechargeid);
                        dataMap.put("rechargeShow",rechargeShow);
                        dataMap.put("skuType",skuType);

                            // The native side receives data holding rechargeid, rechargeShow,
                            // skuType, and symbol and currency when any code was present.
                            JSONObject jsonObject = new JSONObject(dataMap);
                            HashMap<String,Object> hashMap = new HashMap<>();
                            hashMap.put("data" , jsonObject);
                            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
                                    SDKHelper.callBack("48", "0","成功",hashMap));

                    }else {
                        BTLog.d("getPayInfo","list is null");
                        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
                                SDKHelper.callBack("48", "1","list is null", null));

                    }
                }

                // A billing failure reports status 1, with no response code attached.
                @Override
                public void onFail(BillingResult billingResult) {
                    BTLog.d("getPayInfo","google play请求失败");
                    AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
                            SDKHelper.callBack("48", "1","google play请求失败", null));

                }
            });
        }catch (JSONException e){
            // Malformed input JSON is reported as status 1 before any billing query starts.
            e.printStackTrace();
            AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
                    SDKHelper.callBack("48", "1","失败", null));
        }
    }

    /**
     * Fetches owned subscriptions and posts each one to the pay endpoint with action
     * purchaserestoring, signed with the current token and the given server id.
     */
    public void onRestoreCompletedTransactions(String ServerID){

        getGoogleSDK().onRestoreSubscription(new GoogleRestoreSubListener() {
            @Override
            public void onSuccess(BillingResult billingResult, List<Purchase> subscriptions) {

                if (subscriptions != null && subscriptions.size()>0) {
                    BTLog.i("google_pay", "SUBS:" + subscriptions.size());

                    for (Purchase purchase : subscriptions) {
                        // Takes the purchase's toString text with its leading label removed as the
                        // purchase JSON to send. Unlike postOrderInfo, it does not use
                        // getOriginalJson.
                        String newPurchase = purchase.toString().replace("Purchase. Json: ","");
                        BTLog.i("google_pay", "SUBS Purchase:" + newPurchase);

                        HttpParams params = new HttpParams();
                        params.put("action", "purchaserestoring");
                        params.put("version", "3"); //version=3
                        params.put("inapp_purchase_data", newPurchase); //订单数据
                        params.put("inapp_data_signature", purchase.getSignature()); //订单签名
                        params.put("token", getToken()); //用户token
                        params.put("serverid", ServerID); //服务器ID
                        params.put("pl", "google"); //平台
                        params.put("os", "android"); //系统
                        params.put("time", getServerTime()); //时间
                        String language = Utils.getLanguage(mContext);
                        params.put("language", language); //语言
                        params.put("uuid", DeviceUuidFactory.getUUID(getContext()).toString()); //UUID

                        String sign = Utils.getSign(params, getAppKey());
                        params.put("sign", sign);

                        // Urls.googlePay is a format pattern whose placeholder is filled with the
                        // app id.
                        String url = String.format(Urls.BASE_LOGIN_URL + Urls.googlePay, getAppId());
                        BTLog.d("BTSDK", "google_pay: " + url);
                        // One POST per subscription, and each response answers the native layer on
                        // its own, so three subscriptions give three tag 47 messages.
                        HttpClient.defaultClient().httpPost(url, params, new HttpCallback() {
                            @Override
                            public void onResponse(int code, String response) {
                                BTLog.i("google_pay", "SUBS code:" + code + ",response:" + response);
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // This endpoint's status field is read as errorno, unlike the
                                    // errornu read by the user info queries.
                                    int errorno = jsonObject.getInt("errorno");

                                    if (errorno == 0) {
                                        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
                                                SDKHelper.callBack("47", "0","成功",null));
                                        
                                    } else {
                                        AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
                                                SDKHelper.callBack("47", "1","失败",null));
                                        BTLog.e("google_pay", "SUBS faild: errorno"
                                                + errorno + ",msg: " + jsonObject.optString("msg"));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
                                            SDKHelper.callBack("47", "1","失败",null));
                                    BTLog.e("google_pay", "SUBS faild: code:" + code + ",exception: " + e.getMessage());
                                }
                            }
                        });
                    }
                } else {
                    // Both an empty result and onFailed report status 1 with the same message.
                    AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
                            SDKHelper.callBack("47", "1","没有订阅信息",null));
                }
            }

            @Override
            public void onFailed() {
                AndroidNDKHelper.SendMessageWithParameters("receiveCallBack",
                        SDKHelper.callBack("47", "1","没有订阅信息",null));
            }
        });
    }

    /**
     * 生成并显示继承码
     */
    public void generateInherCode(final Context context) {
        // Asks the server for an inherit code for the current token and shows it in a dialog with
        // copy and close buttons.
        HttpParams params = new HttpParams();
        params.put("action", "getcode");
        params.put("token", getToken());

        // Utils.generateParams turns the action and token into the final query for the acinherit
        // endpoint.
        HttpClient.defaultClient().httpGet(context, Urls.BASE_LOGIN_URL + Urls.acinherit, Utils.generateParams(params, context),
                new HttpCallback() {

                    @Override
                    public void onResponse(int code, String response) {
                        // A failed HTTP call shows nothing, and no callback exists to tell the
                        // caller.
                        if (code == 0) {
                            try {
                                JSONObject json = new JSONObject(response);
                                int errornu = json.getInt("errornu");
                                String errordesc = json.getString("errordesc");


                                // A server-side error shows errordesc as a long toast and stops
                                // before the dialog is built.
                                if (errornu != 0) {
                                    Toast.makeText(context, errordesc, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // data.inheritcode must be present. If it is missing, this throws
                                // and the catch shows the creation-failure toast.
                                final String inheritcode = json.getJSONObject("data").getString("inheritcode");

                                LayoutInflater inflater = LayoutInflater.from(context);
                                View view = inflater.inflate(Utils.findLayoutID(context, "gamesdk_dialog_inher_create"), null);
                                EditText editText = view.findViewById(Utils.findID(context, "gamesdk_id_inhercode_create"));
                                editText.setText(inheritcode);
                                Alert alert = new Alert(context);
                                alert.setContentView(view);
                                alert.addPositive(Utils.getString(Utils.findStringID(context, "gamesdk_string_close")), new Alert.OnClickListener() {

                                    @Override
                                    public void onClick(Alert alert, View view) {
                                        alert.dismiss();
                                    }
                                });
                                alert.addNegative(Utils.getString(Utils.findStringID(context, "gamesdk_string_copy")), new Alert.OnClickListener() {

                                    @Override
                                    public void onClick(Alert alert, View view) {
                                        // Copying leaves the dialog open. The code is trimmed
                                        // before it goes to the clipboard, while the text field
                                        // shows the untrimmed value.
                                        Toast.makeText(context, Utils.findStringID(context, "gamesdk_string_copy_success"), Toast.LENGTH_SHORT).show();
                                        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        clip.setText(inheritcode.trim());
                                    }
                                });

                                alert.setClose(true);
                                alert.setCancelable(false);
                                alert.showDialog();

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, Utils.findStringID(context, "gamesdk_string_inhercode_create_exception"), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    /**
     * 进入用户中心
     */
    public void enterUserCenter(WebCallBack webCallBack) {
        // Stores the callback before the token check, so even a call that opens nothing replaces
        // the previous web callback.
        this.webCallBack = webCallBack;
        // Without a token, the user center stays closed and the callback is not notified.
        if(Utils.isEmptyOrNull(this.getToken())) {
            return;
        }
        
        HttpParams params = new HttpParams();
        params.put("appid", getAppId());
        params.put("username", getUserName()); //用户名
        params.put("token", getToken()); //token
        params.put("os", "android"); //系统
        params.put("mediaid", getMediaId());
        String time = getServerTime();
        params.put("time", time); //时间
        params.put("ext", "1");
        params.put("ext2", "1");
        String language = Utils.getLanguage(this.mContext);
        params.put("language", language); //当前语言

        // The signature covers every param above, including the server-adjusted time and language,
        // so jointUrl must receive the same params to keep the URL verifiable.
        String sign = Utils.getSign(params, getAppKey());
        params.put("sign", sign);

        // Builds the full user center URL with the signed params, which PlatformActivity loads
        // from the url extra.
        String url = Utils.jointUrl(Urls.WEB_BASE_LOGIN_URL + Urls.userCenter, params);

        Intent intent = new Intent(mContext, PlatformActivity.class);
        intent.putExtra("action", "usercenter");
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        if(mContext instanceof Activity) {
            ((Activity) mContext).overridePendingTransition(0, 0);
        }
    }


    /**
     * 进入用户中心
     * @param webCallBack
     * prms: {key:value} 额外参数，增加到请求到的连接中
     */
    public void enterUserCenter(WebCallBack webCallBack, JSONObject prms) {
        // Same as the one-argument enterUserCenter, but extra key-value pairs from prms are merged
        // into the query before signing.
        this.webCallBack = webCallBack;
        if(Utils.isEmptyOrNull(this.getToken())) {
            return;
        }
        
        HttpParams params = new HttpParams();
        params.put("appid", getAppId());
        params.put("username", getUserName()); //用户名
        params.put("token", getToken()); //token
        params.put("os", "android"); //系统
        params.put("mediaid", getMediaId());
        String time = getServerTime();
        params.put("time", time); //时间
        params.put("ext", "1");
        params.put("ext2", "1");
        String language = Utils.getLanguage(this.mContext);
        params.put("language", language); //当前语言

        // Extras are added before Utils.getSign, so the signature covers them. A null prms behaves
        // like the one-argument variant.
        if(prms != null) {
            Iterator<String> iterator = prms.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();
                // optString turns numbers and booleans into text, and a JSON null becomes the text
                // null.
                String value = prms.optString(key);
                params.put(key, value);
            }
        }

        String sign = Utils.getSign(params, getAppKey());
        params.put("sign", sign);

        String url = Utils.jointUrl(Urls.WEB_BASE_LOGIN_URL + Urls.userCenter, params);
        BTLog.d("BTSDK", "enterUserCenter: "+Urls.WEB_BASE_LOGIN_URL + Urls.userCenter);

        Intent intent = new Intent(mContext, PlatformActivity.class);
        intent.putExtra("action", "usercenter");
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        if(mContext instanceof Activity) {
            ((Activity) mContext).overridePendingTransition(0, 0);
        }
    }

   
    /**
     * 打开用户协议
     */
    public void openAgreement(Context context) {
    	// Starts the agreement screen with no stored callback and without turning off the
    	// transition animation, unlike the other launchers.
    	Intent intent = new Intent(context, PlatformActivity.class);
	    intent.putExtra("action", "agree");
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(intent);
    }
    
    public void openBind(Context context, BindCallBack callBack) {
		 // Type 0 opens the bind screen whatever the account state is.
		 openBind(context, 0, callBack);
    }
    
    /**
     * @param type 0 强制弹出；其他值时仅在未绑定且用户类型为1时弹出
     * @param callBack
     */
    public void openBind(Context context, int type, BindCallBack callBack) {
    	// A null callback makes the call do nothing at all, even when a user exists.
    	if(callBack == null)
    		return;
    	if(this.mUser != null) {
    		// Parses as (no linked login AND user type 1) OR type 0. Example: type 2 with an empty
    		// bind list and user type 1 opens the screen; the same type 2 with user type 0 only
    		// reports No need to open bind.
    		if(mUser.getBindSSonType().length() <= 2
    				&& mUser.getType() == 1
    				|| type == 0) {
                // Stored only when the screen is actually started, so PlatformActivity reads the
                // callback that belongs to this launch.
                this.mBindCallback = callBack;
    		 	Intent intent = new Intent(context, PlatformActivity.class);
    		 	intent.putExtra("action", "bind");
    		 	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		 	context.startActivity(intent);
    		 	if(context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(0, 0);
                }
                return;
    		}
    		
    		// Reached only when no bind screen is needed.
    		callBack.callback(0, "No need to open bind");
    		return;
    	}

    	// A missing user always reports -1, whatever type was asked for.
    	callBack.callback(-1, "user is null");
    	BTLog.e("openBind", "user is null");
    }

    /**
     * 获取app版本号
     * 
     * @return
     */
    public String getAppVersionName(Context context) {
        // Returns an empty string when the package lookup fails, and versionName itself may be
        // null from PackageInfo.
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return versionName;
    }

    /**
     * Starts a purchase. The callback is stored even when it is null, and a null callback stops
     * the chain before any billing query.
     */
    public void pay(final Context context, final PayInfo payInfo, PayCallBack payCallback) {

        this.payCallBack = payCallback;
        if(payCallback == null){
            return;
        }
        // Everything after this point runs in billing and HTTP callbacks, so pay returns before
        // any result exists.
        querySkuDetails(context,payInfo);

    }

    /**
     * 根据skuId 查询商品信息
     * @param payInfo 支付信息实体类
     */
    private void querySkuDetails(final Context context, final PayInfo payInfo) {
        // Step one of the purchase chain. It reads price and currency from the first detail, fills
        // payInfo, and then creates the server order.
        getGoogleSDK().querySkuDetails(payInfo.getProductId(), payInfo.getSkuType(),
                new GoogleQuerySkuDetailsListener() {
                    @Override
                    public void onSuccess(List<SkuDetails> skuDetails) {

                        if (skuDetails!=null&& skuDetails.size() > 0) {
                            SkuDetails details = skuDetails.get(0);
                            // The detail is kept on payInfo so that payAllEvent can later read its
                            // currency code.
                            payInfo.setDetails(details);
                            String currencyCode = details.getPriceCurrencyCode();
                            if (currencyCode != null){
                                BTLog.i("SkuDetails", details.toString());
                                long price = details.getPriceAmountMicros();
                                // Example: 120000000 micros gives an amount of 120.0, which
                                // createOrder sends as the amount param.
                                double result = price / 1000000.0;
                                payInfo.setAmount(result);
                                payInfo.setCurrencyCode(currencyCode);

                                String packageVersion = getAppVersionName(context);

                                // Starts the server order before the pay010 success event, so the
                                // event reflects only the SKU query.
                                createOrder(payInfo,currencyCode,packageVersion);

                                payAllEvent(payInfo,null ,"pay010","0000" , null);

                                // Only logged, never passed to payCallBack. The raw map holds a
                                // Long and a Double alongside strings.
                                HashMap messageMap = new HashMap<>();
                                messageMap.put("method" , "querySkuDetails");
                                messageMap.put("productID" , details.getSku());
                                messageMap.put("PriceAmountMicros" , price);
                                messageMap.put("currencyCode" , currencyCode);
                                messageMap.put("CostAmount" , result);
                                messageMap.put("details" , details.toString());
                                sendLogWithNormal("pay", payInfo, messageMap);
                            }else {

                                // A detail without a currency code is reported as 3001, with
                                // status 2 and a null PayInfo sent to the callback.
                                payAllEvent(payInfo, null, "pay010", "3001", null);

                                HashMap messageMap = new HashMap<>();
                                messageMap.put("errordesc" ,
                                        getString("gamesdk_string_code_null") + "(2-3001)");
                                // The callback receives the same map object, which gains a method
                                // key after the callback returns.
                                if (payCallBack != null){
                                    payCallBack.callBack(2, null, messageMap);
                                }
                                messageMap.put("method" , "querySkuDetails");
                                sendLogWithNormal("pay", payInfo, messageMap);

                                BTLog.e("google_pay", "querySkuDetails: "+getString("gamesdk_string_code_null"));
                            }

                        }else {

                            // An empty or null detail list is reported as 3002.
                            payAllEvent(payInfo, null, "pay010", "3002", null);

                            HashMap messageMap = new HashMap<>();
                            messageMap.put("errordesc" ,
                                    getString("gamesdk_string_skuList_null") + "(2-3002)");
                            if (payCallBack != null){
                                payCallBack.callBack(2, null, messageMap);
                            }
                            messageMap.put("method" , "querySkuDetails");
                            sendLogWithNormal("pay", payInfo, messageMap);

                            BTLog.e("google_pay", "querySkuDetails: "+getString("gamesdk_string_skuList_null"));

                        }
                    }

                    @Override
                    public void onFail(BillingResult billingResult) {
                        // Billing failure before checkout. The callback and the log receive
                        // errordesc and errorcode, and payAllEvent then also gets paymentCode and
                        // paymentMsg.
                        HashMap messageMap = new HashMap<>();
                        String payerrordesc = billingResult.getDebugMessage();
                        String responseCode = "code:"+billingResult.getResponseCode() ;
                        // A blank debug message is replaced with a generic text. Example: an empty
                        // message with response code 3 gives google pay error!code:3(2-3003).
                        if (payerrordesc.isEmpty()){
                            payerrordesc = "google pay error!";
                        }
                        messageMap.put("errordesc" , payerrordesc + responseCode + "(2-3003)");
                        messageMap.put("errorcode" , responseCode);
                        if (payCallBack != null){
                            payCallBack.callBack(2, null, messageMap);
                        }
                        sendLogWithNormal("pay", payInfo, messageMap);

                        // Added after the callback and the log because payAllEvent is the only
                        // reader of these two keys.
                        messageMap.put("paymentCode" , ""+billingResult.getResponseCode());
                        messageMap.put("paymentMsg" , payerrordesc);
                        payAllEvent(payInfo, null, "pay010", "3003", messageMap);

                        BTLog.e("google_pay", "querySkuDetails :"+ payerrordesc+",code:"+billingResult.getResponseCode());
                    }
                });
    }

    /**
     * 创建支付订单
     * @param payInfo 支付信息实体类
     */
    private void createOrder(final PayInfo payInfo, final String currencyCode, final String packageVersion) {
        // Saves the PayInfo text under haina_ plus the product id. postPurchaseconfirm,
        // sendLogWithNormal, payAllEvent and successRechargeEvent rebuild it from there when the
        // live object is gone.
        Utils.saveSp(mContext,"haina_"+payInfo.getProductId(),payInfo.toString());

        HttpParams params = new HttpParams();
        params.put("pl", "google"); //平台
        params.put("os", "android"); //系统
        params.put("appid", getAppId()); //当前游戏id
        params.put("token", getToken()); //用户token
        params.put("group_id", payInfo.getServerId()); //服务器ID
        params.put("product_id", payInfo.getProductId()); //商品id
        params.put("product_type", payInfo.getProductType()); //充值类型
        // The amount comes from the store price in querySkuDetails, not from the game's input.
        params.put("amount", String.valueOf(payInfo.getAmount())); //商品价格
        params.put("uuid", DeviceUuidFactory.getUUID(getContext()).toString()); //UUID
        params.put("time", getServerTime()); //时间
        params.put("ext", payInfo.getExt());
        String language = Utils.getLanguage(mContext);
        params.put("language", language); //语言
        // mediaid is always google here, unlike enterUserCenter, which sends the configured media
        // id.
        params.put("mediaid", "google"); //mediaid

        params.put("currency",payInfo.getCurrencyCode());// 货币种类
        params.put("packageVersion",packageVersion);// 版本号
        params.put("notifyurl",payInfo.getNotifyUrl());// 回调url

        if (getOther_channel()!=null && getOther_channel().length()!=0) {
            params.put("other_channel",getOther_channel());
        }

        // Signed after every order field is in place, other_channel included.
        String sign = Utils.getSign(params, getAppKey());
        params.put("sign", sign);


        String url = Urls.BASE_LOGIN_URL + Urls.createorder;
        HttpClient.defaultClient().httpPost(url, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                BTLog.i("google_pay", "onResponse: code:" + code + ",response:" + response);
                // Any transport failure reports 3004 with status 2 and the live payInfo, then
                // stops without opening checkout.
                if (code != 0) {

                    payAllEvent(payInfo, null, "pay020", "3004", null);

                    HashMap messageMap = new HashMap<>();
                    messageMap.put("errordesc" ,
                            getString("gamesdk_string_createOrder_exc") + "(2-3004)");
                    if (payCallBack != null){
                        payCallBack.callBack(2, payInfo, messageMap);
                    }

                    return;
                }
                try {

                    // pay020 with 0000 is sent for every HTTP success, before the body is checked,
                    // so a later ok check can still fail after this event.
                    payAllEvent(payInfo, null, "pay020", "0000", null);

                    JSONObject jsonObject = new JSONObject(response);
                    String ret = jsonObject.getString("ret");

                    // Only ret equal to ok opens checkout, and then id and skuType must both be
                    // present, or the catch reports 3004.
                    if ("ok".equals(ret)) {
                        String orderid = jsonObject.getString("id");
                        String skuType = jsonObject.getString("skuType");

                        // The server's skuType is used here, not the one the caller put in
                        // payInfo.
                        googlePay(orderid, skuType, payInfo);

                        HashMap<String,String> messageMap = new HashMap<>();
                        messageMap.put("method" , "createOrder");
                        sendLogWithNormal("pay", payInfo, messageMap);

                    } else {
                        String msg = jsonObject.getString("msg");

                        // Otherwise the server's msg is shown as a toast and passed to the
                        // callback with status 2; no billing flow starts.
                        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        HashMap messageMap = new HashMap<>();
                        messageMap.put("errordesc" , msg);
                        if (payCallBack != null){
                            payCallBack.callBack(2, payInfo, messageMap);
                        }

                        messageMap.put("method", "createOrder");
                        sendLogWithNormal("pay", payInfo, messageMap);

                        BTLog.e("google_pay", "createOrder: " + msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    HashMap messageMap = new HashMap<>();
                    messageMap.put("errordesc" ,
                            getString("gamesdk_string_createOrder_exc") + "(2-3004)");
                    if (payCallBack != null){
                        payCallBack.callBack(2, payInfo, messageMap);
                    }
                    messageMap.put("method" , "createOrder");
                    sendLogWithNormal("pay", payInfo, messageMap);

                    BTLog.e("google_pay", "createOrder: " + e.getMessage());

                }
            }
        });


    }

    /**
     * Built in the field initializer with no Looper argument, so it binds to the thread that first
     * calls getInstance.
     */
    private SwitchHandler switchHandler = new SwitchHandler();

    /**
     * Every message, whatever its what or data, triggers another getswitch, which is how the
     * delayed retry works.
     */
    class SwitchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getswitch();
        }
    }

    /**
     * Guards the billing launch so that a second googlePay call can't open another checkout until
     * the listener answers; both listener paths clear it.
     */
    private boolean paying=false;
    /**
     * 用户发起提交购买请求
     * @param orderid 服务器订单id
     * @param skuType 商品类型
     * @param payInfo 支付信息
     */
    private void googlePay(final String orderid, String skuType, final PayInfo payInfo) {
        // Opens Google checkout for the server order. The payload ties the purchase to that order,
        // and each returned purchase is then posted to the server.
        if (paying) {
            return;
        }

        paying = true;
        // Example: order A1, token tk and server 7 give A1_tk_7. postOrderInfo splits on
        // underscores and reads order, token and server from the first three pieces.
        String developerPayload = orderid + "_" + getToken() + "_" + payInfo.getServerId();
        getGoogleSDK().pay(payInfo.getProductId(), skuType, developerPayload,
                new GoogleBillingListener() {
                    @Override
                    public void onSuccess(GoogleBillingResult googleBillingResult) {
                        paying = false;


                        if (googleBillingResult != null && googleBillingResult.getPurchases()!=null) {
                            for (Purchase purchase: googleBillingResult.getPurchases()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
                                    String googleProductId = jsonObject.optString("productId");//商品名id
                                    // Only a purchase of the product that was asked for carries
                                    // this order id. Any other purchase is posted without one, so
                                    // its saved payload is used instead.
                                    if (payInfo.getProductId().equals(googleProductId)){

                                        postOrderInfo(purchase, orderid, payInfo);
                                    }else {

                                        postOrderInfo(purchase, null, payInfo);
                                    }

                                    // pay110 with 0000 is reported once per returned purchase,
                                    // after its server post has started.
                                    payAllEvent(payInfo, null, "pay110", "0000", null);

                                    HashMap messageMap = new HashMap<>();
                                    messageMap.put("method" , "googlePay");
                                    messageMap.put("productID" , purchase.getProducts());
                                    messageMap.put("OriginalJson" , purchase.getOriginalJson());
                                    messageMap.put("Signature" , purchase.getSignature());
                                    sendLogWithNormal("pay", payInfo, messageMap);

                                } catch (Exception e) {
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(GoogleBillingResult googleBillingResult) {
                        paying = false;
                        HashMap messageMap = new HashMap<>();
                        String payerrordesc = googleBillingResult.getResponseMessage();
                        String responseCode = "code:"+googleBillingResult.getResponseCode() ;
                        // Same blank-message replacement as in querySkuDetails, with suffix
                        // 2-3005.
                        if (payerrordesc.isEmpty()){
                            payerrordesc = "google pay error!";
                        }
                        messageMap.put("errordesc" , payerrordesc + responseCode + "(2-3005)");
                        messageMap.put("errorcode" , responseCode);
                        if (payCallBack != null){
                            payCallBack.callBack(2, null, messageMap);
                        }
                        messageMap.put("method" , "googlePay");
                        sendLogWithNormal("pay", payInfo, messageMap);

                        messageMap.put("paymentCode" , ""+googleBillingResult.getResponseCode());
                        messageMap.put("paymentMsg" , payerrordesc);
                        // A checkout the player cancelled is reported as 1005; every other failure
                        // code is reported as 3005.
                        if (googleBillingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED){
                            payAllEvent(payInfo, null, "pay110", "1005", messageMap);

                        }else {
                            payAllEvent(payInfo, null, "pay110", "3005", messageMap);
                        }


                        BTLog.e("google_pay", "googlePay: "
                                + googleBillingResult.getResponseMessage()
                                + ",code:" + googleBillingResult.getResponseCode());
                    }
                });
    }

    /**
     * 将订单的信息上传到服务端
     * @param purchase  购买信息
     * @param orderid   服务器订单id
     * @param payInfo   支付信息实体类
     */
    private void postOrderInfo(Purchase purchase, String orderid , final PayInfo payInfo) {
        // Sends the purchase JSON, signature and developer payload to the server for checking. If
        // the server accepts, it consumes the purchase and passes it on to postPurchaseconfirm;
        // every other outcome reports status 2.
        HttpParams params = new HttpParams();
        String googleProductId = null;
        try {
            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
            googleProductId = jsonObject.optString("productId");//商品名id

            String sku = null;

            // The loop leaves the last SKU in sku. Example: [a, b] gives b, which is the key used
            // to read the saved payload.
            ArrayList<String> skus = purchase.getSkus();
            for (String s : skus) {
                sku = s;
            }

            String developerPayload = null;
            // Without an order id, PayInfo or token, the payload saved by the billing layer before
            // checkout is used; otherwise it is rebuilt in the same layout googlePay used.
            if(payInfo == null || orderid == null || getToken() == null){
                developerPayload =  getGoogleSDK().readDeveloperPayload(sku); //读取购买前保存的DeveloperPayload
            }else{
                //客户端生成开发者有效负载
                developerPayload = orderid + "_" + getToken() + "_" + payInfo.getServerId();
            }
            
            String serverId = null;
            String token = null;
            if (developerPayload != null) {
                // Example: A1_tk_7 gives order A1, token tk and server 7. Fewer than three pieces
                // leave the order id as passed and the server and token null.
                String[] parts = developerPayload.split("_");
                if (parts.length >= 3) {
                    orderid = parts[0];
                    serverId = parts[2];
                    token = parts[1];
                }
            }

            params.put("action", "purchasepost");
            params.put("version", "3"); //version=3
            params.put("inapp_purchase_data", purchase.getOriginalJson()); //订单数据
            params.put("inapp_data_signature", purchase.getSignature()); //订单签名
            params.put("developer_payload", developerPayload);
            params.put("sdk_order_id", orderid); //订单号
            String language = Utils.getLanguage(mContext);
            params.put("language", language); //语言
            params.put("uuid", DeviceUuidFactory.getUUID(getContext()).toString()); //UUID
            // Live PayInfo and the current token take precedence, and the payload values fill in
            // only when they are missing.
            params.put("serverid", payInfo == null ? serverId : payInfo.getServerId()); //服务器ID
            params.put("token", getToken() == null ? token : getToken()); //用户token
            params.put("time", getServerTime()); //时间
            if (getOther_channel()!=null && getOther_channel().length()!=0) {
                params.put("other_channel",getOther_channel());
            }

            String sign = Utils.getSign(params, getAppKey());
            params.put("sign", sign);

        } catch (Exception e) {
            e.printStackTrace();
            BTLog.e("google_pay", "postOrderInfo: " + e.getMessage());
        }

        // Copies for the inner callbacks, which can only capture effectively final locals. orderid
        // may have been reassigned from the payload above.
        final String finalOrderid = orderid;
        final String finalGoogleProductId = googleProductId;

        String url = String.format(Urls.BASE_LOGIN_URL + Urls.googlePay, getAppId());
        HttpClient.defaultClient().httpPost(url, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                BTLog.i("google_pay", "onResponse: code:" + code + ",response:" + response);
                // A transport failure reports 3007, and the purchase stays unconsumed for the next
                // checkOrder pass.
                if (code != 0) {

                    payAllEvent(payInfo, finalGoogleProductId, "pay210", "3007", null);

                    HashMap messageMap = new HashMap<>();
                    messageMap.put("errordesc" ,
                            getString("gamesdk_string_postOrder_exc") + "(2-3007)");
                    if (payCallBack != null){
                        payCallBack.callBack(2, null, messageMap);
                    }

                    messageMap.put("code", code);
                    sendLogWithNormal("pay", payInfo, messageMap);
                    return;
                }

                try {

                    // pay210 with 0000 is sent for any HTTP success, before errorno is read.
                    payAllEvent(payInfo, finalGoogleProductId, "pay210", "0000", null);

                    JSONObject jsonObject = new JSONObject(response);
                    int errorno = jsonObject.getInt("errorno");
                    String errordesc = jsonObject.getString("errordesc");
                    if (errorno == 0) {
                        // Consumption happens only after the server accepts the purchase, so a
                        // rejected or failed post leaves it pending in Google Play.
                        getGoogleSDK().consumePurchase(purchase, new GoogleConsumeListener() {
                            @Override
                            public void onSuccess(GoogleConsumeResult googleConsumeResult) {
                                // Confirmation uses the purchase returned by consumption and the
                                // order id resolved from the payload.
                                postPurchaseconfirm(googleConsumeResult.getPurchase(), finalOrderid, payInfo);

                                payAllEvent(payInfo, finalGoogleProductId, "pay220", "0000", null);


                                HashMap messageMap = new HashMap<>();
                                messageMap.put("method" , "postOrderInfo");
                                messageMap.put("purchase" , googleConsumeResult.getPurchase());
                                messageMap.put("googleProductId" , finalGoogleProductId);
                                sendLogWithNormal("pay", payInfo, messageMap);
                            }

                            @Override
                            public void onFailed(GoogleConsumeResult googleConsumeResult) {
                                HashMap messageMap = new HashMap<>();
                                String payerrordesc = googleConsumeResult.getResponseMessage();
                                String responseCode = "code:"+googleConsumeResult.getResponseCode() ;
                                // Same blank-message replacement, with suffix 2-3006. This
                                // callback passes the live payInfo, unlike most other failure
                                // paths.
                                if (payerrordesc.isEmpty()){
                                    payerrordesc = "google pay error!";
                                }
                                messageMap.put("errordesc" , payerrordesc + responseCode + "(2-3006)");
                                messageMap.put("errorcode" , responseCode);
                                if (payCallBack != null){
                                    payCallBack.callBack(2, payInfo, messageMap);
                                }
                                
                                messageMap.put("method" , "postOrderInfo");
                                messageMap.put("googleProductId" , finalGoogleProductId);
                                sendLogWithNormal("pay", payInfo, messageMap);

                                messageMap.put("paymentCode" , ""+googleConsumeResult.getResponseCode());
                                messageMap.put("paymentMsg" , payerrordesc);
                                payAllEvent(payInfo, finalGoogleProductId, "pay220", "3006", messageMap);


                                BTLog.e("google_pay", "postOrderInfo: " + googleConsumeResult.getResponseMessage()+",code："+googleConsumeResult.getResponseCode());
                            }
                        });

                    } else {
                        // The server rejected the purchase: its errordesc goes to the callback
                        // with status 2, and nothing is consumed.
                        HashMap messageMap = new HashMap<>();
                        messageMap.put("errordesc" , errordesc);
                        if (payCallBack != null){
                            payCallBack.callBack(2, null, messageMap);
                        }
                        
                        messageMap.put("method" , "postOrderInfo");
                        messageMap.put("googleProductId" , finalGoogleProductId);
                        sendLogWithNormal("pay", payInfo, messageMap);


                        BTLog.e("google_pay", "postOrderInfo: " + errorno);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    HashMap messageMap = new HashMap<>();

                    messageMap.put("errordesc" ,
                            getString("gamesdk_string_postOrder_exc") + "(2-3007)");
                    if (payCallBack != null){
                        payCallBack.callBack(2, null, messageMap);
                    }
                    messageMap.put("method" , "postOrderInfo");
                    messageMap.put("googleProductId" , finalGoogleProductId);
                    sendLogWithNormal("pay", payInfo, messageMap);

                    BTLog.e("google_pay", "postOrderInfo: " + e.getMessage());

                }
            }
        });
    }

    /**
     * Final step of the chain. It rebuilds PayInfo from prefs if needed, posts a signed
     * purchaseconfirm, and on errorno 0 clears the saved payload and reports status 0.
     */
    private void postPurchaseconfirm(Purchase purchase, String orderid, PayInfo payInfo) {
        BTLog.d("google_pay", "postPurchaseconfirm: " + purchase + "_orderid:" + orderid + "_payInfo:" + payInfo);
        HttpParams params = new HttpParams();
        String googleProductId = null;
        String sku = null;
        try {
            JSONObject jsonObject = new JSONObject(purchase.getOriginalJson());
            googleProductId = jsonObject.optString("productId");//商品名id
            // A recovered purchase has no PayInfo, so the snapshot createOrder saved for this
            // product id is restored.
            if(payInfo == null) {
                String savedPayInfo = Utils.getSp(mContext, "haina_"+googleProductId, "");
                payInfo = PayInfo.createPayInfoFromString(savedPayInfo);
            }
            ArrayList<String> skus = purchase.getSkus();
            for (String s : skus) {
                sku = s;
            }

            BTLog.d("google_pay", "postPurchaseconfirm: "+ getGoogleSDK().readDeveloperPayload(sku));

            String developerPayload = null;
            // Same payload choice as postOrderInfo, but payInfo may now be the restored snapshot,
            // so the rebuilt branch is taken more often here.
            if(payInfo == null || orderid == null || getToken() == null){
                developerPayload = getGoogleSDK().readDeveloperPayload(sku); //读取购买前保存的DeveloperPayload
            }else{
                //客户端生成开发者有效负载
                developerPayload = orderid + "_" + getToken() + "_" + payInfo.getServerId();
            }

            String serverId = null;
            String token = null;
            if (developerPayload != null) {
                String[] parts = developerPayload.split("_");
                if (parts.length >= 3) {
                    orderid = parts[0];
                    serverId = parts[2];
                    token = parts[1];
                }
            }

            params.put("action", "purchaseconfirm");
            params.put("version", "3"); //version=3
            params.put("inapp_purchase_data", purchase.getOriginalJson()); //订单数据
            params.put("inapp_data_signature", purchase.getSignature()); //订单签名
            params.put("developer_payload", developerPayload);
            params.put("sdk_order_id", orderid); //订单号
            String language = Utils.getLanguage(mContext);
            params.put("language", language); //语言
            params.put("uuid", DeviceUuidFactory.getUUID(getContext()).toString()); //UUID
            params.put("serverid", payInfo == null ? serverId : payInfo.getServerId()); //服务器ID
            params.put("token", getToken() == null ? token : getToken()); //用户token
            params.put("time", getServerTime()); //时间
            if (getOther_channel()!=null && getOther_channel().length()!=0) {
                params.put("other_channel",getOther_channel());
            }

            String sign = Utils.getSign(params, getAppKey());
            params.put("sign", sign);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String url = String.format(Urls.BASE_LOGIN_URL + Urls.googlePay, getAppId());

        final String finalSku = sku;
        final String finalOrderid = orderid;
        final String finalGoogleProductId = googleProductId;
        // payInfo is reassigned above, so a final copy is needed for the callback to capture the
        // restored value.
        final PayInfo finalPayInfo = payInfo;
        HttpClient.defaultClient().httpPost(url, params, new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {
                BTLog.i("google_pay", "onResponse: code:" + code + ",response:" + response);
                // Transport failure is reported as 3008, and the cached payload is kept.
                if (code != 0) {

                    payAllEvent(finalPayInfo, finalGoogleProductId, "pay230", "3008", null);

                    HashMap messageMap = new HashMap<>();
                    messageMap.put("errordesc" , getString("gamesdk_string_confirm_exc")
                            + "(2-3008)");
                    if (payCallBack != null){
                        payCallBack.callBack(2, null, messageMap);
                    }

                    messageMap.put("code", code);
                    sendLogWithNormal("pay", finalPayInfo, messageMap);
                    return;
                }

                try {

                    payAllEvent(finalPayInfo, finalGoogleProductId, "pay230", "0000", null);

                    JSONObject jsonObject = new JSONObject(response);
                    int errorno = jsonObject.getInt("errorno");
                    String errordesc = jsonObject.getString("errordesc");
                    if (errorno == 0) {
                        // The saved payload is removed only after the server confirms, so a failed
                        // confirm can still read it later.
                        getGoogleSDK().removeCacheDeveloperPayload(finalSku);

                        // Status 0 needs a known PayInfo. A recovered purchase with no snapshot is
                        // confirmed on the server, but its callback is never told.
                        if (payCallBack != null && finalPayInfo != null){
                            payCallBack.callBack(0, finalPayInfo, null);
                        }


                        HashMap<String,String> messageMap = new HashMap<>();
                        messageMap.put("method" , "postPurchaseconfirm");
                        messageMap.put("googleProductId" , finalGoogleProductId);
                        sendLogWithNormal("pay", finalPayInfo, messageMap);

                    } else {

                        // A server-side rejection passes its errordesc through with status 2 and
                        // logs the order id used.
                        HashMap messageMap = new HashMap<>();
                        messageMap.put("errordesc" , errordesc);
                        if (payCallBack != null){
                            payCallBack.callBack(2, null, messageMap);
                        }

                        messageMap.put("method" , "postPurchaseconfirm");
                        messageMap.put("orderid" , finalOrderid);
                        messageMap.put("googleProductId" , finalGoogleProductId);
                        sendLogWithNormal("pay", finalPayInfo, messageMap);


                        BTLog.e("google_pay", "postOrderInfo: " + errorno);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    HashMap messageMap = new HashMap<>();
                    messageMap.put("errordesc" ,
                            getString("gamesdk_string_confirm_exc") + "(2-3008)");
                    if (payCallBack != null){
                        payCallBack.callBack(2, null, messageMap);
                    }

                    messageMap.put("method" , "postPurchaseconfirm");
                    messageMap.put("googleProductId" , finalGoogleProductId);
                    sendLogWithNormal("pay", finalPayInfo, messageMap);

                    BTLog.e("google_pay", "postPurchaseconfirm: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 上报支付日志
     * @param action
     * @param payInfo
     * @param map
     */
    public void sendLogWithNormal(String action, PayInfo payInfo, HashMap<String, String> map) {
        // Posts a flat pipe-delimited record of map plus device and order fields to the report
        // host named in the switch response. Any failure only prints its trace.
        String reportUrl = null;
        try {
            if (switchResponse != null) {

                // getJSONObject throws when bocelog or reportUrl is missing. The catch then
                // returns, so no log is posted.
                JSONObject bocelogJson = new JSONObject(switchResponse).getJSONObject("bocelog");
                if (bocelogJson != null) {
                    JSONObject reportUrlJson = bocelogJson.getJSONObject("reportUrl");
                    reportUrl = reportUrlJson.optString("reportUrl");

                }

            }

            // A recovered purchase has no PayInfo, so it is rebuilt from prefs using the
            // googleProductId that the caller put into map.
            if (payInfo == null){
                //补单
                BTLog.i("BTSDK", "sendLogWithNormal: 补单");

                String googleProductId = map.get("googleProductId");
                if (googleProductId!=null) {
                    String savedPayInfo = Utils.getSp(mContext, "haina_"+googleProductId, "");
                    payInfo = PayInfo.createPayInfoFromString(savedPayInfo);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return;
        }

        String ServerID = "";
        String orderId = "";
        String productID = "";
        String uid= "";
        try {

            if (payInfo!=null) {
                String ext = payInfo.getExt();
                productID = payInfo.getProductId();
                uid = payInfo.getUid();
                if (ext != null) {
                    // ext must have at least three underscore-separated parts. Example: O9_S3_x
                    // gives orderId O9 and pid S3.
                    String[] parts = ext.split("_");
                    if (parts.length >= 3) {
                        orderId = parts[0];
                        ServerID = parts[1];
                    }
                }
            }

            HttpParams params = new HttpParams();
            // Example: a map {a=1, b=2} becomes a=1|_|b=2, which is followed by the |_| separator
            // and the fixed fields. A separator inside a value can't be told apart from one
            // between pairs.
            String result = map.toString().replace("{","").replace("}","").replace(", ","|_|");

            StringBuilder data = new StringBuilder();
            data.append(result+"|_|");//结果: 键值对之间的", "用“|_|”分割

            data.append("os="+"android"+"|_|");// 系统类型
            data.append("pl="+"google"+"|_|");//平台，渠道
            String uuid = DeviceUuidFactory.getUUID(getContext()).toString();
            data.append("deviceid="+uuid+"|_|");
            // The time field is server-adjusted, unlike the HainaReport events below, which use
            // raw local seconds.
            data.append("time="+getServerTime()+"|_|");
            data.append("appid="+getAppId()+"|_|");

            data.append("orderId="+orderId+"|_|");
            data.append("productID="+productID+"|_|");
            data.append("pid="+ServerID+"|_|");
            data.append("uid="+uid+"|_|");

            data.append("model="+Build.MODEL+"|_|");
            data.append("brand="+Build.BRAND+"|_|");
            data.append("versionRelease="+Build.VERSION.RELEASE);
            params.put("action", action);
            params.put("data", data.toString());
            params.put("gn" , Utils.getGn(getContext()));

            BTLog.i("BTSDK", "sendLogWithNormal: "+params);
            // reportUrl comes from the switch response, so these logs depend on getswitch having
            // succeeded.
            HttpClient.defaultClient().httpPost(reportUrl + Urls.slslog,
                    params,
                    new HttpCallback() {
                        @Override
                        public void onResponse(int code, String response) {
                            BTLog.i("sendLogWithNormal",
                                    "onResponse: code:"+code+",response:"+response);
                        }
                    });

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Queues a SuccessRecharge record with HainaReport. The pipe-delimited line is wrapped in a
     * one-element JSON-like array and built from PayInfo, restored from prefs when it is missing.
     */
    public void successRechargeEvent(PayInfo payInfo, String newProductId) {
        try {
            if (payInfo == null) {
                String savedPayInfo = Utils.getSp(mContext, "haina_"+newProductId, "");
                payInfo = PayInfo.createPayInfoFromString(savedPayInfo);
            }

            String uuid = DeviceUuidFactory.getUUID(getContext()).toString();
            String eventId = "SuccessRecharge";//方法名字（ eventId）
            // Raw local seconds, not getServerTime.
            String timeStamp = System.currentTimeMillis() / 1000 + "";//时间戳 s
            String pl =  payInfo.getPl();
            String ServerID = payInfo.getServerId();

            String ext = payInfo.getExt();

            String PlatformID = null;
            String orderId = null;
            if (ext != null) {
                String[] parts = ext.split("_");
                if (parts.length >= 3) {
                    orderId = parts[0];
                    // The second underscore piece of ext is reported as PlatformID here, while
                    // sendLogWithNormal reports the same piece as pid.
                    PlatformID = parts[1];
                }
            }
            JSONObject extendJson = new JSONObject();
            String ProductId = payInfo.getGameProductId();
            String RechargeId = payInfo.getRechargeId();

            extendJson.put("ProductId", ProductId);//游戏商品Id
            extendJson.put("RechargeId", RechargeId);
            extendJson.put("orderId", orderId);
            String extend = extendJson.toString();
            // Fields run in the order server, platform, pl, android, an empty field, time, device
            // id, event id and extend, then end with a pipe and close the quoted array item.
            String data = "[\"OnEventSDK|"// 是固定开头
                    + ServerID + "|"
                    + PlatformID + "|"
                    + pl + "|"
                    + "android"
                    + "||"
                    + timeStamp + "|"
                    + uuid + "|"
                    + eventId + "|"
                    + extend.replace("\"" , "\\\"") + "|"
                    + "\"" + "]";
            BTLog.i("successRechargeEvent", "OnEventSDK:" + data);
            HainaReport.getInstance().addRetention(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

 /**
  * Queues one EventAllSDK record per purchase step. eventId names the step, such as pay010 or
  * pay220, and state is 0000 or the matching error code.
  */
 public void payAllEvent(PayInfo payInfo, String newProductId, String eventId, String state ,
                         HashMap<String, String> map) {
        try {
            // With both PayInfo and newProductId null, the getPl call below throws, and the catch
            // drops the event.
            if (payInfo == null && newProductId!=null) {
                String savedPayInfo = Utils.getSp(mContext, "haina_"+newProductId, "");
                payInfo = PayInfo.createPayInfoFromString(savedPayInfo);
            }

            String uuid = DeviceUuidFactory.getUUID(getContext()).toString();
            String timeStamp = System.currentTimeMillis() / 1000 + "";//时间戳 s
            String pl =  payInfo.getPl();
            String uid =  payInfo.getUid();
            String ServerID = payInfo.getServerId();

            String ext = payInfo.getExt();

            String PlatformID = "";
            String orderId = "";
            if (ext != null) {
                String[] parts = ext.split("_");
                if (parts.length >= 3) {
                    orderId = parts[0];
                    PlatformID = parts[1];
                }
            }
            String ProductId = payInfo.getGameProductId();
            String RechargeId = payInfo.getRechargeId();
            String appertain = "2";
            String paymentCode = "";
            String paymentMsg = "";

            if (map != null){
                // Only the failure paths pass a map, so successful steps report empty paymentCode
                // and paymentMsg.
                paymentCode = map.get("paymentCode");
                paymentMsg = map.get("paymentMsg");
            }

            // Display name of the default locale's country, in the default language, sent as the
            // condition field.
            String condition = Locale.getDefault().getDisplayCountry();
            String currency = "";
            // Details are set only once querySkuDetails has run. A PayInfo restored from prefs may
            // lack them, leaving currency empty.
            if (payInfo.getDetails() != null){
                currency = payInfo.getDetails().getPriceCurrencyCode();
            }

            // Field order is server, platform, pl, android, uid, time, device id, event, order,
            // product, recharge, appertain, state, code, message, currency and country, followed
            // by empty fields before the closing quote.
            String data = "[\"EventAllSDK|"// 是固定开头
                    + ServerID + "|"
                    + PlatformID + "|"
                    + pl + "|"
                    + "android" + "|"
                    + uid + "|"
                    + timeStamp + "|"
                    + uuid + "|"
                    + eventId + "|"
                    + orderId + "|"
                    + ProductId + "|"
                    + RechargeId + "|"
                    + appertain  + "|"
                    + state + "|"
                    + paymentCode + "|"
                    + paymentMsg + "|"
                    + currency + "|"
                    + condition + "|"
                    + "|"
                    + "|"
                    + "|"
                    + "|"
                    + "|"
                    + "|"
                    + "|"
                    + "|"
                    + "|"
                    + "|"
                    + "\"" + "]";
            BTLog.i("payAllEvent", "OnEventSDK:" + data);
            HainaReport.getInstance().addRetention(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
