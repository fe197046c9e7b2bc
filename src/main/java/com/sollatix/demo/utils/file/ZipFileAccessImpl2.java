/*
 * Unzips an ECG archive through an IZipScheme, then imports the extracted block files into SQLite:
 * one ECGSegmentData row for the directory and one ECGSectionData row per block file, filled from
 * the other_data JSON. The segment row is inserted first, outside any transaction. The section
 * rows follow in one transaction under the shared ISQLDatabaseAction.LOCK. If that transaction
 * fails, the segment row is deleted; if it succeeds, the segment's status and stop time are
 * updated and the directory is re-zipped on a background thread. setDeviceSn should be called
 * before onReadBlockData, because the serial goes into the segment row and the zip file name.
 */
package com.sollatix.demo.utils.file;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sollatix.demo.db.local.LocalECGSectionDataSQLManger;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.db.local.common.DBColums;
import com.sollatix.demo.db.local.common.ISQLDatabaseAction;
import com.sollatix.demo.entity.ecgEntity.ECGSectionData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.entity.ecgEntity.NetECGSegmentData;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.file.IFiles.IZipFileAccess;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.entity.KinBindInfo;
import com.obdero.extern.zip4j.IZipScheme;
import com.obdero.extern.zip4j.Zip4jImpl;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZipFileAccessImpl2 implements IZipFileAccess {
    /**
     * Read once in the constructor; its getFrUserId() becomes the user id of every segment this
     * instance creates.
     */
    private KinBindInfo mUser;
    private static final String TAG = "ZipFileAccessImpl";
    private IZipScheme mZipCompressed;
    /**
     * Stays null until setDeviceSn is called; createNewlocalECGData copies it into the segment and
     * into the zip file name.
     */
    private String deviceSn;

    public ZipFileAccessImpl2() {
        mUser = XUser.getCurrentSelectedKin();
        mZipCompressed = new Zip4jImpl();
    }

    @Override
    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    @Override
    public void onUnzip(File zipFile, String saveDirPath, String key) throws ZipException {
        mZipCompressed.unzip(zipFile, saveDirPath, key);
    }

    /**
     * 读取解压文件夹中的block文件, 将数据段及其小分块数据入库, 然后压缩该文件夹.
     *
     * @param readPath     仅用于日志
     * @param saveDirPath  解压数据文件夹
     * @param length       仅用于日志
     * @param netECGSegmentData 服务端数据段信息
     * @throws IOException
     */
    @Override
    public void onReadBlockData(String readPath, String saveDirPath, int length, NetECGSegmentData netECGSegmentData) throws IOException {
        Logger.d(TAG, "onReadBlockData() called with: readPath = [" + readPath + "], saveDirPath = [" + saveDirPath + "], length = [" + length + "]");
        // An empty directory path is rejected before any file or database work.
        if (TextUtils.isEmpty(saveDirPath)) {
            throw new NullPointerException("saveDirPath == null.");
        }
        //筛选block文件并按文件名排序
        List<File> compressedBlockFiles = sortedFiles(saveDirPath);
        //other_data文件: JSON数组, 每项含 fileName、bpm、endIndex、noiseRate
        JSONArray ja = FileUtils.readFileToJson(saveDirPath);

        // When no block file passes the name filter, the extracted directory is deleted and
        // nothing is written to the database.
        if (compressedBlockFiles == null || compressedBlockFiles.size() == 0) {
            Logger.e(TAG, "onReadBlockData: 解压缩的文件未找到有效数据");
            FileUtils.deleteFile(saveDirPath); //无有效数据, 删除解压文件夹
            return;
        }

        //创建SegmentData对象.
        long startSecond = Long.parseLong(compressedBlockFiles.get(0).getName().trim());
        // The segment start is the first name in sorted order, e.g. files 1535157794 and
        // 1535157854 give startSecond 1535157794; a non-numeric name throws NumberFormatException
        // here, before any database write.
        ECGSegmentData ecgBlockData = createNewlocalECGData(saveDirPath, startSecond); //本地的数据段对象.
        ecgBlockData.setServerEcgId(netECGSegmentData.getServerEcgId());
        ecgBlockData.setAppVer(netECGSegmentData.getAppVer());
        ecgBlockData.setAppAlgVer(netECGSegmentData.getAppAlgVer());
        // Removes any earlier import with the same serverEcgId first, so importing the same
        // archive again replaces the row instead of duplicating it.
        LocalECGSegmentDataSQLManger.getInstance().delete("serverEcgId=?", new String[]{String.valueOf(netECGSegmentData.getServerEcgId())}, true);
        // The returned row id becomes the parent key (empId) of every section row below.
        long segmentDataId = LocalECGSegmentDataSQLManger.getInstance().insert(ecgBlockData, true); //入库.
        ecgBlockData.setId(segmentDataId); //更新主键ID.

        ContentValues cv = new ContentValues();
        boolean insertSectionDataSuccess = false;
        SQLiteDatabase database = LocalECGSectionDataSQLManger.getInstance().sqliteDB();
        // If no database is available, the method returns here and the segment row inserted above
        // stays with SEGMENT_STATUS_NONE.
        if (database == null) {
            return;
        }
        try {
            // The lock is taken before the transaction begins and is released in finally, after
            // endTransaction, so other users of the lock never see a half-written batch.
            ISQLDatabaseAction.LOCK.lock();
            database.beginTransaction(); // 手动设置开始事务
            //遍历出需要保存的小数据段数据.
            int sFlag;
            String displayTime = "";

            int size = compressedBlockFiles.size();
            for (int current = 0; current < size; current++) {
                // The same name is kept both as an int start time and as a string for the file
                // path; a 10-digit name above 2147483647 throws, and the catch then rolls the
                // whole batch back.
                sFlag = Integer.parseInt(displayTime = compressedBlockFiles.get(current).getName().trim());
                //表示心电小段数据的Entity对象.
                ECGSectionData ecgBlockSectionData = new ECGSectionData();
                ecgBlockSectionData.setEmpId(segmentDataId); //绑定块段数据对应的父级ecgBlockData.
                ecgBlockSectionData.setStartTimestamp(sFlag); //块段实体数据文件名.

                //解析other_data获取该block文件的心率、数据索引、噪音等信息.
                parseOtherData(ja, ecgBlockSectionData, current, sFlag);
                ecgBlockSectionData.setOriginPath(ecgBlockData.getCacheOriginDir() + displayTime);
                // Runs inside the open transaction, so all section rows commit together or none
                // do.
                LocalECGSectionDataSQLManger.getInstance().insert(ecgBlockSectionData, false); //批量加入ecgBlockSection小分块数据.

                // Cleared on every pass, so after the loop cv holds only the last block's stop
                // time, e.g. a last block 1535157854 gives stop_timestamp 1535157914.
                cv.clear();
                //更新SegmentData的停止时间为当前block块段的结束时间.
                cv.put("stop_timestamp", ecgBlockSectionData.getStartTimestamp() + 60);
            }
            // 设置事务处理成功，不设置会自动回滚不提交.
            database.setTransactionSuccessful();
            // Set only after setTransactionSuccessful, so it is true only when every section row
            // was inserted without an exception.
            insertSectionDataSuccess = true;
        } catch (Exception e) {
            Logger.e(TAG, "insertSectionDataSuccess=false", e);
            insertSectionDataSuccess = false;
        } finally {
            database.endTransaction(); //由事务的标志决定事务是否真实提交还是回滚，不设置标记回滚，设置标记提交.
            ISQLDatabaseAction.LOCK.unlock();
        }
        // On failure the segment row, which was inserted outside the transaction and so was not
        // rolled back, is deleted by hand; on success the stop time set in the loop is saved
        // together with the status and analysis state.
        if (!insertSectionDataSuccess) {
            LocalECGSegmentDataSQLManger.getInstance().delete(ecgBlockData, true);
        } else {
            cv.put("segment_status", DBColums.LocalECGDataColum.SEGMENT_STATUS_UPLOAD_FINISH);
            cv.put("alganalyzed_state", ECGSegmentData.ANALYZED);
            LocalECGSegmentDataSQLManger.getInstance().update(ecgBlockData, cv, true);
            zip(ecgBlockData.getCacheOriginDir(), ecgBlockData.getCacheZipFilePath());
        }
    }

    //解析other_data文件, 优先取同下标的项, 不匹配时遍历查找文件名对应的项
    private void parseOtherData(JSONArray ja, ECGSectionData sectionData, final int current_position, final int sFlag) {
        // Tries the item at the same index first, which matches when the JSON order follows the
        // sorted files, and otherwise scans every item; with no match, the section's bpm, data
        // index and noise keep their defaults.
        try {
            if (ja != null) {
                JSONObject currentJb;
                currentJb = ja.optJSONObject(current_position);
                //遍历找出是哪个block文件的信息.
                if (!set(currentJb, sectionData, sFlag)) {
                    for (int j = 0; j < ja.length(); j++) {
                        currentJb = ja.getJSONObject(j);
                        if (set(currentJb, sectionData, sFlag)) {
                            break;
                        }
                    }
                }
            } else {
                Logger.e(TAG, "[历史数据]解析other_data文件出错:,fileName = " + sFlag + ",ja == null.");
            }
        } catch (JSONException e) {
            // A JSONException, e.g. an item missing "fileName" or "bpm", is only logged, so the
            // section row is still inserted without those values.
            e.printStackTrace();
            Logger.e(TAG, "[历史数据]解析other_data文件出错:,fileName = " + sFlag, e);
        }
    }

    private boolean set(JSONObject currentJb, ECGSectionData sectionData, int sFlag) throws JSONException {
        // An item matches when its integer "fileName" equals the block's start time; only then are
        // bpm, endIndex and noiseRate copied.
        if (currentJb != null && sFlag == currentJb.getInt("fileName")) {
            //找到了对应的header.
            sectionData.setHeartBeatNum(currentJb.getInt("bpm"));
            //总数据量的数据索引下标
            sectionData.setDataNumber(currentJb.getInt("endIndex"));
            //噪音
            sectionData.setNoiseRate(currentJb.getInt("noiseRate"));
            return true;
        }
        return false;
    }


    /**
     * 在后台线程中压缩数据文件.
     */
    private void zip(final String cacheOriginDir, final String cacheZipFilePath) {
        // Runs without waiting, so onReadBlockData returns before the archive exists, and the zip
        // result is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();

                Logger.d(TAG, "onReadBlockData:压缩开始 cacheOriginDir=" + cacheOriginDir + " ,cacheZipFilePath=" + cacheZipFilePath);

                // Any old archive at the path is deleted first, so the zip is rebuilt from the
                // current directory contents.
                FileUtils.deleteFile(cacheZipFilePath);
                Logger.d(TAG, "onReadBlockData:压缩结束 zipResult="
                        + new Zip4jImpl().zip(new File(cacheOriginDir), new File(cacheZipFilePath))
                        + ",duration_zip = " + (System.currentTimeMillis() - startTime));
            }
        }).start();
    }

    /**
     * 创建本地数据段对象.
     *
     * @param saveDirPath    原始数据存放目录
     * @param startTimeStamp 数据段开始时间
     * @return 数据段对象
     */
    private ECGSegmentData createNewlocalECGData(String saveDirPath, long startTimeStamp) {
        //一个对象代表一段数据.
        ECGSegmentData ecgBlockData = new ECGSegmentData();
        ecgBlockData.setUserId(mUser.getFrUserId());
        ecgBlockData.setStartTimestamp(startTimeStamp); //数据段数据开始时间.
        ecgBlockData.setDeviceSn(deviceSn); //设备序列号.
        ecgBlockData.setCacheOriginDir(saveDirPath); //原始数据存放目录.
        // -1 marks both addresses as not yet set.
        ecgBlockData.setStartAddress(-1); //设置默认开始位置.
        ecgBlockData.setStopAddress(-1); //设置默认结束位置.
        ecgBlockData.setSegmentStatus(DBColums.LocalECGDataColum.SEGMENT_STATUS_NONE);//设置默认分段状态.
        // For example, serial ABC and start 1535157794 give the file name ABC-1535157794.zip.
        String ecgZipFilePath = deviceSn + '-' + startTimeStamp + ".zip";
        ecgBlockData.setCacheZipFilePath(FileUtils.getEcgdataCacheZipFilePath(deviceSn, ecgZipFilePath).getAbsolutePath()); //原始数据压缩文件保存路径.
        return ecgBlockData;
    }

    //获取文件夹中名称长度为10且不含other_的block文件, 目录在前, 再按名称排序
    private List<File> sortedFiles(String readpath) {
        // Keeps only names exactly 10 characters long that do not contain other_, which is how
        // block files named by start second are told apart from the other_data file.
        File[] files = new File(readpath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.length() == 10 && !name.contains("other_");
            }
        });
        List<File> sortedFiles = new ArrayList<>();
        // listFiles returns null when the path is not a readable directory; the method then
        // returns an empty list.
        if (files != null) {
            Collections.addAll(sortedFiles, files);
        }
        Collections.sort(sortedFiles, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Directories sort before files, and names sort as strings within each group; for
                // names of equal length made only of digits, string order equals numeric order.
                if (f1.isDirectory() && f2.isFile()) {
                    return -1;
                } else if (f1.isFile() && f2.isDirectory()) {
                    return 1;
                } else {
                    String name1 = f1.getName(); //文件夹名称 eg:1535157794
                    String name2 = f2.getName();
                    return name1.compareTo(name2);
                }
            }
        });
        return sortedFiles;
    }
}
