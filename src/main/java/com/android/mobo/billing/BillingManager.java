/*
 * Wraps one lazily created billing client for the app's subscription products behind static entry
 * points. Each entry point acts at once when the service is connected; otherwise it records the
 * request in a volatile flag, keeps its listener and arguments as weak references, and starts a
 * connection. The connection callback then replays each flagged request once, or on disconnect
 * reports null results. Results pass through this object's own listener methods, which log,
 * acknowledge purchased items and forward to the caller's listener. Purchase status is read
 * synchronously from the client's subscription list.
 */
package com.android.mobo.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.mobo.memojis.MainApplication;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener, SkuDetailsResponseListener {
    /**
     * Result of isPurchasedState; the constants are shared singletons, so a Purchase attached to
     * one is seen by every caller.
     */
    public enum BillingState{
        UNCONNECTED,//未连接，不明确状态
        NOT_PURCHASE,//未付费
        AUTO_PURCHASE,//订阅了付费类型
        ONCE_PURCHASE,//已经买了一次
        PURCHASE_EXPIRE,
        ;

        /**
         * Set only on ONCE_PURCHASE, by isPurchasedState, and never cleared, so it keeps the last
         * non-renewing purchase found even after later checks return another state.
         */
        private Purchase purchase;

        public Purchase getPurchase(){
            return purchase;
        }

        public void setPurchase(Purchase p) {
            purchase = p;
        }
    }

    public interface PurchasedDetailsListener{
        public void onPurchaseDetails(List<Purchase> list);
    }

    private static final String TAG = BillingManager.class.getSimpleName();

    /**
     * Product ids queried for details with the SUBS type.
     */
    final List<String> skuList = Arrays.asList(
            "vemoji_month",
            "vemoji_year",
            "vemoji_week"
    );

    private BillingClient billingClient;
    /**
     * Becomes true only when setup returns OK and false on disconnect; every entry point checks it
     * to choose between acting now and queuing.
     */
    private volatile boolean isServiceConnected = false;

    /**
     * Listeners and purchase arguments are held weakly, so a collected caller, such as a finished
     * Activity, is skipped instead of called.
     */
    private WeakReference<SkuDetailsResponseListener> mDetailListener;
    private WeakReference<PurchasedDetailsListener> mPurchasedListener;
    private WeakReference<PurchasesUpdatedListener> mUpdateListener;

    private WeakReference<Activity> activity;
    private WeakReference<SkuDetails> detail;

    /**
     * Each flag marks one request waiting for the connection; a second request of the same kind
     * before connecting replaces the stored listener or arguments and starts another connection,
     * and the flag is cleared when the request is replayed or failed.
     */
    private volatile boolean isNeedDetails = false;//是否需要获取详情列表，当查询服务没有建立时
    private volatile boolean isNeedPurchase = false;//是否需要付费
    private volatile boolean isNeedPurchasedDetails = false;//是否需要查询购买详情

    /**
     * Registers this object as the purchases-updated listener and enables pending purchases.
     */
    private BillingManager(){
        billingClient = BillingClient.newBuilder(MainApplication.application)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * Created by whichever static entry point is called first.
     */
    private static BillingManager sManager;

    /**
     * The details come back asynchronously through onSkuDetailsResponse, which forwards them to l
     * if it is still reachable.
     */
    public static final void querySkuDetails(SkuDetailsResponseListener l){
        if (sManager == null){
            sManager = new BillingManager();
        }
        sManager.mDetailListener = new WeakReference<SkuDetailsResponseListener>(l);
        if (sManager.isServiceConnected){
            sManager.querySkuDetailsDirect();
        } else {
            sManager.isNeedDetails = true;
            sManager.startServiceConnection();
        }
    }

    /**
     * The outcome arrives in onPurchasesUpdated and is forwarded to l. Without a connection, the
     * activity and details are kept weakly and the flow launches after setup, or is skipped if
     * either was collected.
     */
    public static final void purchase(Activity activity, SkuDetails details, PurchasesUpdatedListener l){
        if (sManager == null){
            sManager = new BillingManager();
        }
        sManager.mUpdateListener = new WeakReference<PurchasesUpdatedListener>(l);
        if (sManager.isServiceConnected){
            sManager.purchaseDirect(activity, details);
        } else {
            sManager.activity = new WeakReference<Activity>(activity);
            sManager.detail = new WeakReference<SkuDetails>(details);
            sManager.isNeedPurchase = true;
            sManager.startServiceConnection();
        }
    }

    public static final void queryPurchases(PurchasedDetailsListener l){
        if (sManager == null){
            sManager = new BillingManager();
        }
        // Unlike the queued path, the connected path hands the list straight to l, so the
        // acknowledgement done in onPurchaseDetails does not run and l is not stored.
        if (sManager.isServiceConnected){
            l.onPurchaseDetails(sManager.queryPurchasesDirect());
        } else {
            sManager.mPurchasedListener = new WeakReference<PurchasedDetailsListener>(l);
            sManager.isNeedPurchasedDetails = true;
            sManager.startServiceConnection();
        }
    }

    /**
     * Returns null when there is no connection or the query fails, without starting a connection.
     */
    public static final List<Purchase> getPurchases(){
        if (sManager == null || !sManager.isServiceConnected){
            return null;
        }
        return sManager.queryPurchasesDirect();
    }

    public static boolean isPurchased(){
        BillingState s = isPurchasedState();
        return s == BillingState.AUTO_PURCHASE || s == BillingState.ONCE_PURCHASE;
    }

    /**
     * True for every state but AUTO_PURCHASE, so an unconnected client or a one-time purchase
     * still sends the user to the purchase details.
     */
    public static boolean isNeedGoPurchaseDetail(){
        BillingState state = BillingManager.isPurchasedState();
        return state != BillingState.AUTO_PURCHASE;
    }

    /**
     * Example: with a connection and the list [pending, purchased non-renewing], the loop skips
     * the pending entry and returns ONCE_PURCHASE with the second purchase attached.
     */
    public static BillingState isPurchasedState(){
        if (sManager == null){
            sManager = new BillingManager();
        }

        // Does not start a connection, so the result stays UNCONNECTED until another entry point
        // has connected.
        if (!sManager.isServiceConnected){
            return BillingState.UNCONNECTED;
        }
        List<Purchase> list = sManager.queryPurchasesDirect();
        if (list == null || list.isEmpty()){
            return BillingState.NOT_PURCHASE;
        }
        // Only the first purchase in PURCHASED state decides the answer; pending ones are ignored.
        Purchase p = null;
        for (Purchase purchase : list) {
            if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                p = purchase;
                break;
            }
        }
        if (p == null){
            return BillingState.NOT_PURCHASE;
        }
        if (p.isAutoRenewing()){
            return BillingState.AUTO_PURCHASE;
        } else {
            BillingState.ONCE_PURCHASE.setPurchase(p);
            return BillingState.ONCE_PURCHASE;
        }
    }

    /**
     * Replays a queued purchase from the weak references; if the activity or details were
     * collected, nothing launches and no callback is made.
     */
    private void purchaseDirect(){
        if (activity != null && activity.get() != null && detail != null && detail.get() != null){
            purchaseDirect(activity.get(), detail.get());
        }
    }

    private void purchaseDirect(Activity activity, SkuDetails details){
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .build();
        billingClient.launchBillingFlow(activity, flowParams);
    }

    private void querySkuDetailsDirect(){
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(params.build(), this);
    }

    /**
     * Reads the client's subscription purchases synchronously; a non-OK code is logged and yields
     * null, which callers treat like an empty list.
     */
    private List<Purchase> queryPurchasesDirect(){
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        int responseCode = purchasesResult.getResponseCode();

        if (responseCode == BillingClient.BillingResponseCode.OK) {
            return purchasesResult.getPurchasesList();
        } else {
            Log.e(TAG ,"query purchases failed " + purchasesResult.getBillingResult().getDebugMessage());
        }
        return null;
    }

    /**
     * Acknowledges purchased items not yet acknowledged; the response is only logged, and pending
     * items are left as they are.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        Log.d(TAG, "acknowledgePurchase result " + billingResult.getResponseCode() + ", message " + billingResult.getDebugMessage());
                    }
                });
            }
        }
    }

    /**
     * Each call starts a new connection attempt with its own listener.
     */
    private void startServiceConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int state = billingResult.getResponseCode();
                Log.i(TAG, "connect finished " + state + ", message " + billingResult.getDebugMessage());
                // Queued requests run whether or not the code is OK, each once, in the order
                // details, purchase, purchased list.
                if (state == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true;
                }
                if (isNeedDetails){
                    isNeedDetails = false;
                    querySkuDetailsDirect();
                }
                if (isNeedPurchase){
                    isNeedPurchase = false;
                    purchaseDirect();
                }
                if (isNeedPurchasedDetails){
                    isNeedPurchasedDetails = false;
                    onPurchaseDetails(queryPurchasesDirect());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected");
                isServiceConnected = false;
                if (isNeedDetails){
                    isNeedDetails = false;
                    onSkuDetailsResponse(null, null);
                }
                if (isNeedPurchase){
                    isNeedPurchase = false;
                    onPurchasesUpdated(null, null);
                }
                if (isNeedPurchasedDetails) {
                    isNeedPurchasedDetails = false;
                    onPurchaseDetails(null);
                }
            }
        });
    }

    /**
     * Logs each purchase's auto-renew flag, acknowledges purchased items, then forwards the list,
     * possibly null, to the stored listener.
     */
    public void onPurchaseDetails(List<Purchase> list){
        if (list != null && !list.isEmpty()) {
            StringBuilder sb = new StringBuilder("purchased! size ");
            sb.append(list.size());
            sb.append(",auto value= {");
            for (Purchase purchase : list) {
                sb.append(purchase.isAutoRenewing());
                sb.append(" ");
            }
            sb.append("}");
            Log.i(TAG, sb.toString());

            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else {
            Log.i(TAG, "nothing purchased!");
        }
        if (mPurchasedListener != null && mPurchasedListener.get() != null){
            mPurchasedListener.get().onPurchaseDetails(list);
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        // On the disconnect path billingResult is null, and the message then reports failure.
        Log.i(TAG, "sku details " + ( (list == null || list.isEmpty()) ? (billingResult == null ? "failed!" : billingResult.getDebugMessage()) : "success"));
        if (mDetailListener != null && mDetailListener.get() != null){
            mDetailListener.get().onSkuDetailsResponse(billingResult, list);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Log.i(TAG, "on updated " + (billingResult == null ? "" : (billingResult.getResponseCode() + " " + billingResult.getDebugMessage())));
        // Every purchase in the update goes through handlePurchase before the caller is told, so
        // new purchases get acknowledged even if the listener was collected.
        if (list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
        if (mUpdateListener != null && mUpdateListener.get() != null){
            mUpdateListener.get().onPurchasesUpdated(billingResult, list);
        }
    }
}
