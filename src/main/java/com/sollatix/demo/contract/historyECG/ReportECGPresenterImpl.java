/*
 * Loads a user's ECG history and the monthly report calendar for an MVP view, and hands results
 * back through the view's callbacks. loadHistoryECGReport builds two sources: a local Observable
 * of not-yet-uploaded segments read from the database, and a network Observable of server records
 * that saves each non-empty page into the server-data table. Depending on loadState it then uses
 * the local source, the network source, or a zip of both. queryMonthEcgPdfReport fetches one
 * report list, turns each report into a calendar Event in the V1 or V2 style chosen by
 * setCalendarDesignVersion, and delivers the events one at a time. The style is read per report,
 * so set it before issuing the query.
 */
package com.sollatix.demo.contract.historyECG;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.github.sundeepk.compactcalendarview.domain.Event;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.db.local.DBMangerDelegate;
import com.sollatix.demo.db.local.LocalECGSegmentDataSQLManger;
import com.sollatix.demo.db.local.ServerECGDataSQLManger;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.ReportDataEntity;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.entity.ecgEntity.ECGData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.entity.ecgEntity.NetECGSegmentData;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.JSONUtil;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.extern.cache.dynamic.DynamicKey;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 合并本地未上传的ecg数据与远程数据
 * <p>
 * 远程拉取到数据之后，更新到数据库
 */

public class ReportECGPresenterImpl implements IHistoryECGContract.IHistoryECGPrsenter {
    private static final String TAG = "ReportECGPresenterImpl";

    /**
     * Receives every result. Each success callback checks it for null before use.
     */
    private IHistoryECGContract.IHistoryECGView mView;

    /**
     * Server-data table singleton. Network pages are written through it, inside a transaction,
     * before they reach the view.
     */
    private ServerECGDataSQLManger mNetECGDataSQLManger;

    /**
     * Parses report start and end times in the yyyy-MM-dd HH:mm:ss pattern. A string that does not
     * match throws ParseException inside the Rx map step, which ends the stream with an error
     * instead of calling onSuccess.
     */
    private SimpleDateFormat mReportTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    // 日历设计版本
    private int mCalendarDesignVersion = CALENDAR_DESIGN_VERSION_V1;

    // 第一版日历设计
    public static int CALENDAR_DESIGN_VERSION_V1 = 1;
    // 第二版日历设计
    public static int CALENDAR_DESIGN_VERSION_V2 = 2;

    /**
     * Stores the view and caches the server-data table singleton. No loading starts until a load
     * method is called.
     */
    public ReportECGPresenterImpl(IHistoryECGContract.IHistoryECGView view) {
        mView = view;
        // 远程ecg数据源
        mNetECGDataSQLManger = ServerECGDataSQLManger.getInstance();
    }

