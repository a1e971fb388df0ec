package com.android.mobo.sticker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.mobo.memojis.MainApplication;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the local packs and their stickers from StickerContentProvider, and builds its URIs.
 */
public class StickerPackLoader {

    /**
     * The local packs, each with its registered stickers and whether WhatsApp has added it.
     */
    public static ArrayList<StickerPack> fetchStickerPacks(Context context) {
        ArrayList<StickerPack> packs = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(providerUri("metadata"), null, null, null, null)) {
            while (cursor.moveToNext()) {
                StickerPack pack = new StickerPack(
                        cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_PACK_IDENTIFIER)),
                        cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_PACK_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_PACK_PUBLISHER)),
                        cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_PACK_ICON)));
                pack.setStickers(getStickersForPack(context, pack));
                pack.setIsWhitelisted(WhitelistCheck.isWhitelisted(context, pack.identifier));
                packs.add(pack);
            }
        }
        return packs;
    }

    /**
     * The stickers registered for the pack, in the order they were registered.
     */
    public static ArrayList<Sticker> getStickersForPack(Context context, StickerPack stickerPack) {
        ArrayList<Sticker> stickers = new ArrayList<>();
        Uri uri = providerUri("stickers", stickerPack.identifier);
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                String emojis = cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_EMOJI));
                // Emojis are stored comma-separated; "," alone gives none.
                stickers.add(new Sticker(
                        cursor.getString(cursor.getColumnIndexOrThrow(StickerContentProvider.STICKER_FILE_NAME)),
                        new ArrayList<>(Arrays.asList(emojis.split(",")))));
            }
        }
        return stickers;
    }

    /**
     * content://<authority>/stickers/<identifier>, or null when no local pack has that identifier.
     */
    public static Uri getStickerListUri(String identifier) {
        if (StickerContentProvider.getLocalPack(MainApplication.application, identifier) == null) {
            return null;
        }
        return providerUri("stickers", identifier);
    }

    /**
     * content://<authority>/stickers_asset/<identifier>/<fileName>: the tray image or a sticker file.
     */
    public static Uri getStickerAssetUri(String identifier, String fileName) {
        return providerUri("stickers_asset", identifier, fileName);
    }

    private static Uri providerUri(String... segments) {
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(StickerContentProvider.AUTHORITY);
        for (String segment : segments) {
            builder.appendPath(segment);
        }
        return builder.build();
    }
}
