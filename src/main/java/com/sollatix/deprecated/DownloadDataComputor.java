/*
 * Runs stored raw ECG samples, one buffer at a time, through an ECGFilter and a native
 * beat-analysis engine. It turns the results into a MinuteInfo of byte-encoded beats, noise runs,
 * segment records and heart rates. create allocates the two native handles and the filter. The
 * path constructor and setResetPath load saved filter and algorithm state from three files, and
 * saveRealTimeBeyondBDAC writes that state back. Most methods hold one lock, so analysis, saving,
 * resetting and deletion do not interleave.
 */
package com.sollatix.deprecated;

import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.algorithm.ECGFilter;
import com.sollatix.demo.jni.NativeLibrary;
import com.sollatix.demo.jni.model.BpmInfo;
import com.sollatix.demo.jni.model.ECGInfo;
import com.sollatix.demo.jni.model.MinuteInfo;
import com.sollatix.demo.jni.model.Record;
import com.sollatix.demo.jni.model.SegInfoResult;
import com.sollatix.demo.jni.model.StatisticResult;
import com.sollatix.demo.jni.model.TotalBpmInfo;
import com.sollatix.demo.utils.file.FileAccessImpl;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.bluetooth.char4.alganalyze.AnalyzeHelper;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 下载数据的计算器,为解析二进制数据提供实例方法.
 **/

@Deprecated
public class DownloadDataComputor {

    private static final String TAG = "DownloadDataComputor";
    //算法模块持有的引用
    private long beyondBDACadress = -1;
    /**
     * -1 means no handle. delete frees a handle only when it is not -1, passing 1 for this one and
     * 0 for the BDAC handle.
     */
    private long ecginfoAddress = -1;
    //锁保证操作的原子性
    private final Object lock = new Object();
    //filter计算位移 884个点
    public final static int FILTERDELAY = 884;

    /**
     * Only gates the totalBpmInfo log in analysisOneMinuteData, and nothing in this class sets it
     * to true.
     */
    private boolean debug = false;
    /**
     * These are the files for the filter remainder, the native algorithm state and the algorithm
     * version. They stay null for newInstance() objects until setResetPath is called.
     */
    private String beyondBDACabsPath;
    private String ecgFilterAbsPath;
    private String beyondBDACVersionabsPath;

    /**
     * These are output objects filled by NativeLibrary.dataAnalysis and reused for every sample.
     * The no-arg constructor leaves them null, and checkReceiveNull creates them on first use.
     */
    private ECGInfo ecgInfo;
    private Record record;
    /**
     * Holds both native handles in the order dataAnalysis receives them: [0] BDAC and [1] ECG
     * info. create refills it whenever the handles are replaced.
     */
    private final long[] address = new long[2];
    /**
     * Per-sample input to dataAnalysis: [0] is the raw sample and [1] the filtered sample as a
     * whole number. [2] is the filter delay, set only in the path constructor and 0.0 otherwise.
     */
    private final double[] dataIn = new double[3];

    /**
     * Its unfinished values are saved and restored with the native state, so filtering can
     * continue across sessions. delete sets it to null.
     */
    private ECGFilter segmentECGFilter;

    /**
     * Only native handles and the filter are built here. The paths, ecgInfo and record stay null.
     */
    private DownloadDataComputor() {
        //new state
        create();
    }

    private DownloadDataComputor(String beyondBDACabsPath, String ecgFilterAbsPath, String beyondBDACVersionabsPath) {
        // create must run first, because restoring loads into the filter and native handle that it
        // allocates.
        create();
        this.beyondBDACabsPath = beyondBDACabsPath;
        this.ecgFilterAbsPath = ecgFilterAbsPath;
        this.beyondBDACVersionabsPath = beyondBDACVersionabsPath;
        ecgInfo = new ECGInfo();
        record = new Record();
        dataIn[2] = DownloadDataComputor.FILTERDELAY;
        setRealTimeBeyondBDAC();
    }

    /**
     * @return 返回实例
     */
    public static DownloadDataComputor newInstance() {
        return new DownloadDataComputor();
    }

    public static DownloadDataComputor newInstance(String beyondBDACabsPath, String ecgFilterAbsPath, String beyondBDACVersionabsPath) {
        return new DownloadDataComputor(beyondBDACabsPath, ecgFilterAbsPath, beyondBDACVersionabsPath);
    }

