/*
 * Defines the contract between the ECG detail screen and its presenter, which locates a cache
 * directory, downloads or unzips segment data, lists section files, parses them into chart points
 * and heart rates, and extracts heartbeats. Each presenter request has a matching view callback
 * that delivers its result. The view hears which source the data came from through onCacheState,
 * using the four STATE_ values declared here.
 */
package com.sollatix.demo.contract.ecgDetail;

import android.content.Intent;

import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.contract.IView;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.entity.ecgEntity.HeartBeat;
import com.obdero.custom.chart.model.HeartRateValue;
import com.obdero.extern.network.callback.DownloadProgressCallback;

import java.io.File;
import java.util.List;

public interface IDetailContract {

    @interface CacheState {}

    /**
     * The four STATE_ values (0 to 3) are the ones meant for onCacheState; they distinguish
     * loading from the network, unzipping, an existing cache and loading from local storage.
     */
    int STATE_NETLOAD = 0;
    int STATE_ZIP = 1;
    int STATE_CACHE = 2;
    int STATE_LOCALLOAD = 3;

    interface DetailPresenter {
        void getCacheDirPath(Intent intent);

        void downloadECGDataFromNet(long startTime, long endTime, DownloadProgressCallback callback);

        void unZipFileFromNet(long startTime, long endTime, File zipFile);

        void unZipFileFromLocal(ECGSegmentData result, File zipFile);

        void querySectionFiles(String cacheDirPath);

        /**
         * The sign value is passed through unchanged alongside the directory and the list of
         * section files.
         */
        void parseSectionDataFiles(String cacheDirPath, int sign, List<File> mDataFiles);

        void parseSegmentHeartBeat(ECGSegmentData segmentData);
    }


    interface DetailView extends IView {

        /**
         * Reports download progress as a count out of maxProgress, together with the file being
         * written.
         */
        void onDownloadFromNet(long progress, long maxProgress, File destineFile);

        void onObtainFromLocal(ECGSegmentData result, File dataFile);

        void onCacheDirPath(String cacheDirPath, ECGSegmentData sourceData);

        void onQuerySectionFile(List<File> mDataFiles);

        void onParseSectionData(ECGPointValue[] result, HeartRateValue[] rates);

        void onParseHeartbeat(HeartBeat[] rPeaks);

        void onCacheState(@CacheState int state);

    }

}
