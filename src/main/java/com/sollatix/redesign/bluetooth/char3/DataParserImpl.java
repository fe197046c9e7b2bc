/*
 * Shared ECG processing for parsers that feed the chart. On each run, onPrepare copies the Intent
 * and takes the singleton RealTimeHelper. The beat callbacks from DataParser then mark R peaks in
 * the helper's point buffer and compute a heart rate. R-peak positions are counted back from the
 * end of the buffer using the Record's delays and the pre-watch length; when that index is
 * negative, the RealTime chart is asked to repair the point instead. Heart rate comes from the
 * previous RR interval at 250 Hz, filtered for early fast beats and averaged over bpmCache. onEnd
 * attaches fast-record samples, broadcasts and clears data.
 */
package com.sollatix.redesign.bluetooth.char3;

import android.content.Context;
import android.content.Intent;

import com.albetra.luckychart.charts.RealTime;
import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.char3.RealTimeHelper;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.jni.model.Record;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.RtcMqttService;
import com.sollatix.medical.model.AppMode;
import com.obdero.custom.chart.util.AbnormalTypeHolder;

import java.util.Arrays;

public abstract class DataParserImpl<T> extends DataParser<T> {

    protected RealTime realtime;

    public DataParserImpl(Context context, T data, int deviceModel, RealTime realtime) {
        super(context, data, deviceModel);
        this.realtime = realtime;
    }

    @Override
    public void onPrepare() {
        // Each run fills its own copy of the Intent built in the constructor.
        intent = (Intent) intent.clone();
        mHelper = RealTimeHelper.getInstance();
        // Read once per run and used in every R-peak index below.
        preWatchLength = mHelper.getPreWatchLength();
    }

    @Override
    public void onNoise(ECGPointValue point, int receive) {
        if (point != null) {
            point.setNoise(true);
            point.setDrawColor(0xffc8c8c8);//噪音点
        }
        setHeartBeat(-12);
    }

    @Override
    public void onBPM(ECGPointValue point, int receive) {
        //插入R峰数据
        Record record = mHelper.record;
        // Counts back from the newest buffered point, e.g. cache size 1000, delayrecord 30,
        // preWatchLength 50 gives index 920.
        int rPeakIndex = mHelper.getCacheSize() - record.delayrecord - preWatchLength;
        int rPeakType = record.typeRecord;
        if (rPeakIndex >= 0) {
            ECGPointValue rPeakPoint = mHelper.getBufferPoint(rPeakIndex);
            if (rPeakPoint != null && !rPeakPoint.isNoise()) {
                rPeakPoint.setRPeak(true);
                rPeakPoint.setType(rPeakType);
                rPeakPoint.setTypeAnno(AbnormalTypeHolder.getTypeDescribe(rPeakType));
            }
        }else{
            // A negative index is only handed to the chart when a chart is present and the app is
            // in medical dev mode; the false flag differs from the true passed in makeSureBPM.
            if (realtime != null&& AppMode.isMedicalDevMode(AppContext.mAppContext)) {
                realtime.repairPointRPeak(rPeakIndex, rPeakType, AbnormalTypeHolder.getTypeDescribe(rPeakType), false);
            }
        }
        // Code 2 only marks the peak; code 1 (also used by heart-rate mode) additionally re-types
        // the earlier peak and computes a rate.
        if (receive != 2) {
            int rrRe = record.rrRecord;
            int mECGInfoType = mHelper.ecgInfo.type;
            // One RR interval further back than the current peak: with rrRecord 200 and the
            // numbers above, the index is 1000 - 230 - 50 = 720.
            rPeakIndex = rrRe + record.delayrecord;
            makeSureBPM(mHelper.getCacheSize() - rPeakIndex - preWatchLength, mECGInfoType);//插入对应R峰的类型
            int bpm = calculateHeartBeat(record.prerrRecord, record.qpkcnt);
            if (point != null) {
                point.setBeat(bpm);
            }
        }

    }

    @Override
    public void onInsertBPM(ECGPointValue point, int receive) {
        Record record = mHelper.record;
        // The inserted beat's distance is rRecord minus the ECG info's R, and it is counted back
        // like the other peaks.
        int rrRe = record.rRecord - mHelper.ecgInfo.R;//插入RR
        int mECGInfoType = mHelper.ecgInfo.type;
        int rPeakIndex = mHelper.getCacheSize() - rrRe - preWatchLength - record.delayrecord;
        //插入R峰
        makeSureBPM(rPeakIndex, mECGInfoType);

        int bpm = calculateHeartBeat(record.prerrRecord, record.qpkcnt);
        //算出心率后设置到当前点
        point.setBeat(bpm);
    }

    @Override
    public void onEnd() {
        if (mHelper.isFastRecord) {
            // Attaches the samples collected during onProcess when fast record is on.
            intent.putExtra("fastRecordData", mHelper.fastRecordDatas);
        }
        sendBroadcast();
        // Makes the parser one-shot: run() checks data for null.
        data = null;
    }


