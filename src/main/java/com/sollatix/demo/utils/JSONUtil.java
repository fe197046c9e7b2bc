package com.sollatix.demo.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.sollatix.demo.utils.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * JSON helpers: bundled JSON assets and Gson output.
 */
public class JSONUtil {

    private static final String TAG = "JSONUtil";

    private JSONUtil() {
    }

    /**
     * The text of the asset fileName (UTF-8), or null when it cannot be read.
     */
    public static String parseJson(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.e(TAG, "parseJson: " + fileName, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The object as JSON (Gson, all non-transient fields).
     */
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
