/*
 * Outcome of consuming a purchase: the billing response code with its message and the purchase
 * that was consumed.
 */
package com.google.android.gms.billing.bean;

import com.android.billingclient.api.Purchase;

public class GoogleConsumeResult {
    private final int responseCode;
    private final String responseMessage;
    private final Purchase purchase;

    public GoogleConsumeResult(int responseCode, String responseMessage, Purchase purchase) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
