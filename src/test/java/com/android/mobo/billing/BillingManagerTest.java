/*
 * Checks BillingManager's purchase state against BillingClient's static purchase list, which each
 * test fills before connecting. connect() starts a purchase query and drives the main looper until
 * its callback fires. The static state is reset before and after every test, so one test's
 * connection or purchases cannot leak into the next.
 */
package com.android.mobo.billing;

import static com.android.mobo.TestServer.billingStore;
import static com.android.mobo.TestServer.waitFor;
import static com.android.mobo.billing.BillingManager.BillingState.*;
import static org.junit.Assert.*;

import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    /**
     * Runs both before and after each test. Clearing sManager forces a fresh connection, and
     * clearing the shared purchase list keeps purchases from carrying over.
     */
    @Before
    @After
    public void reset() {
        ReflectionHelpers.setStaticField(BillingManager.class, "sManager", null);
        billingStore().clear();
    }

    private static List<Purchase> connect() {
        // got stays null until queryPurchases calls back, so any non-null value marks the answer
        // as delivered, even an empty list.
        AtomicReference<List<Purchase>> got = new AtomicReference<>();
        BillingManager.queryPurchases(got::set);
        assertTrue(waitFor(() -> got.get() != null));
        return got.get();
    }

    @Test
    public void unpaidIsUnconnectedThenNotPurchased() {
        // Before any query, the manager reports UNCONNECTED and has no purchase list.
        assertEquals(UNCONNECTED, BillingManager.isPurchasedState());
        assertNull(BillingManager.getPurchases());
        assertTrue(connect().isEmpty());
        assertEquals(NOT_PURCHASE, BillingManager.isPurchasedState());
        assertFalse(BillingManager.isPurchased());
        assertTrue(BillingManager.isNeedGoPurchaseDetail());
        assertTrue(BillingManager.getPurchases().isEmpty());
    }

    @Test
    public void ownPurchasesGiveAutoOrOncePurchase() {
        Purchase auto = new Purchase(SkuProduct.SubMonthly, true);
        billingStore().add(auto);
        assertEquals(1, connect().size());
        assertTrue(waitFor(auto::isAcknowledged));
        assertEquals(AUTO_PURCHASE, BillingManager.isPurchasedState());
        assertTrue(BillingManager.isPurchased());
        assertFalse(BillingManager.isNeedGoPurchaseDetail());

        // The store is swapped after connecting, and the state is read again without a new query,
        // so these assertions need isPurchasedState to see the current store contents. The
        // purchase built with false yields ONCE_PURCHASE, which carries that purchase and still
        // needs the detail screen.
        billingStore().clear();
        Purchase once = new Purchase(SkuProduct.SubYearly, false);
        billingStore().add(once);
        assertEquals(ONCE_PURCHASE, BillingManager.isPurchasedState());
        assertSame(once, ONCE_PURCHASE.getPurchase());
        assertTrue(BillingManager.isPurchased());
        assertTrue(BillingManager.isNeedGoPurchaseDetail());
    }
}
