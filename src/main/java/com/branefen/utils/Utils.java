/*
 * Static helpers for the SDK's network, storage, resource and display code. generateParams fills a
 * request's HttpParams with device, app and language fields and then signs them with getSign,
 * which sorts the keys and hashes them through MD5. The prefs helpers all read and write the
 * default SharedPreferences. The resource helpers look up IDs by name so that layouts and strings
 * can be found without generated constants. The config readers parse JSON assets and return null
 * on any failure.
 */
package com.branefen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.branefen.http.HttpParams;
import com.branefen.lib.GamePlatform;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import newsdk.base.BTLog;

import org.json.JSONObject;

public class Utils {

    /**
     * 生成签名的方法
     *
     * @param params
     * @return
     */
    public static String getSign(HttpParams params, String key) {

        // builder stays null for an empty params set, so the method then returns null instead of
        // hashing the key alone.
        StringBuilder builder = null;
        if (params.size() > 0) {
            builder = new StringBuilder();
            Set<String> keySet = params.keySet();// key集合
            // The TreeSet gives a fixed key order, so the same parameters always yield the same
            // signature whatever order they were put in.
            TreeSet<String> treeSet = new TreeSet<String>(keySet);

            // The secret key comes first, followed by name=value pairs with no separators: key "k"
            // with {b=2, a=1} hashes "ka=1b=2".
            builder.append(key);
            Iterator<String> iter = treeSet.iterator();
            while (iter.hasNext()) {
                String paramName = iter.next();
                builder.append(paramName);
                builder.append("=");
                builder.append(params.get(paramName));
            }
        }
        if (builder != null) {
            return MD5(builder.toString());
        }
        return null;
    }

    /**
     * 获取MD5加密后的字符串
     *
     * @param sourceStr
     * @return
     */
    public static String MD5(String sourceStr) {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            // getBytes uses the platform default charset, so non-ASCII input hashes to whatever
            // bytes that charset produces.
            byte[] btInput = sourceStr.getBytes();
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            mdInst.update(btInput);
            byte[] md = mdInst.digest();
            int j = md.length;
            // Each digest byte becomes two hex characters, so the 16-byte MD5 digest gives a
            // 32-character lowercase string.
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to an int before the shift, and the 0xf mask keeps
                // only the high nibble: byte 0xFF (-1) gives 0x0FFFFFFF & 0xf = 15, which maps to
                // 'f'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取当前日期[yyyy-MM-dd]
     *
     * @return
     */
    public static String getDateStr() {
        // Formats with the device's default time zone and locale.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return sDateFormat.format(new Date());
    }


    /**
     * 获取当前时间[yyyy-MM-dd HH:mm]
     *
     * @return
     */
    public static String getNowTimeForStr() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sDateFormat.format(new Date());
    }

    /**
     * 判断指定目录下的文件是否存在
     *
     * @param savePath 路径
     * @param fileName 文件名
     * @return
     */
    public static boolean fileIsExists(String savePath, String fileName) {
        File file = new File(savePath, fileName);
        return file.exists();
    }

