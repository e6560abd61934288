/*
 * Outcome of a Google sign-in: a result code (0 on success, -3 when Google services are missing)
 * and the sign-in token.
 */
package com.google.android.gms.auth.api.bean;

public class GoogleLoginResult {
    private final int code;
    private final String token;

    public GoogleLoginResult(int code, String token) {
        this.code = code;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public int getCode() {
        return code;
    }
}
