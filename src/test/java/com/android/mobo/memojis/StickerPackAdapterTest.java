/*
 * Builds StickerPackAdapter in a bare activity over the first two packs from StickerPackLoader,
 * after caching and registering three Emotions stickers. It checks the rows, a footer, the preview
 * slots, the add icons and taps. NATIVE graphics mode lets the preview drawables be decoded from
 * the cached files. Rebinding the first row to the second pack at the end checks that old previews
 * are cleared.
 */
package com.android.mobo.memojis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.mobo.sticker.StickerPack;
import com.android.mobo.sticker.StickerPackLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPackAdapterTest {

    @Test
    public void rowsFooterRowTapAndAddTap() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each sticker is copied into the cache and inserted into the provider under Emotions, so
        // the first pack has three stickers to preview.
        for (String f : new String[]{"1.png", "2.png", "3.png"}) {
            File file = new File(activity.getExternalCacheDir(), "Emotions/" + f);
            file.getParentFile().mkdirs();
            Files.copy(Paths.get("stubs/server/www/stickers/Emotions", f), file.toPath());
            ContentValues values = new ContentValues();
            values.put("identifier", "Emotions");
            values.put("sticker_file_name", f);
            values.put("sticker_emoji", ",");
            activity.getContentResolver().insert(StickerPackLoader.getStickerListUri("Emotions"), values);
        }
        List<StickerPack> packs = StickerPackLoader.fetchStickerPacks(activity).subList(0, 2);
        // Only the second pack is whitelisted, so its add icon must differ from the first's.
        packs.get(1).setIsWhitelisted(true);
        List<StickerPack> clicked = new ArrayList<>();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new StickerPackAdapter(activity, packs, clicked::add));
        activity.setContentView(list);
        // Idling lets the list lay out its rows before they are read.
        ShadowLooper.idleMainLooper();

        // Two pack rows plus a footer with no sticker_name view make three children.
        assertEquals(3, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("Emotions", ((TextView) row.findViewById(R.id.sticker_name)).getText().toString());
        assertEquals("Emotions", ((TextView) row.findViewById(R.id.sticker_info)).getText().toString());
        int[] slots = {R.id.sticker1, R.id.sticker2, R.id.sticker3, R.id.sticker4};
        // There are four preview slots, but only the first three have drawables, one for each
        // registered sticker.
        for (int i = 0; i < 4; i++) {
            ImageView preview = row.findViewById(slots[i]).findViewById(R.id.sticker);
            assertEquals(i < 3, preview.getDrawable() != null);
        }
        ImageView add = row.findViewById(R.id.add), added = list.getChildAt(1).findViewById(R.id.add);
        assertEquals(R.drawable.ic_add, shadowOf(add.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_gou, shadowOf(added.getDrawable()).getCreatedFromResId());
        assertNull(list.getChildAt(2).findViewById(R.id.sticker_name));

        // Add is tapped on both rows, but only the pack that is not whitelisted reaches the
        // callback.
        add.performClick();
        added.performClick();
        assertEquals(packs.subList(0, 1), clicked);
        // Tapping the whole second row opens its pack screen with the name Animals.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Animals", intent.getStringExtra(StickerDetailsActivity.EXTRA_STICKER_PACK_NAME));

        // Bound again to a pack with no stickers, the row keeps none of the old previews.
        ((StickerPackAdapter) list.getAdapter()).onBindViewHolder((StickerPackAdapter.ItemViewHolder) list.getChildViewHolder(row), 1);
        // All four slots are checked, including the three the first pack filled.
        for (int slot : slots) {
            assertNull(((ImageView) row.findViewById(slot).findViewById(R.id.sticker)).getDrawable());
        }
    }
}
