/*
 * Static readers of device, network and package facts, each returned as a string. Several of them
 * turn a failure into "none" or "" instead of throwing.
 */
package newsdk.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.MessageDigest;

/**
 * Device and app facts for the tracking records.
 */
public class PlatformUtil {

    public static String getModel() {
        return Build.MODEL;
    }

    /** "wifi", "mobile", another network's type name, or "none". */
    public static String getNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Other connected types come back as their lower-cased type name, so "ETHERNET"
            // becomes "ethernet".
            return info.getTypeName().toLowerCase();
        } catch (Exception e) {
            // Any failure, such as a missing network-state permission, is reported as "none".
            return "none";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Total memory in MB from /proc/meminfo, "" when it can't be read. */
    public static String getTotalMemory() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // Only the first line is read, which is the MemTotal line.
            String line = reader.readLine();
            // Every non-digit is stripped, so "MemTotal: 3882436 kB" gives "3882436", and 3882436
            // / 1024 gives 3791 MB. A line holding two numbers would run them together.
            String kb = line.replaceAll("\\D+", "");
            return String.valueOf(Long.parseLong(kb) / 1024);
        } catch (Exception e) {
            return "";
        }
    }

    /** "pad" for large screens, else "phone". */
    public static String getDeviceType(Context context) {
        // Masking keeps only the screen-size bits. LARGE and XLARGE both count as "pad"; SMALL,
        // NORMAL and UNDEFINED count as "phone".
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "pad" : "phone";
    }

    /** Lower-case hex MD5 of the UTF-8 text; "" for null. */
    public static String getMD5(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // "%02x" pads to two digits and formats a negative byte as unsigned, so -1 gives
                // "ff" and the result is always 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
