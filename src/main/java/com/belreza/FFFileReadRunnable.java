/*
 * Reads a text file holding one short sample per line, filters each sample, feeds it to the native
 * realtime computor and builds a list of chart points that the callback receives at the end. When
 * .filter and .bdac companion files sit next to the record, the filter state is reset from the
 * first and the computor is pointed at the second before reading starts. For each sample the
 * computor returns a flag that either marks the new point as noise or, using delays from the
 * shared record and ecgInfo holders, goes back to an earlier point to set its R-peak mark, type
 * and annotation. Once reading ends, even after a parse or I/O error, the points gathered so far
 * go to the callback; a missing file returns early with no callback.
 */
package com.belreza;

import cn.cylatro.foolishframework.callback.FFDoubleCallback;

import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.algorithm.ECGFilter;
import com.sollatix.demo.jni.RealtimeDataComputor;
import com.sollatix.demo.jni.model.ECGInfo;
import com.sollatix.demo.jni.model.Record;
import com.sollatix.demo.utils.file.FileAccessImpl;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.custom.chart.util.AbnormalTypeHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ndk.ECGUtils;

public class FFFileReadRunnable implements Runnable {

    private static final String TAG = "FFFileReadRunnable";

    private String absPath;

    private RealtimeDataComputor dataComputor;
    private ECGFilter ecgFilter;

    /**
     * Output holders the computor fills on each call; run reads delayrecord, typeRecord, rrRecord,
     * rRecord, R and type from them right after that call.
     */
    private ECGInfo ecgInfo;
    private Record record;

    private FFDoubleCallback mCallback;

    public FFFileReadRunnable(String absPath, FFDoubleCallback callback) {
        this.absPath = absPath;
        mCallback = callback;

        ecgInfo = new ECGInfo();
        record = new Record();

        dataComputor = RealtimeDataComputor.newInstance();
        ecgFilter = new ECGFilter(true, true);
    }

    /**
     * Recreates either holder if it is null, so the native call always receives non-null objects.
     */
    private void checkReceiveNull(){
        if (ecgInfo == null) {
            ecgInfo = new ECGInfo();
        }
        if (record == null) {
            record = new Record();
        }
    }

    @Override
    public void run() {

        final long t1 = System.currentTimeMillis();

        String filePath = absPath;
        File file = new File(filePath);
        // A path that is missing or names a directory ends the run without calling the callback.
        if (!file.exists() || !file.isFile()) {
            return;
        }

        // Companion files use the record path plus a suffix, e.g. /a/b gives /a/b.filter and
        // /a/b.bdac.
        String betaBdac = absPath + HandModelPresenterImpl.SUFFX_FILTER;
        String bdac = absPath + HandModelPresenterImpl.SUFFX_BDAC;

        try {
            // Both companions must exist; if either is missing, the filter and computor keep their
            // fresh state. An IOException while reading the filter file is printed and reading
            // goes on.
            if (new File(betaBdac).exists() && new File(bdac).exists()) {
                ecgFilter.reset(FileAccessImpl.getInstance().read(betaBdac));
                RealtimeDataComputor dataComputor = this.dataComputor;
                dataComputor.setRealTimeBeyondBDAC(bdac);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        List<ECGPointValue> resultList = new ArrayList<>();
        double ecgVal;
        int flag;

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {

            // Pre-watch length is read once and is part of every backward offset below.
            int preWatchLen = dataComputor.getPreWatchLength();

            for (String value; (value = reader.readLine()) != null; ) {
                // 数据处理
                final short mVal = Short.parseShort(value);
                ecgVal = ecgFilter.historyFilter(mVal);
                checkReceiveNull();
                // The computor sees every sample before the NaN check, so its state advances even
                // for samples that add no point.
                flag = dataComputor.getPremiseECGInfoWithJavaObject(mVal, ecgVal, 86, ecgInfo, record);
                // NaN filter output adds no point, so the list size can fall behind the number of
                // samples read.
                if (Double.isNaN(ecgVal)) {
                    continue;
                }

                ECGPointValue pointValue = new ECGPointValue();

                // Flag -1 marks the point about to be added as noise and gives it a fixed draw
                // color.
                if (flag == -1) {
                    pointValue.setNoise(true);
                    pointValue.setDrawColor(-3618616);
                }
                else if (flag == 1 || flag == 2) {
                    // Counts back from the list end; e.g. 500 points, preWatchLen 100 and
                    // delayrecord 50 give index 350. A negative index lies before the list start
                    // and is skipped.
                    int index = resultList.size() - preWatchLen - record.delayrecord;
                    int rpeakType = record.typeRecord;
                    if (index >= 0) {
                        ECGPointValue tmp = resultList.get(index);
                        // Noise points never get an R-peak mark.
                        if (tmp != null && !tmp.isNoise()) {
                            tmp.setRPeak(true);
                            tmp.setType(rpeakType);
                            tmp.setTypeAnno(AbnormalTypeHolder.getTypeDescribe(rpeakType));
                        }
                    }
                    // Flag 2 only marks the peak: it adds no point for this sample and skips the
                    // type update.
                    if (flag == 2) {
                        continue;
                    }

                    // The type update reaches further back by rrRecord, and only a point already
                    // marked as an R-peak takes the new type and annotation.
                    int delayTypeRecorded = record.rrRecord + record.delayrecord + preWatchLen;
                    int type = ecgInfo.type;
                    int index1 = resultList.size() - delayTypeRecorded;
                    if (index1 >= 0) {
                        ECGPointValue tmp = resultList.get(index1);
                        if (tmp != null && tmp.isRPeak()) {
                            tmp.setType(type);
                            tmp.setTypeAnno(AbnormalTypeHolder.getTypeDescribe(type));
                        }
                    }
                }
                else if (flag == 3) {
                    // Flag 3 rewrites only the annotation of an earlier R-peak, offset back by
                    // rRecord minus ecgInfo.R plus preWatchLen.
                    int delayTypeRecorded = record.rRecord - ecgInfo.R;
                    int type = ecgInfo.type;
                    int index = resultList.size() - delayTypeRecorded - preWatchLen;
                    if (index >= 0) {
                        ECGPointValue tmp = resultList.get(index);
                        if (tmp != null && tmp.isRPeak()) {
                            tmp.setTypeAnno(AbnormalTypeHolder.getTypeDescribe(type));
                        }
                    }
                }
                // X is left at 0; Y is the filtered value converted to voltage.
                pointValue.setCoorX(0);
                pointValue.setCoorY((float) ECGUtils.data2Voltage(ecgVal));
                resultList.add(pointValue);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.d(TAG, "run: finish = " + (System.currentTimeMillis() - t1));
        // The callback gets an array copy of the list, which may be empty.
        ECGPointValue[] values = new ECGPointValue[resultList.size()];
        if (mCallback != null) {
            mCallback.internalDone(resultList.toArray(values));
        }
    }
}
