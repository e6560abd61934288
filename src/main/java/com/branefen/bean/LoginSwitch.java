/*
 * Turns the JSON of a switch answer into one Swtch per sign-in way: fromJson checks errornu and
 * data, then swtch copies isshowicon, status and msg out of each named object.
 */
package com.branefen.bean;

import org.json.JSONObject;

/**
 * Which sign-in ways the server turns on, from the switch answer's "data" object.
 */
public class LoginSwitch {

    public static class Swtch {
        public int isshowicon;
        public int status;
        public String msg;
    }

    /**
     * Each of these is null when data has no object under its key.
     */
    public Swtch facebookSwtch;
    public Swtch googleSwtch;
    public Swtch twitterSwtch;
    public Swtch inheritcodeSwtch;
    public Swtch guestSwtch;
    public Swtch userLoginSwtch;
    public Swtch userRegSwtch;

    /**
     * Null when the answer doesn't parse, reports an error or has no data.
     */
    public static LoginSwitch fromJson(String json) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject data = root.optJSONObject("data");
            // A missing errornu reads as 0 through optInt and passes this check.
            if (root.optInt("errornu") != 0 || data == null) {
                return null;
            }
            LoginSwitch s = new LoginSwitch();
            // Example: data {"guest":{"status":1}} gives guestSwtch with status 1, isshowicon 0
            // and msg "", and leaves the other six null.
            s.facebookSwtch = swtch(data, "facebook");
            s.googleSwtch = swtch(data, "google");
            s.twitterSwtch = swtch(data, "twitter");
            s.inheritcodeSwtch = swtch(data, "inheritcode");
            s.guestSwtch = swtch(data, "guest");
            s.userLoginSwtch = swtch(data, "userlogin");
            s.userRegSwtch = swtch(data, "userreg");
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    private static Swtch swtch(JSONObject data, String name) {
        JSONObject o = data.optJSONObject(name);
        if (o == null) {
            return null;
        }
        Swtch s = new Swtch();
        s.isshowicon = o.optInt("isshowicon");
        s.status = o.optInt("status");
        s.msg = o.optString("msg");
        return s;
    }
}
