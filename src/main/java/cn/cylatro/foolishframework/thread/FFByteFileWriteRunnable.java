/*
 * Writes a byte array to a named file in a directory on whatever thread runs it, appending to
 * existing content, and reports success or failure through an optional boolean callback. Before
 * writing, it creates the directory if it is absent; if the directory exists, it prunes the oldest
 * file with the suffix once there are more than 200 such files. The directory and then the written
 * file are handed to the Android media scanner so the system index picks them up.
 */
package cn.cylatro.foolishframework.thread;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import cn.cylatro.foolishframework.callback.FFBooleanCallback;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;

public class FFByteFileWriteRunnable implements Runnable {
    private byte[] data;
    private BufferedOutputStream stream;
    private String suffix;
    private String dir, fileName;
    private Context context;
    private FFBooleanCallback mFFBooleanCallback;
    /**
     * Builds the writer with no callback, so the outcome shows only in the file itself.
     */
    public FFByteFileWriteRunnable(Context context,String dir, String fileName,String suffix, byte[] data) {
        this(context,dir,fileName,suffix,data,null);
    }
    public FFByteFileWriteRunnable(Context context,String dir, String fileName,String suffix, byte[] data, FFBooleanCallback callback) {
        this.context=context;
        this.dir = dir;
        this.fileName = fileName;
        this.suffix=suffix;
        this.data = data;
        mFFBooleanCallback=callback;
    }

    @Override
    public void run() {
        // A null or empty directory, or a null file name, ends the run at once with a false result
        // and touches nothing on disk.
        if(dir==null||dir.equals("")||fileName==null)
        {
            if(mFFBooleanCallback!=null)
            {
                mFFBooleanCallback.internalDone(false);
            }
            return;
        }
        File dirFile=new File(dir);
        if(!dirFile.exists())
        {
            dirFile.mkdirs();
        }
        else
        {
            // keep at most 200 files with the suffix: drop the oldest one
            File[] files=dirFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(suffix);
                }
            });
            // Only one file is removed per run: with 203 matching files, the oldest is deleted and
            // 202 remain.
            int deleteSize=files.length;
            if(deleteSize>200)
            {
                // A linear scan keeps the smallest lastModified value; on a tie, the earlier array
                // entry wins.
                File earlest=files[0];
                for (int i = 1;i < deleteSize;++i)
                {
                    if(files[i].lastModified()<earlest.lastModified())
                    {
                        earlest=files[i];
                    }
                }
                if(earlest.exists()&&earlest.isFile())
                {
                    earlest.delete();
                }
            }
        }
        // Scanning runs asynchronously and its listener is empty, so the write does not wait for
        // it.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { dirFile.getAbsolutePath()}, new String[] { "text/directory" },new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(final String path, final Uri uri){}
        });
        File file=new File(dir,fileName);
            // A failure to create the file is only printed; opening the stream below decides the
            // reported outcome.
            if(!file.exists())
            {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        FileOutputStream fileOutputStream=null;
            try {
                // The true flag appends, so repeated runs with the same name accumulate bytes
                // instead of replacing them.
                fileOutputStream =new FileOutputStream(file,true);
                stream = new BufferedOutputStream(fileOutputStream);
                // Bytes pass one at a time into the buffer, and flush pushes them to the file
                // before success is reported.
                for (byte b : data) {
                    stream.write(b);
                }
                stream.flush();
                MediaScannerConnection.scanFile(context.getApplicationContext(), new String[] { file.getAbsolutePath()}, new String[] { "application/octet-stream" },new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path, final Uri uri){}
                });
                if(mFFBooleanCallback!=null)
                {
                    mFFBooleanCallback.internalDone(true);
                }
            }
            catch (IOException e)
            {
                if(mFFBooleanCallback!=null)
                {
                    mFFBooleanCallback.internalDone(false);
                }
                e.printStackTrace();
            }
            finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
    }
}
