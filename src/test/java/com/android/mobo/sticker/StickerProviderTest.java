/*
 * Drives the sticker content provider through the ContentResolver and checks the pack validator
 * and the WhatsApp whitelist check under Robolectric. Sticker files are faked by writing their own
 * names into the external cache under each pack's identifier and are read back through
 * StickerPackLoader's asset URIs. WhatsApp is faked by a package entry plus a provider that
 * answers from a static set, and WhatsApp.install puts both in place.
 */
package com.android.mobo.sticker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StickerProviderTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /** WhatsApp's whitelist: result 1 for our authority and an identifier in added. */
    public static class WhatsApp extends ContentProvider {
        /**
         * Identifiers reported as added; the set is static, so it outlives any instance, and
         * install replaces its contents instead of adding to them.
         */
        public static final Set<String> added = new HashSet<>();

        /**
         * Registers a com.whatsapp package with the shadow package manager and creates this
         * provider under WhatsApp's whitelist authority.
         */
        public static void install(String... ids) {
            added.clear();
            added.addAll(Arrays.asList(ids));
            PackageInfo info = new PackageInfo();
            info.packageName = "com.whatsapp";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
            Robolectric.buildContentProvider(WhatsApp.class).create("com.whatsapp.provider.sticker_whitelist_check");
        }

        /**
         * Answers one row with a single result column, which is 1 only when both query parameters
         * match: after install("Food"), Food under our authority gives 1 and Animals gives 0.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"result"});
            cursor.addRow(new Object[]{StickerContentProvider.AUTHORITY.equals(uri.getQueryParameter("authority"))
                    && added.contains(uri.getQueryParameter("identifier")) ? 1 : 0});
            return cursor;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private void cache(String identifier, String file) throws Exception {
        // The file's content is its own name, so reading "1.png" of LoveHeart back through the
        // provider must give the text 1.png.
        File f = new File(app.getExternalCacheDir(), identifier + "/" + file);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), file.getBytes());
    }

    private String read(Uri uri) throws Exception {
        try (InputStream in = resolver.openInputStream(uri)) {
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void insertRegistersOnceAndProviderServesPacksStickersAndFiles() throws Exception {
        ContentValues values = new ContentValues();
        values.put("identifier", "LoveHeart");
        values.put("sticker_file_name", "1.png");
        values.put("sticker_emoji", ",");
        Uri list = StickerPackLoader.getStickerListUri("LoveHeart");
        resolver.insert(list, values);
        values.put("sticker_file_name", "2.png");
        resolver.insert(list, values);
        // Re-sends 1.png with a new emoji; the query expects two rows, the first still 1.png with
        // ',', so a repeated file name neither adds a row nor replaces its emoji.
        values.put("sticker_file_name", "1.png");
        values.put("sticker_emoji", "x");
        resolver.insert(list, values);
        try (Cursor c = resolver.query(list, null, null, null, null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("1.png", c.getString(c.getColumnIndexOrThrow("sticker_file_name")));
            assertEquals(",", c.getString(c.getColumnIndexOrThrow("sticker_emoji")));
        }
        try (Cursor c = resolver.query(Uri.parse("content://" + StickerContentProvider.AUTHORITY + "/metadata"), null, null, null, null)) {
            // Eight packs are listed; the fourth, at position 3, has identifier LoveHeart but
            // display name Love&Heart.
            assertEquals(8, c.getCount());
            c.moveToPosition(3);
            String[] want = {"LoveHeart", "Love&Heart", "Vemoji", "tray.png"}, cols = {"identifier", "name", "publisher", "icon"};
            for (int i = 0; i < 4; i++) assertEquals(want[i], c.getString(c.getColumnIndexOrThrow("sticker_pack_" + cols[i])));
        }
        cache("LoveHeart", "1.png");
        assertEquals("1.png", read(StickerPackLoader.getStickerAssetUri("LoveHeart", "1.png")));
        // tray.png was never cached yet is served as PNG data: under a UTF-8 default charset the
        // signature's first byte, 0x89, is not valid alone and decodes to U+FFFD, followed by PNG.
        assertTrue(read(StickerPackLoader.getStickerAssetUri("LoveHeart", "tray.png")).startsWith("\uFFFDPNG"));
    }

    @Test
    public void unknownIdentifierHasNoUriRowsOrFiles() {
        // Looked up by display name instead of identifier, the pack is unknown, so no URI is
        // built.
        assertNull(StickerPackLoader.getStickerListUri("Love&Heart"));
        Uri base = Uri.parse("content://" + StickerContentProvider.AUTHORITY);
        for (String path : new String[]{"stickers/Nope", "metadata/Nope"}) {
            // Unknown packs give an empty cursor, not null, on both the sticker list and the
            // metadata paths.
            try (Cursor c = resolver.query(Uri.withAppendedPath(base, path), null, null, null, null)) {
                assertEquals(0, c.getCount());
            }
        }
        assertThrows(FileNotFoundException.class, () -> read(StickerPackLoader.getStickerAssetUri("Nope", "tray.png")));
        // A file nobody cached, even 1.png under Food, fails the same way as an unknown pack.
        assertThrows(FileNotFoundException.class, () -> read(StickerPackLoader.getStickerAssetUri("Food", "1.png")));
    }

    private static StickerPack pack(String id, String name, String publisher, List<Sticker> stickers) {
        StickerPack pack = new StickerPack(id, name, publisher, "tray.png");
        pack.setStickers(stickers);
        return pack;
    }

    @Test
    public void validatorRefusesWhatWhatsAppRefuses() throws Exception {
        List<Sticker> s = new ArrayList<>();
        for (String f : new String[]{"1.png", "2.png", "3.png", "4.png"}) {
            s.add(new Sticker(f, Collections.emptyList()));
            if (!f.equals("4.png")) cache("Food", f);
        }
        List<Sticker> three = s.subList(0, 3);
        StickerPackValidator.verifyStickerPackValidity(app, pack("Food", "Food", "Vemoji", three));
        // Each case breaks one thing in the valid three-sticker pack: an empty identifier, name or
        // publisher, two stickers, thirty-one copies of one sticker, or a list holding 4.png,
        // which was never cached.
        for (StickerPack bad : new StickerPack[]{pack("", "Food", "Vemoji", three), pack("Food", "", "Vemoji", three),
                pack("Food", "Food", "", three), pack("Food", "Food", "Vemoji", s.subList(0, 2)),
                pack("Food", "Food", "Vemoji", Collections.nCopies(31, s.get(0))), pack("Food", "Food", "Vemoji", s.subList(1, 4))}) {
            assertThrows(IllegalStateException.class, () -> StickerPackValidator.verifyStickerPackValidity(app, bad));
        }
    }

    @Test
    public void whitelistAsksTheInstalledWhatsApp() {
        // Before install there is no com.whatsapp package or whitelist provider, and the check
        // must answer false rather than fail.
        assertFalse(WhitelistCheck.isWhitelisted(app, "Food"));
        WhatsApp.install("Food");
        assertFalse(WhitelistCheck.isWhitelisted(app, "Animals"));
        assertTrue(WhitelistCheck.isWhitelisted(app, "Food"));
    }
}
