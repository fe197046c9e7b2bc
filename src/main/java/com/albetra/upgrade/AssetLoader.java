package com.albetra.upgrade;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a file from the app's assets into a fixed buffer of FILE_BUFFER_SIZE bytes.
 */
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
        try{
            is = mContext.getAssets().open(sourcePath);
            is.read(mFileBuffer,0,mFileBuffer.length);
        }finally {
            if(is!=null){
                is.close();
            }
        }
        // The same array is returned on every call, so a later load overwrites data an earlier
        // caller still holds.
        return mFileBuffer;
    }

}
