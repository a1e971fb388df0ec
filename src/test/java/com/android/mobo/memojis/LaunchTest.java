/*
 * Launches SplashActivtiy under Robolectric and checks where the pack list comes from. It should
 * be the local server's v_emoji.json when that is served, and the bundled copy when the server is
 * down or answers with an empty 404 body. The reset clears billing and both pack caches, so each
 * launch must fill them itself.
 */
package com.android.mobo.memojis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.mobo.TestServer;
import com.android.mobo.billing.BillingManager;
import com.android.mobo.fun.HomeActivity;
import com.android.mobo.network.NetStickerPack;
import com.android.mobo.sticker.StickerContentProvider;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void reset() {
        ReflectionHelpers.setStaticField(BillingManager.class, "sManager", null);
        TestServer.billingStore().clear();
        // Both caches are nulled, so the assertions pass only if the launch itself loads the
        // packs.
        MainApplication.setNetStickerPack(null);
        MainApplication.setStickerPack(null);
    }

    /**
     * Launches the splash and checks that it opens home after 2 s of real time, the splash's clock:
     * the looper's clock goes no faster.
     */
    private static void launch() throws InterruptedException {
        long start = System.currentTimeMillis();
        SplashActivtiy splash = Robolectric.buildActivity(SplashActivtiy.class).setup().get();
        // Polls with peek, so the started intent stays queued for the get that follows. The loop
        // gives up after 15 s.
        while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() - start < 15000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // At least 2 s of wall time must pass before home starts, and the splash must be
        // finishing.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertTrue(splash.isFinishing());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchTakesConfigFromServerLoadsPacksAndQueriesPurchases() throws Exception {
        try (TestServer server = new TestServer()) {
            // A body with a single FromServer pack replaces the bundled file for this request.
            server.bodies.put("/v_emoji.json",
                    "{\"data\":[{\"cate_name\":\"FromServer\",\"items\":[]}]}".getBytes());
            launch();
            assertEquals("FromServer", MainApplication.getNetStickerPack().data.get(0).cate_name);
        }
        // Read after the server closes: the Emotions pack is still found, and with an empty store
        // billing has reached NOT_PURCHASE.
        assertNotNull(MainApplication.getSingleStickerPack("Emotions"));
        assertEquals(BillingManager.BillingState.NOT_PURCHASE, BillingManager.isPurchasedState());
    }

    @Test
    public void launchWithServerDownTakesBundledConfig() throws Exception {
        // No TestServer is opened, so the config request fails, and the pack list must equal the
        // bundled file with its 8 packs.
        launch();
        NetStickerPack bundled = new Gson().fromJson(
                Util.getJson(MainApplication.application, "v_emoji.json"), NetStickerPack.class);
        assertEquals(8, bundled.data.size());
        assertEquals(names(bundled), names(MainApplication.getNetStickerPack()));
    }

    @Test
    public void launchWithServerErrorOrNoLocalPacksStillOpensHome() throws Exception {
        // An empty sPacks list leaves no local packs. The finally block restores null even if the
        // launch fails.
        ReflectionHelpers.setStaticField(StickerContentProvider.class, "sPacks", new ArrayList<>());
        try (TestServer server = new TestServer()) {
            // An empty body makes the server answer 404, so the launch falls back to the bundled 8
            // packs.
            server.bodies.put("/v_emoji.json", new byte[0]);
            launch();
        } finally {
            ReflectionHelpers.setStaticField(StickerContentProvider.class, "sPacks", null);
        }
        assertEquals(8, MainApplication.getNetStickerPack().data.size());
    }

    /**
     * Joins each pack's cate_name followed by its item count, so comparing two strings compares
     * names, order and sizes at once.
     */
    private static String names(NetStickerPack pack) {
        return pack.data.stream().map(d -> d.cate_name + d.items.size()).collect(Collectors.joining(","));
    }
}