    /**
     * 判断文件是否存在
     *
     * @param fileName 文件全路径名
     * @return
     */
    public static boolean fileIsExists(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * 根据图片url生成文件名称
     *
     * @param url
     * @return
     */
    public static String getImgNameFromUrl(String url) {
        if (isEmptyOrNull(url)) {
            return null;
        }
        // A slash at index 0 or no slash at all gives null. A trailing slash gives an empty
        // string. For example, "a/b.png" gives "b.png".
        int last = url.lastIndexOf("/");
        if (last > 0) {
            return url.substring(last + 1);
        }
        return null;
    }

    /**
     * 获取图片保存地址
     *
     * @param context
     * @return
     */
    public static String getImgDir(Context context) {
        // The string concatenation calls File.toString, giving the absolute app-private files path
        // followed by "/imgs".
        return context.getFilesDir() + "/imgs";
    }

    /**
     * 检测字符串是否为空
     *
     * @param str
     * @return
     */

    public static boolean isEmptyOrNull(String str) {

        return str == null || str.equals("");
    }

    /**
     * 获取资源文件中的字符串
     */

    public static String getString(int sourceID) {

        // This depends on GamePlatform already holding a context. It uses the platform's context
        // rather than one passed in by the caller.
        Context context = GamePlatform.getInstance().getContext();
        return context.getString(sourceID);
    }

    /**
     * 拼接请求URL
     *
     * @param url
     * @param params
     * @return
     */
    public static String jointUrl(String url, HttpParams params) {

        // A null params object leaves the URL unchanged, while a non-null one is serialised
        // through toUrlString.
        return params == null ? url : jointUrl(url, params.toUrlString());
    }

    public static String jointUrl(String url, String params) {

        if (!isEmptyOrNull(params)) {
            // Uses "&" when the URL already has a query: "a?x=1" plus "y=2" gives "a?x=1&y=2", and
            // "a" plus "y=2" gives "a?y=2". Empty or null params leave the URL untouched.
            url += url.contains("?") ? "&" : "?";
            url += params;
        }

        return url;
    }

    /**
     * 保存String到sp
     * ctx
     * 键名
     * key值
     */
    public static void saveSp(Context ctx, String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is on disk before this returns. Its boolean
        // result is not checked.
        editor.commit();
    }

    /**
     * 读取sp中的String
     */
    public static String getSp(Context ctx, String key, String defValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sp.getString(key, defValue);
    }

    /**
     * 保存Boolean到sp
     * ctx
     * 键名
     * key值
     */
    public static void saveSp(Context ctx, String key, boolean value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * 读取sp中的Boolean
     */
    public static boolean getSp(Context ctx, String key, boolean defValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sp.getBoolean(key, defValue);
    }

    /**
     * 保存Float到sp
     * ctx
     * 键名
     * key值
     */
    public static void saveSp(Context ctx, String key, float value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * 读取sp中的Float
     */
    public static float getSp(Context ctx, String key, float defValue) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sp.getFloat(key, defValue);
    }

    /**
     * 根据名字获取资源ID<br>
     * findResID(context, "app_name", "string")
     */
    public static int findResID(Context context, String name, String defType) {
        try {
            // getIdentifier returns 0 when no resource of that name and type exists in the app's
            // package, and the catch also maps any exception to 0.
            return context.getResources().getIdentifier(name, defType,
                    context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int findLayoutID(Context context, String name) {

        return findResID(context, name, "layout");
    }

    public static int findStringID(Context context, String name) {

        return findResID(context, name, "string");
    }

    public static int findID(Context context, String name) {

        return findResID(context, name, "id");
    }

    public static int findStyleID(Context context, String name) {

        return findResID(context, name, "style");
    }

    public static int findDrawableID(Context context, String name) {

        return findResID(context, name, "drawable");
    }

    /**
     * Time of the last toast that was shown. It is shared by all callers and is used to drop
     * toasts that arrive too close together.
     */
    private static long toastStart = 0L;

    public static void showToast(Context context, int messageId) {
        showToast(context, context.getString(messageId));
    }

    public static void showToast(Context context, String message) {
        
        long time = System.currentTimeMillis();
        // Any toast requested within 2000 ms of the last one shown is discarded rather than
        // queued: a call at t=1500 after one at t=0 shows nothing.
        if ((time-toastStart)<2000) {
			return;
		}else {
			toastStart = time;
		}

        LayoutInflater inflater = LayoutInflater.from(context);

        // The custom layout and text view are found by name, so the host app must ship
        // gamesdk_toast_style containing a view with ID gamesdk_toast_text.
        View view = inflater.inflate(Utils.findLayoutID(context, "gamesdk_toast_style"), null);
        TextView text = view.findViewById(Utils.findID(context, "gamesdk_toast_text"));
        text.setText(message);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * 获取基础参数
     *
     * @param params
     * @return
     */

    public static HttpParams generateParams(HttpParams params, Context context) {
        GamePlatform platform = GamePlatform.getInstance();
        String language = getLanguage(context);
        params.put("language", language);
        // The device ID comes from the platform's own context, not from the context argument,
        // which is used only for the language.
        params.put("deviceid", DeviceUuidFactory.getUUID(platform.getContext()).toString());
        params.put("time", platform.getServerTime());
        params.put("appid", platform.getAppId());
        params.put("os", "android");
        params.put("channel",platform.getChannel());
        params.put("mediaid",platform.getMediaId());
        BTLog.d("BTSDK","getOther_channel: "+platform.getOther_channel());
        // other_channel is added only when it is non-null and non-empty, so a blank value never
        // reaches the signature.
        if(platform.getOther_channel() != null && platform.getOther_channel().length() != 0){
            params.put("other_channel",platform.getOther_channel());
        }
        // Signing comes last, so the signature covers every field added above. A caller-supplied
        // sign is kept as is, and sign itself is never part of the signed string.
        if (!params.containsKey("sign")) {
            params.put("sign", getSign(params, platform.getAppKey()));
        }
        BTLog.d("BTSDK", "params: " + params);
        return params;
    }

    public static String getLanguage(Context context) {

        String language = MultiLanguageUtil.getString(context, MultiLanguageUtil.LOCALE_LANGUAGE);
        String country = MultiLanguageUtil.getString(context, MultiLanguageUtil.LOCALE_COUNTRY);

        // A language stored through MultiLanguageUtil takes precedence over the system locale. For
        // "zh", only country "CN" maps to "zh_Hans"; every other country, including a null one,
        // maps to "zh_Hant".
        if (language != null && language.length() != 0) {

            BTLog.d("getLanguage", "1----:" + language + "----" + country);

            if ("zh".equals(language)) {
                if ("CN".equals(country)) {
                    language = "zh_Hans";
                } else {
                    language = "zh_Hant";
                }
            }


            return language;
        } else {
            language = Locale.getDefault().getLanguage();
            country = Locale.getDefault().getCountry();
            String script = Locale.getDefault().getScript();
            BTLog.d("getLanguage", "2----" + language + "----" + country + "------script：" + script);
            if ("zh".equals(language)) {
                // When the system locale carries a script, it is used directly: zh with script
                // "Hans" gives "zh_Hans". Otherwise the same country rule as above applies.
                if(script.length() > 0){
                    language = language + "_" + script;
                }else {
                    if ("CN".equals(country)) {
                        language = "zh_Hans";
                    } else {
                        language = "zh_Hant";
                    }
                }
            }
            BTLog.d("getLanguage", ": 3----" + language);
            return language;
        }
    }

    //获取游戏名字缩写
    public static String getGn(Context context) {
        try {
            InputStream is = context.getAssets().open("platform/game_config.json");
            // The buffer is sized from available() and filled by a single read, on the assumption
            // that the whole asset arrives in one call.
            int size = is.available();
            byte[] buff = new byte[size];
            is.read(buff);
            String json_str = new String(buff);
            JSONObject rootObj = new JSONObject(json_str);

            is.close();

            // A missing "gn" key throws JSONException, which the catch turns into a null return,
            // as it does for a missing or unreadable asset.
            return rootObj.getString("gn");
        } catch (Exception e) {
            Log.e("useragreement", "unable to open game_config.json file");
            e.printStackTrace();
        }
        return null;
    }

    //获取屏幕方向配置
    public static String getOrientation(Context context) {

        try {
            // Reads a different asset from getGn: config.json at the asset root, not under
            // platform/.
            InputStream is = context.getAssets().open("config.json");
            int size = is.available();
            byte[] buff = new byte[size];
            is.read(buff);
            is.close();
            String json_str = new String(buff);
            JSONObject rootObj = new JSONObject(json_str);

            // The value is read from the "app" object. A missing object or key throws and ends in
            // the null return below.
            JSONObject appObj = rootObj.getJSONObject("app");
            if(appObj != null){
                return appObj.getString("screenOrientation");
            }

        } catch (Exception e) {
            Log.e("getOrientation", "unable to open config.json file");
            e.printStackTrace();
        }
        return null;
    }

    //获取配置的其他二级渠道
    public static String getOtherChannel(Context context) {

        try {
            // This follows the same read-and-parse steps as getOrientation, on the same file, but
            // returns app.other_channel instead.
            InputStream is = context.getAssets().open("config.json");
            int size = is.available();
            byte[] buff = new byte[size];
            is.read(buff);
            is.close();
            String json_str = new String(buff);
            JSONObject rootObj = new JSONObject(json_str);

            JSONObject appObj = rootObj.getJSONObject("app");
            if(appObj != null){
                return appObj.getString("other_channel");
            }

        } catch (Exception e) {
            Log.e("getOtherChannel", "unable to open config.json file");
            e.printStackTrace();
        }
        return null;
    }
}
