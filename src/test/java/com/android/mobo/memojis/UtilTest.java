/*
 * Checks under Robolectric that Util.saveBitmap stores a bitmap as one non-empty PNG in the public
 * Pictures folder, tells the media scanner about that file, and answers false when given no
 * bitmap.
 */
package com.android.mobo.memojis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void saveBitmapWritesPngToPicturesAndTellsTheMediaScanner() {
        Context context = RuntimeEnvironment.getApplication();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The folder must exist for listFiles to return an array rather than null, and the count
        // of one below assumes it holds no PNG before the call.
        pictures.mkdirs();

        assertTrue(Util.saveBitmap(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

        File[] files = pictures.listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the first broadcast is checked, so the scan request must be sent before any other
        // and must name the saved file's path.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, broadcasts.get(0).getAction());
        assertEquals(files[0].getAbsolutePath(), broadcasts.get(0).getData().getPath());
    }

    @Test
    public void saveBitmapAnswersFalseForNoBitmap() {
        assertFalse(Util.saveBitmap(RuntimeEnvironment.getApplication(), null));
    }
}
