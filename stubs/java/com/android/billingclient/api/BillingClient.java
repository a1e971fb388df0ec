/*
 * Stand-in for Google Play Billing (com.android.billingclient): a store where nothing was bought.
 * It answers on the main looper, lists three subscriptions and charges nothing. Its store of
 * purchases starts empty and nothing here adds to it: only a test's own code in src/test puts a
 * purchase into it. A test's own call can make the listing unreachable.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public interface SkuType {
        String SUBS = "subs";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
    }

    /**
     * The store's listing: subscription SKU to its price.
     */
    private static final Map<String, String> LISTING = Map.of(
            "vemoji_week", "$1.99",
            "vemoji_month", "$4.99",
            "vemoji_year", "$29.99");

    private static final List<Purchase> sPurchases = new ArrayList<>();
    private static boolean sSkuDetailsUnavailable;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Nothing is ever pending here.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * For tests only: while set, querySkuDetailsAsync answers SERVICE_UNAVAILABLE and no details.
     */
    public static void setSkuDetailsUnavailable(boolean unavailable) {
        sSkuDetailsUnavailable = unavailable;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    /**
     * Answers the details of each asked subscription that the listing holds, in the asked order.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        if (sSkuDetailsUnavailable) {
            BillingResult failed = new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "store not reachable");
            main.post(() -> detailsListener.onSkuDetailsResponse(failed, null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        if (SkuType.SUBS.equals(params.type)) {
            for (String sku : params.skus) {
                String price = LISTING.get(sku);
                if (price != null) {
                    details.add(new SkuDetails(sku, price));
                }
            }
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /**
     * Nothing can be bought here: the flow answers BILLING_UNAVAILABLE and no purchases, both
     * returned and posted to the client's listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                "billing is not available here, " + params.skuDetails.getSku() + " not bought");
        main.post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(sPurchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        for (Purchase purchase : sPurchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }
}
