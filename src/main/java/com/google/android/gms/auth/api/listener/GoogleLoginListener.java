/*
 * Callback contract for a Google sign-in: onSuccess receives the token, onFailed the result code.
 */
package com.google.android.gms.auth.api.listener;

import com.google.android.gms.auth.api.bean.GoogleLoginResult;

public interface GoogleLoginListener {
    void onSuccess(GoogleLoginResult googleLoginResult);
    void onFailed(GoogleLoginResult googleLoginResult);
}
