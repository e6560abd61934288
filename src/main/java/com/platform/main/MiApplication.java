/*
 * Application subclass that, at process start, reads SDK settings from the manifest's application
 * meta-data and starts the attribution, Facebook and AIHelp wrappers with them. It then stores the
 * application context in a static field for getContext and registers a lifecycle callback.
 * attachBaseContext runs before onCreate and wraps the base context through MultiLanguageUtil. The
 * callback re-applies a cached language and country to each newly created activity whose locale
 * differs from it.
 */
package com.platform.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.branefen.utils.MultiLanguageUtil;
import com.platform.sdk.adjust.BTAdjustSDKApplication;
import com.platform.sdk.adjust.BTAppSecret;
import com.platform.sdk.facebook.BTFacebookApplication;

import java.util.Locale;

import net.aihelp.init.AIHelpSupport;
import net.aihelp.ui.listener.OnAIHelpInitializedCallback;

public class MiApplication extends MultiDexApplication implements OnAIHelpInitializedCallback {

    /**
     * Set at the end of onCreate; callers reaching getContext before that receive null.
     */
    private static Context mAppContext;

    public static Context getContext() {
        return mAppContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try{

            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Every key read here must be declared in the manifest meta-data: a missing one makes
            // get return null, and the toString call then throws a NullPointerException that the
            // NameNotFoundException handler below does not catch.
            String AdToken = appInfo.metaData.get("AdjustToken").toString();
            String Ad1 = appInfo.metaData.get("Ad1").toString();
            String Ad2 = appInfo.metaData.get("Ad2").toString();
            String Ad3 = appInfo.metaData.get("Ad3").toString();
            String Ad4 = appInfo.metaData.get("Ad4").toString();
            String Ad5 = appInfo.metaData.get("Ad5").toString();
            Log.d("BTAdjust",  "onCreate: "+AdToken);
            BTAppSecret appSecret = new BTAppSecret();
            // Ad1 to Ad5 must hold decimal integers within long range, otherwise Long.parseLong
            // throws NumberFormatException out of onCreate.
            appSecret.setId(Long.parseLong(Ad1));
            appSecret.setInfo1(Long.parseLong(Ad2));
            appSecret.setInfo2(Long.parseLong(Ad3));
            appSecret.setInfo3(Long.parseLong(Ad4));
            appSecret.setInfo4(Long.parseLong(Ad5));
            // Constructed only for its side effects; the instance is not kept, and "production" is
            // passed as the environment.
            new BTAdjustSDKApplication(this, AdToken, "production", appSecret);

            BTFacebookApplication.getInstance().onCreate(this);

            //AI help support
            String appKey = appInfo.metaData.get("appKey").toString();
            String appDomain = appInfo.metaData.get("appDomain").toString();
            String appId = appInfo.metaData.get("appId").toString();
            Log.d("AIHelp", "onCreate: "+appDomain+"，"+appId);
            if (appKey != null && appDomain != null && appId != null) {
                // The last argument selects English as the default language, and this Application
                // is registered for the initialization callback.
                AIHelpSupport.init(this, appKey, appDomain, appId, "en");
                AIHelpSupport.setOnAIHelpInitializedCallback(this);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached even when the package lookup fails, so the static context and the locale
        // callback are set up whether or not the SDKs started.
        mAppContext = getApplicationContext();
        registerActivityLifecycleCallbacks(callbacks);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The context returned by MultiLanguageUtil becomes the application's base, so its
        // configuration is already in force when onCreate runs.
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(base));
    }

    @Override
    public void onAIHelpInitialized() {

    }

    /**
     * Initialized as a field during construction, so it already exists when onCreate registers it.
     */
    Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            String cacheLanguage = MultiLanguageUtil.getString(MiApplication.this.getApplicationContext(),
                    MultiLanguageUtil.LOCALE_LANGUAGE);
            String cacheCountry = MultiLanguageUtil.getString(MiApplication.this.getApplicationContext(),
                    MultiLanguageUtil.LOCALE_COUNTRY);
            // Nothing changes when either cached value is empty or the activity already matches
            // the stored setting. For example, a cached language with no cached country leaves the
            // activity on its current locale.
            if (TextUtils.isEmpty(cacheLanguage) || TextUtils.isEmpty(cacheCountry)
                    || MultiLanguageUtil.isSameWithSetting(activity)) {
                return;
            }
            Locale locale = new Locale(cacheLanguage, cacheCountry);
            MultiLanguageUtil.changeAppLanguage(activity, locale, false);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