    /**
     * loadState picks the source. STATE_LOCAL_LAST emits the latest unuploaded segment of the
     * bound device. STATE_NETWORK emits the server page starting at netStartIndex. STATE_ALL zips
     * both. Any other value subscribes nothing, so the view gets no callback. loadPager is used
     * only inside the request key.
     */
    @Override
    public void loadHistoryECGReport(final long userId, final int loadState, String netStartIndex, int loadPager) {
        Logger.v(TAG, "loadHistoryECGReport: userId = " + userId);
        // The database read runs on the io scheduler and its result is observed on the main
        // thread. Every branch emits one non-null array, using an empty array in place of null, so
        // the flatMap below always receives an array.
        Observable dbObserv = Observable.create(new ObservableOnSubscribe<ECGSegmentData[]>() {
            @Override
            public void subscribe(ObservableEmitter<ECGSegmentData[]> e) throws Exception {
                ECGSegmentData[] eCGSegmentDatas;

                // The query uses the user id and the serial of the locally bound device. With no
                // bound device there is no serial to query, so an empty array is emitted.
                if (loadState == IHistoryECGContract.STATE_LOCAL_LAST) {
                    BleDevice device = XUser.getLocalDevice(AppContext.mAppContext);
                    if (device == null) {
                        e.onNext(new ECGSegmentData[0]);
                        return;
                    }

                    ECGSegmentData localECGData = LocalECGSegmentDataSQLManger.getInstance().queryUnUploadedLast(userId, device.getSn());
                    eCGSegmentDatas = localECGData != null ? new ECGSegmentData[]{localECGData} : new ECGSegmentData[0];
                    e.onNext(eCGSegmentDatas);

                } else {
                    eCGSegmentDatas = DBMangerDelegate.getInstance().getAllNotUploadedData(userId);
                    e.onNext(eCGSegmentDatas != null ? eCGSegmentDatas : new ECGSegmentData[0]);
                }
            }
        }).flatMap(new Function<ECGSegmentData[], ObservableSource<List<ECGSegmentData>>>() {
            @Override
            public ObservableSource<List<ECGSegmentData>> apply(final ECGSegmentData[] localECGDatas) throws Exception {

                // Copies the array into an ArrayList, the List type that the zip step and the view
                // expect. An empty array gives an empty list.
                return Observable.create(new ObservableOnSubscribe<List<ECGSegmentData>>() {
                    @Override
                    public void subscribe(ObservableEmitter<List<ECGSegmentData>> e) throws Exception {
                        List<ECGSegmentData> segmentDatas = new ArrayList<>();
                        for (ECGSegmentData segmentData : localECGDatas) {
                            segmentDatas.add(segmentData);
                        }

                        e.onNext(segmentDatas);
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        // The request key joins the user's phone number, the method name and loadPager, for
        // example tel + "&getUserEcgHis&" + 2 for page 2, so each page gets its own key.
        Observable netObserv = RetrofitManger.getUserEcgHis(netStartIndex,
                DynamicKey.get(XUser.getUserTel(AppContext.mAppContext) + "&getUserEcgHis&" + loadPager))
                .doOnNext(new Consumer<List<NetECGSegmentData>>() {
                    @Override
                    public void accept(final List<NetECGSegmentData> netECGDatas) throws Exception {

                        // Server rows are stored in one transaction before being passed on. A null
                        // or empty list skips the write. This only runs when netObserv is
                        // subscribed, which is states 1 and 4.
                        if (netECGDatas != null && netECGDatas.size() > 0) {
                            mNetECGDataSQLManger.beginTransactionTask(new Runnable() {
                                @Override
                                public void run() {
                                    mNetECGDataSQLManger.insert(netECGDatas, false);
                                }
                            });
                        }
                    }
                });

        // zip pairs one emission from each source. If either source never emits, the merge does
        // not run and the view is not notified.
        if (loadState == IHistoryECGContract.STATE_ALL) {
            //合并本地数据与网上数据
            dbObserv = Observable.zip(dbObserv, netObserv, new BiFunction<List<ECGSegmentData>, List<NetECGSegmentData>, List<ECGData>>() {
                @Override
                public List<ECGData> apply(List<ECGSegmentData> ecgSegmentDatas, List<NetECGSegmentData> netECGDatas) throws Exception {
                    List<ECGData> ecgDatas = new ArrayList<>();

                    // 参与比对
                    Collections.sort(ecgSegmentDatas);
                    // The result lists all local segments in their natural sort order first, then
                    // the remaining server records sorted the same way.
                    ecgDatas.addAll(ecgSegmentDatas);

                    if (netECGDatas != null && netECGDatas.size() > 0) {
                        Collections.sort(netECGDatas);

                        // 去相同
                        List<NetECGSegmentData> waitDeleteEcgDatas = new ArrayList<>();
                        // A server record is dropped when its server id equals any local segment's
                        // server id, so a record that is both local and on the server appears
                        // once, as the local copy. Example: local ids 5 and 7 with server ids 3, 5
                        // and 9 give local 5, 7 followed by server 3, 9. A server record that
                        // matches two local segments is queued twice, which removeAll handles.
                        for (NetECGSegmentData netData : netECGDatas) {
                            for (ECGSegmentData segData : ecgSegmentDatas) {
                                if (netData.getServerEcgId() == segData.getServerEcgId()) {
                                    waitDeleteEcgDatas.add(netData);
                                }
                            }
                        }

                        // 删除掉相同的数据
                        netECGDatas.removeAll(waitDeleteEcgDatas);

                        ecgDatas.addAll(netECGDatas);
                    }
                    return ecgDatas;
                }
            });
        } else if (loadState == IHistoryECGContract.STATE_LOCAL_LAST) {
            //加载本地数据
        } else if (loadState == IHistoryECGContract.STATE_NETWORK) {
            //加载网络数据
            dbObserv = netObserv;
        } else {
            // 非法状态
            dbObserv = null;
        }

        // Null here means loadState was none of the three known states, so nothing is subscribed.
        if (dbObserv != null) {
            dbObserv.subscribe(new HttpObserver<List<ECGData>>(mView) {
                @Override
                public void onSuccess(List<ECGData> ecgDatas) {
                    if (null != mView) {
                        // loadState is passed back so the view can tell which kind of load
                        // finished.
                        mView.onHistoryReportLoadFinish(ecgDatas, loadState);
                    }
                }
            });
        }
    }

    /**
     * starDay is both the request parameter and part of the request key. The list is flattened, so
     * the view gets one onMonthOneDayPdfReport call per non-null report rather than a single list.
     */
    @Override
    public void queryMonthEcgPdfReport(String starDay) {
        Logger.v(TAG, "[ECG数据详情]queryMonthEcgPdfReport()called:starDay = " + starDay);

        RetrofitManger.ecgRepList(starDay, DynamicKey.get(XUser.getUserTel(AppContext.mAppContext) + "&queryMonthEcgPdfReport&" + starDay))
                .flatMap(new Function<List<ReportEntity>, ObservableSource<ReportEntity>>() {
                    @Override
                    public ObservableSource<ReportEntity> apply(List<ReportEntity> reportEntities) throws Exception {
                        Logger.v(TAG, "[ECG数据详情]queryMonthEcgPdfReport()called:\n" + JSONUtil.toJson(reportEntities));
                        return Observable.fromIterable(reportEntities);
                    }
                }).filter(new Predicate<ReportEntity>() {
            @Override
            public boolean test(ReportEntity reportEntity) throws Exception {
                return reportEntity != null;
            }
        }).map(new Function<ReportEntity, Event>() {
            @Override
            public Event apply(ReportEntity reportEntity) throws Exception {
                // The version is read as each report is converted, so changing it while reports
                // are still streaming affects the reports that remain.
                if (mCalendarDesignVersion == CALENDAR_DESIGN_VERSION_V2){
                    return convertReportToEventV2(reportEntity);
                }else{
                    return convertReportToEventV1(reportEntity);
                }
            }
        }).subscribe(new HttpObserver<Event>(mView) {
            @Override
            public void onSuccess(Event event) {
                if (null != mView) {
                    mView.onMonthOneDayPdfReport(event);
                }
            }
        });

    }

    /**
     * Unlike the other loads, this observer is built without the view. reportId is passed back
     * with the data so the view can match it to its request.
     */
    @Override
    public void loadReportData(final long reportId) {
        RetrofitManger.loadReportData(reportId, new HttpObserver<ReportDataEntity>() {
            @Override
            public void onSuccess(ReportDataEntity reportEntity) {
                if (null != mView) {
                    mView.onLoadReportData(reportEntity, reportId);
                }
            }
        });
    }

    /**
     * Background shade encodes the span from start to end: under 3 hours (10,800,000 ms) is
     * green_100, under 6 hours (21,600,000 ms) is green_200, otherwise green_500. For example, a 4
     * hour span of 14,400,000 ms is green_200. The indicator encodes PDF state: with no path it is
     * yellow while the report-creating flag is set and red otherwise; with a path it is blue if
     * the file exists locally and stays green if not.
     */
    public Event convertReportToEventV1(ReportEntity reportEntity)throws Exception{
        //ReportEntity 转化为 Event

        Date startDate = mReportTimeFormat.parse(reportEntity.getEcgStartTime());
        Date endDate = mReportTimeFormat.parse(reportEntity.getEcgEndTime());
        long startTimeMillis =  startDate.getTime();
        long timeSpanMillis = endDate.getTime() - startDate.getTime();

        // 记录时长不足3小时、不足6小时及以上分别使用不同深浅的背景色
        int eventBgColor;
        if (timeSpanMillis < 10800000L){
            eventBgColor = ContextCompat.getColor(AppContext.mAppContext, R.color.green_100);
        }else if (timeSpanMillis < 21600000L){
            eventBgColor = ContextCompat.getColor(AppContext.mAppContext, R.color.green_200);
        }else {
            eventBgColor = ContextCompat.getColor(AppContext.mAppContext, R.color.green_500);
        }
        int eventIndicatorColor = ContextCompat.getColor(AppContext.mAppContext,R.color.green);

        if (TextUtils.isEmpty(reportEntity.getPdfFilePath())){
            if (SpCacheManager.isReportCreating(AppContext.mAppContext,String.valueOf(reportEntity.getRepId()))){
                eventIndicatorColor = ContextCompat.getColor(AppContext.mAppContext,R.color.yellow);
            }else {
                eventIndicatorColor = ContextCompat.getColor(AppContext.mAppContext,R.color.red);
            }
        }else {
            // A non-empty path resets the stored creating flag for this report id, whether or not
            // the file exists locally.
            SpCacheManager.saveReportCreatingStatus(AppContext.mAppContext,String.valueOf(reportEntity.getRepId()),false);
            if (FileUtils.isPdfFileExist(reportEntity)){
                eventIndicatorColor = ContextCompat.getColor(AppContext.mAppContext,R.color.blue);
            }
        }

        Event event = new Event(eventBgColor, startTimeMillis, reportEntity, eventIndicatorColor);
        return event;
    }

    /**
     * Builds a two-ring event. Each ring angle is its duration's share of a 24 hour day
     * (86,400,000 ms) scaled to 360 degrees. The first ring comes from recordDuration and the
     * second from validDuration, both taken as seconds. Example: recordDuration 21,600 gives
     * 21,600,000 ms and 90 degrees, and validDuration 10,800 gives 45 degrees. Integer division
     * truncates, so any span under 240,000 ms gives 0 degrees.
     */
    public Event convertReportToEventV2(ReportEntity reportEntity) throws Exception{
        Date startDate = mReportTimeFormat.parse(reportEntity.getEcgStartTime());
        long startTimeMillis =  startDate.getTime();
        long validTimeMillis = reportEntity.getValidDuration() * 1000;
        long validTimeSpanMillis = reportEntity.getRecordDuration() * 1000L;
        // 时长占一整天的比例换算成圆环角度
        int firstRingAngle = (int) ((validTimeSpanMillis * 360) / 86400000L);
        int firstRingColor = ContextCompat.getColor(AppContext.mAppContext,R.color.calendar_event_second_ring_color);
        int secondRingAngle = (int) ((validTimeMillis * 360) / 86400000L);
        int secondRingColor = ContextCompat.getColor(AppContext.mAppContext,R.color.transparent);
        int eventIndicatorColor = ContextCompat.getColor(AppContext.mAppContext,R.color.calendar_event_circle_bg_color);
        Event event = new Event(eventIndicatorColor, startTimeMillis, reportEntity);
        event.setSecondRing(secondRingColor,secondRingAngle);
        event.setFirstRing(firstRingColor,firstRingAngle);

        Logger.v(TAG, "recordTime="+validTimeSpanMillis
                +" ,firstRingAngle="+firstRingAngle
                +"validTime="+validTimeMillis
                +" ,secondRingAngle="+secondRingAngle
                +",level="+reportEntity.getLevel()
                +",screenEventNames="+reportEntity.getScreenEventNames());

        // When StringUtils.isAppVersionLower2_7 is true for the report's app version, the event is
        // returned without a level colour.
        if (StringUtils.isAppVersionLower2_7(reportEntity.getApp_ver())) return event;

        // Levels 2 and 3 each set their own second colour. Any other level keeps the Event's
        // default.
        if (reportEntity.getLevel() == 2){
            event.setSecondColor(ContextCompat.getColor(AppContext.mAppContext,R.color.calendar_event_level_2));
        }

        if (reportEntity.getLevel() == 3){
            event.setSecondColor(ContextCompat.getColor(AppContext.mAppContext,R.color.calendar_event_level_3));
        }
        return event;
    }

    /**
     * Chooses the converter that queryMonthEcgPdfReport uses. CALENDAR_DESIGN_VERSION_V2 selects
     * the ring style, and any other value falls back to V1.
     */
    public void setCalendarDesignVersion(int version){
        mCalendarDesignVersion = version;
    }
}
