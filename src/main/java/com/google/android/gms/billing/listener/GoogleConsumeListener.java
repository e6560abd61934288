/*
 * Callback contract for consuming a purchase: onSuccess receives the consumed purchase, onFailed
 * the response code and message.
 */
package com.google.android.gms.billing.listener;

import com.google.android.gms.billing.bean.GoogleConsumeResult;

public interface GoogleConsumeListener {
    void onSuccess(GoogleConsumeResult googleConsumeResult);
    void onFailed(GoogleConsumeResult googleConsumeResult);
}
