/*
 * Checks the consumer and business WhatsApp packages in turn: for each one installed, it queries
 * that app's whitelist provider with our authority and the pack identifier. The first package that
 * answers yes makes the result true; with neither installed, or neither answering yes, it is
 * false.
 */
package com.android.mobo.sticker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks the installed WhatsApp apps whether they have added a pack of ours.
 */
public class WhitelistCheck {

    private static final String[] WHATSAPP_PACKAGES = {"com.whatsapp", "com.whatsapp.w4b"};

    /**
     * True when an installed WhatsApp (consumer or business) answers that it has the pack.
     */
    public static boolean isWhitelisted(Context context, String identifier) {
        for (String packageName : WHATSAPP_PACKAGES) {
            // Short-circuit order means an app that is not installed is never queried.
            if (isInstalled(context, packageName) && answersAdded(context, packageName, identifier)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean answersAdded(Context context, String packageName, String identifier) {
        Uri uri = new Uri.Builder().scheme("content").authority(packageName + ".provider.sticker_whitelist_check")
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", StickerContentProvider.AUTHORITY)
                .appendQueryParameter("identifier", identifier).build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor, an empty one or a result other than 1 gives false; a missing result
            // column throws IllegalArgumentException from getColumnIndexOrThrow.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }
}