    /**
     * Returns the heart rate that was published, or -1 when the beat gives no usable rate.
     */
    private int calculateHeartBeat(int prerrRecord, int qpkcnt) {
        if (RtcMqttService.logRealtimeRecord) {
            Logger.d("logRealtimeRecord", "[实时心率计算]===================================================");
            Logger.d("logRealtimeRecord", "[实时心率计算]: prerrRecord = " + prerrRecord);
        }
        // A non-positive previous RR returns -1 without setting a heart-rate extra.
        if (prerrRecord > 0) {
            //计算
            if (RtcMqttService.logRealtimeRecord) {
                Logger.d("logRealtimeRecord", "[实时心率计算]: ignoreNextBPM = " + mHelper.isIgnoreNextBPM());
            }
            // One-shot skip armed by the fast-beat check below: the beat after a rejected fast
            // beat is also rejected, and the flag is cleared.
            if (mHelper.isIgnoreNextBPM()) {
                mHelper.setIgnoreNextBPM(false);
                setHeartBeat(-1);
                return -1;
            }
            // 采样率250Hz
            int bpm = Math.round(60.0F / (prerrRecord / 250.0F));
            if (RtcMqttService.logRealtimeRecord) {
                Logger.d("logRealtimeRecord", "[实时心率计算]: bpm = " + bpm + ",qpkcnt = " + qpkcnt + ",afterLearnBeats = " + mHelper.getAfterLearnBeats());
            }
            // While qpkcnt is below 8, a rate of 120 or more is dropped and also causes the next
            // beat to be dropped.
            if (qpkcnt < 8 && bpm >= 120) {//过速
                mHelper.setIgnoreNextBPM(true);
                setHeartBeat(-1);
                return -1;
            }
            int afterLearnBeats = mHelper.getAfterLearnBeats();
            // With qpkcnt exactly 8, the counter goes 0→1 and then 1→2, so at most two such beats
            // can be rejected for being 120 or more; after that this check never applies again.
            if (qpkcnt == 8 && mHelper.getAfterLearnBeats() <= 1) {
                mHelper.setAfterLearnBeats(++afterLearnBeats);
                if (bpm >= 120) {
                    setHeartBeat(-1);
                    return -1;
                }
            }
            if (RtcMqttService.logRealtimeRecord) {
                Logger.d("logRealtimeRecord", "[实时心率计算]: bpmCache = " + Arrays.toString(mHelper.bpmCache));
            }
            // Shifts the cache left and puts the newest rate last; entries of zero or less are
            // left out of the average, e.g. [0,0,70,80] plus 90 becomes [0,70,80,90] and averages
            // 240/3 = 80 by integer division.
            System.arraycopy(mHelper.bpmCache, 1, mHelper.bpmCache, 0, mHelper.bpmCache.length - 1);
            mHelper.bpmCache[mHelper.bpmCache.length - 1] = bpm;
            int sum = 0;
            int count = 0;
            for (int i = 0; i < mHelper.bpmCache.length; i++) {
                if (mHelper.bpmCache[i] > 0) {
                    sum += mHelper.bpmCache[i];
                    count++;
                }
            }
            if (count > 0) {
                int averageBPM;
                // Setting 1 publishes the newest rate; any other value publishes the average of
                // the positive entries.
                if (SpCacheManager.getBeatCaculateModel(mContext) == 1) {//实时心率计算方式（ 0：平均，1：实时）
                    averageBPM = mHelper.bpmCache[mHelper.bpmCache.length - 1];
                } else {
                    averageBPM = sum / count;
                }
                if (RtcMqttService.logRealtimeRecord) {
                    Logger.d("logRealtimeRecord", "[实时心率计算]: averageBPM = " + averageBPM);
                }
                //...设置心率相关
                setHeartBeat(averageBPM);
                return averageBPM;
            } else {
                setHeartBeat(-1);
            }
            return -1;
        } else {
            return -1;
        }
    }

    /**
     * A negative index is ignored. If the buffered point is missing or not yet an R peak, the
     * chart is asked to repair it (redesign mode only) and the method returns; otherwise the
     * existing peak's type and annotation are overwritten.
     */
    private void makeSureBPM(int ecgDataIndex, int type) {
        if (ecgDataIndex >= 0) {
            ECGPointValue value = mHelper.getBufferPoint(ecgDataIndex);
            if (value == null || !value.isRPeak()) {//取到的值不是R峰或者为空
                if (realtime != null&& AppMode.isRedesignMode()) {
                    realtime.repairPointRPeak(ecgDataIndex, type, AbnormalTypeHolder.getTypeDescribe(type), true);
                }
                return;
            }
            value.setType(type);
            value.setTypeAnno(AbnormalTypeHolder.getTypeDescribe(type));
        }
    }

    @Override
    public String getAction() {
        return "com.sollatix.ACTION_CHAR3_DATA_AVAILABLE";
    }

}
