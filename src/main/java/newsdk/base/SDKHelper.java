package newsdk.base;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Builds the message the engine receives: {"code": operation, "status": result, "msg": text,
 * "data": {...}}; data is left out when there is none.
 */
public class SDKHelper {
    public static JSONObject callBack(String code, String status, String msg, HashMap<String, Object> data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("status", status);
            json.put("msg", msg);
            if (data != null) {
                json.put("data", new JSONObject(data));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
