/*
 * Writes ECG sample arrays to a file at an absolute path, either overwriting or appending. Raw
 * samples arrive as bytes or as 16-bit shorts; shorts are packed little-endian and passed to the
 * synchronized byte writer. Filtered samples are floats, written as 4-byte big-endian values
 * through a DataOutputStream. Each path turns a null array, an empty path or an IOException into a
 * false result, and the two stream-based writers close their streams through streamClose.
 */
package com.sollatix.demo.utils.file;

import android.text.TextUtils;

import com.sollatix.demo.utils.file.IFiles.IECGWriter;
import com.sollatix.demo.utils.log.Logger;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class EcgFileWriterImpl implements IECGWriter {

    private static final String TAG = "EcgFileWriterImpl";

    /**
     * Instances come only from this factory because the constructor is private; the class keeps no
     * state beyond the constant tag.
     */
    public static EcgFileWriterImpl create() {
        return new EcgFileWriterImpl();
    }

    private EcgFileWriterImpl() {

    }

    /**
     * Synchronized on the writer instance, so concurrent calls through one instance write their
     * arrays one after another rather than interleaved.
     */
    @Override
    public synchronized boolean onWriteoriginEcgData(byte[] originDatas, String absPath, boolean isAppend) {
        Logger.d(TAG, "onWriteoriginEcgData() called with: absPath = [" + absPath + "]");
        if (originDatas == null) {
            Logger.e(TAG, "onWriteoriginEcgData: originData is null");
            return false;
        }
        if (TextUtils.isEmpty(absPath)) {
            Logger.e(TAG, "onWriteOriginEcgData: absPath is null");
            return false;
        }


        boolean status = true;
        FileOutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            File file = FileUtils.createFile(absPath);
            outputStream = new FileOutputStream(file, isAppend);
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            bufferedOutputStream.write(originDatas);
            // The flush must come here because streamClose closes the FileOutputStream before the
            // buffered wrapper, so buffered bytes have to reach the file first.
            bufferedOutputStream.flush();
        } catch (IOException e) {
            status = false;
            Logger.e(TAG, e);
            e.printStackTrace();
        } finally {
            streamClose(outputStream, bufferedOutputStream);
        }
        return status;
    }

    /**
     * Not synchronized itself, but the byte overload it ends in is, so the actual file write is
     * still serialized per instance.
     */
    @Override
    public boolean onWriteOriginEcgData(short[] originData, String absPath, boolean isAppend) {
        if (originData == null) {
            Logger.e(TAG, "onWriteOriginEcgData: originData is null");
            return false;
        }
        // Each sample takes two bytes, so the byte array is twice the sample count; the path is
        // checked by the byte overload, not here.
        byte[] data = new byte[originData.length * 2];
        int index = 0;
        for (short datum : originData) {
            data[index * 2] = (byte) (datum & 0xFF);
            // Masking with 0xFFFF drops the sign extension before the shift, so the high byte is
            // taken from the 16-bit value; 0x1234 becomes 0x34, 0x12 and -2 (0xFFFE) becomes 0xFE,
            // 0xFF.
            data[(index * 2) + 1] = (byte) (((datum & 0xFFFF) >> 8) & 0xFF);
            index++;
        }

        return  onWriteoriginEcgData(data, absPath, isAppend);
    }

    /**
     * Unlike the byte writer this is not synchronized. writeFloat emits each value as 4 big-endian
     * IEEE 754 bytes, e.g. 1.0f as 3F 80 00 00, with no buffering between DataOutputStream and the
     * file stream.
     */
    @Override
    public boolean onWriterFilterEcgData(float[] filterDatas, String absPath, boolean isAppend) {
        if (filterDatas == null) {
            Logger.e(TAG, "onWriteOriginEcgData: filterData is null");
            return false;
        }

        if (TextUtils.isEmpty(absPath)) {
            Logger.e(TAG, "onWriteOriginEcgData: absPath is null");
            return false;
        }

        boolean status = true;
        FileOutputStream outputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            File file = FileUtils.createFile(absPath);
            outputStream = new FileOutputStream(file, isAppend);
            dataOutputStream = new DataOutputStream(outputStream);
            for (float stream : filterDatas) {
                dataOutputStream.writeFloat(stream);
            }
        } catch (IOException e) {
            status = false;
            Logger.e(TAG, e);
            e.printStackTrace();
        } finally {
            streamClose(outputStream, dataOutputStream);
        }
        return status;
    }

    /**
     * Closes non-null streams in argument order; an IOException is logged and ends the loop.
     */
    private void streamClose(OutputStream... outputStream) {
        try {
            for (OutputStream output : outputStream) {
                if (output != null) {
                    output.close();
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, e);
            e.printStackTrace();
        }
    }
}
