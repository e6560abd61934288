/*
 * After a login, asks the billing layer which subscriptions the player owns and adds their
 * product ids to the comma-separated "subs_productId" pref, which GamePlatform.checkOrder hands
 * to the billing layer at start-up.
 */
package com.branefen.google;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.branefen.lib.GamePlatform;
import com.branefen.utils.Utils;
import com.google.android.gms.billing.listener.GoogleRestoreSubListener;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import newsdk.base.BTLog;

/**
 * A lazily created singleton. get starts an asynchronous restore and returns at once; the pref is
 * merged later in the listener.
 */
public class Subscription {

    private static Subscription instance;

    public static synchronized Subscription getInstance() {
        if (instance == null) {
            instance = new Subscription();
        }
        return instance;
    }

    public void get(final Context context) {
        GamePlatform.getInstance().getGoogleSDK().onRestoreSubscription(new GoogleRestoreSubListener() {
            @Override
            public void onSuccess(BillingResult billingResult, List<Purchase> purchases) {
                // A null or empty list leaves the pref as it was.
                if (purchases == null || purchases.isEmpty()) {
                    return;
                }
                // A LinkedHashSet keeps the stored ids in order and drops duplicates. Example:
                // stored "a,b," and purchased products b and c give "a,b,c,".
                Set<String> ids = new LinkedHashSet<String>(Arrays.asList(Utils.getSp(context, "subs_productId", "").split(",")));
                // An empty pref splits to one empty string, which is dropped here.
                ids.remove("");
                for (Purchase purchase : purchases) {
                    ids.addAll(purchase.getProducts());
                }
                // A comma always follows the last id; String.split drops the trailing empty part
                // when the pref is read back.
                Utils.saveSp(context, "subs_productId", TextUtils.join(",", ids) + ",");
                BTLog.i("saveProductId", "subs_productId: " + ids);
            }

            @Override
            public void onFailed() {
                // Only logs; the stored ids stay unchanged.
                BTLog.w("Subscription", "owned subscriptions could not be read");
            }
        });
    }
}