    /**
     * 将会在内部加锁置空引用
     */
    public void delete() {
        // Frees each allocated native handle, then resets and drops the filter. The handle fields
        // keep their old values, and resetIdel relies on create to replace them.
        synchronized (lock) {
            if (beyondBDACadress != -1) NativeLibrary.finalizer(beyondBDACadress, 0);
            if (ecginfoAddress != -1) NativeLibrary.finalizer(ecginfoAddress, 1);
            segmentECGFilter.reset();
            this.segmentECGFilter = null;
        }
    }

    private void create() {
        // Allocates the BDAC handle with arguments 1 and 3, a new ECG info handle and a new
        // filter. It then copies both handles into address so dataAnalysis uses the new ones.
        beyondBDACadress = NativeLibrary.instantiateBeyondBDAC(1, 3);
        ecginfoAddress = NativeLibrary.instantiateEcgInfo();
        segmentECGFilter = new ECGFilter(true, true);
        this.address[0] = beyondBDACadress;
        this.address[1] = ecginfoAddress;
    }

    /**
     * Switches to three new state files and at once tries to load state from them. The field
     * writes happen outside the lock.
     */
    public void setResetPath(String beyondBDACabsPath, String ecgFilterAbsPath, String beyondBDACVersionabsPath) {
        this.beyondBDACabsPath = beyondBDACabsPath;
        this.ecgFilterAbsPath = ecgFilterAbsPath;
        this.beyondBDACVersionabsPath = beyondBDACVersionabsPath;
        setRealTimeBeyondBDAC();
    }


    public void resetIdel() {
        // delete and create run under the same lock, and Java monitors are reentrant, so delete's
        // own synchronized block does not wait here. The result is fresh native state and a fresh
        // filter, with nothing loaded from files.
        synchronized (lock) {
            delete();
            create();
        }
    }

    public void dailyResetBDAC(int dayPosNearLatest) {
        synchronized (lock) {
            // Applies the native daily reset for the given day position, then saves at once so the
            // files match the reset state.
            NativeLibrary.dailyResetBDAC(beyondBDACadress, dayPosNearLatest);
            saveRealTimeBeyondBDAC();
        }
    }

    public void deleteCache() {
        synchronized (lock) {
            // An exception from one deletion skips the deletions after it and is only logged.
            // In-memory filter and algorithm state are left untouched.
            try {
                FileUtils.deleteFile(beyondBDACabsPath);
                FileUtils.deleteFile(ecgFilterAbsPath);
                FileUtils.deleteFile(beyondBDACVersionabsPath);
            } catch (Exception e) {
                Logger.e(TAG, "deleteCache: 删除滤波器以及算法缓存出错\n", e);
            }
        }
    }

    /**
     * 保存算法和滤波器的状态
     */
    public void saveRealTimeBeyondBDAC() {
        synchronized (lock) {
            // Writes the filter remainder, the native state and the version number in that order.
            // An IOException skips the remaining steps and is reported and logged instead of
            // thrown.
            try {
                //将滤器的剩余值存储
                FileAccessImpl.getInstance().write(ecgFilterAbsPath, segmentECGFilter.getUnfinishedValue(), false);
                //保存算法状态
                NativeLibrary.saveRealTimeBeyondBDAC(beyondBDACadress, beyondBDACabsPath);
                //存储当前BDAC版本号
                FileAccessImpl.getInstance().write(beyondBDACVersionabsPath, NativeLibrary.getBDACVersion(), false);
            } catch (IOException e) {
                CrashReport.postCatchedException(new Throwable("BDAC或ECGFilter保存异常"));
                Logger.e(TAG, "算法或者过滤器保存异常", e);
            }
        }
    }

    private void setRealTimeBeyondBDAC() {
        synchronized (lock) {
            try {
                // Restores only when both the filter file and the BDAC state file exist; otherwise
                // the fresh state from create is kept. The version file is not read here. Any
                // exception is reported to the crash reporter and swallowed.
                if (FileUtils.isExists(ecgFilterAbsPath) && FileUtils.isExists(beyondBDACabsPath)) {
                    segmentECGFilter.reset(FileAccessImpl.getInstance().read(ecgFilterAbsPath));
                    NativeLibrary.setRealTimeBeyondBDAC(beyondBDACadress, beyondBDACabsPath);
                }
            } catch (Exception e) {
                CrashReport.postCatchedException(new Throwable("setRealTimeBeyondBDAC() called error,BDAC或ECGFilter恢复异常"));
            }
        }
    }

