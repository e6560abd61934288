/*
 * Callback contract for a purchase flow: onSuccess receives the purchases made, onFailed the
 * response code and message of a purchase not made.
 */
package com.google.android.gms.billing.listener;

import com.google.android.gms.billing.bean.GoogleBillingResult;

public interface GoogleBillingListener {
    void onSuccess(GoogleBillingResult googleBillingResult);
    void onFailed(GoogleBillingResult googleBillingResult);
}
