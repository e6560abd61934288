/*
 * Callback contract for billing start-up: onSuccess is called once for each unconsumed purchase
 * found, and never when there is none.
 */
package com.google.android.gms.billing.listener;

import com.google.android.gms.billing.bean.GoogleIssusResult;

public interface GoogleIssusListener {
    void onSuccess(GoogleIssusResult result);
}
