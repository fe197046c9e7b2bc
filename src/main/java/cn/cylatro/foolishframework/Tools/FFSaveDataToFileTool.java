/*
 * Turns numeric arrays or a string into text and writes it to dir/fileName in the background, with
 * one FFFileWriteRunnable per save call. All writes go through one single-thread executor, so they
 * run in call order, each using the dir, fileName, suffix and append values captured when its
 * runnable was built. clearIfFileIsExist and refresh act directly on the caller's thread and do
 * not wait for queued writes.
 */
package cn.cylatro.foolishframework.Tools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 文件保存工具类
 */
public class FFSaveDataToFileTool {

    private String dir;
    private String fileName;
    /**
     * Passed to each runnable, which counts the files in dir ending with it and deletes the oldest
     * once more than 200 match; setSuffix only affects saves made afterwards.
     */
    private String suffix = "";
    /**
     * When false, each write truncates the file, so only the last save call's data remains.
     */
    private boolean append = true;
    private Executor executor;

    public FFSaveDataToFileTool(String dir, String fileName, boolean append) {
        this.dir = dir;
        this.fileName = fileName;
        this.append = append;
        // A single thread runs the writes one at a time in submission order, so appended chunks
        // keep their order. The thread exits when idle so instances do not keep threads alive.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    public FFSaveDataToFileTool(String dir, String fileName) {
        this(dir,fileName,true);
    }

    public void save(float[] floats){
        if (floats == null) return;
        // Each value goes on its own CRLF-terminated line, so {1.5f, 2f} becomes "1.5\r\n2.0\r\n".
        // An empty array still queues a write with empty text, which creates the file or, with
        // append false, empties it.
        final int n = floats.length;
        String s = "";
        for (int i = 0; i < n; i++) {
            s += Float.toString(floats[i]) + "\r\n";

        }
        final FFFileWriteRunnable runnable = new FFFileWriteRunnable(dir,fileName,suffix,s,append);
        executor.execute(runnable);
    }

    public void save(double[] doubles) {
        // Unlike the other array overloads, an empty array is skipped here and no write is queued.
        if (doubles == null || doubles.length == 0) return;
        final int n = doubles.length;
        String s = "";
        for (int i = 0; i < n; i++) {
            s += Double.toString(doubles[i]) + "\r\n";

        }
        final FFFileWriteRunnable runnable = new FFFileWriteRunnable(dir,fileName,suffix,s,append);
        executor.execute(runnable);
    }

    public void save(String s) {
        final FFFileWriteRunnable runnable = new FFFileWriteRunnable(dir,fileName,suffix,s,append);
        executor.execute(runnable);
    }

    public void save(short[] shorts){
        if (shorts == null) return;
        final int n = shorts.length;
        String s = "";
        for (int i = 0; i < n; i++) {
            s += Short.toString(shorts[i]) + "\r\n";
        }
        final FFFileWriteRunnable runnable = new FFFileWriteRunnable(dir,fileName,suffix,s,append);
        executor.execute(runnable);
    }

    public void save(int[] ints){
        if (ints == null) return;
        final int n = ints.length;
        String s = "";
        for (int i = 0; i < n; i++) {
            s += Integer.toString(ints[i]) + "\r\n";
        }
        final FFFileWriteRunnable runnable = new FFFileWriteRunnable(dir,fileName,suffix,s,append);
        executor.execute(runnable);
    }

    /**
     * 若文件存在，则清除原有文件
     * @return 清除是否成功
     */
    public boolean clearIfFileIsExist() {
        // Deletes at once on the calling thread, so a write queued earlier but not yet run can
        // recreate the file afterwards. Returns false both when the file is absent and when
        // deletion fails.
        File file = new File(dir,fileName);
        if (file.exists()){
            return file.delete();
        }
        return false;
    }

    /**
     * 刷新媒体库
     */
    public void refresh(Context context) {
        File file = new File(dir,fileName);
        //刷新mediaStore
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, new String[]{"application/octet-stream"}, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(final String path, final Uri uri) {
            }
        });
    }

    /**
     * 设置后缀名
     * @param suffix
     */
    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
}
