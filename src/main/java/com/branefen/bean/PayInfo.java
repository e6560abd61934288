/*
 * Carries one order's game fields plus the store's SkuDetails. toString writes the twelve plain
 * fields and the details' original JSON into one JSONObject; createPayInfoFromString reads the
 * same keys back, so a snapshot made by toString round-trips field for field. The getters and
 * setters do no checking.
 */
package com.branefen.bean;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONObject;

/**
 * One purchase as the game asked for it, with the store's price once known. toString is the JSON
 * snapshot GamePlatform keeps in prefs under "haina_"+productId; createPayInfoFromString reads it
 * back.
 */
public class PayInfo {
    private String ext;
    private String productId;
    private String serverId;
    private String productType;
    private String skuType;
    private String notifyUrl;
    private String gameProductId;
    private String rechargeId;
    private String pl;
    private String uid;
    private double amount;
    private String currencyCode;
    /**
     * Stored apart from the plain fields: toString keeps only its getOriginalJson text.
     */
    private SkuDetails details;

    /**
     * Null for an empty or unreadable snapshot.
     */
    public static PayInfo createPayInfoFromString(String str) {
        try {
            JSONObject json = new JSONObject(str);
            PayInfo p = new PayInfo();
            // A key that is absent reads back as null here, matching toString, which writes no key
            // for a null field.
            p.ext = json.optString("ext", null);
            p.productId = json.optString("productId", null);
            p.serverId = json.optString("serverId", null);
            p.productType = json.optString("productType", null);
            p.skuType = json.optString("skuType", null);
            p.notifyUrl = json.optString("notifyUrl", null);
            p.gameProductId = json.optString("gameProductId", null);
            p.rechargeId = json.optString("rechargeId", null);
            p.pl = json.optString("pl", null);
            p.uid = json.optString("uid", null);
            // A snapshot without amount reads it as 0.
            p.amount = json.optDouble("amount", 0);
            p.currencyCode = json.optString("currencyCode", null);
            if (json.has("details")) {
                // The details are rebuilt from their stored JSON text; if the SkuDetails
                // constructor throws, the catch makes the whole snapshot read as null.
                p.details = new SkuDetails(json.getString("details"));
            }
            return p;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so null fields leave no key
            // and come back null.
            json.put("ext", ext);
            json.put("productId", productId);
            json.put("serverId", serverId);
            json.put("productType", productType);
            json.put("skuType", skuType);
            json.put("notifyUrl", notifyUrl);
            json.put("gameProductId", gameProductId);
            json.put("rechargeId", rechargeId);
            json.put("pl", pl);
            json.put("uid", uid);
            // put throws for a NaN or infinite amount; the exception is printed and the JSON
            // returned then lacks amount, currencyCode and details.
            json.put("amount", amount);
            json.put("currencyCode", currencyCode);
            if (details != null) {
                json.put("details", details.getOriginalJson());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getSkuType() {
        return skuType;
    }

    public void setSkuType(String skuType) {
        this.skuType = skuType;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getGameProductId() {
        return gameProductId;
    }

    public void setGameProductId(String gameProductId) {
        this.gameProductId = gameProductId;
    }

    public String getRechargeId() {
        return rechargeId;
    }

    public void setRechargeId(String rechargeId) {
        this.rechargeId = rechargeId;
    }

    public String getPl() {
        return pl;
    }

    public void setPl(String pl) {
        this.pl = pl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public SkuDetails getDetails() {
        return details;
    }

    public void setDetails(SkuDetails details) {
        this.details = details;
    }
}
