/*
 * Declares cached versions of network calls. Each method takes the live network Observable and a
 * DynamicKey, and some also take a LoadStrategy. Each returns an Observable of the same element
 * type. Every method carries LifeCache with a lifetime of 30 days. The cache library behind these
 * annotations and key types supplies the implementation, so the methods' parameter lists define
 * what callers must pass.
 */
package com.sollatix.demo.net.cache;

import com.sollatix.demo.entity.HealthyEntity;
import com.sollatix.demo.entity.ReportDataEntity;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.entity.ecgEntity.NetECGSegmentData;
import com.sollatix.redesign.entity.AnalyseResult;
import com.obdero.extern.cache.annotation.LifeCache;
import com.obdero.extern.cache.dynamic.DynamicKey;
import com.obdero.extern.cache.dynamic.LoadStrategy;
import com.obdero.extern.network.NetResponse;
import com.obdero.extern.network.SubDataEntity;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Cache provider using Rx.
 * <p>
 * DynamicKey 为动态参数，比如 id，当以id为key时，api级别id是一样的话，会采用同一个缓存，当id改变时，缓存就变了
 *
 */
public interface CacheProvider {

    @LifeCache(duration = 30, timeUnit = TimeUnit.DAYS)
    Observable<NetResponse<List<ReportEntity>>> ecgRepList(Observable<NetResponse<List<ReportEntity>>> oEcgRepList, DynamicKey userId);

    /**
     * Also takes a LoadStrategy, as do loadEventInfoV3, loadHrData and the three-argument
     * loadReportData.
     */
    @LifeCache(duration = 30, timeUnit = TimeUnit.DAYS)
    Observable<AnalyseResult.SnippetData> loadSnippetEcgData(Observable<AnalyseResult.SnippetData> oAnalyseResult, DynamicKey reqKey, LoadStrategy loadStrategy);

    @LifeCache(duration = 30, timeUnit = TimeUnit.DAYS)
    Observable<NetResponse<List<NetECGSegmentData>>> getUserEcgHis(Observable<NetResponse<List<NetECGSegmentData>>> getUserEcgHis, DynamicKey userIdAndReportId);

    @LifeCache(duration = 30, timeUnit = TimeUnit.DAYS)
    Observable<AnalyseResult> loadEventInfoV3(Observable<AnalyseResult> evaluateECG, DynamicKey reqKey, LoadStrategy loadStrategy);

    /**
     * Deprecated but still declared with the same 30-day lifetime. It shares the typeNo key
     * parameter with getTypeNameByTypeNo.
     */
    @Deprecated
    @LifeCache(duration = 30, timeUnit = TimeUnit.DAYS)
    Observable<SubDataEntity<HealthyEntity>> getHealthyInfo(Observable<SubDataEntity<HealthyEntity>> healthyInfo, DynamicKey typeNo);

    @LifeCache(duration = 30, timeUnit = TimeUnit.DAYS)
    Observable<SubDataEntity<List<TypeEntity>>> getTypeNameByTypeNo(Observable<SubDataEntity<List<TypeEntity>>> oTypeNameByTypeNo, DynamicKey typeNo);

    @LifeCache(duration = 30, timeUnit = TimeUnit.DAYS)
    Observable<NetResponse<SubDataEntity<List<NetECGSegmentData>>>> loadRepEcgs(
            Observable<NetResponse<SubDataEntity<List<NetECGSegmentData>>>> oRepEcgs, DynamicKey userIdWithReportId);

    /**
     * Overloaded: this form takes only a DynamicKey, while the later form adds a LoadStrategy for
     * the same ReportDataEntity observable.
     */
    @LifeCache(duration = 30, timeUnit = TimeUnit.DAYS)
    Observable<ReportDataEntity> loadReportData(Observable<ReportDataEntity> oReportDataEntity, DynamicKey dynamicKey);
    /**
     * Caches a raw two-dimensional long array rather than a response wrapper or entity.
     */
    @LifeCache(duration = 30, timeUnit = TimeUnit.DAYS)
    Observable<long[][]> loadHrData(Observable<long[][]> oHrData, DynamicKey dynamicKey, LoadStrategy strategy);

    @LifeCache(duration = 30, timeUnit = TimeUnit.DAYS)
    Observable<ReportDataEntity> loadReportData(Observable<ReportDataEntity> oReportDataEntity, DynamicKey dynamicKey, LoadStrategy strategy);
}
