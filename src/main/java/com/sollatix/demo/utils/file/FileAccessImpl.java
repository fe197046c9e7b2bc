/*
 * Byte- and text-level file helpers: writing text, shorts and bytes to files, reading text or a
 * fixed-size leading block of bytes, cutting bytes off the front of a file, and moving data
 * between files. Every front-trimming path ends in removeSpecificByteLenFromStart, which copies
 * the rest of the file to a sibling named "temp", deletes the original and renames the copy to the
 * original name. The two shear methods read fixed-size records, shift their indices down by an
 * offset, append them to a second file until an index passes a cut point, then trim the copied
 * bytes from the source. Access goes through a lazily created shared instance.
 */
package com.sollatix.demo.utils.file;

import android.text.TextUtils;

import com.sollatix.demo.utils.BasicObjectConver;
import com.sollatix.demo.utils.file.IFiles.IFileAccess;
import com.sollatix.demo.utils.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class FileAccessImpl implements IFileAccess {
    private static final String TAG = "FileAccessImpl";

    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a reference
     * before construction has finished.
     */
    private static volatile FileAccessImpl instance;

    /**
     * Double-checked locking: the unlocked check skips synchronization once the instance exists,
     * and the second check inside the lock stops two racing threads from each creating one.
     */
    public static FileAccessImpl getInstance() {
        if (instance == null) {
            synchronized (FileAccessImpl.class) {
                if (instance == null) {
                    instance = new FileAccessImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean write(String childPath,  String parentPath,  String text,  boolean append) throws IOException {
        return write(FileUtils.createFile(childPath, parentPath), text, append);
    }

    @Override
    public boolean write(String absPath, String text,  boolean append) throws IOException {
        return write(FileUtils.createFile(absPath), text, append);
    }

    @Override
    public boolean write(File file, String text, boolean append) throws IOException {
        // Returns false rather than creating anything when the file is missing or not a regular
        // file; FileWriter encodes with the platform default charset.
        if (file == null || !file.exists() || !file.isFile()) {
            return false;
        }
        FileWriter fileWriter = new FileWriter(file, append);
        try {
            fileWriter.write(text);
            fileWriter.flush();
        } finally {
            fileWriter.close();
        }


        return true;
    }

    @Override
    public boolean write(String absPath, short[] data, boolean append) throws IOException {
        // Samples are written low byte first, two bytes each, through one reused 2-byte buffer; an
        // empty array writes nothing yet still returns true.
        File file = FileUtils.createFile(absPath);
        if (file == null) {
            Logger.w(TAG, "[应用日志]write()called: 文件[" + absPath +"]创建失败。");
            return false;
        }
        FileOutputStream outputStream = new FileOutputStream(file, append);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);

        byte[] d = new byte[2];
        try {
            for (short datum : data) {
                d[0] = (byte) (datum & 0xFF);
                d[1] = (byte) (((datum & 0xFFFF) >> 8) & 0xFF);
                bufferedOutputStream.write(d);
            }
            // Needed because the finally block closes only the underlying FileOutputStream, never
            // the buffered wrapper, so unflushed bytes would be lost.
            bufferedOutputStream.flush();
        } finally {
            outputStream.close();
        }

        return true;
    }


    @Override
    public boolean write(String childPath,  String parentPath, List<Byte> data,  boolean append) throws IOException {
        return write(FileUtils.createFile(childPath, parentPath), data, append);
    }

    @Override
    public boolean write(File file, List<Byte> data,  boolean append) throws IOException {
        // An empty list is rejected with false. Each Byte is unboxed and written as its low 8
        // bits.
        if (file == null || !file.exists() || !file.isFile() || data.size() <= 0) {
            return false;
        } else {
            FileOutputStream outputStream = new FileOutputStream(file, append);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
            try {
                for (Byte datum : data) {
                    bufferedOutputStream.write(datum);
                }
                bufferedOutputStream.flush();
            } finally {
                outputStream.close();
            }

            return true;
        }
    }

    @Override
    public boolean write(String absPath, byte[] datas,  boolean append) throws IOException {
        return write(FileUtils.createFile(absPath), datas, append);
    }

    @Override
    public boolean write(File targetFile, byte[] datas, boolean append) throws IOException {
        // An empty array returns false here, whereas the short overload returns true for empty
        // input.
        if (targetFile == null || !targetFile.exists() || !targetFile.isFile() || datas.length <= 0) {
            return false;
        } else {
            FileOutputStream outputStream = new FileOutputStream(targetFile, append);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
            try {
                for (byte datum : datas) {
                    bufferedOutputStream.write(datum);
                }
                bufferedOutputStream.flush();
            } finally {
                outputStream.close();
            }

            return true;
        }
    }

    @Override
    public String read(String absPath) throws IOException {
        // An empty path yields null rather than an exception; the text is gathered in 1024-char
        // chunks, decoded with the platform default charset.
        if (TextUtils.isEmpty(absPath)) {
            return null;
        }

        FileReader fileReader = new FileReader(absPath);
        StringBuilder text = new StringBuilder();
        char[] data = new char[1024];
        int len;
        try {
            while ((len = fileReader.read(data)) != -1) {
                text.append(data, 0, len);
            }
        } finally {
            fileReader.close();
        }
        return text.toString();
    }

    @Override
    public byte[] readSpecificByteLen(String readPath,  int byteLen,  boolean isRemove,  boolean isAppoint) throws IOException {
        return readSpecificByteLen(new File(readPath), byteLen, isRemove, isAppoint);
    }

    @Override
    public byte[] readSpecificByteLen(File readFile, int byteLen, boolean isRemove, boolean isAppoint) throws IOException {
        // One read call fills the array, so hasRead can fall short of byteLen at end of file, and
        // is -1 on an empty file. With isAppoint false a short read still returns a byteLen array
        // whose tail stays zero: for a 10-byte file and byteLen 16, 16 bytes come back, the last 6
        // zero.
        if (readFile == null || !readFile.exists() || readFile.isDirectory()) {
            return null;
        }
        FileInputStream inputStream = new FileInputStream(readFile);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        byte[] outputData = new byte[byteLen];
        int hasRead = bufferedInputStream.read(outputData);
        inputStream.close();
        // With isAppoint set, a short read returns null before any removal, so the file is left
        // unchanged.
        if (isAppoint && hasRead != byteLen) {
            return null;
        }

        // Only the bytes actually read are trimmed, and only after the input stream has been
        // closed.
        if (isRemove) {
            removeSpecificByteLenFromStart(readFile, hasRead);
        }

        return outputData;
    }

    @Override
    public byte[] readSpecificByteLen(String readPath, int byteLen, int skip) throws IOException {
        return readSpecificByteLen(new File(readPath), byteLen, skip);
    }

    /**
     * Does not modify the file. The result is sized by the smaller of byteLen and available()
     * after the skip; a 100-byte file with skip 90 and byteLen 20 gives a 10-byte array.
     */
    @Override
    public byte[] readSpecificByteLen(File readFile, int byteLen, int skip) throws IOException {
        if (readFile == null || !readFile.exists() || readFile.isDirectory()) {
            return null;
        }

        FileInputStream inputStream = new FileInputStream(readFile);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        bufferedInputStream.skip(skip);
        byte[] outputData = new byte[Math.min(byteLen, bufferedInputStream.available())];
        bufferedInputStream.read(outputData);
        inputStream.close();

        return outputData;
    }

    /**
     * Records are SHEAR_ANNOTATION_LEN bytes long, and their first checkIndexLen bytes hold an
     * index, which cannot be longer than the record or replaceArrayElement overruns it. Each index
     * is shifted down by SHEAR_POINT_FRAG and the record is appended to the new file until a
     * shifted index exceeds SHEAR_POINT. With FRAG 1000 and POINT 500, index 1200 is copied as
     * 200, while 1600 (600) stops the loop. That record, any later ones and a trailing partial
     * record stay in the old file, since only copied bytes are trimmed.
     */
    public boolean shearOtherAnnotation(String oldFilePath, String newFilePath, int SHEAR_POINT, int SHEAR_POINT_FRAG,  int SHEAR_ANNOTATION_LEN, int checkIndexLen) throws IOException {
        File oldFile = new File(oldFilePath);
        if (!oldFile.exists() || oldFile.isDirectory()) {
            return false;
        }

        File newFile = FileUtils.createFile(newFilePath);
        FileInputStream fileInputStream = new FileInputStream(oldFile);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
        int shearPointIndex = 0;

        // If the new file cannot be obtained, no records are copied, shearPointIndex stays 0, the
        // trim at the end removes nothing, and true is still returned.
        if (newFile != null && newFile.exists() && newFile.isFile()) {
            FileOutputStream fileOutputStream = new FileOutputStream(newFile, true);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

            byte[] checkIndexByte = new byte[SHEAR_ANNOTATION_LEN];
            while ((bufferedInputStream.read(checkIndexByte)) == SHEAR_ANNOTATION_LEN) {
                byte[] indexByte = Arrays.copyOf(checkIndexByte, checkIndexLen);
                int dataIndex = BasicObjectConver.byteToInt(indexByte);
                int newAnnotationIndex = dataIndex - SHEAR_POINT_FRAG;

                if (newAnnotationIndex > SHEAR_POINT) {
                    break;
                }

                indexByte = BasicObjectConver.intToByte(newAnnotationIndex, checkIndexLen);
                replaceArrayElement(checkIndexByte, indexByte, 0);
                bufferedOutputStream.write(checkIndexByte);

                shearPointIndex += SHEAR_ANNOTATION_LEN;
            }
            bufferedOutputStream.close();
        }
        bufferedInputStream.close();

        removeSpecificByteLenFromStart(oldFilePath, shearPointIndex);
        return true;
    }

    /**
     * Same cut as shearOtherAnnotation, but both indices in each record are shifted by
     * SHEAR_POINT_FRAG, and only the start index decides the stop. With FRAG 1000 and POINT 500, a
     * record spanning 1200 to 1400 is copied as 200 to 400, even though its end index is not
     * compared with the cut point.
     */
    public boolean shearOtherFragsOrAfvf(String oldFilePath, String newFilePath, int SHEAR_POINT, int SHEAR_POINT_FRAG) throws IOException {
        File oldFile = new File(oldFilePath);
        if (!oldFile.exists() || oldFile.isDirectory()) {
            return false;
        }

        File newFile = FileUtils.createFile(newFilePath);
        FileInputStream fileInputStream = new FileInputStream(oldFile);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
        int shearPointIndex = 0;

        if (newFile != null && newFile.exists() && newFile.isFile()) {
            FileOutputStream fileOutputStream = new FileOutputStream(newFile, true);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

            // 16-byte records; start index at offset 2, end index at offset 6
            int DATA_BYTE_LENGTH = 16;
            byte[] checkIndexByte = new byte[DATA_BYTE_LENGTH];
            while ((bufferedInputStream.read(checkIndexByte)) == DATA_BYTE_LENGTH) {
                int checkIndexLen = 4;
                byte[] startIndexByte = Arrays.copyOfRange(checkIndexByte, 2, 2 + checkIndexLen);
                byte[] endIndexByte = Arrays.copyOfRange(checkIndexByte, 6, 6 + checkIndexLen);

                int startIndexInt = BasicObjectConver.byteToInt(startIndexByte);
                int endIndexInt = BasicObjectConver.byteToInt(endIndexByte);

                int newStartIndexInt = startIndexInt - SHEAR_POINT_FRAG;
                int newEndIndexInt = endIndexInt - SHEAR_POINT_FRAG;

                if (newStartIndexInt > SHEAR_POINT) {
                    break;
                }

                byte[] newStartIndexByte = BasicObjectConver.intToByte(newStartIndexInt, checkIndexLen);
                byte[] newEndIndexByte = BasicObjectConver.intToByte(newEndIndexInt, checkIndexLen);

                replaceArrayElement(checkIndexByte, newStartIndexByte, 2);
                replaceArrayElement(checkIndexByte, newEndIndexByte, 6);
                bufferedOutputStream.write(checkIndexByte);

                shearPointIndex += DATA_BYTE_LENGTH;
            }

            bufferedOutputStream.close();
        }
        bufferedInputStream.close();

        removeSpecificByteLenFromStart(oldFilePath, shearPointIndex);
        return true;
    }


    @Override
    public boolean removeSpecificByteLenFromStart(String targetPath, int byteLen) throws IOException {
        return removeSpecificByteLenFromStart(new File(targetPath), byteLen);
    }

    @Override
    public boolean removeSpecificByteLenFromStart(File targetFile, int byteLen) throws IOException {
        if (targetFile == null || !targetFile.exists() || targetFile.isDirectory()) {
            return false;
        }

        File tempFile = FileUtils.createFile("temp", targetFile.getParentFile().getAbsolutePath());
        FileInputStream inputStream = new FileInputStream(targetFile);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        bufferedInputStream.skip(byteLen);
        byte[] datas = new byte[1024];
        int lenRead;
        // The temp file is opened in append mode, so its contents depend on it being empty when
        // FileUtils.createFile returns it.
        FileOutputStream fileOutputStream = new FileOutputStream(tempFile, true);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
        while ((lenRead = bufferedInputStream.read(datas)) != -1) {
            bufferedOutputStream.write(datas, 0, lenRead);
        }

        bufferedOutputStream.flush();
        fileOutputStream.close();
        bufferedInputStream.close();

        FileUtils.deleteFile(targetFile);
        FileUtils.reFileName(tempFile.getAbsolutePath(), targetFile.getName());

        return true;
    }

    @Override
    public boolean shearSpecificByteLen(String originFile, String targetFile,  int byteLen) throws IOException {
        return shearSpecificByteLen(new File(originFile), FileUtils.createFile(targetFile), byteLen);
    }

    @Override
    public boolean shearSpecificByteLen(File originFile, File targetFile, int byteLen) throws IOException {
        if (targetFile == null || !targetFile.exists() || !targetFile.isFile()) {
            return false;
        }
        byte[] datas = readSpecificByteLen(originFile, byteLen, true, true);
        if (datas != null) {
            return write(targetFile, datas, true);
        } else {
            return false;
        }
    }

    @Override
    public boolean shearFile(String originPth, String destPath) {
        File oldFile = new File(originPth);
        if (!oldFile.exists() || oldFile.isDirectory()) {
            return false;
        } else {
            try {
                FileInputStream inputStream = new FileInputStream(oldFile);
                FileOutputStream outputStream = new FileOutputStream(destPath);
                byte[] datas = new byte[1024];
                int lenRead;
                while ((lenRead = inputStream.read(datas)) != -1) {
                    outputStream.write(datas, 0, lenRead);
                }
                inputStream.close();
                outputStream.close();
            } catch (Exception e) {
                System.out.println("移到单个文件操作出错");
                e.printStackTrace();
                return false;
            }

            oldFile.delete();
        }

        return true;
    }

    /**
     * Overwrites primary in place from startIndex; the caller must make sure replacement fits
     * inside primary from that position.
     */
    private void replaceArrayElement(byte[] primary, byte[] replacement, int startIndex) {
        int replacementLen = replacement.length;
        for (int index = 0; index < replacementLen; index++) {
            primary[startIndex + index] = replacement[index];
        }
    }
}
