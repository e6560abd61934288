/*
 * getRet copies errornu and errordesc from the top of the answer and the account fields from its
 * optional data object into a new Ret. The getters only read. Example: {"errornu":0} gives errornu
 * 0, errordesc "", a null username, token and cookie, bindSsos 0 and an empty bindSSosType.
 */
package com.branefen.bean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A login, bind or inherit answer: errornu and errordesc at the top, the account in "data".
 */
public class Ret {
    private int errornu;
    private String errordesc;
    private String username;
    private String token;
    private String cookie;
    private int bindSsos;
    /**
     * Starts as an empty array and is replaced only by a real array from data, so getBindSSosType
     * never returns null.
     */
    private JSONArray bindSSosType = new JSONArray();
    private String applyDel;

    /**
     * An answer that doesn't parse gives errornu -1 with the raw text as errordesc.
     */
    public static Ret getRet(String response) {
        Ret ret = new Ret();
        try {
            JSONObject json = new JSONObject(response);
            // getInt throws when errornu is missing or cannot be read as an int, so such an answer
            // also becomes errornu -1 with the raw text.
            ret.errornu = json.getInt("errornu");
            ret.errordesc = json.optString("errordesc");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                ret.username = data.optString("username", null);
                ret.token = data.optString("token", null);
                ret.cookie = data.optString("cookie", null);
                ret.bindSsos = data.optInt("bindSsos");
                JSONArray types = data.optJSONArray("bindSsosType");
                if (types != null) {
                    ret.bindSSosType = types;
                }
                ret.applyDel = data.optString("applyDel", null);
            }
        } catch (Exception e) {
            ret.errornu = -1;
            ret.errordesc = response;
        }
        return ret;
    }

    public int getErrornu() {
        return errornu;
    }

    public String getErrordesc() {
        return errordesc;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getCookie() {
        return cookie;
    }

    public int getBindSsos() {
        return bindSsos;
    }

    public JSONArray getBindSSosType() {
        return bindSSosType;
    }

    public String getApplyDel() {
        return applyDel;
    }
}
