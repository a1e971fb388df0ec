/*
 * Runs its checks in a fixed order: identifier, name, publisher, sticker count, then the tray
 * image and each sticker file, stopping at the first failure. Files are checked by opening them
 * through StickerContentProvider's stickers_asset URIs, so the check covers the same resolution
 * WhatsApp uses: tray from assets, stickers from the cache folder.
 */
package com.android.mobo.sticker;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Checks a pack against what WhatsApp takes, before it is sent there.
 */
public class StickerPackValidator {

    private static final int MIN_STICKERS = 3;
    private static final int MAX_STICKERS = 30;

    /**
     * Throws IllegalStateException, with a message for the user, for a pack WhatsApp would refuse.
     */
    public static void verifyStickerPackValidity(Context context, StickerPack stickerPack) {
        if (TextUtils.isEmpty(stickerPack.identifier)) {
            throw new IllegalStateException("sticker pack identifier is empty");
        }
        if (TextUtils.isEmpty(stickerPack.name)) {
            throw new IllegalStateException("sticker pack name is empty, identifier: " + stickerPack.identifier);
        }
        if (TextUtils.isEmpty(stickerPack.publisher)) {
            throw new IllegalStateException("sticker pack publisher is empty, identifier: " + stickerPack.identifier);
        }
        // Bounds are inclusive: 3 and 30 stickers pass, 2 or 31 fail, and a null list counts as 0.
        int count = stickerPack.stickers == null ? 0 : stickerPack.stickers.size();
        if (count < MIN_STICKERS || count > MAX_STICKERS) {
            throw new IllegalStateException("sticker pack " + stickerPack.name + " has " + count
                    + " stickers, it needs " + MIN_STICKERS + " to " + MAX_STICKERS);
        }
        // Runs only after the count check, which has ruled out a null list, so the loop below can
        // iterate it.
        checkFile(context, stickerPack.identifier, stickerPack.trayImageFile);
        for (Sticker sticker : stickerPack.stickers) {
            checkFile(context, stickerPack.identifier, sticker.imageFileName);
        }
    }

    /**
     * The descriptor is closed at once by try-with-resources; a missing pack or file reaches here
     * as FileNotFoundException, an IOException.
     */
    private static void checkFile(Context context, String identifier, String fileName) {
        try (AssetFileDescriptor file = context.getContentResolver()
                .openAssetFileDescriptor(StickerPackLoader.getStickerAssetUri(identifier, fileName), "r")) {
            // Opening is the check.
        } catch (IOException e) {
            // Wrapped so callers catch one exception type for every failure, with the cause kept.
            throw new IllegalStateException("cannot open " + fileName + " of sticker pack " + identifier, e);
        }
    }
}
