/*
 * Shows a subscription paywall with week, month and year options, loads their price details
 * through BillingManager and starts the purchase flow for the chosen one. onCreate wires the
 * views, shows the spinner, asks BillingManager for SKU details with this activity as the listener
 * and preselects the month row. onSkuDetailsResponse then fills mSkuDetailMap, defaults
 * curSelected to the monthly SKU and hides the spinner. Clicking a row changes both its highlight
 * and curSelected, and the continue button passes curSelected to purchase. Leaving is blocked
 * until the back image appears after five seconds, and leaving shows an interstitial that was
 * loaded at creation.
 */
package com.android.mobo.billing;

import ad.mobo.base.bean.PullInfos;
import ad.mobo.base.request.AdPull;
import ad.mobo.common.request.AdRequestHelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.mobo.ads.AdsConstant;
import com.android.mobo.ads.EventConstant;
import com.android.mobo.memojis.FirebaseTracker;
import com.android.mobo.memojis.MainApplication;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.vemoji.sticker.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseActivity extends AppCompatActivity implements PurchasesUpdatedListener, SkuDetailsResponseListener, View.OnClickListener {

    static final String TAG = PurchaseActivity.class.getSimpleName();
    private ProgressBar loading;

    private List<SkuDetails> skuDetailsList;
    TextView mWeekSub;
    TextView mMonthSub;
    TextView mYearSub;
    ImageView mBackImg;
    private AdPull pull;
    /**
     * Keyed by SKU id and empty until onSkuDetailsResponse succeeds, so a row clicked earlier sets
     * curSelected to null, and continue then only logs.
     */
    private Map<String, SkuDetails> mSkuDetailMap = new HashMap<>();

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.week_sub:
                FirebaseTracker.getInstance().track(EventConstant.SUBSCRIBE_WEEK_CLICK);
                choosePurchaseItem(R.id.week_sub);
                curSelected = mSkuDetailMap.get(SkuProduct.Sub1Week);
                break;
            case R.id.month_sub:
                FirebaseTracker.getInstance().track(EventConstant.SUBSCRIBE_MONTH_CLICK);
                choosePurchaseItem(R.id.month_sub);
                curSelected = mSkuDetailMap.get(SkuProduct.SubMonthly);
                break;
            case R.id.year_sub:
                FirebaseTracker.getInstance().track(EventConstant.SUBSCRIBE_YEAR_CLICK);
                choosePurchaseItem(R.id.year_sub);
                curSelected = mSkuDetailMap.get(SkuProduct.SubYearly);
                break;
            case R.id.continue_btn:
                FirebaseTracker.getInstance().track(EventConstant.SUBSCRIBE_CONTINUE_CLICK);
                purchase(curSelected);
                break;
            case R.id.back_img:
                FirebaseTracker.getInstance().track(EventConstant.SUBSCRIBE_CANCEL_CLICK);
                onBackPressed();
                break;
                default:
                    break;
        }
    }

    /**
     * Called by the Billing Library when new purchases are detected.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // The toast needs a successful result with at least one purchase; cancelled or failed
        // flows show nothing here.
        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            Toast.makeText(this, "Purchase success", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * This callback when the inventory is retrieved from billingClient
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // Any failure, including a null list, hides the spinner and shows a network error toast,
        // leaving the map empty so no option can be selected.
        if (billingResult == null || billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
            showError();
            return;
        }

        this.skuDetailsList = skuDetailsList;

        for (SkuDetails skuDetail : skuDetailsList) {
            mSkuDetailMap.put(skuDetail.getSku(), skuDetail);
        }
        // Matches the month row highlighted in onCreate, so continue works without a row click
        // once details arrive; this is null if the monthly SKU was not returned.
        curSelected = mSkuDetailMap.get(SkuProduct.SubMonthly);
        List<Purchase> curPurchase = BillingManager.getPurchases();
        if (curPurchase != null) {
            // Remember the details of the first purchase that is not auto-renewing
            for (Purchase p : curPurchase) {
                // Only the first non-auto-renewing purchase is examined: the outer loop stops
                // after it even when no returned SKU matches, and purchaseSku then keeps its
                // previous value.
                if (!p.isAutoRenewing()) {
                    String sku = p.getSku();
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (TextUtils.equals(sku, skuDetails.getSku())) {
                            purchaseSku = skuDetails;
                            break;
                        }
                    }
                    break;
                }
            }
        }

        showPurchaseItem();
        Log.d(TAG, "Setup successful. Querying inventory.");

    }

    /**
     * Opens the paywall only when BillingManager reports that it is needed; the return value tells
     * the caller whether the activity was started.
     */
    public static boolean start(Context context) {
        if (BillingManager.isNeedGoPurchaseDetail()) {
            Intent intent = new Intent(context, PurchaseActivity.class);
            context.startActivity(intent);
            return true;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_activity);
        mBackImg = findViewById(R.id.back_img);
        mBackImg.setOnClickListener(this);
        // The back image, and with it onBackPressed, becomes usable five seconds after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBackImg.setVisibility(View.VISIBLE);
            }
        }, 5000);
        ImageView vipDescImg = findViewById(R.id.vip_img);
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(40));
        Glide.with(this)
                .load(MainApplication.getHomeConfig().subscribe)
                .apply(options)
                .into(vipDescImg);
        mWeekSub = findViewById(R.id.week_sub);
        mWeekSub.setOnClickListener(this);
        mMonthSub = findViewById(R.id.month_sub);
        mMonthSub.setOnClickListener(this);
        mYearSub = findViewById(R.id.year_sub);
        mYearSub.setOnClickListener(this);
        TextView continueBtn = findViewById(R.id.continue_btn);
        continueBtn.setOnClickListener(this);
        // 1.prepare pay environment
        loading = findViewById(R.id.purchase_loading);
        // The spinner stays up until onSkuDetailsResponse, which hides it on both success and
        // failure.
        showLoadingProgressBar();
        // 2.queryProductDetails
        BillingManager.querySkuDetails(this);
        // Highlights the month row before details arrive; curSelected is set to match only later,
        // in onSkuDetailsResponse.
        choosePurchaseItem(R.id.month_sub);
        loadInterstitial();

    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored until the back image is visible; once it is, the interstitial
        // is shown before the activity finishes.
        if(mBackImg.getVisibility()==View.VISIBLE) {
            pull.show(this);
            super.onBackPressed();
        }
    }

    private SkuDetails curSelected;
    private SkuDetails purchaseSku;

    /**
     * Gives the row with the given id the checked icon and color and gives the other two the
     * unchecked ones; an id that is not one of the three rows leaves all three unchecked.
     */
    private void choosePurchaseItem(int id) {

        Drawable checkDrawable = getResources().getDrawable(R.drawable.icon_yellow);
        Drawable unCheckDrawable = getResources().getDrawable(R.drawable.icon_white);
        int checkColor = getResources().getColor(R.color.font_sub_item);
        int unCheckColor = getResources().getColor(R.color.font_subscription);
        mWeekSub.setCompoundDrawablesWithIntrinsicBounds((id == R.id.week_sub) ? checkDrawable : unCheckDrawable, null, null, null);
        mMonthSub.setCompoundDrawablesWithIntrinsicBounds((id == R.id.month_sub) ? checkDrawable : unCheckDrawable, null, null, null);
        mYearSub.setCompoundDrawablesWithIntrinsicBounds((id == R.id.year_sub) ? checkDrawable : unCheckDrawable, null, null, null);

        mWeekSub.setTextColor((id == R.id.week_sub) ? checkColor : unCheckColor);
        mMonthSub.setTextColor((id == R.id.month_sub) ? checkColor : unCheckColor);
        mYearSub.setTextColor((id == R.id.year_sub) ? checkColor : unCheckColor);
    }

    private void showError() {
        hideLoadingProgressBar();
        Toast.makeText(this, R.string.notification_network_error, Toast.LENGTH_SHORT).show();
    }

    private void showPurchaseItem() {
        hideLoadingProgressBar();
    }

    private void hideLoadingProgressBar() {
        loading.setVisibility(View.GONE);
    }

    private void showLoadingProgressBar() {
        loading.setVisibility(View.VISIBLE);
        loading.bringToFront();
    }

    /**
     * A null selection, as when details have not loaded or the SKU was missing, only logs;
     * otherwise this activity serves as both the host and the purchase listener.
     */
    public void purchase(SkuDetails skuDetails) {
        if (skuDetails == null) {
            Log.e(TAG, "no choose sku");
            return;
        }
        BillingManager.purchase(this, skuDetails, this);
    }

    /**
     * Builds the pull info for the close-purchase ad slot and loads the interstitial at creation,
     * so it can be ready by the time onBackPressed calls show; the listener only logs load
     * results.
     */
    private void loadInterstitial() {
        PullInfos info = AdRequestHelper.getPullInfos(AdsConstant.ClosePurchase.ADID, 1,
                AdRequestHelper.getAdBaseInfos("ca-app-pub-0000000000000000/0000000000",
                        "YOUR_FB_PLACEMENT_ID", "", ""));
        pull = new AdPull().asInterstitial().info(info).handler(new AdPull.InterstitialListener() {
            @Override
            public void onSucess() {
                Log.d("ad-request", "load interstitial success");
            }

            @Override
            public void onFailed() {
                Log.d("ad-request", "load interstitial failed");
            }

            @Override
            public void onClick() {

            }

            @Override
            public void onClosed() {

            }
        });
        pull.load(this);

    }

}
