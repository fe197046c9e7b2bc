/*
 * Reads the "other_annotation" file from external storage on a new background thread, 14 bytes at
 * a time. Each chunk is split into one 4-byte field followed by five 2-byte fields, and each field
 * is converted with BasicObjectConver.bytesToInt. The six numbers are appended as one
 * space-separated line to index.txt in the same storage root. Any failure is only logged, and the
 * input stream is closed in finally.
 */
package com.test.model;

import android.os.Environment;
import android.util.Log;

import com.sollatix.demo.utils.BasicObjectConver;
import com.sollatix.demo.utils.file.FileAccessImpl;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class TestUtils {

    private static final String TAG = "TestUtils";

    public static void  readAnno(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG,"readAnno() start....");
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"other_annotation");
                FileInputStream fileInputStream = null;
                try {
                    BufferedInputStream bufferedInputStream;
                    // The buffer holds exactly one 14-byte record; a short final read leaves bytes
                    // from the previous chunk in its tail.
                    byte[] buf = new byte[14];
                    fileInputStream = new FileInputStream(file);
                    // The buffer size is half of what available() reports plus one record, for
                    // example 1014 bytes for a 2000-byte file.
                    bufferedInputStream = new BufferedInputStream(fileInputStream,fileInputStream.available()/2+14);
                    while (bufferedInputStream.read(buf)!=-1){
                        String content = "";
                        content = content + BasicObjectConver.bytesToInt(Arrays.copyOfRange(buf, 0, 4)) + "  ";
                        content = content + BasicObjectConver.bytesToInt(Arrays.copyOfRange(buf, 4, 6)) + "  ";
                        content = content + BasicObjectConver.bytesToInt(Arrays.copyOfRange(buf, 6, 8)) + "  ";
                        content = content + BasicObjectConver.bytesToInt(Arrays.copyOfRange(buf, 8, 10)) + "  ";
                        content = content + BasicObjectConver.bytesToInt(Arrays.copyOfRange(buf, 10, 12)) + "  ";
                        content = content + BasicObjectConver.bytesToInt(Arrays.copyOfRange(buf, 12, 14)) + "  ";
                        FileAccessImpl.getInstance().write("index.txt", Environment.getExternalStorageDirectory().getAbsolutePath(), content + "\r\n", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                Log.d(TAG,"readAnno() end....");
            }
        }).start();
    }
}
