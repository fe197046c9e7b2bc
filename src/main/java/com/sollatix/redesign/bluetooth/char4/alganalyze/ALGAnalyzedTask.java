/*
 * Runs a background worker that repeatedly picks one ECG segment that has not finished analysis,
 * feeds each unanalyzed one-minute section to an Alg built for that segment, and stores the
 * results. Each pass holds ProcessLock.ALGANALYZE_LOCK, and when nothing is ready it waits on
 * ProcessLock.ALGANALYZE_CONDITION. When the algorithm version changes, recovery fails or a minute
 * file is invalid, the remaining sections are moved into a new segment and the old one is closed
 * with a cause, under BDAC_UPGRADE_LOCK. Analyzed minutes go through the database, then result
 * files and template rows, then an upload notice. Every database write reuses one ContentValues
 * field.
 */
package com.sollatix.redesign.bluetooth.char4.alganalyze;

import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.db.local.LocalECGSectionDataSQLManger;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.db.local.LocalTemplateDataManager;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.TemplateData;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.entity.ecgEntity.ECGSectionData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.jni.model.MinuteInfo;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.AnalysedException;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.bluetooth.char4.ProcessLock;
import com.sollatix.redesign.bluetooth.char4.aievent.AIEventManager;
import com.sollatix.redesign.bluetooth.char4.delegate.BleProcessHelperCompat;
import com.sollatix.redesign.bluetooth.char4.exist.Exist;
import com.sollatix.redesign.bluetooth.char4.exist.ExistImpl;
import com.sollatix.redesign.bluetooth.char4.partfun.PartDownloadHelper;
import com.obdero.custom.utils.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A Runnable meant for one worker thread; build it through newInstance and end it with setStop.
 */
public class ALGAnalyzedTask implements Runnable {

    private static final String TAG = "ALGAnalyzedTask";

    /**
     * Read only at the top of each pass, so a thread blocked in condition.await keeps waiting
     * after stop is set until it is signalled.
     */
    private volatile boolean stop = false;
    /**
     * One retry counter per sleep index 0 to 4, used by broadcastSleepCount to report repeated
     * failures.
     */
    private final int[] sleepCount = new int[5];
    /**
     * Scratch values shared by every update helper, including the transaction Runnable; each user
     * clears it first so columns from an earlier write are not sent again.
     */
    private ContentValues mValues = new ContentValues();

    public static ALGAnalyzedTask newInstance(){
        return new ALGAnalyzedTask();
    }

