/*
 * Acts as the presenter behind the ECG history detail screen, turning an intent extra, a
 * downloaded zip or cached section files into data for the IHisportAnalyView callbacks. For a
 * server record, downloadECGData reports DOWNLOADING and on success passes the temp zip to
 * unZipParseFile. That method reports UNZIPFILE, unpacks the zip, reloads the matching local row
 * and hands it to onObtainLocalECGData. The view then drives queryEcgSectionFileDatas,
 * getDBSegmentFFCharData and loadEcgSectionData; the last keeps finished results in resultMap and
 * in-flight readers in readerArray, both keyed by the first section file's name. Background work
 * runs through Rx chains composed with TransformerFactory.applySchedulers and delivered to
 * HttpObserver subclasses.
 */
package com.sollatix.demo.contract.historyECG;

import android.content.ContentValues;
import android.content.Intent;
import android.util.LongSparseArray;

import cn.cylatro.foolishframework.widgets.chart.FFChartData;

import com.albetra.luckychart.model.ECGPointValue;
import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.R;
import com.sollatix.demo.contract.historyECG.IHistoryECGContract.IHisportAnalyView;
import com.sollatix.demo.contract.historyECG.IHistoryECGContract.IHisportPresenter;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.db.local.ServerECGDataSQLManger;
import com.sollatix.demo.entity.AbnormalCountContainer;
import com.sollatix.demo.entity.ecgEntity.ECGSectionData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.entity.ecgEntity.NetECGSegmentData;
import com.sollatix.demo.entity.result.FuncResult2;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.proxy.CacheFinderProxy;
import com.sollatix.demo.proxy.ZipFileReaderProxy;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.file.CacheFinderImpl;
import com.sollatix.demo.utils.file.EcgFileReaderImpl3;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.file.IFiles.IECGReader;
import com.sollatix.demo.utils.file.IFiles.IZipFileAccess;
import com.sollatix.demo.utils.file.ZipFileAccessImpl2;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.entity.KinBindInfo;
import com.obdero.custom.chart.model.HeartRateValue;
import com.obdero.extern.network.TransformerFactory;
import com.obdero.extern.network.callback.DownloadProgressCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ECGDetailPresenterImpl2 implements IHisportPresenter {
    private static final String TAG = "ECGDetailPresenterImpl2";

    private IHisportAnalyView mView;
    /**
     * Formats section start times for the trend chart's x labels as hour and minute only, so two
     * sections that start in the same minute get the same label.
     */
    private SimpleDateFormat mChartDataFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    /**
     * Holds finished section loads, keyed by the numeric name of the first section file. Soft
     * references let the garbage collector drop entries under memory pressure, and
     * loadEcgSectionData then reloads that key from disk.
     */
    private LongSparseArray<SoftReference<FuncResult2<HeartRateValue[], ECGPointValue[]>>> resultMap = new LongSparseArray<>();
    /**
     * Marks section loads that have started but not finished, so a repeated request for the same
     * key is ignored rather than run twice. Entries are removed in both the success and the
     * exception path.
     */
    private LongSparseArray<IECGReader> readerArray = new LongSparseArray<>();
    private IZipFileAccess mZipFileReader;
    /**
     * Kept so cancelDownloadObserver and cancelSegmentObserver can dispose the latest chain; each
     * new call overwrites the previous reference.
     */
    private HttpObserver<File> downloadObserver;
    private HttpObserver<ECGSegmentData> segmentObserver;

    /**
     * Filled from the first reader that starts a section load and never replaced afterwards.
     */
    private AbnormalCountContainer mAbnormalCountContainer;

    public ECGDetailPresenterImpl2(IHisportAnalyView view) {
        this.mView = view;
        this.mZipFileReader = ZipFileReaderProxy.create(ZipFileAccessImpl2.class);
    }

    /**
     * Drops cached results and in-flight markers only. Running chains are not disposed, so a load
     * that finishes after this still posts its result to the view and puts it back into resultMap.
     */
    public void recycle() {
        resultMap.clear();
        readerArray.clear();
    }

    /*从本地加载数据：包括未上传到服务器端的数据**/
    @Override
    public void getLocalECGData(Intent intent) {
        // The "dbData" extra decides the source. A local segment is refreshed from the local
        // table, a server record is resolved through its stored row, and anything else, including
        // a missing extra, reports an unknown type.
        Serializable dbData = intent.getSerializableExtra("dbData");
        if (dbData instanceof ECGSegmentData) {
            ECGSegmentData localECGData = (ECGSegmentData) dbData;
            // Looks up the freshest copy by user and id; if the row is gone, the object carried in
            // the intent is shown as is.
            ECGSegmentData queriedECGData = LocalECGSegmentDataSQLManger.getInstance()
                    .querySpecifiedLocalECGData(localECGData.getUserId(), localECGData.getId());
            if (mView != null) {
                mView.onObtainLocalECGData(queriedECGData != null ? queriedECGData : localECGData);
            }
        } else if (dbData instanceof NetECGSegmentData) {
            NetECGSegmentData netECGData = (NetECGSegmentData) dbData;
            // Reads at most one row ("0,1" is offset 0, count 1) for this server id and user. An
            // empty result means the record was never stored locally and is reported as an error.
            List<NetECGSegmentData> dataFindResult = ServerECGDataSQLManger.getInstance()
                    .query("serverEcgId=? and userId=?", new String[]{String.valueOf(netECGData.getServerEcgId()), String.valueOf(netECGData.getUserId())}, null, "0,1");
            if (dataFindResult.size() > 0) {
                NetECGSegmentData localECGData = dataFindResult.get(0);
                long appECGId = localECGData.getAppECGId();
                Logger.d(TAG, "getLocalECGData: appECGId = " + appECGId);
                // A negative app id means the recording has no locally captured counterpart, so
                // the server row itself is shown.
                if (appECGId < 0) {
                    if (mView != null) {
                        mView.onObtainLocalECGData(localECGData);
                    }
                } else {
                    // The local copy is looked up under the currently selected kin's user id
                    // together with both ids; with no selected kin, an account error is shown
                    // instead.
                    KinBindInfo kin = XUser.getCurrentSelectedKin();
                    if (kin != null) {
                        ECGSegmentData segmentData = LocalECGSegmentDataSQLManger.getInstance()
                                .querySpecifiedLocalECGData(kin.getFrUserId(), appECGId, netECGData.getServerEcgId());
                        Logger.d(TAG, "getLocalECGData:ECGSegmentData where appECGId is " + appECGId + " find result:" + segmentData);
                        if (mView != null) {
                            mView.onObtainLocalECGData(segmentData != null ? segmentData : localECGData);
                        }
                    } else {
                        if (mView != null) {
                            mView.onError(StringUtils.getString(R.string.error_account));
                        }
                    }
                }
            } else {
                if (mView != null) {
                    mView.onError("have you insert netECGData where serverEcgId = " + netECGData.getServerEcgId());
                }
            }
        } else {
            if (mView != null) {
                mView.onError(StringUtils.getString(R.string.unKonw_type));
            }
        }
    }

    @Override
    public void deleteWhenError(Intent intent) {
        // Clears the caches before removing the local rows for this server id and user, so stale
        // section results are not served later. Other extra types only get the cache clear.
        recycle();
        Serializable dbData = intent.getSerializableExtra("dbData");
        if (dbData instanceof NetECGSegmentData){
            NetECGSegmentData netECGData = (NetECGSegmentData) dbData;
            LocalECGSegmentDataSQLManger.getInstance()
                    .delete("serverEcgId=? and user_id=?"
                            , new String[]{String.valueOf(netECGData.getServerEcgId()), String.valueOf(netECGData.getUserId())}, true);
        }
    }

    /*下载大文件**/
    @Override
    public void downloadECGData(NetECGSegmentData data, final long startTimestamp, DownloadProgressCallback loadCallback) {
        if (mView != null) {
            mView.onProcessState(IHisportAnalyView.DOWNLOADING);
        }
        final File tempFile = new File(FileUtils.getTempECGHisortDirFile());
        final NetECGSegmentData netECGSegmentData = data;
        downloadObserver = new HttpObserver<File>(tempFile) {

            @Override
            public void onSuccess(File file) {
                // The download continues straight into unzip and parse, so the view sees
                // DOWNLOADING followed by UNZIPFILE.
                unZipParseFile(netECGSegmentData, startTimestamp, file);
            }

            @Override
            public boolean onException(Throwable ex) {
                // Runs the base handling first, then shows the exception message on the view.
                super.onException(ex);
                if (mView != null) {
                    mView.onError(ex.getMessage());
                }
                return false;
            }

            @Override
            public void onComplete() {

            }
        };

        RetrofitManger.downloadEcgHisData(data.getServerEcgId(), tempFile, loadCallback)
                .subscribe(downloadObserver);
    }

    /**
     * Stops a download in progress and removes its partially written temp file.
     */
    public void cancelDownloadObserver() {
        if (downloadObserver != null) {
            downloadObserver.dispose();
            downloadObserver.deleteTempFile();
        }
    }

    /**
     * Only disposes the chain; files already unpacked by unZipParseFile stay in place.
     */
    public void cancelSegmentObserver() {
        if (segmentObserver != null) {
            segmentObserver.dispose();
        }
    }

    /*对下载的大文件zip包，进行解压**/
    @Override
    public void unZipParseFile(final NetECGSegmentData netECGSegmentData, final long startTimestamp, final File tempFile) {
        if (mView != null) {
            mView.onProcessState(IHisportAnalyView.UNZIPFILE);
        }

        // Only success is overridden here, so failures such as the load_error emitted below go
        // through HttpObserver's own handling with the view.
        segmentObserver = new HttpObserver<ECGSegmentData>(mView) {
            @Override
            public void onSuccess(ECGSegmentData localECGData) {
                if (mView != null) {
                    mView.onObtainLocalECGData(localECGData);
                }
            }

            @Override
            public void onComplete() {

            }
        };

        Observable
                .create(new ObservableOnSubscribe<ECGSegmentData>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<ECGSegmentData> e) throws Exception {
                        // The device serial is the file name before the first hyphen, for example
                        // "A1B2-x7.zip" gives "A1B2". A name without a hyphen uses the whole name
                        // minus ".zip".
                        String deviceSn = tempFile.getName().replace(".zip", "").trim().split("-")[0];
                        mZipFileReader.setDeviceSn(deviceSn);
                        String targetPath = FileUtils.getEcgdataCacheOriginalDirWithCurrentKin(deviceSn, String.valueOf(startTimestamp));
                        File saveFolder = new File(targetPath);
                        //先删除该目录下面的所有文件----为下次保存做准备
                        FileUtils.deleteFile(saveFolder);
                        // The folder is emptied and recreated on each call, so it holds only this
                        // zip's contents. Because it is empty at this point, unzipping depends
                        // only on the temp file still existing.
                        FileUtils.createDirectory(targetPath);
                        //解压ECG文件
                        if (tempFile.exists() && saveFolder.listFiles().length <= 0) {
                            // Unzips into the folder, then reads the extracted blocks for this
                            // server record. The local row queried next is expected to exist after
                            // this step, so reading must finish before the query.
                            mZipFileReader.onUnzip(tempFile, targetPath, null);
                            mZipFileReader.onReadBlockData(null, targetPath, 30000, netECGSegmentData);
                            //解压后删除zip文件
                            FileUtils.deleteFile(tempFile);
                        }
                        //从数据库中查找到对应的数据
                       List<ECGSegmentData> dataFindResult = LocalECGSegmentDataSQLManger.getInstance()
                                .query("serverEcgId=? and user_id=?", new String[]{String.valueOf(netECGSegmentData.getServerEcgId()), String.valueOf(netECGSegmentData.getUserId())}, null, "0,1");
                        // Only the completed_cause column is written back, copied from the server
                        // record, and the updated row is emitted once, followed by completion.
                        if (dataFindResult.size() > 0) {
                            ECGSegmentData data = dataFindResult.get(0);
                            //更新完成状况
                            data.setCompletedCause(netECGSegmentData.getCompletedCause());
                            ContentValues values = new ContentValues();
                            //需要更新的字段
                           values.put("completed_cause", netECGSegmentData.getCompletedCause());
                           LocalECGSegmentDataSQLManger.getInstance().update(data, values, true);
                           values.clear();
                            //更新加载状态，同时刷新界面数据
                            e.onNext(data);
                            e.onComplete();
                        } else {
                            // A missing row is reported to Bugly with account info, both ids and
                            // whether the database is read-only. The view then gets load_error
                            // through the observer.
                            CrashReport.postCatchedException(new Throwable(
                                    "历史数据加载出错，解压完毕后数据库未查询到数据\n"
                                    + BLEProcessHelper.getAccountInfo()
                                    + ",server_ecg_id = " + netECGSegmentData.getServerEcgId()
                                    + ",netUserId = " + netECGSegmentData.getUserId() + "sqlite.isReadOnly = "+LocalECGSegmentDataSQLManger.getInstance().isReadOnly()
                            ));
                            e.onError(new Throwable(StringUtils.getString(R.string.load_error)));
                        }
                    }
                }).compose(TransformerFactory.<ECGSegmentData>applySchedulers())
                .subscribe(segmentObserver);
    }

    @Override
    public void queryEcgSectionFileDatas(final ECGSegmentData localECGData) {
        if (mView != null) {
            mView.onProcessState(IHisportAnalyView.LOADING);
        }
        Observable.just(localECGData)
                .map(new Function<ECGSegmentData, List<File>>() {
                    @Override
                    public List<File> apply(@NonNull ECGSegmentData localECGData) throws Exception {
                        // An empty list of cached files becomes null, and RxJava 2's map rejects
                        // null with a NullPointerException. The empty case therefore ends in the
                        // observer's error handling instead of onQueryEcgSectionFileDatas.
                        List<File> cacheFiles = CacheFinderProxy.create(CacheFinderImpl.class).loadCacheSegmentFile(localECGData);
                        return cacheFiles.size() <= 0 ? null : cacheFiles;
                    }
                })
                .compose(TransformerFactory.<List<File>>applySchedulers())
                .subscribe(new HttpObserver<List<File>>(mView) {
                    @Override
                    public void onSuccess(List<File> cacheFiles) {
                        if (mView != null) {
                            mView.onQueryEcgSectionFileDatas(localECGData, cacheFiles);
                        }
                    }

                    @Override
                    public void onComplete() {
                        Logger.d(TAG, "[queryEcgSectionFileDatas] onComplete() called");
                    }
                });
    }

    @Override
    public void getDBSegmentFFCharData(ECGSegmentData localECGData) {
        // Produces one chart point per stored section. A segment whose sections are null or an
        // empty array completes without emitting, so onObtainFFChartData is not called.
        Observable.just(localECGData)
                .filter(new Predicate<ECGSegmentData>() {
                    @Override
                    public boolean test(@NonNull ECGSegmentData ecgSegmentData) throws Exception {
                        return ecgSegmentData != null;
                    }
                })
                .map(new Function<ECGSegmentData, ECGSectionData[]>() {
                    @NonNull
                    @Override
                    public ECGSectionData[] apply(@NonNull ECGSegmentData ecgSegmentData) throws Exception {
                        return ecgSegmentData.fetchDBDataSegments();
                    }
                })
                .filter(new Predicate<ECGSectionData[]>() {
                    @Override
                    public boolean test(@NonNull ECGSectionData[] ecgSectionDatas) throws Exception {
                        return ecgSectionDatas !=null && ecgSectionDatas.length > 0;
                    }
                })
                .map(new Function<ECGSectionData[], FFChartData[]>() {
                    @NonNull
                    @Override
                    public FFChartData[] apply(@NonNull ECGSectionData[] ecgSectionDatas) throws Exception {

                        final FFChartData[] result = new FFChartData[ecgSectionDatas.length];

                        // Holds the last heart-beat count from a section whose noise rate is at or
                        // below 0.8. It starts at 0, so noisy sections before the first clean one
                        // plot as 0.
                        int xCoo = 0;
                        for (int i = 0; i < ecgSectionDatas.length; i++) {
                            ECGSectionData sectionData = ecgSectionDatas[i];
                            result[i] = new FFChartData();
                            int heartBeatNum = sectionData.getHeartBeatNum();
                            //噪声大于0.8的数据认为无效数据，沿用上一个有效值
                            if (!(sectionData.getNoiseRate() > 0.8)) {
                                // Example: sections with (beats, noise) of (72, 0.1), (90, 0.9)
                                // and (75, 0.2) plot 72, 72, 75. A NaN noise rate also counts as
                                // valid because of the negated comparison.
                                xCoo = heartBeatNum;
                            }
                            result[i].setyCoordinate(xCoo);
                            // Start timestamps are in seconds and multiplied by 1000 for Date; the
                            // 1000L makes the multiplication long.
                            result[i].setxDescribe(mChartDataFormat.format(new Date(sectionData.getStartTimestamp() * 1000L)));
                        }
                        return result;
                    }
                })
                .compose(TransformerFactory.<FFChartData[]>applySchedulers())
                .subscribe(new HttpObserver<FFChartData[]>(mView) {
                    @Override
                    public void onSuccess(FFChartData[] ffChartDatas) {
                        if (mView != null) {
                            mView.onObtainFFChartData(ffChartDatas);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                });

    }

    @Override
    public void loadEcgSectionData(final List<File> sectionFiles, final int startIndex, final ECGSegmentData segmentData, final int waveFilter, final int annoIndexBased) {
        if (mView != null) {
            mView.onProcessState(IHisportAnalyView.LOADING);
        }
        // The first file's name must be a plain number because it becomes the cache key. An empty
        // list or a non-numeric name throws here, before any loading starts.
        final long key = Long.parseLong(sectionFiles.get(0).getName());
        SoftReference<FuncResult2<HeartRateValue[], ECGPointValue[]>>  ref = resultMap.get(key);
        // A live cached result is delivered at once and the method returns, so repeated views of a
        // section skip file reading.
        if (ref != null) {
            FuncResult2<HeartRateValue[], ECGPointValue[]> result  = ref.get();
            if (result != null){
                mView.onLoadSectionData(result.getResult1(), result.getResult2());
                mView.onComplete();
                return;
            }
        }
        // Reaching here means the entry is absent or its result was collected, so the stale entry
        // is removed before reloading.
        if (ref != null){
            ref.clear();
        }
        resultMap.delete(key);

        // Returns silently while a load for the same key is running; this call produces no
        // callback and relies on the running one.
        if (readerArray.get(key) != null){
            return;
        }
        final EcgFileReaderImpl3 reader = EcgFileReaderImpl3.newInstance(startIndex, segmentData, waveFilter, annoIndexBased);

        //采用缓存优先策略
        Observable.create(new ObservableOnSubscribe<FuncResult2<HeartRateValue[], ECGPointValue[]>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<FuncResult2<HeartRateValue[], ECGPointValue[]>> e) throws Exception {
                // The in-flight marker is set only when the chain is subscribed, not at the check
                // above.
                readerArray.put(key, reader);
                if (mAbnormalCountContainer == null){
                    // Only the reader from the first load started is asked for its abnormal
                    // counts.
                    mAbnormalCountContainer = reader.getAbnormalCount();
                }
                FuncResult2<HeartRateValue[], ECGPointValue[]> result = reader.onReader(sectionFiles);
                e.onNext(result);
                e.onComplete();
            }
        }).compose(TransformerFactory.<FuncResult2<HeartRateValue[], ECGPointValue[]>>applySchedulers())
                .subscribe(new HttpObserver<FuncResult2<HeartRateValue[], ECGPointValue[]>>(mView) {
                    @Override
                    public void onSuccess(FuncResult2<HeartRateValue[], ECGPointValue[]> result) {
                        readerArray.delete(key);
                        if (mView != null) {
                            // A result code of -1 is treated as failure: it is shown as load_error
                            // and not cached, so the next call for that key reads the files again.
                            if (result.getResultCode() != -1) {
                                resultMap.put(key, new SoftReference<>(result));
                                mView.onLoadSectionData(result.getResult1(), result.getResult2());
                                mView.onComplete();
                            } else {
                                mView.onError(StringUtils.getString(R.string.load_error));
                            }
                        }
                    }

                    @Override
                    public boolean onException(Throwable e) {
                        // Clears the in-flight marker so a later call can retry this key, then
                        // defers to the base error handling.
                        readerArray.delete(key);
                        return super.onException(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Returns null until a section load has been subscribed at least once.
     */
    public AbnormalCountContainer getAbnormalCount() {
        return mAbnormalCountContainer;
    }
}
