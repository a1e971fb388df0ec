/*
 * Stand-in for Google Play Billing (com.android.billingclient).
 */
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

/**
 * A completed purchase. Only a test builds one, and puts it into BillingClient's store itself.
 */
public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String sku;
    private final boolean autoRenewing;
    /**
     * The token is a random UUID here, whereas Play Billing's Purchase takes it from the purchase
     * JSON.
     */
    private final String purchaseToken = UUID.randomUUID().toString();
    boolean acknowledged;

    /**
     * Play Billing builds a Purchase from its JSON and signature instead.
     */
    public Purchase(String sku, boolean autoRenewing) {
        this.sku = sku;
        this.autoRenewing = autoRenewing;
    }

    /**
     * A purchase made here is always complete, never pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }
    }
}
