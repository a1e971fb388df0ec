/*
 * Drives PurchaseActivity under Robolectric. Each test opens it from a plain caller activity with
 * the bundled home config and waits for the loading view to hide. It then checks plan selection,
 * the billing launch, the error toast and back handling. Results are read from the views, the
 * toast shadow and the captured log.
 */
package com.android.mobo.billing;

import static com.android.mobo.TestServer.billingStore;
import static com.android.mobo.TestServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.mobo.memojis.MainApplication;
import com.android.mobo.memojis.Util;
import com.android.mobo.network.HomeConfig;
import com.google.gson.Gson;
import com.vemoji.sticker.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    private PurchaseActivity a;

    /**
     * setSkuDetailsUnavailable and the purchase list are static, so both are cleared around every
     * test; otherwise a failing plan load would reach later tests.
     */
    @Before
    @After
    public void reset() {
        billingStore().clear();
        BillingClient.setSkuDetailsUnavailable(false);
    }

    private void open() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        // The home config is parsed from the bundled home_config.json and set before start() is
        // asserted to return true.
        MainApplication.setHomeConfig(new Gson().fromJson(Util.getJson(caller, "home_config.json"), HomeConfig.class));
        assertTrue(PurchaseActivity.start(caller));
        // The intent that start() sent is replayed into buildActivity, so the activity receives
        // exactly the extras start() put in it.
        ActivityController<PurchaseActivity> c = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(caller).getNextStartedActivity());
        a = c.create().get();
        // Loading is checked after create() but before start(). The wait that follows drives the
        // looper until the view is GONE, which every test needs before it touches the plans.
        assertEquals(View.VISIBLE, a.findViewById(R.id.purchase_loading).getVisibility());
        c.start().resume().visible();
        assertTrue(waitFor(() -> a.findViewById(R.id.purchase_loading).getVisibility() == View.GONE));
    }

    /**
     * The chosen plan shows in the font_sub_item colour and the other two in font_subscription.
     * Checking all three catches two plans lit at once.
     */
    private void assertChecked(int id) {
        for (int v : new int[]{R.id.week_sub, R.id.month_sub, R.id.year_sub}) {
            assertEquals(a.getColor(v == id ? R.color.font_sub_item : R.color.font_subscription), ((TextView) a.findViewById(v)).getCurrentTextColor());
        }
    }

    /**
     * A log entry counts if its message contains text anywhere, not only if it matches exactly.
     */
    private boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void plansLoadMonthIsPreselectedAndATappedPlanGoesToBilling() {
        open();
        assertChecked(R.id.month_sub);
        // Month is preselected, so only week and year are tapped. Each tap must move the highlight
        // before continue is pressed.
        for (int id : new int[]{R.id.week_sub, R.id.year_sub}) {
            a.findViewById(id).performClick();
            assertChecked(id);
            a.findViewById(R.id.continue_btn).performClick();
            // the store stand-in answers launchBillingFlow with "<sku> not bought"
            String sku = id == R.id.week_sub ? SkuProduct.Sub1Week : SkuProduct.SubYearly;
            assertTrue(waitFor(() -> logged("BillingManager", sku + " not bought")));
        }
        // No toast means neither billing launch reported an error. The log must hold one click
        // event for each plan tapped and one for continue.
        assertEquals(0, ShadowToast.shownToastCount());
        for (String e : new String[]{"week", "year", "continue"}) {
            assertTrue(logged("FirebaseAnalytics", "subscribe_" + e + "_click"));
        }
    }

    @Test
    public void failedPlanLoadShowsTheNetworkError() {
        // Set before open(), so the plan query fails; the loading view must still hide, and the
        // network error toast shows.
        BillingClient.setSkuDetailsUnavailable(true);
        open();
        assertEquals(a.getString(R.string.notification_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backIsIgnoredForFiveSecondsThenShowsTheInterstitialAndCloses() {
        open();
        // The first back press leaves the activity open. After the looper clock advances 5 s, the
        // second press finishes it and logs that no ad was shown.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertTrue(logged("AdPull", "no ad to show"));
    }
}
