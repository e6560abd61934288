/*
 * A purchase found unconsumed when billing starts, handed over so it can be delivered.
 */
package com.google.android.gms.billing.bean;

import com.android.billingclient.api.Purchase;

public class GoogleIssusResult {
    private final Purchase purchase;

    public GoogleIssusResult(Purchase purchase) {
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return purchase;
    }
}
