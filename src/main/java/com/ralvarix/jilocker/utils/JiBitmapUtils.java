/*
 * Decodes pictures from files and resources at a chosen size, writes bitmaps to files and makes a
 * cheap blur by shrinking and stretching. file2Bitmap depends on sampleSize reading only the
 * bounds first, and doBlur builds on file2Bitmap.
 */
package com.ralvarix.jilocker.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class JiBitmapUtils {
    public final static String TAG = JiBitmapUtils.class.getSimpleName();

    /**
     * Decodes a file, scaled down by a power of two to about w x h (0 keeps the full size).
     */
    public static Bitmap file2Bitmap(String path, int w, int h) {
        // Null for a missing path; decodeFile can still return null for a file it cannot read.
        if (!JiCommonUtils.isFileExist(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(path, w, h);
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap resource2Bitmap(Resources res, int resId, int w, int h) {
        Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
        // Scaling stretches to exactly w x h without keeping the aspect ratio. With no size given,
        // or when decoding fails, the decoded bitmap or null comes back as is.
        return bitmap == null || w <= 0 || h <= 0 ? bitmap : Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    public static boolean bitmap2File(Bitmap bitmap, String path, int quality, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream os = null;
        try {
            File file = new File(path);
            // Creates the parent folders first; a bare file name has no parent, so nothing is
            // created.
            JiCommonUtils.checkDirectory(file.getParent());
            os = new FileOutputStream(file);
            // The result is compress's own answer; the stream is closed in finally whatever
            // happens.
            return bitmap.compress(format, quality, os);
        } catch (Exception e) {
            JiLog.error(TAG, "bitmap2File failed: " + e.getMessage());
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                JiLog.error(TAG, e.getMessage());
            }
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        return JiCommonUtils.bmpToByteArray(bmp, needRecycle);
    }

    /**
     * A blurred copy of the picture at path for a background: shrunk by 2^radius and stretched back
     * by the drawable, which blurs it. Null when the file cannot be read.
     */
    public static Bitmap doBlur(Context context, String path, int radius, boolean canReuseInBitmap) {
        Bitmap source = file2Bitmap(path, 0, 0);
        if (source == null) {
            return null;
        }
        // Example: radius 3 gives scale 8, so 800 x 600 shrinks to 100 x 75 and is stretched back
        // to 800 x 600; a radius of 0 or less keeps scale 1.
        int scale = 1 << Math.max(0, radius);
        int w = Math.max(1, source.getWidth() / scale);
        int h = Math.max(1, source.getHeight() / scale);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
        // At scale 1 createScaledBitmap can hand back its input, so a bitmap is recycled only when
        // it is not the one returned.
        if (!canReuseInBitmap && source != blurred) {
            source.recycle();
        }
        if (small != source && small != blurred) {
            small.recycle();
        }
        return blurred;
    }

    private static int sampleSize(String path, int w, int h) {
        if (w <= 0 || h <= 0) {
            return 1;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the size, without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int size = 1;
        // Doubles while halving once more keeps both sides at least the target. Example: 4000 x
        // 3000 for 150 x 150 stops at 16 (250 x 187). Bounds that cannot be read leave 1.
        while (bounds.outWidth / (size * 2) >= w && bounds.outHeight / (size * 2) >= h) {
            size *= 2;
        }
        return size;
    }
}
