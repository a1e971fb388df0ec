/*
 * Routes each URI through MATCHER to one of four codes. Metadata queries build a MatrixCursor from
 * the pack list parsed once from contents.json and cached statically. Sticker rows live in the
 * SQLite table stickers, filled only through insert and read back by rowid, so stickers appear
 * only after they are inserted. openAssetFile serves stickers_asset URIs: the tray image from
 * assets, any other file from the pack's folder in the external cache. Every path first looks the
 * pack up in the parsed list, so an identifier missing from contents.json gets no rows, no insert
 * and no files.
 */
package com.android.mobo.sticker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.android.mobo.memojis.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves the local packs to WhatsApp and StickerPackLoader: their metadata from the pack list
 * assets/contents.json, their stickers as registered by insert, the tray images from
 * assets/<identifier>/ and the sticker files from getExternalCacheDir()/<identifier>/.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * The same value goes into WhatsApp's enable intent as sticker_pack_authority, and
     * StickerPackLoader and WhitelistCheck build their URIs from it.
     */
    public static final String AUTHORITY = "com.vemoji.sticker.stickercontentprovider";

    /**
     * Column names of the metadata cursor; STICKER_FILE_NAME and STICKER_EMOJI are also columns of
     * the table, so with identifier they are the keys insert expects in its values.
     */
    static final String STICKER_PACK_IDENTIFIER = "sticker_pack_identifier";
    static final String STICKER_PACK_NAME = "sticker_pack_name";
    static final String STICKER_PACK_PUBLISHER = "sticker_pack_publisher";
    static final String STICKER_PACK_ICON = "sticker_pack_icon";
    static final String STICKER_FILE_NAME = "sticker_file_name";
    static final String STICKER_EMOJI = "sticker_emoji";

    private static final String TABLE = "stickers";
    private static final int METADATA = 1;
    private static final int METADATA_SINGLE = 2;
    private static final int STICKERS = 3;
    private static final int STICKERS_ASSET = 4;
    /**
     * Each * matches one path segment, so stickers_asset/p1/tray.png has segments [stickers_asset,
     * p1, tray.png], which openAssetFile reads as get(1) and get(2).
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(AUTHORITY, "metadata/*", METADATA_SINGLE);
        MATCHER.addURI(AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
    }

    /**
     * Static, so it is shared by every caller in the process; once set it is not reloaded.
     */
    private static List<StickerPack> sPacks;
    private SQLiteOpenHelper mDbHelper;

    /**
     * The packs of assets/contents.json, read once. The list holds no stickers.
     */
    static synchronized List<StickerPack> getLocalPacks(Context context) {
        // The list is assigned to sPacks only after every entry parses, so a failed parse leaves
        // sPacks null and the next call parses again.
        if (sPacks == null) {
            List<StickerPack> packs = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(Util.getJson(context, "contents.json"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject pack = array.getJSONObject(i);
                    packs.add(new StickerPack(pack.getString("identifier"), pack.getString("name"),
                            pack.getString("publisher"), pack.getString("tray_image_file")));
                }
            } catch (JSONException e) {
                // A malformed array or an entry lacking any of the four keys surfaces as
                // IllegalStateException with the JSONException as cause.
                throw new IllegalStateException("assets/contents.json is not a pack list", e);
            }
            sPacks = packs;
        }
        return sPacks;
    }

    /**
     * The local pack with that identifier, or null when there is none.
     */
    static StickerPack getLocalPack(Context context, String identifier) {
        for (StickerPack pack : getLocalPacks(context)) {
            // A null identifier matches nothing, so the method returns null.
            if (pack.identifier.equals(identifier)) {
                return pack;
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        // The database opens on the first getReadableDatabase or getWritableDatabase call, not
        // here. With onUpgrade empty, a higher version number alone leaves an existing table
        // unchanged.
        mDbHelper = new SQLiteOpenHelper(getContext(), "stickers.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // One row per pack and file, so a repeated insert is ignored.
                db.execSQL("CREATE TABLE " + TABLE + " (identifier TEXT NOT NULL, "
                        + STICKER_FILE_NAME + " TEXT NOT NULL, " + STICKER_EMOJI + " TEXT, "
                        + "UNIQUE (identifier, " + STICKER_FILE_NAME + "))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return packCursor(getLocalPacks(getContext()));
            case METADATA_SINGLE:
                StickerPack pack = getLocalPack(getContext(), uri.getLastPathSegment());
                // An identifier not in contents.json yields an empty cursor rather than an
                // exception.
                return packCursor(pack == null ? Collections.<StickerPack>emptyList() : Collections.singletonList(pack));
            case STICKERS:
                // In the order they were registered. An unknown identifier has no rows.
                return mDbHelper.getReadableDatabase().query(TABLE, new String[]{STICKER_FILE_NAME, STICKER_EMOJI},
                        "identifier = ?", new String[]{uri.getLastPathSegment()}, null, null, "rowid");
            default:
                // stickers_asset URIs also land here; they are served only by openAssetFile.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Values are added in the same order as the column array, which readers locate by name.
     */
    private static Cursor packCursor(List<StickerPack> packs) {
        MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_PACK_IDENTIFIER, STICKER_PACK_NAME,
                STICKER_PACK_PUBLISHER, STICKER_PACK_ICON});
        for (StickerPack pack : packs) {
            cursor.addRow(new Object[]{pack.identifier, pack.name, pack.publisher, pack.trayImageFile});
        }
        return cursor;
    }

    /**
     * Registers a sticker file from values identifier, sticker_file_name and sticker_emoji. A file
     * already registered for the pack is left as it is; a pack that is not local gives null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != STICKERS) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // A missing identifier value is looked up as null, matches no pack, and also returns null.
        if (getLocalPack(getContext(), values.getAsString("identifier")) == null) {
            return null;
        }
        // The UNIQUE (identifier, sticker_file_name) constraint with CONFLICT_IGNORE keeps the
        // first row for a file; the uri is returned whether the row was new or ignored.
        mDbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return uri;
    }

    /**
     * stickers_asset/<identifier>/<file>: the pack's tray image from assets, or a sticker file
     * from the cache folder of the pack.
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        // Any URI that is not stickers_asset, or names an unknown pack, ends in
        // FileNotFoundException.
        StickerPack pack = MATCHER.match(uri) == STICKERS_ASSET ? getLocalPack(getContext(), segments.get(1)) : null;
        if (pack == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        String fileName = segments.get(2);
        // Only the name equal to the pack's tray file comes from assets, e.g. assets/p1/tray.png;
        // any other name, such as 01.webp, is read from <external cache>/p1/01.webp.
        if (fileName.equals(pack.trayImageFile)) {
            try {
                return getContext().getAssets().openFd(pack.identifier + "/" + fileName);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
        }
        // A file not on disk makes ParcelFileDescriptor.open throw FileNotFoundException, which
        // StickerPackValidator catches as IOException.
        File file = new File(new File(getContext().getExternalCacheDir(), pack.identifier), fileName);
        // Start 0 with UNKNOWN_LENGTH exposes the whole file.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY),
                0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".metadata";
            case METADATA_SINGLE:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + ".stickers";
            case STICKERS_ASSET:
                // Chosen by extension only: .png gives image/png and every other name image/webp,
                // for tray and sticker files alike.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Rows are only added; delete and update are refused.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
