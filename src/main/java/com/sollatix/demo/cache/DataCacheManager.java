package com.sollatix.demo.cache;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Storage figures for the data the app keeps.
 */
public class DataCacheManager {

    private DataCacheManager() {
    }

    /**
     * Free bytes usable by the app on the storage that holds its data: the shared external
     * storage when it is mounted, else the internal data partition.
     */
    public static long getAvailableSpace(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = Environment.getExternalStorageDirectory();
        }
        if (dir == null || !dir.exists()) {
            dir = context.getFilesDir();
        }
        try {
            StatFs statFs = new StatFs(dir.getPath());
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            return dir.getUsableSpace();
        }
    }
}
