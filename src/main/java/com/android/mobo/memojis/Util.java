/*
 * Static helpers for three jobs: saving a bitmap as a timestamp-named PNG in the public Pictures
 * directory and asking the media scanner to index it; reading a text asset into one string; and
 * copying a file in 16 KB chunks. None of them throws. Failures become a false return, a partial
 * string or a printed stack trace.
 */
package com.android.mobo.memojis;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Util {

    public static boolean saveBitmap(Context context, Bitmap bmp) {

        if (bmp == null) {
            return false;
        }
        String sdCardPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                .getAbsolutePath();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); // 20160705085517
        String dateStr = dateFormat.format(date);
        // The name has one-second resolution, so two saves within the same second write the same
        // file and the second overwrites the first.
        File file = new File(sdCardPath, "" + dateStr + ".png");
        try {
            OutputStream stream = new FileOutputStream(file);
            // PNG is lossless; the quality value of 100 does not affect the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            // 通知多媒体库刷新图片
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri data = Uri.fromFile(file);
            intent.setData(data);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            // Any failure, from opening the file to sending the broadcast, reports false.
            return false;
        }

    }

    public static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assetManager = context.getAssets();
            BufferedReader reader = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line;
            // readLine drops line terminators, so the lines are joined with no newlines, which
            // suits JSON. After an IOException the result holds whatever was read before it,
            // possibly nothing.
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static void copy(File src, File des) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        int readByte = 0;
        // Each pass writes only the readByte bytes just read, and read returns -1 at end of file.
        byte[] buffer = new byte[16 * 1024];
        try {
            fileInputStream = new FileInputStream(src);
            fileOutputStream = new FileOutputStream(des);
            while ((readByte = fileInputStream.read(buffer, 0, buffer.length)) != -1) {
                fileOutputStream.write(buffer, 0, readByte);
            }
        } catch (Exception e) {
            // A failed copy is only printed, so the destination may be missing or partial. The
            // finally block still closes whichever streams were opened.
            e.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