    /**
     * Analyses one buffer and returns the encoded results for it. Native per-buffer values are
     * reset first with resetBR. Filter history carries over from earlier calls, but open segments
     * and noise runs are local and end with this call.
     */
    public MinuteInfo analysisOneMinuteData(final short[] dataBuffer) {
        synchronized (lock) {
            //分析后计算得到的结果
            int bpm = 0;
            //记录每一条心跳的特征
            ArrayList<Byte> cardiacData = new ArrayList<>();
            // These are byte lists built by AnalyzeHelper. AF and VF segments go into
            // vfSegInfoData, and all other segments go into segInfoData.
            ArrayList<Byte> noiseData = new ArrayList<>();
            ArrayList<Byte> segInfoData = new ArrayList<>();
            ArrayList<Byte> vfSegInfoData = new ArrayList<>();
            ArrayList<Byte> bpmData = new ArrayList<>();
            //统计异常
            int lAbnormalCount = 0;
            int sAbnormalCount = 0;
            //记录噪音点信息
            int noiseRun = 0;
            // iNoise counts noisy samples for noiseRate. noiseRun marks an open noise run, and the
            // two positions after it hold that run's first and latest R positions.
            int iNoise = 0;
            int noiseBeginRPosition = 0;
            int noiseEndRPosition = 0;
            //分片统计逻辑,分为:双联三联(Couplet || Triplet)房颤(afib)室颤(VF)
            AnalyzeHelper.SegInfo segInfo = null;
            AnalyzeHelper.SegInfo afibSegInfo = null;
            AnalyzeHelper.SegInfo vfSegInfo = null;
            BpmInfo bpmInfo;
            //初始化算法
            NativeLibrary.resetBR(beyondBDACadress);
            for (short data : dataBuffer) {
                //segmentECGFilter接收data值，返回dataOut值。
                double dataOut = segmentECGFilter.historyFilter(data);
                dataIn[0] = data;
                // The cast truncates toward zero, so 12.7 becomes 12.0 and -3.9 becomes -3.0. valX
                // keeps the full value only for the NaN check.
                dataIn[1] = (int) dataOut;
                double valX = dataOut;
                if (Double.isNaN(valX)) {
                    //滤波结果无效时不获取分析结果
                    NativeLibrary.dataAnalysis(address, null, null, dataIn);
                    // A skipped sample is not counted in iNoise and leaves any open noise run as
                    // it is, but it still counts in dataBuffer.length for noiseRate.
                    continue;
                }

                // Needed for instances from newInstance(), whose ecgInfo and record start null.
                checkReceiveNull();
                int retRst = NativeLibrary.dataAnalysis(address, ecgInfo, record, dataIn);

                //统计异常率
                if (ecgInfo.type == 8 || ecgInfo.type == 5) {
                    // These counters increase for every analysed sample, whatever retRst is, based
                    // on ecgInfo as this call left it.
                    lAbnormalCount++;
                }
                if (ecgInfo.type == 41 || ecgInfo.type == 45) {
                    sAbnormalCount++;
                }
                // A positive retRst reports a beat, -1 or -2 extends a noise run, and any other
                // value closes an open noise run.
                if (retRst > 0) {
                    //检测到了心跳
                    if (ecgInfo.type != 0) {
                        // Only beats with a non-zero type are recorded. A type-0 beat neither
                        // records anything nor closes a noise run.
                        AnalyzeHelper.recordCardiacInfos(cardiacData, ecgInfo.R, ecgInfo.type, ecgInfo.bitrigeminy, ecgInfo.VFFlag, ecgInfo.match, ecgInfo.submatch);
                        if (noiseRun != 0) {
                            // A recorded beat ends any open noise run, storing its first and last
                            // R positions.
                            AnalyzeHelper.recordNoiseInfo(noiseData, noiseBeginRPosition, noiseEndRPosition);
                            noiseRun = 0;
                        }
                        // The statistic result carries three trackers, each handled below with the
                        // same flags: 1 opens a segment, 12 updates it, and 2 updates and closes
                        // it.
                        StatisticResult statisticResult = NativeLibrary.getStatisticResult(beyondBDACadress, ecgInfo.R, ecgInfo.type, ecgInfo.rrAbnormalState, ecgInfo.rrAbnormalStatePos, ecgInfo.bitrigeminy, ecgInfo.VFFlag);

                        SegInfoResult globalgeminyRslt = statisticResult.globalgeminyRslt;

                        // Couplets, triplets and long RR pauses arrive already complete, so only
                        // segFlag 2 is recorded. Other flags are reported and dropped.
                        if (AnalyzeHelper.isCoupletOrTripletOrRRLongPause(globalgeminyRslt.segType)) {
                            //找到了双联三联,有可能有多个.
                            if (globalgeminyRslt.segFlag == 2) {
                                // An open ordinary segment at this point is reported, then
                                // discarded when segInfo is set to null below.
                                if (segInfo != null) {
                                    Logger.w(TAG, "analysisOneMinuteData: save segInfo，or no accept globalgeminyRslt.segFlag == 2? globalgeminyRslt.segType = " + globalgeminyRslt.segType);
                                    CrashReport.postCatchedException(new AnalyzeHelper.SegInfoSaveException(BLEProcessHelper.getAccountInfo() + "\n find coupletOrTriplet,save segInfo error，or no accept globalgeminyRslt.segFlag == 2? [" + segInfo + "]"));
                                }
                                //双联三联单独成段,直接记录
                                AnalyzeHelper.SegInfo coupletSegInfo = new AnalyzeHelper.SegInfo();
                                coupletSegInfo.type = globalgeminyRslt.segType;
                                coupletSegInfo.segBeginPos = globalgeminyRslt.segBeginPos;
                                coupletSegInfo.meanSegBR = globalgeminyRslt.segMeanBR;
                                coupletSegInfo.minSegBR = globalgeminyRslt.segMinBR;
                                coupletSegInfo.maxSegBR = globalgeminyRslt.segMaxBR;
                                coupletSegInfo.segEndPos = globalgeminyRslt.segEndPos;
                                AnalyzeHelper.recordSegInfos(segInfoData, coupletSegInfo);
                                //重置状态
                                segInfo = null;
                            } else {
                                CrashReport.postCatchedException(new AnalyzeHelper.SegInfoSaveException(BLEProcessHelper.getAccountInfo() + "isCoupletOrTriplet,but globalgeminyRslt.segFlag ！= 2，" + "segType = " + globalgeminyRslt.segType));
                            }
                        } else {
                            //检测到非双联或三联
                            if (globalgeminyRslt.segFlag == 1) {
                                //片段开始
                                if (AnalyzeHelper.isLAbnormal(globalgeminyRslt.segType)) {
                                    // A segment opening adds one more count on top of the
                                    // per-sample counts above.
                                    lAbnormalCount++;
                                } else if (AnalyzeHelper.isSAbnormal(globalgeminyRslt.segType)) {
                                    sAbnormalCount++;
                                }


                                // An unclosed earlier segment is reported and then overwritten, so
                                // it is never recorded.
                                if (segInfo != null) {
                                    Logger.w(TAG, "analysisOneMinuteData: save segInfo，or no accept globalgeminyRslt.segFlag == 2? globalgeminyRslt.segFlag = " + globalgeminyRslt.segFlag);
                                    CrashReport.postCatchedException(new AnalyzeHelper.SegInfoSaveException(BLEProcessHelper.getAccountInfo() + "\n save segInfo error，or no accept globalgeminyRslt.segFlag == 2? [" + segInfo + "]"));
                                }
                                segInfo = new AnalyzeHelper.SegInfo();

                                segInfo.type = globalgeminyRslt.segType;
                                segInfo.segBeginPos = globalgeminyRslt.segBeginPos;
                                segInfo.meanSegBR = globalgeminyRslt.segMeanBR;
                                segInfo.minSegBR = globalgeminyRslt.segMinBR;
                                segInfo.maxSegBR = globalgeminyRslt.segMaxBR;
                            } else if (globalgeminyRslt.segFlag == 2 || globalgeminyRslt.segFlag == 12) {
                                //异常过程中,等待一个异常结束点
                                if (segInfo == null) {
                                    // An update or close that arrives with no open segment starts
                                    // one from this result, after reporting it.
                                    segInfo = new AnalyzeHelper.SegInfo();
                                    CrashReport.postCatchedException(new AnalyzeHelper.SegInfoSaveException(BLEProcessHelper.getAccountInfo() + "\n segInfo == null,accept globalgeminyRslt.segFlag = [" + globalgeminyRslt.segFlag + "]," + globalgeminyRslt.toString()));
                                }
                                // A segBeginPos of 0 is treated as not yet set. A different begin
                                // position is reported, but the new values still overwrite the old
                                // ones.
                                if (segInfo.segBeginPos != 0 && segInfo.segBeginPos != globalgeminyRslt.segBeginPos) {
                                    CrashReport.postCatchedException(new AnalyzeHelper.SegInfoSaveException(BLEProcessHelper.getAccountInfo() + "\n accept globalgeminyRslt.segFlag = [" + globalgeminyRslt.segFlag + "], has no same segBeginPos,segInfo.segBeginPos = [" + segInfo.segBeginPos + ",globalgeminyRslt.segBeginPos = [" + globalgeminyRslt.segBeginPos + "]"));
                                }
                                segInfo.type = globalgeminyRslt.segType;
                                segInfo.segBeginPos = globalgeminyRslt.segBeginPos;
                                segInfo.meanSegBR = globalgeminyRslt.segMeanBR;
                                segInfo.minSegBR = globalgeminyRslt.segMinBR;
                                segInfo.maxSegBR = globalgeminyRslt.segMaxBR;
                                // Only flag 2 sets the end and records the segment. For example,
                                // flags 1, 12, 12, 2 give one segment, with the begin from the
                                // last update and the end from the closing result.
                                if (globalgeminyRslt.segFlag == 2) {
                                    segInfo.segEndPos = globalgeminyRslt.segEndPos;
                                    //储存起来
                                    AnalyzeHelper.recordSegInfos(segInfoData, segInfo);
                                    //已经处理完,置空
                                    segInfo = null;
                                }
                            }
                        }

                        //启动或结束一次新的房颤
                        SegInfoResult afibSegBERslt = statisticResult.afibRslt;

                        // Each AF start also adds one to sAbnormalCount.
                        if (afibSegBERslt.segFlag == 1) {
                            sAbnormalCount++;
                            if (afibSegInfo != null) {
                                Logger.w(TAG, "analysisOneMinuteData: save afibSegInfo，or no accept aFIBRslt.segFlag == 2? aFIBRslt.segFlag = " + afibSegBERslt.segFlag);
                                CrashReport.postCatchedException(new AnalyzeHelper.SegInfoSaveException(BLEProcessHelper.getAccountInfo() + "\n save afibSegInfo error，or no accept aFIBRslt.segFlag == 2? [" + afibSegInfo + "]"));
                            }
                            afibSegInfo = new AnalyzeHelper.SegInfo();
                            // AF segments are stamped 200 and VF segments 202, instead of taking
                            // the result's segType.
                            afibSegInfo.type = 200;
                            afibSegInfo.segBeginPos = afibSegBERslt.segBeginPos;
                            afibSegInfo.meanSegBR = afibSegBERslt.segMeanBR;
                            afibSegInfo.minSegBR = afibSegBERslt.segMinBR;
                            afibSegInfo.maxSegBR = afibSegBERslt.segMaxBR;
                        } else if (afibSegBERslt.segFlag == 2 || afibSegBERslt.segFlag == 12) {
                            if (afibSegInfo == null) {
                                afibSegInfo = new AnalyzeHelper.SegInfo();
                                CrashReport.postCatchedException(new AnalyzeHelper.SegInfoSaveException(BLEProcessHelper.getAccountInfo() + "\n afibSegInfo == null,accept aFIBRslt.segFlag = [" + afibSegBERslt.segFlag + "]," + afibSegBERslt.toString()));
                            }
                            if (afibSegInfo.segBeginPos != 0 && afibSegInfo.segBeginPos != afibSegBERslt.segBeginPos) {
                                CrashReport.postCatchedException(new AnalyzeHelper.SegInfoSaveException(BLEProcessHelper.getAccountInfo() + "\n accept aFIBRslt.segFlag = [" + afibSegBERslt.segFlag + "], has no same segBeginPos,afibSegInfo.segBeginPos = [" + afibSegInfo.segBeginPos + ",aFIBRslt.segBeginPos = [" + afibSegBERslt.segBeginPos + "]"));
                            }
                            afibSegInfo.type = 200;
                            afibSegInfo.segBeginPos = afibSegBERslt.segBeginPos;
                            afibSegInfo.meanSegBR = afibSegBERslt.segMeanBR;
                            afibSegInfo.minSegBR = afibSegBERslt.segMinBR;
                            afibSegInfo.maxSegBR = afibSegBERslt.segMaxBR;
                            if (afibSegBERslt.segFlag == 2) {
                                afibSegInfo.segEndPos = afibSegBERslt.segEndPos;
                                // AF segments are stored in the same list as VF segments.
                                AnalyzeHelper.recordSegInfos(vfSegInfoData, afibSegInfo);
                                //处理后置空
                                afibSegInfo = null;
                            }
                        }
                        //启动或结束一次新的室颤
                        SegInfoResult vfSegRslt = statisticResult.vfRslt;

                        // Follows the same scheme as AF, with its own open segment kept in
                        // vfSegInfo.
                        if (vfSegRslt.segFlag == 1) {
                            sAbnormalCount++;
                            if (vfSegInfo != null) {
                                Logger.w(TAG, "analysisOneMinuteData: save vfSegInfo，or no accept vFResult.segFlag == 2? vFResult.segFlag = " + vfSegRslt.segFlag);
                                CrashReport.postCatchedException(new AnalyzeHelper.SegInfoSaveException(BLEProcessHelper.getAccountInfo() + "\n save vfSegInfo error，or no accept afibSegBEFlag == 2? [" + vfSegInfo + "]"));
                            }
                            vfSegInfo = new AnalyzeHelper.SegInfo();

                            vfSegInfo.type = 202;
                            vfSegInfo.segBeginPos = vfSegRslt.segBeginPos;
                            vfSegInfo.meanSegBR = vfSegRslt.segMeanBR;
                            vfSegInfo.minSegBR = vfSegRslt.segMinBR;
                            vfSegInfo.maxSegBR = vfSegRslt.segMaxBR;
                        } else if (vfSegRslt.segFlag == 2 || vfSegRslt.segFlag == 12) {
                            if (vfSegInfo == null) {
                                vfSegInfo = new AnalyzeHelper.SegInfo();
                                CrashReport.postCatchedException(new AnalyzeHelper.SegInfoSaveException(BLEProcessHelper.getAccountInfo() + "\n vfSegInfo == null,accept vFResult.segFlag = [" + vfSegRslt.segFlag + "]," + vfSegRslt.toString()));
                            }
                            if (vfSegInfo.segBeginPos != 0 && vfSegInfo.segBeginPos != vfSegRslt.segBeginPos) {
                                CrashReport.postCatchedException(new AnalyzeHelper.SegInfoSaveException(BLEProcessHelper.getAccountInfo() + "\n accept vFResult.segFlag = [" + vfSegRslt.segFlag + "], has no same segBeginPos,vfSegInfo.segBeginPos = [" + vfSegInfo.segBeginPos + ",vFResult.segBeginPos = [" + vfSegRslt.segBeginPos + "]"));
                            }
                            vfSegInfo.type = 202;
                            vfSegInfo.segBeginPos = vfSegRslt.segBeginPos;
                            vfSegInfo.meanSegBR = vfSegRslt.segMeanBR;
                            vfSegInfo.minSegBR = vfSegRslt.segMinBR;
                            vfSegInfo.maxSegBR = vfSegRslt.segMaxBR;
                            if (vfSegRslt.segFlag == 2) {
                                vfSegInfo.segEndPos = vfSegRslt.segEndPos;
                                AnalyzeHelper.recordSegInfos(vfSegInfoData, vfSegInfo);
                                vfSegInfo = null;
                            }
                        }
                    }
                } else if (retRst == -1 || retRst == -2) {
                    //噪音段开始或持续
                    if (noiseRun == 0) {
                        // A run starts at the R position of its first noisy sample; later noisy
                        // samples only move the end.
                        noiseBeginRPosition = ecgInfo.R;
                        noiseRun = 1;
                    }
                    noiseEndRPosition = ecgInfo.R;
                    // Every noisy sample counts toward noiseRate, including samples inside one
                    // run.
                    iNoise++;
                } else {
                    //记录
                    if (noiseRun != 0) {
                        // For example, results -1, -1, 0 give one run from the first noisy R
                        // position to the second.
                        AnalyzeHelper.recordNoiseInfo(noiseData, noiseBeginRPosition, noiseEndRPosition);
                        noiseRun = 0;
                    }
                }
            }
            //记录
            if (noiseRun != 0) {
                // A run still open at the end of the buffer is recorded as it is.
                AnalyzeHelper.recordNoiseInfo(noiseData, noiseBeginRPosition, noiseEndRPosition);
            }
            //依旧存在
            if (segInfo != null) {
                // Segments still open are recorded without a closing result, so segEndPos holds
                // only what earlier updates set.
                AnalyzeHelper.recordSegInfos(segInfoData, segInfo);
            }
            if (afibSegInfo != null) {
                AnalyzeHelper.recordSegInfos(vfSegInfoData, afibSegInfo);
            }
            if (vfSegInfo != null) {
                AnalyzeHelper.recordSegInfos(vfSegInfoData, vfSegInfo);
            }
            //获取最高心率,最低心率
            TotalBpmInfo totalBpmInfo = NativeLibrary.getTotalBpmInfo(beyondBDACadress);
            if (debug) {
                Logger.d(TAG, "analysisOneMinuteData: totalBpmInfo.minSinusBR = " + totalBpmInfo.minSinusBR + ",totalBpmInfo.minSinusBRPos = " + totalBpmInfo.minSinusBRPos + ",totalBpmInfo.maxSinusBR = " + totalBpmInfo.maxSinusBR + ",totalBpmInfo.maxSinusBRPos = " + totalBpmInfo.maxSinusBRPos + ",totalBpmInfo.minBR = " + totalBpmInfo.minBR + ",totalBpmInfo.minBRPos = " + totalBpmInfo.minBRPos + ",totalBpmInfo.maxBR = " + totalBpmInfo.maxBR + ",totalBpmInfo.maxBRPos = " + totalBpmInfo.maxBRPos);
            }
            // If no per-minute result comes back, bpm, min and max all stay 0.
            bpmInfo = NativeLibrary.getMinuteBpmInfo(beyondBDACadress);
            int minBpm = 0;
            int maxBpm = 0;
            if (bpmInfo != null) {
                //平均RR间期(采样点数,250Hz)换算为每分钟心率
                if (bpmInfo.rrNumberTotal != 0) {
                    // Example: rrSumTotal 15000 over rrNumberTotal 60 gives a mean RR of 250
                    // samples, which is 1.0 second, so bpm is 60. With zero intervals, bpm stays 0
                    // instead of dividing by zero.
                    bpm = Math.round(60.0f / (bpmInfo.rrSumTotal * 1.0f / bpmInfo.rrNumberTotal / 250.0f));
                }
                // Min and max come straight from the native values, not from the mean.
                minBpm = bpmInfo.minBR;
                maxBpm = bpmInfo.maxBR;
            }
            //记录当前bpm
            AnalyzeHelper.recordBpmInfos(bpmData, bpm, minBpm, maxBpm);
            MinuteInfo minuteInfo = new MinuteInfo();
            minuteInfo.cardiacData = cardiacData;
            minuteInfo.noiseData = noiseData;
            minuteInfo.segInfoData = segInfoData;
            minuteInfo.vfSegInfoData = vfSegInfoData;
            minuteInfo.bpm = bpm;
            minuteInfo.bpmData = bpmData;
            minuteInfo.totalBpmInfo = totalBpmInfo;
            minuteInfo.lAbnormalCount = lAbnormalCount;
            minuteInfo.sAbnormalCount = sAbnormalCount;
            // This is the percentage of input samples that were noisy, truncated: 300 noisy out of
            // 15000 gives 2. An empty buffer gives 0.0f/0, which is NaN, and the int cast turns it
            // into 0.
            minuteInfo.noiseRate = (int) (iNoise * 1.0f / dataBuffer.length * 100);
            return minuteInfo;
        }
    }

    /**
     * Called under the lock from analysisOneMinuteData. It creates missing output objects once,
     * and the same objects are reused afterward.
     */
    private void checkReceiveNull() {
        if (ecgInfo == null) {
            ecgInfo = new ECGInfo();
        }
        if (record == null) {
            record = new Record();
        }
    }
}
