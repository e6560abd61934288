/*
 * Stores a chosen locale as language and country strings in the multi_language prefs and applies
 * it to contexts. attachBaseContext wraps a base context with the saved locale and keeps that
 * context for saveString. changeAppLanguage updates a context's resources and, when asked, saves
 * the locale. isSameWithSetting compares the current locale with the saved one. An empty saved
 * language means no override anywhere.
 */
package com.branefen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Keeps the language the game chose (language and country in prefs) and applies it to contexts.
 */
public class MultiLanguageUtil {
    public static final String LOCALE_LANGUAGE = "locale_language";
    public static final String LOCALE_COUNTRY = "locale_country";
    private static final String PREFS_FILE = "multi_language";

    /** Application context, kept by attachBaseContext for saveString. */
    private static Context sContext;

    /**
     * An unset key reads as "", which savedLocale takes as no saved language.
     */
    public static String getString(Context context, String key) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveString(String key, String value) {
        sContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * The base context with the saved locale in its configuration, or the base itself when no
     * language is saved.
     */
    public static Context attachBaseContext(Context base) {
        // Kept even when no locale is saved, so a later saveString has a context to write through.
        sContext = base;
        Locale locale = savedLocale(base);
        if (locale == null) {
            return base;
        }
        // The configuration is copied, so the base context's own configuration is left unchanged.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    public static boolean isSameWithSetting(Activity activity) {
        // Only the first locale in the list is compared; getLocales needs API 24 or later.
        Locale current = activity.getResources().getConfiguration().getLocales().get(0);
        Locale saved = savedLocale(activity);
        // False whenever nothing is saved.
        return saved != null && saved.equals(current);
    }

    public static void changeAppLanguage(Context context, Locale locale, boolean persist) {
        Resources res = context.getResources();
        // Unlike attachBaseContext, this changes the existing configuration of these Resources in
        // place.
        Configuration config = res.getConfiguration();
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
        if (persist) {
            // saveString writes through sContext, so the application context fills it when
            // attachBaseContext never ran.
            if (sContext == null) {
                sContext = context.getApplicationContext();
            }
            // Locale("pt", "BR") saves "pt" and "BR"; a locale without a country saves "".
            saveString(LOCALE_LANGUAGE, locale.getLanguage());
            saveString(LOCALE_COUNTRY, locale.getCountry());
        }
    }

    private static Locale savedLocale(Context context) {
        String language = getString(context, LOCALE_LANGUAGE);
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        // An empty saved country gives a locale with only a language.
        return new Locale(language, getString(context, LOCALE_COUNTRY));
    }
}
