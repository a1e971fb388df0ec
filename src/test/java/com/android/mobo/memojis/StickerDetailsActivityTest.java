/*
 * Opens StickerDetailsActivity for a pack while the local server runs. It checks that each sticker
 * is downloaded into the external cache, registered with the sticker content provider, shown in
 * the grid and the dialog, and that the enable-pack intent is sent. setUp loads the bundled pack
 * list and the provider's packs, and tearDown resets Glide after every test. A second screen for
 * the same pack is expected to reuse the cache and the registration made by the first.
 */
package com.android.mobo.memojis;

import static com.android.mobo.TestServer.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mobo.TestServer;
import com.android.mobo.network.NetStickerPack;
import com.android.mobo.sticker.StickerContentProvider;
import com.android.mobo.sticker.StickerPackLoader;
import com.android.mobo.sticker.StickerProviderTest.WhatsApp;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickerDetailsActivityTest {
    private final MainApplication app = MainApplication.application;

    @Before
    public void setUp() {
        MainApplication.setNetStickerPack(new Gson().fromJson(Util.getJson(app, "v_emoji.json"), NetStickerPack.class));
        MainApplication.setStickerPack(StickerPackLoader.fetchStickerPacks(app));
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private ActivityController<StickerDetailsActivity> open(String name, String displayName) {
        // Extras use their raw keys. A null displayName leaves that extra out, and the name view
        // then shows the pack name.
        Intent intent = new Intent(app, StickerDetailsActivity.class).putExtra("sticker_name", name);
        if (displayName != null) intent.putExtra("sticker_display_ame", displayName);
        return Robolectric.buildActivity(StickerDetailsActivity.class, intent).setup();
    }

    /**
     * Collects column 0 of every row the provider returns for the pack id; callers compare these
     * to the sticker file names.
     */
    private List<String> registered(String id) {
        List<String> files = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(StickerPackLoader.getStickerListUri(id), null, null, null, null)) {
            while (c.moveToNext()) files.add(c.getString(0));
        }
        return files;
    }

    /**
     * True only when there are exactly three children and each ImageView has a drawable, so an
     * empty grid returns false.
     */
    private static boolean loaded(RecyclerView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i)).getDrawable() == null) return false;
        }
        return grid.getChildCount() == 3;
    }

    @Test
    public void packScreenShowsCachesAndRegistersStickersOnceAndBackCloses() throws Exception {
        try (TestServer server = new TestServer()) {
            StickerDetailsActivity a = open("Love&Heart", null).get();
            assertEquals("Love&Heart", ((TextView) a.findViewById(R.id.name)).getText().toString());
            RecyclerView grid = a.findViewById(R.id.grid_view);
            // The grid is four columns wide. The wait needs three registered stickers and a fully
            // loaded grid.
            assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            assertTrue(waitFor(() -> registered("LoveHeart").size() == 3 && loaded(grid)));
            // All three files were requested from the server, and the cached bytes match the
            // served ones byte for byte.
            assertTrue(server.requests.containsAll(Arrays.asList("/stickers/LoveHeart/1.png", "/stickers/LoveHeart/2.png", "/stickers/LoveHeart/3.png")));
            for (String f : new String[]{"1.png", "2.png", "3.png"})
                assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/www/stickers/LoveHeart", f)),
                        Files.readAllBytes(new File(a.getExternalCacheDir(), "LoveHeart/" + f).toPath()));
            // Requests are cleared so the second screen's fetches can be told apart from the
            // first's.
            server.requests.clear();

            StickerDetailsActivity b = open("Love&Heart", "Love").get();
            assertEquals("Love", ((TextView) b.findViewById(R.id.name)).getText().toString());
            assertTrue(waitFor(() -> loaded(b.findViewById(R.id.grid_view))));
            // No sticker path was requested, so the second screen used the cached files. After
            // sorting, registration is still exactly three names, so nothing was registered twice.
            assertFalse(server.requests.toString().contains("/stickers/"));
            List<String> files = registered("LoveHeart");
            Collections.sort(files);
            assertEquals(Arrays.asList("1.png", "2.png", "3.png"), files);
            // Tapping the back image finishes the activity.
            b.findViewById(R.id.back_img).performClick();
            assertTrue(b.isFinishing());
        }
    }

    @Test
    public void tappedStickerShowsInTheDialog() throws Exception {
        try (TestServer server = new TestServer()) {
            // Sticker 2 is served with the bytes of banner/1.png. That image is more than twice as
            // wide as it is tall, so the width check below shows the dialog displays this file.
            server.bodies.put("/stickers/Emotions/2.png", Files.readAllBytes(Paths.get("stubs/server/www/banner/1.png")));
            RecyclerView grid = open("Emotions", null).get().findViewById(R.id.grid_view);
            assertTrue(waitFor(() -> loaded(grid)));
            // Tapping the second cell opens a StickerDialog. The wait drives loading until its
            // ImageView has a drawable.
            grid.getChildAt(1).performClick();
            StickerDialog dialog = (StickerDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            ImageView sticker = dialog.findViewById(R.id.sticker);
            assertTrue(waitFor(() -> sticker.getDrawable() != null));
            assertTrue(sticker.getDrawable().getIntrinsicWidth() > 2 * sticker.getDrawable().getIntrinsicHeight());
        }
    }

    @Test
    public void addSendsEnableIntentShowsErrorsAndAddedOnceWhitelisted() throws Exception {
        try (TestServer server = new TestServer()) {
            ActivityController<StickerDetailsActivity> controller = open("Emotions", null);
            StickerDetailsActivity a = controller.get();
            assertTrue(waitFor(() -> registered("Emotions").size() == 3));
            // Deleting a cached file before Add still sends the enable intent, but a toast naming
            // 3.png must follow.
            new File(a.getExternalCacheDir(), "Emotions/3.png").delete();
            a.findViewById(R.id.add_btn).performClick();
            Intent sent = shadowOf(a).getNextStartedActivityForResult().intent;
            assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", sent.getAction());
            assertEquals(Arrays.asList("Emotions", StickerContentProvider.AUTHORITY, "Emotions"), Arrays.asList(sent.getStringExtra("sticker_pack_id"),
                    sent.getStringExtra("sticker_pack_authority"), sent.getStringExtra("sticker_pack_name")));
            assertTrue(waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("3.png")));

            // A cancelled result carrying validation_error shows that text as the latest toast.
            shadowOf(a).receiveResult(sent, Activity.RESULT_CANCELED, new Intent().putExtra("validation_error", "bad tray"));
            assertEquals("bad tray", ShadowToast.getTextOfLatestToast());

            // After WhatsApp.install for Emotions, a pause and resume makes the screen recheck.
            // has_added becomes visible and Add is hidden.
            WhatsApp.install("Emotions");
            controller.pause().resume();
            assertTrue(waitFor(() -> a.findViewById(R.id.has_added).getVisibility() == View.VISIBLE));
            assertNotEquals(View.VISIBLE, a.findViewById(R.id.add_btn).getVisibility());
        }
    }
}
