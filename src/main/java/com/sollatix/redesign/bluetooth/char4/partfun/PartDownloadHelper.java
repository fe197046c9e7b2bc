/*
 * Keeps a per-segment "part" folder of ECG minute data under the device's origin directory, and
 * turns it into numbered zip packages for upload. createAllFileIfNeeded and savePartSegmentInfo
 * fill the folder. notifyUpload and finishSegmentRecord call zipToUpload, which validates the zip,
 * records it in the part-segment table, raises the segment's part order, clears the folder and
 * starts the upload queue. Failed zips set ALGAnalyzedManager's wake-up flag so packing is redone
 * later. After the server accepts the segment, flagSegmentUploadFinish archives the whole origin
 * directory to the cache area and marks the segment status 3.
 */
package com.sollatix.redesign.bluetooth.char4.partfun;

import android.content.ContentValues;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.db.local.LocalECGPartSegmentSQLManager;
import com.sollatix.demo.db.local.LocalECGSectionDataSQLManger;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.db.local.LocalTemplateDataManager;
import com.sollatix.demo.entity.TemplateData;
import com.sollatix.demo.entity.ecgEntity.ECGPartSegment;
import com.sollatix.demo.entity.ecgEntity.ECGSectionData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.jni.NativeLibrary;
import com.sollatix.demo.jni.model.MinuteInfo;
import com.sollatix.demo.utils.file.EcgFileWriterImpl;
import com.sollatix.demo.utils.file.FileAccessImpl;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.bluetooth.char4.alganalyze.ALGAnalyzedManager;
import com.obdero.custom.utils.AppUtils;
import com.obdero.extern.zip4j.Zip4jImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PartDownloadHelper {
    /**
     * Serves two roles: the retry limit in createAllFileIfNeeded and the minimum number of minute
     * files needed to zip when the upload queue is empty.
     */
    private static final int COUNT = 5;
    private static final String TAG = "PartDownloadHelper";

    /**
     * Creates ten fixed placeholder files in the part/ subfolder. On IOException it counts the
     * failure in the shared static BLEProcessHelper.writeDataFlag, sleeps 3 s and calls itself
     * again. Example: four failures raise the flag to 4, and the fifth makes it 5 (>= COUNT), so
     * the error is reported and false is returned. That means at most about 12 s of blocking on
     * the calling thread.
     */
    public static boolean createAllFileIfNeeded(ECGSegmentData segmentData, ECGSectionData sectionData) {
        String peripheralOriginDir = segmentData.getPeripheralOriginDir();
        String partFilePath = peripheralOriginDir + "part/";
        try {
            FileUtils.createFile("other_annotation", partFilePath);
            FileUtils.createFile("other_bpm", partFilePath);
            FileUtils.createFile("other_noises", partFilePath);
            FileUtils.createFile("other_noise_secondary", partFilePath);
            FileUtils.createFile("other_frags", partFilePath);
            FileUtils.createFile("other_frags_spec", partFilePath);
            FileUtils.createFile("other_afvf", partFilePath);
            FileUtils.createFile("other_maxMinBpm", partFilePath);
            FileUtils.createFile("other_weakSignal", partFilePath);
            FileUtils.createFile("other_QTc", partFilePath);
            // Resetting the shared counter on success or on give-up means the next call counts its
            // retries from zero.
            BLEProcessHelper.writeDataFlag = 0;
            return true;
        } catch (IOException e) {
            BLEProcessHelper.writeDataFlag++;
            if (BLEProcessHelper.writeDataFlag >= COUNT) {
                BLEProcessHelper.postIOException(e, "-[" + segmentData.getStartTimestamp() + "," +
                        sectionData.getStartTimestamp() + "] create part file error -- " + BLEProcessHelper.writeDataFlag);
                BLEProcessHelper.writeDataFlag = 0;
                return false;
            } else {
                //稍等后重试
                try {
                    Thread.sleep(3000);
                } catch (Exception e1) {
                }
                return createAllFileIfNeeded(segmentData, sectionData);
            }
        }
    }

    /**
     * Makes sure part/ exists, writes the minute info through BLEProcessHelper.saveMinuteInfo,
     * then copies the origin other_maxMinBpm over the part copy so every package carries the
     * latest value. The returned path is what notifyUpload expects, and IOException goes to the
     * caller.
     */
    public static String savePartSegmentInfo(MinuteInfo segment, ECGSegmentData segmentData, ECGSectionData sectionData) throws IOException {
        Logger.d(TAG,"[ECG数据分析]savePartSegment() called:开始保存分片信息,segmentData=["+segmentData.getStartTimestamp()+"],sectionData=["+sectionData.getStartTimestamp()+"]");
        String peripheralOriginDir = segmentData.getPeripheralOriginDir();
        //存放分片文件的目录
        String partFilePath = peripheralOriginDir + "part/";
        //创建分片数据目录
        FileUtils.createDirectory(partFilePath);
        //保存分片小节数据
        BLEProcessHelper.saveMinuteInfo(partFilePath, segment);
        //更新一份最新的minmaxBpm备份
        FileUtils.copyAndReplaceIfExist(peripheralOriginDir + "other_maxMinBpm", partFilePath + "other_maxMinBpm");
        // Removing the "Backup" variant from part/ keeps it out of the zip, since zipToUpload
        // packs the whole folder.
        FileUtils.deleteFile(partFilePath + "other_maxMinBpm" + "Backup");
        return partFilePath;
    }
    /**
     * 通知上传
     */
    public static void notifyUpload(ECGSegmentData segmentData, String partFilePath) {
        // The thresholds depend on the queue. If it is empty, the folder is zipped once it holds
        // at least COUNT (5) filtered minute files. If tasks are pending, it is zipped only at 60
        // or more; otherwise the queue is just kicked. Example: with an empty queue and 5 files it
        // zips; with a busy queue and 30 files it only calls excuteTask.
        if (ECGPartDataUploadManager.getInstance().isEmpty()) {  //上传任务为空
            if (FileUtils.isExists(partFilePath)) {
                //从分片文件目录中查找是否有分片小节文件
                File[] files = new File(partFilePath).listFiles(FileUtils.filter());
                //存在足够的分片小节文件，打包上传
                if (files != null && files.length >= COUNT) {
                    zipToUpload(segmentData);
                }
            }else{
                Logger.w(TAG,"[ECG数据上传]notifyUpload()called:partPath=["+partFilePath+"]文件不存在!!!");
            }
        } else {
            if (FileUtils.isExists(partFilePath)) {
                //从分片文件目录中查找是否有分片小节文件
                File[] files = new File(partFilePath).listFiles(FileUtils.filter());
                if (files != null && files.length >= 60) {
                    //如果已经累计60个分片文件，强行打包上传
                    Logger.d(TAG,"[ECG数据上传]part文件已超过60分钟数据，打包上传！");
                    zipToUpload(segmentData);
                }else{
                    //通知开始处理上传数据
                    ECGPartDataUploadManager.getInstance().excuteTask();
                }
            }else{
                // Unlike the empty-queue case, a missing folder here still starts the pending
                // queue.
                Logger.w(TAG,"[ECG数据上传]notifyUpload2()called:partPath=["+partFilePath+"]文件不存在!!!");
                ECGPartDataUploadManager.getInstance().excuteTask();
            }
        }
    }

    /**
     * 分段记录结束，打包上传剩余分片
     */
    public static void finishSegmentRecord(ECGSegmentData data) {
        // Packs whatever is left in part/, whatever the file count.
        zipToUpload(data);
    }

    /**
     * The argument is the part folder path, not a zip name. Any old other_version file is deleted
     * and rewritten with a JSON object of platform, device make, model, OS release, app version
     * and native library version. All exceptions are swallowed, so on failure the file may be
     * missing or empty.
     */
    private static void arrangeOtherVersion(String zipName) {
        File file = new File(zipName, "other_version");
        try {
            FileUtils.deleteFile(file);
            FileUtils.createFile("other_version", zipName);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("platform", "Android");
            jsonObject.put("phoneManufacturer", Build.MANUFACTURER);
            jsonObject.put("phoneModel", Build.MODEL);
            jsonObject.put("phoneVersion", Build.VERSION.RELEASE);
            jsonObject.put("appVersion", AppUtils.getAppVersionName(AppContext.mAppContext));
            jsonObject.put("BDACVersion", NativeLibrary.getBDACVersion());
            byte[] arr = jsonObject.toString().getBytes();
            EcgFileWriterImpl.create().onWriteoriginEcgData(arr, file.getAbsolutePath(), false);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a JSON array from every section row of this segment, ordered by _id. Each entry holds
     * fileName (the section start timestamp), bpm, endIndex (the data number) and noiseRate. An
     * empty query still writes "[]". It returns false only when the file cannot be created.
     */
    private static boolean wipeAssForOtherData(ECGSegmentData segmentData, String otherDataPath) throws Exception {
        //创建文件,如果文件存在则创建锁，不存在则创建文件，创建锁
        File otherDataFile = FileUtils.createFile(otherDataPath);
        if (otherDataFile != null) {
            List<ECGSectionData> list = LocalECGSectionDataSQLManger.getInstance().query(
                    "emp_id=?", new String[]{String.valueOf(segmentData.getId())}, "_id asc", null);
            JSONArray jsonArray = new JSONArray();
            for (ECGSectionData ecgSectionData : list) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fileName", ecgSectionData.getStartTimestamp());
                jsonObject.put("bpm", ecgSectionData.getHeartBeatNum());
                jsonObject.put("endIndex", ecgSectionData.getDataNumber());
                jsonObject.put("noiseRate", ecgSectionData.getNoiseRate());
                jsonArray.put(jsonObject);
            }
            String others = jsonArray.toString();
            if (!TextUtils.isEmpty(others)) {
                byte[] arr = others.getBytes();
                EcgFileWriterImpl.create().onWriteoriginEcgData(arr, otherDataFile.getAbsolutePath(), false);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Puts other_data into part/ by copying it from the origin directory, first regenerating the
     * origin copy from the database when it is missing. Then it writes other_version. It returns
     * true on every path, including after a caught exception.
     */
    private static boolean finishWork(ECGSegmentData segmentData, String peripheralOriginDir, String externalPartPath) {
        //保存other数据
        try {
            // An empty placeholder comes first so the part folder has an other_data entry even if
            // the copy below does not happen.
            FileUtils.createFile("other_data", externalPartPath);
            //将设备原数据拷贝到缓存目录
            if (!FileUtils.isExists(peripheralOriginDir + "other_data")) {
                if (wipeAssForOtherData(segmentData, peripheralOriginDir + "other_data")) {
                    FileUtils.copyAndReplaceIfExist(peripheralOriginDir + "other_data", externalPartPath + "other_data");
                }else{
                    Logger.w(TAG,"[ECG数据上传]文件["+peripheralOriginDir+"other_data"+"]不存在，再次创建也失败!!");
                    // The missing file is reported to Bugly as a caught exception, and the upload
                    // goes on without other_data content.
                    CrashReport.postCatchedException(new FileNotFoundException(BLEProcessHelper.getAccountInfo()+",文件["+peripheralOriginDir+"other_data"+"]不存在!!"));
                }
            } else {
                FileUtils.copyAndReplaceIfExist(peripheralOriginDir + "other_data", externalPartPath + "other_data");
            }
        } catch (Exception e) {
            Logger.e(TAG,"[ECG数据上传]finishWork()called error:srcDirPath=["+peripheralOriginDir+"],destDirPath=["+externalPartPath+"]",e);
            // A half-copied other_data is removed so a broken file is not packed into the zip.
            FileUtils.deleteFile(externalPartPath + "other_data");
        }
        //写入描述Android设备信息的文件
        arrangeOtherVersion(externalPartPath);
        return true;
    }

    /**
     * Rebuilds other_match_data in part/ from this segment's template rows, appending each
     * 410-byte template. Null or other-sized rows are skipped with a warning. Exceptions are
     * logged and not rethrown, so the file can be partial, and packing goes on regardless.
     */
    private static void wipeAssForTemplateData(long phyEcgSegmentdataId, String externalPartPath) {
        //拷贝匹配模板数据
        long started = System.currentTimeMillis();
        try {
            File matchFile = new File(externalPartPath, "other_match_data");
            // Deleting first is required because the writes below append (true); without it,
            // templates from an earlier package would be repeated.
            FileUtils.deleteFile(matchFile);
            File file = FileUtils.createFile("other_match_data", externalPartPath);
            if(file == null){
                Logger.e(TAG,"[ECG数据上传]创建["+ "other_match_data" +"]文件失败，不能一直卡在这吧,暂时跳过??!!!");
                return;
            }
            //查询模板
            List<TemplateData> dataList = LocalTemplateDataManager.getInstance().query(
                    "emp_id=?", new String[]{String.valueOf(phyEcgSegmentdataId)}, "_id asc", null);
            for (TemplateData templateData : dataList) {
                byte[] data = templateData.getData();
                if (data != null && data.length == 410) {
                    FileAccessImpl.getInstance().write(file, data, true);
                } else {
                    Logger.w(TAG,"[ECG数据上传]发现一例心搏模板数据保存有误的现象!"+(data==null?"null":"len = "+data.length));
                }
            }
        } catch (Exception e) {
            Logger.e(TAG,"[ECG数据上传]wipeAssForTemplateData()called error:\n",e);
        }
        long endTime = System.currentTimeMillis();
        Logger.d(TAG,"[ECG数据上传]wipeAssForTemplateData() called duration:start = ["+started+"],end = ["+endTime+"],duration = ["+(endTime-started)+"]");
    }

    /**
     * Synchronized on the class so that notifyUpload and finishSegmentRecord never pack or clear
     * the same folder at once. The name is sn-start_seg-partOrder.zip; for example sn "A1", start
     * 1000 and partOrder 2 give "A1-1000_seg-2.zip". Because partOrder is raised only after a
     * successful database update, the next package gets a new name.
     */
    private synchronized static void zipToUpload(ECGSegmentData data) {
        String zipName = data.getDeviceSn() + "-" + data.getStartTimestamp() + "_seg-" + data.getPartOrder() + ".zip";
        String peripheralOriginDir = data.getPeripheralOriginDir();
        String externalPartPath = peripheralOriginDir + "part/";
        File partDirFile = new File(externalPartPath);
        Logger.d(TAG,"[ECG数据上传]zipToUpload()called:开始打包上传分片文件,zipName = ["+zipName+"],打包路径："+externalPartPath);
        if (!partDirFile.exists()) {
            FileUtils.createDirectory(externalPartPath);
        }
        //拷贝模版数据
        wipeAssForTemplateData(data.getId(), externalPartPath);
        //分段文件分析完毕，需要持久化处理部分文件
        if (data.getSegmentStatus() == 1 && data.getAnalyzedState() == 2) {
            if (!finishWork(data, peripheralOriginDir, externalPartPath)) {
                //处理失败时，等待重新唤醒处理
                ALGAnalyzedManager.getInstance().setNeedWakeUpWhenAppIsAppForeground(true);
                return;
            }
        }
        File zipFile = FileUtils.getEcgdataPeripheralZipFilePath(data.getDeviceSn(), zipName);
        // An old zip with the same name, from an earlier failed attempt, is removed so the new
        // archive is not merged into it.
        if (zipFile.exists()) {
            FileUtils.deleteFile(zipFile);
        }
        //执行压缩操作
        Zip4jImpl zip4j = new Zip4jImpl();
        if (zip4j.zip(new File(externalPartPath), zipFile)) {
            //校验压缩文件
            try {
                // The zip is reopened and checked. An invalid archive or a ZipException leaves
                // part/ untouched and asks for a wake-up retry.
                ZipFile zF = new ZipFile(zipFile);
                if (!zF.isValidZipFile()) {
                    //无效压缩包，执行下一步动作
                    Logger.d(TAG,BLEProcessHelper.getAccountInfo()+"分片文件:path["+zipFile.getAbsolutePath()+"] 创建压缩包不合法，重新执行打包上传流程.");
                    ALGAnalyzedManager.getInstance().setNeedWakeUpWhenAppIsAppForeground(true);
                    return;
                }
            } catch (ZipException e) {
                Logger.e(TAG,"[ECG数据上传]分片文件["+zipName+"]压缩失败,重新执行打包流程:",e);
                ALGAnalyzedManager.getInstance().setNeedWakeUpWhenAppIsAppForeground(true);
                return;
            }
            //保存到数据库，持久化前，先删除其中相同的数据，以防属重复存储
            ECGPartSegment partSegment = new ECGPartSegment();
            partSegment.setEmpId(data.getId());
            partSegment.setZipPath(zipFile.getAbsolutePath());
            // isLast is 1 only when analysis is finished (state 2) and the segment status is 1;
            // every other package is 0.
            if (data.getAnalyzedState() == 2) {
                //仅分析结束后打的压缩包需要标注为特殊包
                partSegment.setIsLast(data.getSegmentStatus() == 1 ? 1 : 0);
            } else {
                partSegment.setIsLast(0);
            }
            partSegment.setUserId(data.getUserId());
            partSegment.setDeviceSn(data.getDeviceSn());
            // Stored in seconds, not milliseconds.
            partSegment.setGenerateTime(String.valueOf(System.currentTimeMillis() / 1000));
            partSegment.setZipName(zipName);
            // Start and end times are the first and last minute-file names after sorting. An empty
            // folder leaves them unset, and then updatePartOrder skips part_start_time.
            File[] files = partDirFile.listFiles(FileUtils.filter());
            if (files != null && files.length > 0) {
                Arrays.sort(files, FileUtils.comparator());
                partSegment.setStartTime(files[0].getName());
                partSegment.setEndTime(files[files.length - 1].getName());
            }
            //填充完毕后，删除错误数据,并保存
            deleteZipSQLRecord(partSegment.getZipPath());
            long id = LocalECGPartSegmentSQLManager.getInstance().insert(partSegment, true);
            // part/ is cleared and the queue started only after both the insert and the part-order
            // update succeed. Otherwise the row and the zip are removed, the minute files stay in
            // part/, and the wake-up flag triggers a new attempt.
            if (id > 0) {
                //成功插入数据，更新分段表中的PartOrder字段
                if (updatePartOrder(data, partSegment.getStartTime())) {
                    partSegment.setId(id);
                    //清理part分片文件
                    FileUtils.deleteFile(externalPartPath, true);
                    ECGPartDataUploadManager.getInstance().excuteTask();
                }else{
                    Logger.e(TAG,"[ECG数据上传]更新分片文件上传压缩包序号失败，删除压缩包数据库记录.");
                    //更新失败时，删除此次记录，重新执行流程
                    deleteZipSQLRecord(partSegment.getZipPath());
                    FileUtils.deleteFile(zipFile);
                    ALGAnalyzedManager.getInstance().setNeedWakeUpWhenAppIsAppForeground(true);
                }
            } else {
                Logger.d(TAG,"[ECG数据上传]分片文件:path["+partSegment.getZipPath()+"] 插入语数据库失败,empId = ["+partSegment.getEmpId()+"]，id = ["+id+"]重新执行打包上传流程,isReadOnly = "+LocalECGPartSegmentSQLManager.getInstance().isReadOnly());
                //插入失败时，删除此次记录，重新执行流程
                FileUtils.deleteFile(zipFile);
                ALGAnalyzedManager.getInstance().setNeedWakeUpWhenAppIsAppForeground(true);
            }
        } else {
            Logger.d(TAG,"[ECG数据上传]分片文件:path["+zipFile.getAbsolutePath()+"] 创建压缩包失败，重新执行打包上传流程.");
            ALGAnalyzedManager.getInstance().setNeedWakeUpWhenAppIsAppForeground(true);
        }
    }

    /**
     * A positive result means a row for this zip already existed, which points to an earlier
     * insert whose segment update did not go through.
     */
    private static void deleteZipSQLRecord(String zipPath) {
        long deleteId = LocalECGPartSegmentSQLManager.getInstance()
                .delete("zip_path=?", new String[]{zipPath}, true);
        if (deleteId > 0) {
            Logger.w(TAG,"[ECG数据上传]deleteId = ["+deleteId+"],疑似part表插入，但是总表未能更新，注意上传的时候不应该上传.");
        }
    }

    /**
     * 更新part数据状态
     */
    private static boolean updatePartOrder(ECGSegmentData segmentData, String firstPartTime) {
        // Writes part_order + 1 and the current alganalyzed_state, plus part_start_time when it is
        // non-empty. The in-memory partOrder is updated only when at least one row changed, so the
        // object stays in step with the database. Example: partOrder 2 is stored as 3.
        long effectLine;
        if (!TextUtils.isEmpty(firstPartTime)) {
            ContentValues contentValues = new ContentValues();
            int partOrder = segmentData.getPartOrder();
            contentValues.put("part_order", ++partOrder);
            contentValues.put("part_start_time", firstPartTime);
            contentValues.put("alganalyzed_state", segmentData.getAnalyzedState());
            effectLine = LocalECGSegmentDataSQLManger.getInstance().update(segmentData, contentValues, true);
            if (effectLine > 0) segmentData.setPartOrder(partOrder);
        } else {
            ContentValues contentValues = new ContentValues();
            int partOrder = segmentData.getPartOrder();
            contentValues.put("part_order", ++partOrder);
            contentValues.put("alganalyzed_state", segmentData.getAnalyzedState());
            effectLine = LocalECGSegmentDataSQLManger.getInstance().update(segmentData, contentValues, true);
            if (effectLine > 0) segmentData.setPartOrder(partOrder);
        }
        return effectLine > 0;
    }

    /**
     * 标记分段记录上传完毕，业务处理完毕
     */
    public static void flagSegmentUploadFinish(ECGSegmentData segmentData, long serverEcgId) {
        // Runs once the server has the whole segment. It deletes part/ and zips the entire origin
        // directory to the cache as sn-start.zip, with no seg suffix.
        Logger.d(TAG,"[ECG数据上传]当前分段文件上传完毕，处理后续操作：打包到缓存目录，删除原始数据，更新数据库");
        FileUtils.deleteFile(segmentData.getPeripheralOriginDir() + "part/");
        String zipName = segmentData.getDeviceSn() + "-" + segmentData.getStartTimestamp() + ".zip";
        //目标zip文件地址
        File targetZipFile = FileUtils.getEcgdataCacheZipFilePath(segmentData.getDeviceSn(), zipName);
        Zip4jImpl zip4j = new Zip4jImpl();
        // If zipping fails, the origin data is kept and only the server id is saved, so the
        // segment status does not become 3.
        if (!zip4j.zip(new File(segmentData.getPeripheralOriginDir()), targetZipFile)) {
            Logger.w(TAG,"[ECG数据上传]原始数据打包到缓存目录失败,保留原始数据:path["+targetZipFile.getAbsolutePath()+"]");
            updateServerId(segmentData, serverEcgId);
            return;
        }
        // The origin directory is deleted only after the cache zip was created. Then the row gets
        // the cache path, status 3 and the server id.
        FileUtils.deleteFile(new File(segmentData.getPeripheralOriginDir()));
        ContentValues contentValues = new ContentValues();
        contentValues.put("cache_zipFilePath", targetZipFile.getAbsolutePath());
        contentValues.put("segment_status", 3);
        contentValues.put("serverEcgId", serverEcgId);
        LocalECGSegmentDataSQLManger.getInstance().update(segmentData, contentValues, true);
        BLEProcessHelper.refreshSegmentStatus();
    }

    /**
     * 标记分段记录上传服务端id
     */
    public static void updateServerId(ECGSegmentData segmentData, long serverId) {
        // Updates only the serverEcgId column and leaves segment_status and file paths as they
        // are.
        Logger.d(TAG, "[ECG数据上传]updateServerId() called with: segmentData = [" + segmentData.getId() + "], serverId = [" + serverId + "]");
        ContentValues contentValues = new ContentValues();
        contentValues.put("serverEcgId", serverId);
        LocalECGSegmentDataSQLManger.getInstance().update(segmentData, contentValues, true);
    }



}
