/*
 * Reads the Android asset named by the inherited sourcePath into one reusable buffer of
 * FILE_BUFFER_SIZE bytes, then returns a copy trimmed to the number of bytes actually read.
 */
package com.albetra.upgrade;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class AssetLoader extends Loader{
    private Context mContext;
    private final byte[] mFileBuffer;
    public AssetLoader(Context context, String source) {
        super(source);
        mContext = context;
        mFileBuffer = new byte[FILE_BUFFER_SIZE];
    }

    @Override
    public byte[] loadFile() throws IOException {
        InputStream is = null;
        int total = 0;
        try{
            is = mContext.getAssets().open(sourcePath);
            int n;
            // Reading stops at end of stream or when the buffer is full, so only the first
            // FILE_BUFFER_SIZE bytes of a larger asset are returned.
            while (total < mFileBuffer.length
                    && (n = is.read(mFileBuffer, total, mFileBuffer.length - total)) != -1) {
                total += n;
            }
        }finally {
            if(is!=null){
                is.close();
            }
        }
        // A new array holding exactly the loaded bytes is returned on every call.
        return Arrays.copyOf(mFileBuffer, total);
    }

}
