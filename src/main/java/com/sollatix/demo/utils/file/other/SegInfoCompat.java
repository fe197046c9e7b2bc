/*
 * Reads the block stored in the last segInfoLength bytes of a local file and returns the int at
 * bytes 2 to 5 of that block as a start index. It returns SEGINFO_NONE (-1) when the file is
 * missing or unreadable, when the file is too short, when the check field is nonzero, or when any
 * step throws.
 */
package com.sollatix.demo.utils.file.other;

import com.sollatix.demo.utils.BasicObjectConver;
import com.sollatix.demo.utils.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * Description: 可兼容ECG的片段信息
 */
public final class SegInfoCompat {
    private static final String TAG = SegInfoCompat.class.getSimpleName();
    public static final int SEGINFO_NONE = -1;

    private SegInfoCompat() {
    }

    /**
     * 从本地ECG文件获取片段信息开始位置
     *
     * @return 如果{@code fastStringPath}，对应的文件不存在，或存在异常，那么返回{@code #SEGINFO_NONE}（-1）
     */
    public static int querySegInfoStartIndex(String fastStringPath, int segInfoLength) {
        int result = SEGINFO_NONE;

        File file = new File(fastStringPath);
        if (!file.exists() || file.isDirectory() || !file.canRead()) {
            return result;
        }

        RandomAccessFile rs = null;
        try {
            rs = new RandomAccessFile(file, "r");
            // This is the offset where the trailing block begins; a 1000-byte file with
            // segInfoLength 20 is read from 980, and a file no longer than the block gives -1.
            long validDataGroupLen = rs.length() - segInfoLength;
            if (validDataGroupLen > 0) {
                rs.seek(validDataGroupLen);
                byte[] bytes = new byte[segInfoLength];
                // RandomAccessFile.read may return fewer bytes, and only a full block is accepted.
                int readSize = rs.read(bytes);
                if (readSize == segInfoLength) {
                    int signedInt = BasicObjectConver.bytesToInt(Arrays.copyOfRange(bytes, 6, 10));
                    // The index is taken only when bytes 6 to 9 decode to 0; any other value
                    // leaves -1.
                    if (signedInt == 0) {
                        result = BasicObjectConver.bytesToInt(Arrays.copyOfRange(bytes, 2, 6));
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (IOException e) {
                    Logger.e(TAG, e);
                    e.printStackTrace();
                }
            }
        }

        return result;
    }
}
