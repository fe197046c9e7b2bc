/*
 * Keeps one shared loader that lists a directory's matching files from oldest to newest by
 * last-modified time and reads a file as a sequence of 16-bit little-endian values. `getInstance`
 * uses double-checked locking on a volatile field, so at most one instance is published. `read` is
 * synchronized because every call fills the same static two-byte buffer.
 */
package com.sollatix.redesign.bluetooth.char4.reader;

import com.sollatix.demo.utils.file.FileUtils;
import com.obdero.custom.basiclist.ShortList;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class FileLoader implements Loader{

    private static volatile FileLoader instance;

    private static final String TAG = "FileLoader";

    // 读取数据的两个字节缓存
    private static final byte[] BUFFER = new byte[2];

    // 文件过滤器
    private static final FilenameFilter FILTER = FileUtils.filter();

    /**
     * 按照最后修改日期排序
     * 升序
     */
    private static final Comparator<File> COMPARATOR = new Comparator<File>() {
        @Override
        public int compare(File o1, File o2) {
            long t1 = o1.lastModified(), t2 = o2.lastModified();
            // Returns -1, 0 or 1 by direct comparison instead of casting `t1 - t2` to int, which
            // would truncate large time differences and could flip the sign.
            return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
        }
    };


    private FileLoader(){
    }

    public static Loader getInstance(){
        if (instance == null){
            synchronized (FileLoader.class){
                if (instance == null){
                    instance = new FileLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public File[] listFiles(File dir) {
        if (dir.exists() && dir.isDirectory()){
            File[] files = dir.listFiles(FILTER);
            // A directory with zero or one matching file gives null, just like a missing
            // directory, so callers only get arrays of two or more files.
            if (files == null || files.length < 2){
                return null;
            }
            Arrays.sort(files, COMPARATOR);
            return files;
        }
        return null;
    }

    @Override
    public synchronized ShortList read(File file) throws IOException {

        // Null means there is nothing to read, while an existing empty file gives an empty list.
        if (!file.exists() || file.isDirectory()){
            return null;
        }
        ShortList shorts = new ShortList();
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(file));
            // 每两个字节按小端序组成一个short
            while (in.read(BUFFER) == 2){
                // The low byte is masked so it is not sign-extended; for example, bytes 0xFF then
                // 0x00 give 0x00FF = 255. A trailing odd byte is dropped because the loop needs a
                // full pair.
                short h = (short) (BUFFER[1] << 8 | (BUFFER[0] & 0x00ff));
                shorts.add(h);
            }
        } finally {
            if (in!=null)
                in.close();

        }
        return shorts;
    }
}
