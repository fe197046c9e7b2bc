/*
 * Declares the contract between the ECG history screens and their presenters. IHistoryECGView and
 * IHistoryECGPrsenter cover report lists, single reports and monthly PDF reports.
 * IHisportAnalyView and IHisportPresenter cover loading one recording's details. Presenters call
 * the view methods to deliver results and progress states, and errors go through the methods
 * inherited from IView.
 */
package com.sollatix.demo.contract.historyECG;

import android.content.Intent;

import cn.cylatro.foolishframework.widgets.chart.FFChartData;

import com.github.sundeepk.compactcalendarview.domain.Event;
import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.contract.IView;
import com.sollatix.demo.entity.ReportDataEntity;
import com.sollatix.demo.entity.ecgEntity.ECGData;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.entity.ecgEntity.NetECGSegmentData;
import com.obdero.custom.chart.model.HeartRateValue;
import com.obdero.extern.network.callback.DownloadProgressCallback;

import java.io.File;
import java.util.List;

public interface IHistoryECGContract {
    /**
     * The three values are distinct single bits.
     */
    int STATE_ALL = 0x01;//全部
    int STATE_LOCAL_LAST= 0x02;//起始位置
    int STATE_NETWORK = 0x04;//网络请求

    //在此添加View接口
    interface IHistoryECGView extends IView {
        void onMonthOneDayPdfReport(Event pdfEvent);
        void onHistoryReportLoadFinish(List<ECGData> reportDatas, int pageIndex);
        void onLoadReportData(ReportDataEntity reportDataEntity, long reportId);
    }

    //在此添加Presenter接口
    interface IHistoryECGPrsenter {

        void queryMonthEcgPdfReport(String yearMonth);

        /**
         * The state argument takes one of the STATE_ values declared above; lastDeviceTime and
         * pageIndex accompany paged loading, and results come back through
         * onHistoryReportLoadFinish with the same page index.
         */
        void loadHistoryECGReport(long reportId
                , int state
                , String lastDeviceTime
                , int pageIndex);

        void loadReportData(long reportId);
    }

    //在此添加View接口
    interface IHisportAnalyView extends IView {
        /**
         * Progress states in the order a downloaded recording passes through them: DOWNLOADING,
         * then UNZIPFILE, then LOADING for section reads.
         */
        int DOWNLOADING = 0;
        int UNZIPFILE = 1;
        int LOADING = 2;

        /**
         * Takes the ECGData base type because it receives either a local segment or a server
         * record.
         */
        void onObtainLocalECGData(ECGData dbECGSegmentData);

        void onProcessState(int state);

        void onQueryEcgSectionFileDatas(ECGSegmentData segmentData, List<File> files);

        void onLoadSectionData(HeartRateValue[] result1, ECGPointValue[] result2);

        void onObtainFFChartData(FFChartData[] result);
    }

    //在此添加Presenter接口
    interface IHisportPresenter {
        /**
         * Called with the same intent as getLocalECGData, whose "dbData" extra identifies the rows
         * to remove.
         */
        void deleteWhenError(Intent data);
        void getLocalECGData(Intent data);

        void downloadECGData(NetECGSegmentData data, long startTimestamp, DownloadProgressCallback loadCallback);

        void unZipParseFile(NetECGSegmentData data, final long startTimestamp, File tempFile);

        void queryEcgSectionFileDatas(ECGSegmentData data);

        /**
         * Implementations receive the last three ints by position; in ECGDetailPresenterImpl2 they
         * are named startIndex, waveFilter and annoIndexBased and are forwarded to the reader as
         * given.
         */
        void loadEcgSectionData(List<File> sectionFiles, int originalEcgStartSample, ECGSegmentData segmentData, int anno_starttime_filter_length, int anno_waveform_filter_length);

        void getDBSegmentFFCharData(ECGSegmentData data);
    }

}
