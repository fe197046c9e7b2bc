package com.obdero.extern.zip4j;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class Zip4jImpl implements IZipScheme {
    private static final String TAG = "Zip4jImpl";

    @Override
    public void unzip(String zipFile, String destDirPath) throws ZipException {
        // With a null password, none is set on an encrypted archive.
        unzip(new File(zipFile), destDirPath, null);
    }

    /**
     * unzip to destFile
     *
     * @param zipFile  zip file
     * @param destFile dest path
     * @param password unzip password
     * @throws ZipException exception
     */
    @Override
    public void unzip(File zipFile, String destFile, String password) throws ZipException {
        ZipFile zip = new ZipFile(zipFile);
        // Validity is checked before the destination is touched.
        if (!zip.isValidZipFile()) {
            throw new ZipException("压缩文件不合法，可能被损坏");
        }
        File file = new File(destFile);
        // A plain file at the destination path is deleted so a directory can take its place. An
        // existing directory is kept along with its contents.
        if (!file.exists() || !file.isDirectory()) {
            file.delete();
            file.mkdirs();
        }
        // Every entry is checked before extraction starts, so a rejected archive writes nothing.
        checkEntriesInside(zip, file);
        if (zip.isEncrypted()) {
            if (password != null) {
                zip.setPassword(password);
            }
        }
        zip.extractAll(destFile);
    }

    /**
     * Rejects any entry whose canonical path falls outside destDir, such as "../x". Canonical
     * paths also resolve "." and symlinks. An entry that resolves to destDir itself is allowed.
     */
    private static void checkEntriesInside(ZipFile zip, File destDir) throws ZipException {
        try {
            String basePath = destDir.getCanonicalPath();
            // The trailing separator keeps "/data/out2" from matching as inside "/data/out".
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            List headers = zip.getFileHeaders();
            // No headers means there is nothing to check.
            if (headers == null) {
                return;
            }
            for (Object header : headers) {
                String name = ((FileHeader) header).getFileName();
                String entryPath = new File(destDir, name).getCanonicalPath();
                if (!entryPath.equals(basePath) && !entryPath.startsWith(basePrefix)) {
                    throw new ZipException("压缩文件条目路径不合法: " + name);
                }
            }
        } catch (IOException e) {
            // Wrapped so that callers only ever see ZipException.
            throw new ZipException(e);
        }
    }

    /**
     * Not supported; does nothing.
     */
    @Override
    public void unzipDirectToDest(File zipFile, String destFile, String password) throws ZipException {

    }

    /**
     * compress to zip without top-level directory
     *
     * @param srcFile files to be compressed
     * @param zipFile target zip
     * @return result
     */
    @Override
    public boolean zip(File srcFile, File zipFile) {
        return zip(srcFile, zipFile, null);
    }

    /**
     * compress to zip without top-level directory
     *
     * @param srcFile  files to be compressed
     * @param zipFile  target zip
     * @param password password, will be using standard zip encryption
     * @return result
     */
    @Override
    public boolean zip(File srcFile, File zipFile, String password) {
        return zip(srcFile, zipFile, password, false);
    }

    /**
     * compress to zip
     *
     * @param srcFile            files to be compressed
     * @param zipFile            target zip
     * @param password           password, will be using standard zip encryption
     * @param includeRootFolders root folders?
     * @return result
     */
    @Override
    public boolean zip(File srcFile, File zipFile, String password, boolean includeRootFolders) {
        Log.d(TAG, "zip() called with: srcFile = [" + srcFile.getAbsolutePath() + "], zipFile = [" + zipFile + "], isCreateDir = [" + includeRootFolders + "]");
        // 压缩参数
        ZipParameters parameters = new ZipParameters();
        // 压缩方式
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        // 压缩级别
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        // 设置压缩密码
        if (!TextUtils.isEmpty(password)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password);
        }
        boolean succeed = false;
        try {
            ZipFile zipFile1 = new ZipFile(zipFile);
            // Entry names are stored as UTF-8.
            zipFile1.setFileNameCharset("UTF-8");
            if (srcFile.isDirectory()) {
                if (!includeRootFolders) {
                    // Adds the directory's direct children, with subfolders' contents, so they sit
                    // at the archive root without the folder's own name.
                    File[] files = srcFile.listFiles();
                    ArrayList<File> fList = new ArrayList<>();
                    ArrayList<File> dirList = new ArrayList<>();
                    for (File f : files) {
                        if (f.isDirectory()) {
                            dirList.add(f);
                        } else {
                            fList.add(f);
                        }
                    }
                    if (!fList.isEmpty() || dirList.isEmpty()) {
                        zipFile1.addFiles(fList, parameters);
                    }
                    for (File dir : dirList) {
                        zipFile1.addFolder(dir, parameters);
                    }
                } else {
                    // addFolder keeps srcFile's name as the top-level folder in the archive.
                    zipFile1.addFolder(srcFile, parameters);
                }
            } else {
                zipFile1.addFile(srcFile, parameters);
            }
            succeed = true;
        } catch (ZipException e) {
            e.printStackTrace();
        }
        Log.i(TAG, zipFile.getAbsolutePath() + "compressed result:" + succeed);
        return succeed;
    }

    /**
     * compressed
     *
     * @param srcFiles files to be compressed
     * @param zipFile  target zip
     * @return result
     */
    @Override
    public boolean zip(ArrayList<File> srcFiles, File zipFile, String password) {
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        if (!TextUtils.isEmpty(password)) {
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
            parameters.setPassword(password);
        }
        boolean succeed = false;
        try {
            ZipFile zipFile1 = new ZipFile(zipFile);
            // Unlike the single-source zip, no file name charset is set here.
            zipFile1.addFiles(srcFiles, parameters);
            succeed = true;
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return succeed;
    }
}
