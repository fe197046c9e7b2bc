package com.sollatix.demo.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers for the share pictures.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Writes the bitmap to path, making the parent folders. png true writes lossless PNG (share
     * pictures), false JPEG at quality 90. The bitmap is left as it is.
     */
    public static void saveBitmapToLocal(Bitmap bitmap, String path, boolean png) throws IOException {
        if (bitmap == null || path == null) {
            throw new IOException("nothing to save: bitmap = " + bitmap + ", path = " + path);
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            boolean ok = png ? bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                    : bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            if (!ok) {
                throw new IOException("compress failed: " + path);
            }
        } finally {
            out.close();
        }
    }

    /**
     * A copy at half width and height (filtered).
     */
    public static Bitmap halfScaleBmp(Bitmap src) {
        int width = Math.max(1, src.getWidth() / 2);
        int height = Math.max(1, src.getHeight() / 2);
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * Decode options that shrink by inSampleSize (2 gives half width and height).
     */
    public static BitmapFactory.Options getFixOptions(int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, inSampleSize);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return options;
    }

    /**
     * Options holding only the size (outWidth, outHeight) of the drawable resource; nothing is
     * decoded into memory.
     */
    public static BitmapFactory.Options getBmpSizeOpitons(Resources res, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        return options;
    }
}