    private ALGAnalyzedTask(){
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    @Override
    public void run() {
        // Each pass handles at most one segment; a break inside the section loop ends the pass
        // early, and the next pass re-queries from the database.
        while(!stop){
            final ReentrantLock lock = ProcessLock.ALGANALYZE_LOCK;
            final Condition condition = ProcessLock.ALGANALYZE_CONDITION;
            try {
                // The lock is taken inside the try so the finally below always releases it, also
                // on the continue paths and on exceptions.
                lock.lock();
                Logger.d(TAG, "[ECG数据分析]开启新的查询任务，查询当前账户心电仪下最后一条未分析完成的数据段记录...");
                boolean needSleep = true;
                // get() limits the query to one row, so the list is empty or holds only the oldest
                // matching segment.
                List<ECGSegmentData> segmentDatas = getSegments();
                if(segmentDatas.size() > 0){
                    final ECGSegmentData segmentData = segmentDatas.get(0);
                    // The algorithm instance is built per pass from the segment's origin directory
                    // and serial, and is finalized in the inner finally whatever happens.
                    final Alg adaptAlger = AlgFactory.createAdaptAlger(segmentData.getPeripheralOriginDir(), segmentData.getDeviceSn());
                    fillAlgVersion(segmentData, adaptAlger);
                    try {
                        List<ECGSectionData> sections = getSections(segmentData);
                        // Unanalyzed sections across the whole table; used only to size the
                        // progress broadcast.
                        List<ECGSectionData> noAlgSections = getAllNoAlgSections();
                        if(sections.size() > 0){
                            // A version mismatch closes this segment and moves its sections to a
                            // new one; continue starts a fresh pass that will pick the new
                            // segment.
                            if(isBdacUpgrade(segmentData, adaptAlger)){
                                continue;
                            }
                            // The algorithm is created and then restored from its saved state; if
                            // restoring fails, the remaining sections are split off as for an
                            // upgrade.
                            adaptAlger.onCreate();
                            //算法恢复
                            if(!adaptAlger.onRecover()){
                                bdacRecoverFail(segmentData);
                                continue;
                            }
                            // Progress counts the global backlog when there is one. Example: 100
                            // pending sections give broadcasts of 99, 98 and so on down the loop.
                            final int analyzedSize = noAlgSections.size() > 0 ? noAlgSections.size() : sections.size();
                            int sectionsSize = sections.size();
                            for(int j = 0; j < sectionsSize; j++){
                                ECGSectionData sectionData = sections.get(j);
                                // Progress is only broadcast for backlogs over 60 minutes.
                                if(analyzedSize > 60){
                                    broadcastAlgProcess(analyzedSize - (1 + j), sectionData.getStartTimestamp());
                                }
                                // The files for this minute are looked up by start timestamp in
                                // the segment's origin directory, not through the stored
                                // originPath.
                                File[] minuteFiles = FileUtils.getFileByTimeStamp(segmentData.getPeripheralOriginDir(), String.valueOf(sectionData.getStartTimestamp()));
                                String originPath = sectionData.getOriginPath();
                                File file = new File(originPath);
                                if(!checkFileValid(minuteFiles)){
                                    Logger.e(TAG, "[ECG数据分析]文件[" + file.getAbsolutePath() + "]不合法，删除数据库记录,并强制分段！");
                                    // An invalid minute deletes its own record and forces a split,
                                    // so the bad file is not retried.
                                    fileInvalid(segmentData, sectionData, BLEProcessHelper.SEGMENT_COMPLETED_FILE_INVALID);
                                    sleep(1);
                                    break;
                                }
                                int bdacFilename = adaptAlger.getAnaliedFileName();
                                // The origin file name must be numeric; a NumberFormatException
                                // reaches the outer catch and the pass is retried.
                                int currentFilename = Integer.parseInt(file.getName());
                                Logger.d(TAG, "[ECG数据分析]开始分析当前文件:" + originPath + ",上一个被分析的文件名:" + bdacFilename);
                                // The algorithm remembers the last file it analyzed; a name not
                                // above it is treated as already done, reported and only flagged
                                // as analyzed.
                                if(bdacFilename >= currentFilename){
                                    Logger.w(TAG, "[ECG数据分析]当前文件可能已经分析过，跳过，更新数据库标志完成,bugly抛出异常记录");
                                    CrashReport.postCatchedException(new AnalysedException(BLEProcessHelper.getAccountInfo() + ",当前文件与此前分析的文件不同.bdacFilename[" + bdacFilename + "],currentFileName[" + currentFilename +"]"));
                                    updateSectionDataAnalyzedState(sectionData);
                                }else{
                                    // A saved name more than 70 below the current one is taken as
                                    // a broken algorithm state; zero means nothing has been saved
                                    // yet and is exempt.
                                    if(bdacFilename != 0 && (currentFilename - bdacFilename) > 70){
                                        Logger.d(TAG, "算法中保存的上一分钟分析的文件["+ bdacFilename +"]可能出错，当前待分析的文件["+ currentFilename +"]，强制按算法出错分段!");
                                        bdacRecoverFail(segmentData);
                                        break;
                                    }
                                    // Analysis runs on copies in the part directory, so the origin
                                    // files stay in place if it fails.
                                    final File[] partFiles = copyMinuteDataToPart(segmentData, sectionData);
                                    if(partFiles == null || partFiles.length == 0 || !checkFileValid(partFiles)){
                                        Logger.w(TAG, "[ECG数据分析]part文件拷贝出现问题，删除从头开始执行！！！");
                                        deletePartFile(partFiles);
                                        sleep(0);
                                        break;
                                    }
                                    // A null result means analysis failed; the copies are removed
                                    // so the next pass starts again from the origin files.
                                    final MinuteInfo minuteInfo = adaptAlger.analyzeData(partFiles);
                                    if (minuteInfo == null) {
                                        Logger.e(TAG, "[ECG数据分析]文件[" + file.getAbsolutePath() + "]分析出错，删除part相关文件,从头开始运行！");
                                        deletePartFile(partFiles);
                                        sleep(1);
                                        break;
                                    }
                                    // The analyzed file name and the algorithm cache are saved
                                    // before the results are stored, so a crash after this point
                                    // makes the minute look analyzed at the next start.
                                    adaptAlger.onSaveAnaliedFile(Integer.parseInt(file.getName()));
                                    adaptAlger.onCache();
                                    BLEProcessHelper.ifNotifyNoise(sectionData.getStartTimestamp(), minuteInfo.noiseRate);
                                    AIEventManager.getInstance().process(segmentData.getId(), sectionData.getStartTimestamp(), minuteInfo);
                                    if(!completeRecord(segmentData, sectionData, minuteInfo)){
                                        Logger.w(TAG, "[ECG数据分析]completeRecord()called error.");
                                        break;
                                    }
                                }
                            }
                            // Set even after a break, so the loop retries at once instead of
                            // waiting for a signal.
                            needSleep = false;
                        }else{
                            // With no unanalyzed sections left, a segment whose status is 1 is
                            // finished; one still at status 0 may get more sections, so the thread
                            // waits.
                            if(segmentData.getSegmentStatus() == 1){
                                adaptAlger.onDelete();
                                flagSegmentCompleted(segmentData);
                                needSleep = false;
                            }else{
                                needSleep = true;
                            }
                        }
                    }finally {
                        //算法销毁
                        adaptAlger.onFinalizer();
                    }
                }else{
                    needSleep = true;
                }
                if(needSleep) {
                    Logger.w(TAG, "[ECG数据分析]没有可分析的数据，进入休眠状态...");
                    // await releases the lock while waiting and takes it back before returning, so
                    // the finally unlock stays balanced.
                    condition.await();
                }
            }catch (Exception e){
                // Any exception is logged and the loop goes on, so one bad record cannot end the
                // worker.
                Logger.e(TAG, "[ECG数据分析]分析数据发生异常:", e);
            }finally {
                lock.unlock();
            }
        }
    }

    /**
     * Only a segment in analyzed state 0 is stamped with the current algorithm and app versions
     * and moved to state 1; a failed write is just logged, and the in-memory values still match,
     * so isBdacUpgrade sees no change in this pass.
     */
    private void fillAlgVersion(ECGSegmentData segmentData, Alg bdacManager) {
        int analyzedState = segmentData.getAnalyzedState();
        if(analyzedState == 0){
            Logger.d(TAG, "[ECG数据分析]当前数据段["+ segmentData.getStartTimestamp() +"]有可能第一次分析，没有算法版本，填充...");
            segmentData.setAppAlgVer(bdacManager.getVersion());
            segmentData.setAnalyzedState(1);
            segmentData.setAppVer(AppUtils.getAppVersionName(AppContext.mAppContext));
            segmentData.setFdataTxt(1);
            mValues.clear();
            mValues.put("alganalyzed_state", 1);
            mValues.put("appAlgVer", segmentData.getAppAlgVer());
            mValues.put("app_version", segmentData.getAppVer());
            mValues.put("fdataTxt", segmentData.getFdataTxt());
            long result = LocalECGSegmentDataSQLManger.getInstance().update(segmentData, mValues, true);
            if(result < 0){
                Logger.d(TAG, "填充数据段["+ segmentData.getStartTimestamp() +"]算法版本失败,result = " + result);
            }
        }
    }

    /**
     * Deletes each copied part file; null or empty input does nothing.
     */
    private void deletePartFile(File[] partFiles) {
        if(partFiles != null && partFiles.length != 0){
            for(File file : partFiles ){
                boolean result = FileUtils.deleteFile(file);
                Logger.d(TAG, "[ECG数据分析]part文件[" + file.getAbsolutePath() + "]删除结果：result = " + result);
            }
        }
    }

    /**
     * The section record is deleted before the shift, so the re-query inside
     * shiftSectionsToNewSegment leaves the invalid minute out of the new segment.
     */
    private void fileInvalid(ECGSegmentData segmentData, ECGSectionData sectionData, int completedCause) {
        Logger.d(TAG, "[ECG数据分析]fileInvalid()called: completedCause = " + BLEProcessHelper.getSegmentCompletedDescription(completedCause));
        final ReentrantLock lock = ProcessLock.BDAC_UPGRADE_LOCK;
        try {
            lock.lock();
            long result = LocalECGSectionDataSQLManger.getInstance().delete(sectionData, true);
            Logger.d(TAG, "[ECG数据分析]fileInvalid()called: 数据记录[" + sectionData.getOriginPath() + "]删除结果: result = " + result);
            shiftSectionsToNewSegment(segmentData);
            flagFinishDuetoBdacUpgradeOrRecoverFail(segmentData, completedCause);
        } finally {
            lock.unlock();
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a segment and algorithm that both report no
     * version do not count as an upgrade.
     */
    private boolean isBdacUpgrade(final ECGSegmentData segmentData, Alg adaptAlger) {
        final String segmentAlgVer = segmentData.getAppAlgVer();
        final String currentAlgVer = adaptAlger.getVersion();
        if(!TextUtils.equals(segmentAlgVer, currentAlgVer)){
            Logger.d(TAG, "[ECG数据分析]算法升级:segmentAlgVer = " + segmentAlgVer + ",currentAlgVer = " + currentAlgVer + ",startTimestamp = " + segmentData.getStartTimestamp());
            final ReentrantLock lock = ProcessLock.BDAC_UPGRADE_LOCK;
            try {
                lock.lock();
                // The shift runs before the flag, so the new segment copies the old segment's
                // original status and cause rather than the forced finish.
                shiftSectionsToNewSegment(segmentData);
                flagFinishDuetoBdacUpgradeOrRecoverFail(segmentData, BLEProcessHelper.SEGMENT_COMPLETED_BDAC_UPGRADE);
            }finally {
                lock.unlock();
            }
            return true;
        }
        return false;
    }

    /**
     * Closes the segment with the recover-fail cause and moves its unanalyzed sections to a new
     * segment.
     */
    private void bdacRecoverFail(ECGSegmentData segmentData) {
        Logger.d(TAG, "[ECG数据分析]bdacRecoverFail()called...");
        final ReentrantLock lock = ProcessLock.BDAC_UPGRADE_LOCK;
        try {
            lock.lock();
            shiftSectionsToNewSegment(segmentData);
            flagFinishDuetoBdacUpgradeOrRecoverFail(segmentData, BLEProcessHelper.SEGMENT_COMPLETED_BDAC_RECOVER_FAIL);
        }finally {
            lock.unlock();
        }
    }

    /**
     * Marks the segment done (status 1) with the given cause; on a failed write it waits 3 seconds
     * and calls itself again, so it only returns after a write succeeds.
     */
    private void flagFinishDuetoBdacUpgradeOrRecoverFail(ECGSegmentData segmentData, int completedCause) {
        final int segmentStatus = 1;
        segmentData.setSegmentStatus(segmentStatus);
        segmentData.setCompletedCause(completedCause);
        mValues.clear();
        mValues.put("segment_status", segmentData.getSegmentStatus());
        mValues.put("completed_cause", segmentData.getCompletedCause());
        final long result = LocalECGSegmentDataSQLManger.getInstance().update(segmentData, mValues, true);
        if(result < 0){
            Logger.e(TAG, "[ECG数据分析]由于算法升级而强制更新数据段下载完成失败，3秒之后重试。result = " + result + ",startTimestamp = " + segmentData.getStartTimestamp() + ",completedCause = " + completedCause);
            sleep(2);
            flagFinishDuetoBdacUpgradeOrRecoverFail(segmentData, completedCause);
        }
    }

    /**
     * The remaining unanalyzed sections are read again here. The new segment starts at the first
     * one's timestamp and address and stops at the last one's start. Files are moved first, then
     * the segment row is inserted, then every section is pointed to it.
     */
    private void shiftSectionsToNewSegment(ECGSegmentData segmentData) {
        Logger.v(TAG, "[ECG数据分析]遇到算法升级，开始剪切剩余的文件到新的目录...");
        final List<ECGSectionData> sectionDataList = getSections(segmentData);
        // No unanalyzed sections means no new segment and no file moves.
        if(sectionDataList.size() > 0){
            final Exist exist = ExistImpl.newInstance(segmentData.getUserId(), segmentData.getDeviceSn());
            final ECGSectionData firstSectionData = sectionDataList.get(0);
            final ECGSegmentData newSegmentData = BleProcessHelperCompat.newInstance(segmentData.getUserId(), firstSectionData.getStartTimestamp(), firstSectionData.getStartAddress(), segmentData.getDeviceSn());
            newSegmentData.setSegmentStatus(segmentData.getSegmentStatus());
            newSegmentData.setCompletedCause(segmentData.getCompletedCause());
            for(ECGSectionData sectionData : sectionDataList){
                // The target name comes from Exist using the section's timestamp and address,
                // placed in the new segment's origin directory.
                String toPath = newSegmentData.getPeripheralOriginDir() + exist.fileName(sectionData.getStartTimestamp(), sectionData.getStartAddress());
                // getOriginPath still returns the old location here, since the path is only
                // changed in the transaction below.
                shearFile(sectionData.getOriginPath(), toPath);
            }
            final ECGSectionData lastSectionData = sectionDataList.get(sectionDataList.size() - 1);
            newSegmentData.setStopAddress(lastSectionData.getStartAddress());
            newSegmentData.setStopTimestamp(lastSectionData.getStartTimestamp());
            //插入数据库
            final long id = insertNewSegment(newSegmentData);
            LocalECGSectionDataSQLManger.getInstance().beginTransactionTask(new Runnable() {
                @Override
                public void run() {
                    for (ECGSectionData sectionData : sectionDataList) {
                        sectionData.setEmpId(id);
                        // Recomputes the same path used for the move so the record matches the
                        // file's new location.
                        sectionData.setOriginPath(newSegmentData.getPeripheralOriginDir() + exist.fileName(sectionData.getStartTimestamp(), sectionData.getStartAddress()));
                        mValues.clear();
                        mValues.put("emp_id", id);
                        mValues.put("origindata_path", sectionData.getOriginPath());
                        updateSectionsDueToBdacUpgrade(sectionData.getId(), mValues);
                    }
                }
            });
        }
        Logger.d(TAG, "[ECG数据分析]算法升级文件剪切，数据库更新逻辑处理完毕...");
    }

    /**
     * Creates the target file, then moves the source onto it; failures are only logged, so the
     * record may point to a file that was not moved.
     */
    private void shearFile(String originDataPath, String empDataPath) {
        try {
            FileUtils.createFile(empDataPath);
            boolean result = FileUtils.shearFile(originDataPath, empDataPath);
            if(!result){
                Logger.e(TAG, "[ECG数据分析]shearFile error:from [" + originDataPath + "] to [" + empDataPath + "],原始文件可能删除失败.");
            }
        } catch (Exception e) {
            Logger.e(TAG, "[ECG数据分析]shearFile error:from [" + originDataPath + "] to [" + empDataPath + "]", e);
        }
    }

    /**
     * Retries every 3 seconds until the database returns a non-negative row id.
     */
    private long insertNewSegment(ECGSegmentData segmentData) {
        long id = LocalECGSegmentDataSQLManger.getInstance().insert(segmentData, true);
        if(id < 0){
            sleep(3);
            return insertNewSegment(segmentData);
        }
        Logger.d(TAG, "[ECG数据分析]insertNewSegment() called: id = " + id);
        return id;
    }

    /**
     * Updates one section row by _id, retrying every 3 seconds on a negative result.
     */
    private void updateSectionsDueToBdacUpgrade(final long sectionsId, ContentValues sectionsValues) {
        long updateResult = LocalECGSectionDataSQLManger.getInstance().update(sectionsValues, "_id=?", new String[]{String.valueOf(sectionsId)}, false);
        if(updateResult < 0){
            Logger.e(TAG, "[ECG数据分析]算法升级时，在更新section数据库失败，sectionsId = " + sectionsId);
            sleep(4);
            updateSectionsDueToBdacUpgrade(sectionsId, sectionsValues);
        }
    }

    /**
     * Finished segments (status 1) that are not yet fully analyzed (state not 2) come first; only
     * if none exist are unfinished segments with unanalyzed sections chosen.
     */
    private List<ECGSegmentData> getSegments() {
        Logger.v(TAG, "[ECG数据分析]getSegments() called:查询未分析完成的数据段记录...");
        final User localUser = XUser.getLocalUser(AppContext.mAppContext);
        // Without a logged-in user the worker gets nothing to do and will wait.
        if(localUser == null){
            Logger.e(TAG, "[ECG数据分析]未获取账号信息...");
            return new ArrayList<>();
        }
        Logger.d(TAG, "[ECG数据分析]getSegments()called:userId = " + localUser.getUserId() + ",tel = " + localUser.getUserTel());
        final BleDevice bleDevice = localUser.getBleDevice();
        List<ECGSegmentData> segments;
        // With a bound serial the search is limited to that device; otherwise every segment of the
        // user counts.
        if(bleDevice != null && !TextUtils.isEmpty(bleDevice.getSn())){
            Logger.d(TAG, "[ECG数据分析]getSegments()called:sn = " + bleDevice.getSn());
            segments = get("user_id=? and device_sn=? and alganalyzed_state<>? and segment_status=?",
                    new String[]{String.valueOf(localUser.getUserId()), bleDevice.getSn(), String.valueOf(2), String.valueOf(1)});
            if(segments.size() == 0){
                segments = get("user_id=? and device_sn=? and alganalyzed_state<>? and _id in (select distinct emp_id from fragment_table where hasAnalyzed=?)",
                        new String[]{String.valueOf(localUser.getUserId()), bleDevice.getSn(), String.valueOf(2), String.valueOf(0)});
            }
        }else{
            Logger.w(TAG, "[ECG数据分析]未查到设备绑定信息，查询账号下所有信息...");
            segments = get("user_id=? and alganalyzed_state<>? and segment_status=?",
                    new String[]{String.valueOf(localUser.getUserId()), String.valueOf(2), String.valueOf(1)});
            if(segments.size() == 0){
                segments = get("user_id=? and alganalyzed_state<>? and _id in (select distinct emp_id from fragment_table where hasAnalyzed=?)",
                        new String[]{String.valueOf(localUser.getUserId()), String.valueOf(2), String.valueOf(0)});
            }
        }
        return segments;
    }

    /**
     * The limit "0,1" means offset 0 and one row, so at most the oldest segment by start timestamp
     * comes back.
     */
    private List<ECGSegmentData> get(String selection, String[] selectionArgs) {
        return LocalECGSegmentDataSQLManger.getInstance().query(selection, selectionArgs, "start_timestamp asc", "0,1");
    }

    /**
     * Unanalyzed sections of one segment in insertion order, which is the order they are analyzed
     * and moved.
     */
    private List<ECGSectionData> getSections(ECGSegmentData segmentData) {
        final List<ECGSectionData> sectionDatas = LocalECGSectionDataSQLManger.getInstance().query("emp_id=? and hasAnalyzed=?"
                , new String[]{String.valueOf(segmentData.getId()), String.valueOf(0)}, "_id asc", null);
        Logger.d(TAG, "[ECG数据分析]getSections()called:查询当前段["+ segmentData.getStartTimestamp() +"]所有未分析的数据记录 ,size = " + sectionDatas.size() + ",empId = " + segmentData.getId());
        return  sectionDatas;
    }

    /**
     * Counts pending sections of all segments, not only the current user's.
     */
    private List<ECGSectionData> getAllNoAlgSections() {
        final List<ECGSectionData> sectionDatas = LocalECGSectionDataSQLManger.getInstance().query("hasAnalyzed=?"
                , new String[]{String.valueOf(0)}, "_id asc", null);
        Logger.d(TAG, "[ECG数据分析]getAllNoAlgSections()called:查询所有未分析的数据记录 ,size = " + sectionDatas.size());
        return sectionDatas;
    }

    /**
     * State 2 is the value the getSegments queries leave out; finishing and the upload of the
     * record are left to PartDownloadHelper.
     */
    private void flagSegmentCompleted(ECGSegmentData segmentData) {
        Logger.d(TAG, "[ECG数据分析]分段数据["+ segmentData.getStartTimestamp() +"]已经下载分析完毕，开始标记完成最后上传...");
        segmentData.setAnalyzedState(2);
        PartDownloadHelper.finishSegmentRecord(segmentData);
    }

    /**
     * False for a null or empty array, or when any file is missing, a directory, or zero bytes
     * long.
     */
    private boolean checkFileValid(File[] files) {
        if(files != null && files.length != 0){
            for(File file : files){
                if(!file.exists()){
                    Logger.e(TAG, "[ECG数据分析]文件无效,路径[" + file.getAbsolutePath() + "]下文件不存在");
                    return false;
                }else if(file.isDirectory()){
                    Logger.e(TAG, "[ECG数据分析]文件无效,路径[" + file.getAbsolutePath() + "]下文件是个目录");
                    return false;
                }else if(file.length() == 0){
                    Logger.e(TAG, "[ECG数据分析]文件无效,路径[" + file.getAbsolutePath() + "]下文件length == 0");
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    /**
     *  拷贝外围中的一分钟数据到 part 目录下，用于分析
     **/
    private File[] copyMinuteDataToPart(ECGSegmentData segmentData, ECGSectionData sectionData) {

        // The part directory lives inside the segment's origin directory and holds only the minute
        // being analyzed.
        try {
            String destMinuteDir = segmentData.getPeripheralOriginDir();
            String destPartDir = destMinuteDir + "part/";
            Logger.d(TAG, "[ECG数据分析]copyMinuteDataToPart()called:" + sectionData.getStartTimestamp() + ",partDirPath = " + destPartDir);
            // A file from the previous part start time still in the directory means a stale copy,
            // so the whole part directory is deleted first.
            if(FileUtils.isExists(destPartDir) && !TextUtils.isEmpty(segmentData.getPrePartStartTime()) && FileUtils.containFileInDir(destPartDir, segmentData.getPrePartStartTime())){
                Logger.w(TAG, "[ECG数据分析]copyMinuteDataToPart():疑似上一个part文件原始数据没有删除，现在删除一下!!!!");
                FileUtils.deleteFile(destPartDir);
            }

            File[] minuteFiles = FileUtils.getFileByTimeStamp(destMinuteDir, String.valueOf(sectionData.getStartTimestamp()));
            // Null tells the caller the copy failed; the caller then waits and restarts the pass.
            if(minuteFiles == null || minuteFiles.length == 0){
                Logger.w(TAG, "[ECG数据分析]copyMinuteDataToPart()called error: timeStampFiles empty! timeStamp = ["+ sectionData.getStartTimestamp() +"].");
                return null;
            }
            final int length = minuteFiles.length;
            final File[] files = new File[length];
            FileUtils.createDirectory(destPartDir);
            File minuteFile;
            String destFilePath;
            // Copies keep their original names, and the result array lines up index by index with
            // the origin files.
            for(int i = 0; i < length; i++){
                minuteFile = minuteFiles[i];
                destFilePath = destPartDir + minuteFile.getName();
                files[i] = FileUtils.createFile(destFilePath);
                FileUtils.copyAndReplaceIfExist(minuteFile.getAbsolutePath(), destFilePath);
            }
            return files;
        } catch (IOException e) {
            Logger.e(TAG, "[ECG数据分析]复制一分钟文件[" + sectionData.getStartTimestamp() + "到part目录失败,3秒之后重试", e);
        }
        return null;
    }


    /**
     *  一分钟数据分析完成，继续完成后续逻辑，直到下载完成
     **/

    private boolean completeRecord(ECGSegmentData segmentData, ECGSectionData sectionData, MinuteInfo minuteInfo) {

        //1.更新分析结果，然后再做其他处理
        fixECGSectionData(sectionData, minuteInfo);
        // Result files, templates and the upload notice follow only after the database write
        // succeeds; on failure nothing else is written and the caller breaks.
        if(updateAnalyzedState(segmentData, sectionData)) {
            BLEProcessHelper.saveMinuteInfo(segmentData.getPeripheralOriginDir(), minuteInfo);
            BLEProcessHelper.saveSectionOtherData(segmentData.getPeripheralOriginDir(), sectionData);
            //2. 保存一些模板数据
            saveTemplateData(segmentData.getId(), minuteInfo.templateData);
            //3. 保存分段结果数据
            String destDir = completePartRecord(segmentData, sectionData, minuteInfo);
            //4.通知上传数据
            Logger.d(TAG, "[ECG数据分析]completeRecord() called success,notifyUpload() called next...");
            // destDir may be null when writing the part record failed.
            PartDownloadHelper.notifyUpload(segmentData, destDir);
            return true;
        }else
            return false;
    }

    /**
     * The template list is split into records of 104 values using integer division. Example: 312
     * values give 3 records, and 250 give 2 with the last 42 dropped.
     */
    private void saveTemplateData(long empId, List<Integer> dayTemplateData) {
        if(dayTemplateData == null)
            return;
        final int size = dayTemplateData.size();
        final int timeSize = 104;
        final int count = size / timeSize;
        Logger.d(TAG, "[ECG数据分析]saveTemplateData()called:size = " + size + ",count = " + count);
        for(int i = 0; i < count; i++){
            // subList gives the values from i*104 up to (i+1)*104 for each record.
            final TemplateData templateData = TemplateData.newInstance(empId, dayTemplateData.subList(i * timeSize, (i + 1) * timeSize));
            long result = LocalTemplateDataManager.getInstance().insertOrUpdate(templateData, true);
            if(result < 0){
                Logger.w(TAG, "[ECG数据分析]insertOrUpdate templateData error!!!");
            }
        }
    }

    /**
     * Returns the directory from savePartSegmentInfo, or null on an IOException, which is logged.
     */
    private String completePartRecord(ECGSegmentData segmentData, ECGSectionData sectionData, MinuteInfo minuteInfo) {
        try {
            PartDownloadHelper.createAllFileIfNeeded(segmentData, sectionData);
            return PartDownloadHelper.savePartSegmentInfo(minuteInfo, segmentData, sectionData);
        } catch (IOException e) {
            Logger.e(TAG, "[ECG数据分析]保存分片文件[" + sectionData.getStartTimestamp() + "]时出现异常.", e);
            return null;
        }
    }

    /**
     * Data count is the running total minus the daily offset; the abnormal count adds the two
     * abnormal counters from the result.
     */
    private void fixECGSectionData(ECGSectionData currentSectionData, MinuteInfo minuteInfo) {
        currentSectionData.setHasAnalyzed(1);
        currentSectionData.setHeartBeatNum(minuteInfo.bpm);
        currentSectionData.setNoiseRate(minuteInfo.noiseRate);
        currentSectionData.setDataNumber(minuteInfo.totalBpmInfo.dataNumberTotal - minuteInfo.totalBpmInfo.dataNumberDailyOffset);
        currentSectionData.setAbnormalCount(minuteInfo.lAbnormalCount + minuteInfo.sAbnormalCount);
    }

    /**
     * The database update goes through BleProcessHelperCompat; its boolean decides whether
     * completeRecord goes on.
     */
    private boolean updateAnalyzedState(ECGSegmentData segmentData, ECGSectionData sectionData) {
        Logger.d(TAG, "[ECG数据分析]updateAnalyzedState()called:更新一分钟["+ sectionData.getStartTimestamp() +"]数据分析完成状态.");
        return BleProcessHelperCompat.updateAnalyzedResult(segmentData, sectionData);
    }

    /**
     * Used for minutes judged already analyzed: only hasAnalyzed becomes 1, no results are stored,
     * and a failed write is just logged.
     */
    private void updateSectionDataAnalyzedState(ECGSectionData sectionData) {
        Logger.w(TAG, "[ECG数据分析]updateSectionDataAnalyzedState()called:更新一分钟["+ sectionData.getStartTimestamp() +"]数据分析完成状态.");
        sectionData.setHasAnalyzed(1);
        mValues.clear();
        mValues.put("hasAnalyzed", 1);
        final long result = LocalECGSectionDataSQLManger.getInstance().update(sectionData, mValues, true);
        if(result < 0){
            Logger.d(TAG, "[ECG数据分析]更新一分钟["+ sectionData.getStartTimestamp() +"]数据分析完成状态失败:result = " + result);
        }
    }

    /**
     * The wait is always 3 seconds; index only picks the failure counter, and an interrupt is
     * ignored.
     */
    private void sleep(int index) {
        broadcastSleepCount(index);
        try {
            Thread.sleep(3 * 1000);
        } catch (Exception ignored) {
        }
    }

    private void broadcastSleepCount(int index) {
        // Indexes outside 0 to 4 are not counted.
        if(index < sleepCount.length){
            // The counter climbs to 6 over six calls; the seventh call finds it above 5, resets it
            // and reports once.
            if(sleepCount[index] > 5){
                sleepCount[index] = 0;
                CrashReport.postCatchedException(new ECGException(BLEProcessHelper.getAccountInfo() + "数据分析时出错,index = " + index));
            }else{
                sleepCount[index]++;
            }
        }
    }

    /**
     * Sends the remaining-minutes count and the current section's timestamp as an app-wide
     * broadcast with the action below.
     */
    private void broadcastAlgProcess(int minuteCount, int currentTimeStamp) {
        Intent intent = new Intent("com.sollatix.alg.process");
        intent.putExtra("algMinutes", minuteCount)
                .putExtra("algTimestamp", currentTimeStamp);
        AppContext.mAppContext.sendBroadcast(intent);
    }

    /**
     * Carries the account info and sleep index when repeated failures are reported through
     * CrashReport.
     */
    private static class ECGException extends Exception{
        public ECGException(String s) {
            super(s);
        }
    }
}
