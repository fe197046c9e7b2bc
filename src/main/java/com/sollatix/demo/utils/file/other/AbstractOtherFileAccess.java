/*
 * Reads a file as fixed-size groups of groupLen bytes through one buffered stream that is shared
 * with subclasses as readBis. openFile must run first to set readBis, then readFile and subclass
 * skipping consume it, and closeFile closes it. Writes bypass the stream and go to FileAccessImpl.
 */
package com.sollatix.demo.utils.file.other;

import com.sollatix.demo.utils.file.FileAccessImpl;
import com.sollatix.demo.utils.log.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public abstract class AbstractOtherFileAccess implements OtherFileAccess {
    private static final String TAG = "AbstractOtherFileAccess";
    public int groupLen;
    public BufferedInputStream readBis;

    public AbstractOtherFileAccess(int groupLen) {
        this.groupLen = groupLen;
    }


    @Override
    public boolean write(String newFileName, String path, List<Byte> bytes) throws IOException {
        return FileAccessImpl.getInstance().write(newFileName, path, bytes, true);
    }


    @Override
    public boolean openFile(String destPath) throws IOException {
        Logger.v(TAG, "openFile: destPath = " + destPath);
        File file = new File(destPath);
        if (file.exists() && file.isFile()) {
            FileInputStream fis = new FileInputStream(file);
            // The buffer is half the file's available byte count plus one group; for example, 1000
            // bytes with 22-byte groups gives 522.
            readBis = new BufferedInputStream(fis, fis.available() / 2 + groupLen);
            Logger.v(TAG, "openFile: readBis.available() = " + readBis.available());
            if (readBis.available() > 0) {
            }
            return true;
        }
        return false;
    }


    @Override
    public byte[] readFile(int groupCount) throws IOException {
        if (readBis == null) return null;
        byte[] buf = new byte[groupCount * groupLen];
        // Data is returned only when one read fills all groupCount groups, so a short read or end
        // of stream gives null, while groupCount 0 gives an empty array.
        if (readBis.read(buf) == (buf.length)) return buf;
        return null;
    }

    @Override
    public boolean closeFile() throws IOException {
        if (readBis != null) {
            readBis.close();
            return true;
        }
        return false;
    }


}
