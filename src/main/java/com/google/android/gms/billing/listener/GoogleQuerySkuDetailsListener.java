/*
 * Callback contract for a SKU details query: onSuccess receives the returned SkuDetails list,
 * onFail the BillingResult.
 */
package com.google.android.gms.billing.listener;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface GoogleQuerySkuDetailsListener {
    void onSuccess(List<SkuDetails> skuDetailsList);
    void onFail(BillingResult billingResult);
}
