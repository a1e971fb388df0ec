/*
 * Splash screen that waits for two sources before opening the home screen. One is the local
 * sticker packs, loaded on a background AsyncTask; the other is the server pack config fetched
 * with Retrofit, with a bundled-asset fallback. Each source stores its result on MainApplication,
 * sets its ready flag and calls readyToenterHomeActivity. Only the call that finds both flags set
 * goes on, and it holds the splash until at least 2 seconds after onCreate before starting
 * HomeActivity and finishing. Purchases are queried in parallel, and their result is only
 * recorded.
 */
package com.android.mobo.memojis;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.mobo.billing.BillingManager;
import com.android.mobo.fun.HomeActivity;
import com.android.mobo.network.NetStickerPack;
import com.android.mobo.network.RetrofitNetwork;
import com.android.mobo.sticker.StickerPack;
import com.android.mobo.sticker.StickerPackLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class SplashActivtiy extends AppCompatActivity implements BillingManager.PurchasedDetailsListener  {

    private final static String TAG = SplashActivtiy.class.getSimpleName();
    /**
     * Set only by onPurchaseDetails. needResumePurchase becomes true when the purchase list comes
     * back null or empty.
     */
    private boolean purchaseResultBack = false;
    private boolean needResumePurchase = false;
    private LoadListAsyncTask loadListAsyncTask;
    private boolean mServerConfigReady = false; //网络数据是否拿到
    private boolean mLocalConfigReady = false; //本地数据是否拿到
    /**
     * Both completion paths run on the main thread after onCreate returns (Retrofit's Android
     * callbacks and AsyncTask.onPostExecute), so this is always set before
     * readyToenterHomeActivity reads it, and the flags need no locking.
     */
    private long mStartTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        // The local packs load off the main thread, and showStickerPack, or showErrorMessage when
        // none load, sets mLocalConfigReady.
        loadListAsyncTask = new LoadListAsyncTask(this);
        loadListAsyncTask.execute();

        requestDataFromServer();

        // The activity passes itself, since it implements BillingManager.PurchasedDetailsListener.
        BillingManager.queryPurchases(this);
        mStartTime = System.currentTimeMillis();

    }

    private void requestDataFromServer() {

        Call<NetStickerPack> call = RetrofitNetwork.INSTANCE.getRequest()
                .getStickPack();
        call.enqueue(new Callback<NetStickerPack>() {
            @Override
            public void onResponse(Call<NetStickerPack> call, Response<NetStickerPack> response) {
                // A response without a body, such as an HTTP error status, is routed through
                // onFailure so it takes the same fallback path.
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                // StickerDetailsActivity later reads this through
                // MainApplication.getNetStickerPack().
                MainApplication.setNetStickerPack(response.body());
                mServerConfigReady = true;
                readyToenterHomeActivity();
            }

            @Override
            public void onFailure(Call<NetStickerPack> call, Throwable t) {

                // On any network failure, or an answer with no body such as an HTTP error, the
                // bundled v_emoji.json asset is parsed instead, so the server flag is still set and
                // the splash can move on.
                String json = Util.getJson(SplashActivtiy.this, "v_emoji.json");

                Gson gson = new Gson();
                NetStickerPack netStickerPack = gson.fromJson(json, new TypeToken<NetStickerPack>() {}.getType());
                MainApplication.setNetStickerPack(netStickerPack);
                mServerConfigReady = true;
                readyToenterHomeActivity();
            }
        });
    }

    /**
     * Enters the home screen once both server and local data are ready,
     * keeping the splash visible for at least 2 seconds.
     */
    private void readyToenterHomeActivity() {

        // Called once by each completion path, so only the second finisher gets past this check.
        if (mServerConfigReady && mLocalConfigReady) {
            long duration = System.currentTimeMillis() - mStartTime;
            // Example: both ready 700 ms after start, so the enter is posted with a 1300 ms delay;
            // ready at 2500 ms, so it enters at once.
            if (duration > 2000) {
                enterHomeActivity();
            }else {
                // A Handler made with no arguments posts to the current thread's looper, here the
                // main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        enterHomeActivity();
                    }
                }, 2000 - duration);
            }
        }

    }

    private void enterHomeActivity() {

        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back on home does not
        // return here. The transition override after startActivity and finish swaps in the fade
        // animations.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A cancelled AsyncTask does not call onPostExecute, so no callback reaches a destroyed
        // activity.
        if (loadListAsyncTask != null && !loadListAsyncTask.isCancelled()) {
            loadListAsyncTask.cancel(true);
        }
    }


    private void showStickerPack(ArrayList<StickerPack> stickerPackList) {

        // If the local load reports an error, showErrorMessage runs instead of this method, and
        // home opens with no local packs.
        mLocalConfigReady = true;
        // Logs the wall-clock time the local packs arrived.
        Log.d(TAG, String.valueOf(System.currentTimeMillis()));
        MainApplication.setStickerPack(stickerPackList);
        readyToenterHomeActivity();
    }


    private void showErrorMessage(final String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        mLocalConfigReady = true;
        readyToenterHomeActivity();
    }

    @Override
    public void onPurchaseDetails(List<Purchase> purchases) {
        purchaseResultBack = true;
        needResumePurchase = purchases == null || purchases.isEmpty();
    }

    /**
     * 本地数据加载
     */
   static class LoadListAsyncTask extends AsyncTask<Void, Void, Pair<String, ArrayList<StickerPack>>> {
        /**
         * Held weakly so the running task does not keep a finished activity alive; get() may then
         * return null, which both callbacks check.
         */
        private final WeakReference<SplashActivtiy> contextWeakReference;

        LoadListAsyncTask(SplashActivtiy context) {
            this.contextWeakReference = new WeakReference<>(context);
        }

        @Override
        protected Pair<String, ArrayList<StickerPack>> doInBackground(Void... voids) {
            try {
                Context context = contextWeakReference.get();
                if (context != null) {
                    // doInBackground returns either an error message with a null list, or a null
                    // message with a non-empty list. onPostExecute branches on which is set.
                    final ArrayList<StickerPack> stickerPackList = StickerPackLoader.fetchStickerPacks(context);
                    if (stickerPackList.size() == 0) {
                        return new Pair<>("could not find any packs", null);
                    }
                    return new Pair<>(null, stickerPackList);
                }
                return new Pair<>("could not fetch sticker packs", null);
            } catch (Exception e) {
                Log.e(TAG, "error fetching sticker packs", e);
                return new Pair<>(e.getMessage(), null);
            }
        }

        @Override
        protected void onPostExecute(Pair<String, ArrayList<StickerPack>> stringListPair) {
            final SplashActivtiy splashActivtiy = contextWeakReference.get();
            if (splashActivtiy != null) {
                if (stringListPair.first != null) {
                    splashActivtiy.showErrorMessage(stringListPair.first);
                } else {
                    splashActivtiy.showStickerPack(stringListPair.second);
                }
            }
        }
    }
}
