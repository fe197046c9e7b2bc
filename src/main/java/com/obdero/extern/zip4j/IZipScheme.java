package com.obdero.extern.zip4j;

import java.io.File;
import java.util.ArrayList;

import net.lingala.zip4j.exception.ZipException;

/**
 * Zip and unzip over files. Unzip methods report failure by throwing ZipException. Zip methods
 * declare no checked exception and return a success flag instead. A null or empty password means
 * no encryption when zipping.
 */
public interface IZipScheme {
    /**
     * unzip to destFile
     *
     * @param zipFile  zip file
     * @param destFile dest path
     * @param password unzip password
     * @throws ZipException exception
     */
    void unzip(File zipFile, String destFile, String password) throws ZipException;

    /**
     * unzip to destFile
     *
     * @param zipFile  zip file
     * @param destFile dest path
     * @param password unzip password
     * @throws ZipException exception
     */
    void unzipDirectToDest(File zipFile, String destFile, String password) throws ZipException;

    /**
     * unzip to destFile
     *
     * @param zipFile     zip file
     * @param destDirPath dest path
     * @throws ZipException exception
     */
    void unzip(String zipFile, String destDirPath) throws ZipException;

    /**
     * compress files
     *
     * @param srcFiles files to be compressed
     * @param zipFile  target zip
     * @return result
     */
    boolean zip(ArrayList<File> srcFiles, File zipFile, String password);

    /**
     * compress to zip
     *
     * @param srcFile            files to be compressed
     * @param zipFile            target zip
     * @param password           password, will be using standard zip encryption
     * @param includeRootFolders root folders?
     * @return result
     */
    boolean zip(File srcFile, File zipFile, String password, boolean includeRootFolders);

    /**
     * compress to zip without top-level directory
     *
     * @param srcFile  files to be compressed
     * @param zipFile  target zip
     * @param password password, will be using standard zip encryption
     * @return result
     */
    boolean zip(File srcFile, File zipFile, String password);

    /**
     * compress to zip without top-level directory
     *
     * @param srcFile no password files to be compressed
     * @param zipFile target zip
     * @return result
     */
    boolean zip(File srcFile, File zipFile);
}
