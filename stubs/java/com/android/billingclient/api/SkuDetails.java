/*
 * Stand-in for Google Play Billing (com.android.billingclient).
 */
package com.android.billingclient.api;

/**
 * One listed product. Tests may build their own to feed a price to the app.
 */
public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
