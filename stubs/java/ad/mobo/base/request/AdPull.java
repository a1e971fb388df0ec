/*
 * Stand-in for the ad SDK (ad.mobo.base / ad.mobo.common): no ad network is reached here, so no
 * ad ever loads, and show draws nothing.
 */
package ad.mobo.base.request;

import ad.mobo.base.bean.PullInfos;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdPull {

    public interface InterstitialListener {
        void onSucess();

        void onFailed();

        void onClick();

        void onClosed();
    }

    private static final String TAG = "AdPull";

    private PullInfos info;
    private InterstitialListener listener;

    /**
     * Interstitials are the only kind here.
     */
    public AdPull asInterstitial() {
        return this;
    }

    public AdPull info(PullInfos info) {
        this.info = info;
        return this;
    }

    public AdPull handler(InterstitialListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * No ad network can be reached, so the handler is told, on the main looper, that loading failed.
     */
    public void load(Context context) {
        Log.i(TAG, "no ad network here, slot " + info.slotId + " not loaded");
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailed());
    }

    /**
     * Nothing was loaded, so nothing is shown and the caller goes on.
     */
    public void show(Activity activity) {
        Log.i(TAG, "no ad to show for slot " + info.slotId);
    }
}
