/*
 * Outcome of a purchase flow: the billing response code with its message and, on success, the
 * purchases Google Play returned.
 */
package com.google.android.gms.billing.bean;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class GoogleBillingResult {
    private final int responseCode;
    private final String responseMessage;
    private final List<Purchase> purchases;

    public GoogleBillingResult(int responseCode, String responseMessage, List<Purchase> purchases) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.purchases = purchases;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
