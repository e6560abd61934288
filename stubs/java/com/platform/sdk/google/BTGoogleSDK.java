/*
 * Stand-in for the Google Play billing and Google sign-in wrapper. Products and prices come from
 * the catalog file google_play_catalog.json on the class path; no purchase is ever made here, so
 * pay() answers as a purchase the player did not complete, start-up finds no unconsumed purchases
 * and no subscription is owned. Sign-in answers a token made once per process. Listeners are
 * answered on the main thread, as the billing client does.
 */
package com.platform.sdk.google;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.auth.api.bean.GoogleLoginResult;
import com.google.android.gms.auth.api.listener.GoogleLoginListener;
import com.google.android.gms.billing.bean.GoogleBillingResult;
import com.google.android.gms.billing.bean.GoogleConsumeResult;
import com.google.android.gms.billing.listener.GoogleBillingListener;
import com.google.android.gms.billing.listener.GoogleConsumeListener;
import com.google.android.gms.billing.listener.GoogleIssusListener;
import com.google.android.gms.billing.listener.GoogleQuerySkuDetailsListener;
import com.google.android.gms.billing.listener.GoogleRestoreSubListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BTGoogleSDK {
    /** The signed-in Google account's token, the same for the whole process. */
    private static final String SIGN_IN_TOKEN = "google_" + UUID.randomUUID();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Developer payloads saved by pay(), keyed by sku. */
    private final Map<String, String> payloads = new HashMap<String, String>();

    public BTGoogleSDK() {
    }

    /**
     * Starts billing and looks for purchases left unconsumed. Nothing is ever bought through this
     * stand-in, so none is found and the listener is not called.
     */
    public void initBillingSDK(Activity activity, ArrayList<String> inappSkus, ArrayList<String> subsSkus,
                               GoogleIssusListener listener) {
    }

    public void querySkuDetails(String sku, String skuType, GoogleQuerySkuDetailsListener listener) {
        querySkuDetails(Collections.singletonList(sku), skuType, listener);
    }

    /** Answers the catalog entries of that type whose ids were asked for, in the order asked. */
    public void querySkuDetails(List<String> skus, String skuType, final GoogleQuerySkuDetailsListener listener) {
        try {
            Map<String, JSONObject> byId = new HashMap<String, JSONObject>();
            JSONArray catalog = readCatalog();
            for (int i = 0; i < catalog.length(); i++) {
                JSONObject entry = catalog.getJSONObject(i);
                if (entry.optString("type").equals(skuType)) {
                    byId.put(entry.getString("productId"), entry);
                }
            }
            final List<SkuDetails> details = new ArrayList<SkuDetails>();
            for (String sku : skus) {
                if (byId.containsKey(sku)) {
                    details.add(new SkuDetails(byId.get(sku).toString()));
                }
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(details);
                }
            });
        } catch (final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(BillingResult.newBuilder().setResponseCode(BillingResponseCode.ERROR)
                            .setDebugMessage("catalog unreadable: " + e.getMessage()).build());
                }
            });
        }
    }

    private JSONArray readCatalog() throws Exception {
        InputStream in = getClass().getResourceAsStream("/google_play_catalog.json");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new JSONArray(out.toString("UTF-8"));
        } finally {
            in.close();
        }
    }

    /**
     * Keeps the developer payload under the sku, as it is kept before checkout opens, then reports
     * the purchase as not made.
     */
    public void pay(String productId, String skuType, String developerPayload, final GoogleBillingListener listener) {
        payloads.put(productId, developerPayload);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(new GoogleBillingResult(BillingResponseCode.USER_CANCELED,
                        "purchase not made: no Google Play checkout here", new ArrayList<Purchase>()));
            }
        });
    }

    public String readDeveloperPayload(String sku) {
        return payloads.get(sku);
    }

    public void removeCacheDeveloperPayload(String sku) {
        payloads.remove(sku);
    }

    public void consumePurchase(final Purchase purchase, final GoogleConsumeListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new GoogleConsumeResult(BillingResponseCode.OK, "", purchase));
            }
        });
    }

    /** No subscription is owned: answers OK with an empty list. */
    public void onRestoreSubscription(final GoogleRestoreSubListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).setDebugMessage("").build(),
                        new ArrayList<Purchase>());
            }
        });
    }

    public void login(final GoogleLoginListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new GoogleLoginResult(0, SIGN_IN_TOKEN));
            }
        });
    }

    /** Signs out of the game; the device account stays, so the next login answers the same token. */
    public void logout() {
    }
}
