/*
 * Drives HomeActivity under Robolectric with the bundled sticker-pack list. It covers the banner
 * pager, the folding category grid, the latest and rank rows, taps that start the pack or purchase
 * screen, and caching of each pack's stickers. The main looper's clock moves only when a test
 * calls idle(), so auto-play and posted work happen at points the tests choose. Taps return the
 * intent home started, which the tests read instead of launching it.
 */
package com.android.mobo.fun;

import static com.android.mobo.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.Purchase;
import com.android.mobo.TestServer;
import com.android.mobo.billing.BillingManager;
import com.android.mobo.billing.PurchaseActivity;
import com.android.mobo.memojis.MainApplication;
import com.android.mobo.memojis.StickerDetailsActivity;
import com.android.mobo.memojis.Util;
import com.android.mobo.network.NetStickerPack;
import com.google.gson.Gson;
import com.vemoji.sticker.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        // Resets billing to unconnected with an empty store, and sets the pack list from the
        // bundled v_emoji.json, so every test starts from the same packs.
        ReflectionHelpers.setStaticField(BillingManager.class, "sManager", null);
        TestServer.billingStore().clear();
        MainApplication.setNetStickerPack(new Gson().fromJson(
                Util.getJson(MainApplication.application, "v_emoji.json"), NetStickerPack.class));
    }

    private void start() {
        // setup() takes the activity through to visible. The 100 ms idle then lets posted work run
        // before views are read.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        idle(100);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * getNextStartedActivity gives null when the click started nothing, so a caller reading the
     * intent fails on a tap that opens no screen.
     */
    private Intent tap(View view) {
        view.performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * The dot is drawn into a bitmap and its centre pixel is read. This needs NATIVE graphics
     * mode, and the caller compares the pixel with exact WHITE and GRAY.
     */
    private static int centre(View dot) {
        Bitmap bitmap = Bitmap.createBitmap(dot.getWidth(), dot.getHeight(), Bitmap.Config.ARGB_8888);
        dot.draw(new Canvas(bitmap));
        return bitmap.getPixel(dot.getWidth() / 2, dot.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void homeShowsAutoPlayingBannerFoldingGridAndRows() {
        start();
        ViewPager2 pager = home.findViewById(R.id.banner_view);
        // The adapter holds two pages more than HomeFragment.COUNT.
        assertEquals(HomeFragment.COUNT + 2, pager.getAdapter().getItemCount());
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        int[] dots = {R.id.circle_guide_page_1, R.id.circle_guide_page_2, R.id.circle_guide_page_3};
        for (int turn = 0; turn < 2; turn++) {
            int before = pager.getCurrentItem();
            // The first turn waits 2500 ms and the second 3000 ms. Each wait must change the
            // current page.
            idle(turn == 0 ? 2500 : 3000);
            assertNotEquals(before, pager.getCurrentItem());
            // lit records the index of the white dot. A second white dot fails the check against
            // -1, so exactly one dot may be lit.
            int lit = -1;
            for (int i = 0; i < dots.length; i++) {
                int colour = centre(home.findViewById(dots[i]));
                if (colour == Color.WHITE) {
                    assertEquals(-1, lit);
                    lit = i;
                } else {
                    assertEquals(Color.GRAY, colour);
                }
            }
            // The page shown opens the banner whose dot is lit.
            Intent intent = tap(pages.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView);
            // The lit dot's index selects the banner entry, so the tapped page must open that same
            // pack.
            assertEquals(MainApplication.getHomeConfig().banner.get(lit).packName,
                    intent.getStringExtra(StickerDetailsActivity.EXTRA_STICKER_PACK_NAME));
        }

        MyGridView grid = home.findViewById(R.id.classify_gridview);
        TextView more = home.findViewById(R.id.more_text);
        // The grid starts with GRID_COUNT children. It grows to 8 with the label Collapse on the
        // first tap, and folds back with More on the second.
        assertEquals(HomeFragment.GRID_COUNT, grid.getChildCount());
        more.performClick();
        idle(100);
        assertEquals(8, grid.getChildCount());
        assertEquals("Collapse", more.getText().toString());
        more.performClick();
        idle(100);
        assertEquals(HomeFragment.GRID_COUNT, grid.getChildCount());
        assertEquals("More", more.getText().toString());

        RecyclerView latest = home.findViewById(R.id.banner_latest);
        RecyclerView rank = home.findViewById(R.id.banner_rank);
        // The latest row holds four packs. The first labels of both rows come from the pack list
        // set in setUp.
        assertEquals(4, latest.getAdapter().getItemCount());
        assertEquals("Yummy Food", ((TextView) latest.getChildAt(0).findViewById(R.id.text)).getText().toString());
        assertEquals("Happy Faces", ((TextView) rank.getChildAt(0).findViewById(R.id.text)).getText().toString());

        // Once home is destroyed, the banner turns no more.
        int shown = pager.getCurrentItem();
        // After destroy, 10 s of looper time is well past the 2500 ms and 3000 ms the earlier
        // turns took, so an unchanged page shows auto-play stopped.
        controller.destroy();
        idle(10000);
        assertEquals(shown, pager.getCurrentItem());
    }

    @Test
    public void tapsOpenThePackScreenAndAreTracked() {
        start();
        MyGridView grid = home.findViewById(R.id.classify_gridview);
        // Grid child 0 opens Emotions and logs its thumbnail click event.
        Intent intent = tap(grid.getChildAt(0));
        assertEquals(StickerDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Emotions", intent.getStringExtra(StickerDetailsActivity.EXTRA_STICKER_PACK_NAME));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(l -> l.msg.contains("thumbnail_Emotions_click")));

        idle(2500);
        ViewPager2 pager = home.findViewById(R.id.banner_view);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // Page 1 is tapped after 2500 ms of looper time. Its intent carries both the pack name and
        // a display name that differs from it.
        intent = tap(pages.findViewHolderForAdapterPosition(1).itemView);
        assertEquals("Love&Heart", intent.getStringExtra(StickerDetailsActivity.EXTRA_STICKER_PACK_NAME));
        assertEquals("Love & Heart", intent.getStringExtra(StickerDetailsActivity.EXTRA_STICKER_PACK_DISPLAY_NAME));
        // The second item of the latest row and of the rank row open Animals and Love&Heart, each
        // with its own display name.
        intent = tap(((RecyclerView) home.findViewById(R.id.banner_latest)).getChildAt(1));
        assertEquals("Animals", intent.getStringExtra(StickerDetailsActivity.EXTRA_STICKER_PACK_NAME));
        assertEquals("Cute Animals", intent.getStringExtra(StickerDetailsActivity.EXTRA_STICKER_PACK_DISPLAY_NAME));
        intent = tap(((RecyclerView) home.findViewById(R.id.banner_rank)).getChildAt(1));
        assertEquals("Love&Heart", intent.getStringExtra(StickerDetailsActivity.EXTRA_STICKER_PACK_NAME));
        assertEquals("Love & Heart", intent.getStringExtra(StickerDetailsActivity.EXTRA_STICKER_PACK_DISPLAY_NAME));
    }

    @Test
    public void vipPackOpensPurchaseUntilPaid() {
        start();
        // Grid child 4 is the Festival pack. While unpaid, tapping it opens PurchaseActivity.
        View festival = ((MyGridView) home.findViewById(R.id.classify_gridview)).getChildAt(4);
        assertEquals(PurchaseActivity.class.getName(), tap(festival).getComponent().getClassName());

        // Adding a purchase to the store and querying makes isPurchased true. The same tap then
        // opens the pack screen instead.
        TestServer.billingStore().add(new Purchase("vemoji_month", true));
        BillingManager.queryPurchases(list -> { });
        assertTrue(waitFor(BillingManager::isPurchased));
        Intent intent = tap(festival);
        assertEquals(StickerDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Festival", intent.getStringExtra(StickerDetailsActivity.EXTRA_STICKER_PACK_NAME));
    }

    @Test
    public void homeCachesAndRegistersEveryPacksStickers() throws Exception {
        // The server supplies the sticker files. Each pack's id is its cate_name without &, and
        // the wait needs three cached files and three provider rows for every pack.
        try (TestServer server = new TestServer()) {
            start();
            assertTrue(waitFor(() -> MainApplication.getNetStickerPack().data.stream().allMatch(pack -> {
                String id = pack.cate_name.replace("&", "");
                String[] files = new File(home.getExternalCacheDir(), id).list();
                Uri uri = Uri.parse("content://com.vemoji.sticker.stickercontentprovider/stickers/" + id);
                try (Cursor rows = home.getContentResolver().query(uri, null, null, null, null)) {
                    // list() gives null while the pack's directory does not exist yet, hence the
                    // null check.
                    return files != null && files.length == 3 && rows.getCount() == 3;
                }
            })));
        }
    }
}
