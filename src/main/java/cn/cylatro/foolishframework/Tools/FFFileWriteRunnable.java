package cn.cylatro.foolishframework.Tools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * 用于将数据保存到文件中的 Runnable.<br>
 */
public class FFFileWriteRunnable implements Runnable{

    /**
     * 目标文件夹路径
     */
    private String dir;

    /**
     * 目标文件名
     */
    private String fileName;

    /**
     * 要查找的目标文件后缀名
     */
    private String suffix;

    /**
     * 要保存的数据
     */
    private byte[] data;

    /**
     * 是否是追加写入
     */
    private boolean append;

    /**
     * 写入类型.0为字节写入,1为字符串写入
     */
    private int type = 0;

    /**
     * 字符串类型数据
     */
    private String content;

    /**
     * 是否刷新媒体库
     */
    private boolean refresh;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 标签
     */
    private static final String TAG = "FFFileWriteRunnable";


    /**
     * Open a FileOutputStream，BufferedOutputStream to write the file while run.<br>
     * By default，file won't be update.<br>
     * @param dir 文件夹路径
     * @param fileName 文件名称
     * @param data 字节数据
     * @param append 是否是追加写入
     */
    public FFFileWriteRunnable(String dir, String fileName, String suffix, byte[] data, boolean append) {
        // No context is passed, so no media scan runs even though refresh exists.
        this(null,dir,fileName,suffix,data,append,false);
    }

    /**
     * Open a FileOutputStream，BufferedOutputStream to write the file while run.<br>
     * @param context 上下文
     * @param dir 文件夹路径
     * @param fileName 文件名称
     * @param suffix 文件后缀名
     * @param data 字节数据
     * @param append 是否是追加写入
     * @param refresh 是否刷新
     */
    public FFFileWriteRunnable(Context context, String dir, String fileName, String suffix, byte[] data, boolean append, boolean refresh) {
        this.dir = dir;
        this.fileName = fileName;
        this.suffix = suffix;
        this.data = data;
        this.append = append;
        // type 0 selects the byte-stream branch in run().
        this.type = 0;
        this.context = context;
        this.refresh = refresh;
    }


    /**
     * Open a FileWriter，BufferedWriter to write the file while run.<br>
     * By default，file won't be update.<br>
     * @param dir 文件夹路径
     * @param fileName 文件名称
     * @param content 字符串内容
     * @param append 是否是追加写入
     */
    public FFFileWriteRunnable(String dir, String fileName, String suffix, String content, boolean append) {
        this(null,dir,fileName,suffix,content,append,false);
    }


    /**
     * Open a FileWriter，BufferedWriter to write the file while run.<br>
     * @param context 上下文
     * @param dir 文件夹路径
     * @param fileName 文件名称
     * @param suffix 文件后缀名
     * @param content 字符串内容
     * @param append 是否是追加写入
     * @param refresh 是否刷新
     */
    public FFFileWriteRunnable(Context context, String dir, String fileName, String suffix, String content, boolean append, boolean refresh) {
        this.dir = dir;
        this.fileName = fileName;
        this.suffix = suffix;
        this.content = content;
        this.append = append;
        // type 1 selects the FileWriter branch; text is encoded with the platform default charset.
        this.type = 1;
        this.context = context;
        this.refresh = refresh;
    }

    /**
     * Open a FileWriter，BufferedWriter to write the file while run.<br>
     * By default，file won't be update.<br>
     * @param dir 文件夹路径
     * @param fileName 文件名称
     * @param datas 数据内容
     * @param append 是否是追加写入
     */
    public FFFileWriteRunnable(String dir, String fileName, String suffix, double[] datas, boolean append) {
        this(null,dir,fileName,suffix,datas,append,false);
    }


    /**
     * Open a FileWriter，BufferedWriter to write the file while run.<br>
     * @param context 上下文
     * @param dir 文件夹路径
     * @param fileName 文件名称
     * @param datas 数据内容
     * @param suffix 文件后缀名
     * @param append 是否是追加写入
     * @param refresh 是否刷新
     */
    public FFFileWriteRunnable(Context context, String dir, String fileName, String suffix, double[] datas, boolean append,  boolean refresh) {
        this.dir = dir;
        this.fileName = fileName;
        this.suffix = suffix;
        this.append = append;
        this.type = 1;
        this.context = context;
        this.refresh = refresh;
        // Each value ends with CRLF, e.g. {1.5, 2} becomes "1.5\r\n2.0\r\n". An empty array yields
        // "", which still creates the file and empties it when append is false.
        this.content = "";
        for (double data : datas){
            this.content += Double.toString(data) + "\r\n";
        }
    }


    /**
     * 写入线程任务.
     */
    @Override
    public void run() {
        // A null or empty dir or a null fileName makes the task do nothing. An empty fileName is
        // not caught here.
        if (this.dir == null || this.dir.equals("") || this.fileName == null){
            return;
        }
        BufferedOutputStream bos = null;
        BufferedWriter bw = null;
        // This local dir shadows the field of the same name for the rest of run().
        File dir = new File(this.dir);
        if (!dir.exists()) {
            dir.mkdirs();
        }else {
            //若存储文件大于200条，删除最旧的文件
            File[] files = dir.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(suffix);
                }
            });
            int max = files.length;
            // At most one file is deleted per run, so a directory far above 200 files shrinks by
            // only one per write.
            if (max > 200){
                File[] fileList = files;
                File oldestFile = fileList[0];
                for (int i = 1; i < max; i++) {
                    if (fileList[i].lastModified() < oldestFile.lastModified()) {
                        oldestFile = fileList[i];
                    }
                }
                if (oldestFile.exists() && oldestFile.isFile()) {
                    oldestFile.delete();
                }
            }
        }
        // This scans the directory before the file is written; the per-file scans after closing
        // cover the new content.
        if (context != null && refresh){
            //刷新mediaStore
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{dir.getAbsolutePath()}, new String[]{"text/directory"}, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(final String path, final Uri uri) {
                }
            });
        }
        File file = new File(this.dir, this.fileName);
        // A failure here is only logged; FileOutputStream and FileWriter create the file
        // themselves when opened.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //字节流方式
        if (type == 0){
            FileOutputStream fos = null;
            try {
                // With append false the file is truncated before writing.
                fos = new FileOutputStream(file, this.append);
                bos = new BufferedOutputStream(fos);
                // data must be non-null; a null throws out of run() instead of being caught as an
                // IOException.
                for (byte b : data) {
                    bos.write(b);
                }
                bos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bos != null) {
                    try {
                        // Closing the buffered stream also closes fos, so the later fos close has
                        // nothing left to do.
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The scan runs after the streams are closed, so the scanner sees the finished file.
            if (context != null && refresh){
                //刷新mediaStore
                MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, new String[]{"application/octet-stream"}, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path, final Uri uri) {
                    }
                });
            }
        }
        //字符流方式
        else if (type == 1){
            FileWriter fw = null;
            try {
                fw = new FileWriter(file, this.append);
                bw = new BufferedWriter(fw);
                bw.write(this.content);
                bw.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fw != null) {
                    try {
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (context != null && refresh){
                //刷新mediaStore
                MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, new String[]{"application/octet-stream"}, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(final String path, final Uri uri) {
                    }
                });
            }
        }
    }
}
