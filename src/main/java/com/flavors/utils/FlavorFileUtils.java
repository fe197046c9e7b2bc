package com.flavors.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where this flavour keeps its files: a folder named after the package on the shared external
 * storage (other apps and the media scanner can see it), or the app's own files folder when the
 * shared storage is not mounted. The path returned ends with a separator, and the folder exists.
 */
public final class FlavorFileUtils {

    private FlavorFileUtils() {
    }

    public static String initAppDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
            if (!dir.isDirectory() && !dir.mkdirs()) {
                dir = null;
            }
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
