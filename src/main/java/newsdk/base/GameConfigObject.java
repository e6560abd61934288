/*
 * Parses the asset JSON into a flat map on the first get or isMapKey call and caches it for the
 * process. Each value is kept as org.json returns it, such as a String, Integer or JSONObject.
 */
package newsdk.base;

import android.content.Context;

import com.platform.main.MiApplication;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The keys of assets/platform/game_config.json (gn, track_host, track_key), read once the
 * application context exists.
 */
public class GameConfigObject {
    private static final GameConfigObject instance = new GameConfigObject();
    private HashMap<String, Object> map;

    public static GameConfigObject getInstance() {
        return instance;
    }

    public boolean isMapKey(String key) {
        return load().containsKey(key);
    }

    public Object get(String key) {
        return load().get(key);
    }

    private synchronized HashMap<String, Object> load() {
        if (map != null) {
            return map;
        }
        HashMap<String, Object> values = new HashMap<String, Object>();
        Context context = MiApplication.getContext();
        // This empty map isn't cached, so a call made once the application context exists still
        // reads the file.
        if (context == null) {
            return values;
        }
        try {
            InputStream is = context.getAssets().open("platform/game_config.json");
            byte[] buff = new byte[is.available()];
            is.read(buff);
            is.close();
            JSONObject json = new JSONObject(new String(buff, "UTF-8"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, json.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also reached after a missing or malformed file, so the empty map is cached and the file
        // isn't read again.
        map = values;
        return map;
    }
}
