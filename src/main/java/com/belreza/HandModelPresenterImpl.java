/*
 * Manages fast-record files under a private per-device directory. setFastFileName picks the
 * current record name, creates its .bdac companion and opens the save tool for it. save and
 * saveFile then write through that tool, addData builds a text buffer of doubles for saveFile, and
 * delete removes the record and its companion. getFastRecordFiles lists records for display, and
 * clear removes the whole directory.
 */
package com.belreza;

import android.content.Context;

import cn.cylatro.foolishframework.Tools.FFSaveDataToFileTool;

import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class HandModelPresenterImpl {

    private static final String TAG = "HandModelPresenterImpl";
    private static final String FASTRECORD = "fastRecord";

    /**
     * Suffixes appended to a record path for its companion files; FFFileReadRunnable looks for
     * both.
     */
    public static final String SUFFX_FILTER = ".filter";
    public static final String SUFFX_BDAC = ".bdac";

    private FFSaveDataToFileTool mTool;
    /**
     * Collects lines across addData calls. Nothing in this class clears it, so each saveFile
     * writes everything added since construction.
     */
    private String content = "";
    private String dir;
    private String fileName;

    private String bdacSavedPath;

    public HandModelPresenterImpl(Context context) {
        // fastRecord is appended straight onto the device directory string, with no separator
        // added here.
        dir = FileUtils.getPrivateUserDirWithDeviceSn() + FASTRECORD;
    }

    /**
     * Must be called before save, saveFile or delete, which use mTool and bdacSavedPath. If
     * creating the .bdac file fails, bdacSavedPath is null.
     */
    public void setFastFileName(String fileName) {
        this.fileName = fileName;
        try {
            File file = FileUtils.createFile(fileName + SUFFX_BDAC, dir);
            this.bdacSavedPath = file.getAbsolutePath();
        } catch (IOException e) {
            this.bdacSavedPath = null;
            Logger.e(TAG, e);
        }
        mTool = new FFSaveDataToFileTool(dir, this.fileName);
    }

    public String getBdacSavedPath() {
        return bdacSavedPath;
    }

    public void clear() {
        FileUtils.deleteFile(dir);
    }

    public void save(short[] datas) {
        mTool.save(datas);
    }

    public void addData(double[] data) {
        if (data == null || data.length <= 0) {
            Logger.w(TAG, "addData: datas is empty.");
            return;
        }
        for (double val : data) {
            // Each value becomes one CRLF-terminated line, e.g. {1.5, 2.0} appends 1.5\r\n2.0\r\n.
            content += (Double.toString(val) + "\r\n");
        }
    }

    public void saveFile() {
        mTool.save(content);
    }

    public void delete() {
        // Both fields must be set; before setFastFileName, fileName is null and nothing is
        // deleted.
        if (dir == null) {
            Logger.w(TAG, "delete: dir == null.");
            return;
        }
        if (fileName == null) {
            Logger.w(TAG, "delete: fileName == null.");
            return;
        }
        FileUtils.deleteFile(new File(dir, fileName));
        if (this.bdacSavedPath != null) {
            FileUtils.deleteFile(new File(this.bdacSavedPath));
        }
    }

    public List<File> getFastRecordFiles() {

        List<File> records = new ArrayList<>();

        File dirFile = new File(dir);
        if (dirFile.exists() && dirFile.isDirectory()) {

            File[] files = dirFile.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    // Only names exactly ten characters long are kept, which leaves out a
                    // ten-character name with .filter or .bdac appended.
                    return s.length() == 10;
                }
            });
            Arrays.sort(files, new Comparator<File>() {

                @Override
                public int compare(File o1, File o2) {

                    // Directories sort before files, then names in ascending string order; names
                    // of equal length made only of digits therefore sort in numeric order.
                    if (o1.isDirectory() && o2.isFile()) {
                        return -1;
                    }
                    if (o1.isFile() && o2.isDirectory()) {
                        return 1;
                    }
                    return o1.getName().compareTo(o2.getName());
                }
            });

            records.addAll(Arrays.asList(files));
        }

        return records;
    }

    /**
     * Uses fileName, so the path is only meaningful after setFastFileName.
     */
    public String getCurrentFileAbsPath() {
        return new File(dir, fileName).getAbsolutePath();
    }
}
