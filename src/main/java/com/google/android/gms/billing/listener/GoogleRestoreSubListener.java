/*
 * Callback contract for a subscription restore: onSuccess receives the query's BillingResult and
 * the subscriptions owned, onFailed is called when the query can't be made.
 */
package com.google.android.gms.billing.listener;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface GoogleRestoreSubListener {
    void onSuccess(BillingResult billingResult, List<Purchase> purchases);
    void onFailed();
}
