/*
 * Turns one incoming data packet into a broadcast Intent that carries a real-time heart rate and,
 * in fast-record mode, a short array sized from the packet. onPrepare sets intent and mHelper,
 * which every other callback reads, so it has to run before them. The beat callbacks mark R peaks
 * and beat types on points in the shared RealTimeHelper buffer, or ask the RealTime chart to
 * repair points already gone from it. onEnd sends the broadcast and drops the packet.
 */
package com.sollatix.demo.bluetooth.char3;

import android.content.Context;
import android.content.Intent;

import com.albetra.luckychart.charts.RealTime;
import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.jni.model.Record;
import com.obdero.custom.chart.util.AbnormalTypeHolder;

@Deprecated
class RealTimeParseTask extends DataParseBusiness {

    /**
     * Set when a learning-phase rate of 120 or more is rejected, so the following rate is skipped
     * once as well.
     */
    private boolean ignoreNextBPM = false;

    /**
     * Counts the beats seen once qrscnt reaches 8; only the first two go through the 120 cutoff.
     */
    private int afterLearnBeats = 0;
    /**
     * May be null; then positions already gone from the helper buffer are not repaired.
     */
    private RealTime realtime;

    RealTimeParseTask(Context context,byte[] datas,RealTime realtime) {
        super(context,datas);
        this.realtime = realtime;
    }


    @Override
    public String getAction() {
        return "com.sollatix.ACTION_CHAR3_DATA_AVAILABLE";
    }

    @Override
    public void onPrepare() {
        // Cloning gives this packet its own Intent, so extras put here do not land on the object
        // the field held before.
        intent = (Intent) intent.clone();
        mHelper = RealTimeHelper.getInstance();
        if (mHelper.isFastRecord) {
            int length = 0;
            // Half the byte count, rounded up: 7 bytes give 4 shorts. Nothing in this class fills
            // the array.
            if (datas.length % 2 == 0) {
                length = datas.length / 2;
            } else {
                length = datas.length / 2 + 1;
            }
            mHelper.fastRecordDatas = new short[length];
        } else {
            mHelper.fastRecordDatas = null;
        }
        // Subtracted from every buffer index below; read once per packet.
        preWatchLength = mHelper.dataComputor.getPreWatchLength();
    }

    @Override
    public void onNoise(ECGPointValue acvalue, int position) {
        acvalue.setNoise(true);
        acvalue.setDrawColor(-3618616);
        setHeartBeat(-1);
    }

    @Override
    public void onBPM(ECGPointValue acvalue, int position) {
        Record r = mHelper.record;
        // Index of the beat's point, counted back from the end of the helper cache: cacheSize
        // 1000, delayrecord 40 and preWatchLength 100 give 860.
        int realPosition = mHelper.getCacheSize() - r.delayrecord - preWatchLength;
        int qrsType = r.typeRecord;
        if (realPosition >= 0) {//小于零表示已经过了
            ECGPointValue value = mHelper.getBufferPoint(realPosition);
            if (value != null && !value.isNoise()) {//噪声区域不处理
                value.setRPeak(true);
                value.setType(qrsType);
                value.setTypeAnno(AbnormalTypeHolder.getTypeDescribe(qrsType));
            }
        } else {
            // A negative index means the point has left the buffer, so the chart repairs it
            // instead; the flag is false here, where makeSureBPM passes true.
            if(realtime != null){
                realtime.repairPointRPeak(realPosition,qrsType,AbnormalTypeHolder.getTypeDescribe(qrsType),false);
            }
        }

        if (position != 2) { //不是插入的BPM
            int rr = r.rrRecord;
            //确定当前的心搏是什么类型
            int currentBpmType = mHelper.ecgInfo.type;
            // One RR interval further back is the previous beat, whose type is now set from
            // ecgInfo.type.
            makeSureBPM(mHelper.getCacheSize() - (rr + r.delayrecord) - preWatchLength,currentBpmType);
            // Returns -1 when no rate is produced, and that value is still stored on the point.
            int beatValue = caculateHeartBeat(r.prerrRecord, r.qpkcnt);
            acvalue.setBeat(beatValue);
        }

    }

    @Override
    public void onInsertBPM(ECGPointValue acvalue, int position) {
        Record r = mHelper.record;
        // Distance of the inserted beat from the current R position, used in place of an RR
        // interval.
        int rr = r.rRecord - mHelper.ecgInfo.R;
        int currentBpmType = mHelper.ecgInfo.type;
        int index = mHelper.getCacheSize() - rr - preWatchLength  - r.delayrecord;
        makeSureBPM(index,currentBpmType);
        setHeartBeat(-1);   //不设置心率

    }

    @Override
    public void onEnd() {
        if (mHelper.isFastRecord) {
            // Attached only in fast-record mode; otherwise onPrepare set the array to null.
            intent.putExtra("fastRecordData",mHelper.fastRecordDatas);
        }
        sendBrocast();

        // Drops the packet reference once the broadcast has gone out.
        datas = null;
    }



    /**
     * Sets the beat type on a buffered R-peak point; if the point is missing or is not an R peak,
     * hands the position to the chart instead. Negative positions are ignored.
     */
    private void makeSureBPM(int realPosition,int currentBpmType) {
        if (realPosition >= 0) {
            ECGPointValue value = mHelper.getBufferPoint(realPosition);
            if (value != null && value.isRPeak()) {
                value.setType(currentBpmType);
                value.setTypeAnno(AbnormalTypeHolder.getTypeDescribe(currentBpmType));
            } else {
                if(realtime != null){
                    realtime.repairPointRPeak(realPosition,currentBpmType,AbnormalTypeHolder.getTypeDescribe(currentBpmType),true);
                }
            }
        }
    }
    //获取心跳值
    private int caculateHeartBeat(int prerr, int qrscnt) {
        // Stays -1 unless a beat is accepted, which includes every case where prerr is 0 or less.
        int heartBeat = -1;
        if (prerr > 0) {
            if (ignoreNextBPM) {
                ignoreNextBPM = false;
                setHeartBeat(-1);
            } else {
                // prerr is read as samples at 250 per second: prerr 200 is 0.8 s, giving 75 bpm,
                // and prerr 125 gives 120.
                int newBeat = Math.round(60.0f / ((float) prerr / 250.0f));

                boolean ignoreNewBeat = false;
                //学习期的特殊处理
                if (qrscnt < 8) {
                    // While qrscnt is under 8, a rate of 120 or more is dropped together with the
                    // next one.
                    if (newBeat >= 120) {
                        ignoreNextBPM = true;
                        ignoreNewBeat = true;
                    }
                }
                if (qrscnt == 8) {
                    // afterLearnBeats is 0 and then 1 here, so two beats are checked, after which
                    // it stays at 2.
                    if (afterLearnBeats <= 1) {
                        afterLearnBeats++;

                        if (newBeat >= 120) {
                            //学习期结束后的前两个心搏跳过不低于120的值
                            ignoreNewBeat = true;
                        }

                    }
                }

                if (!ignoreNewBeat) {
                    // Shifts the cache left by one and puts the new rate last, so the oldest rate
                    // falls out.
                    System.arraycopy(mHelper.bpmCache, 1, mHelper.bpmCache, 0, mHelper.bpmCache.length - 1);

                    mHelper.bpmCache[mHelper.bpmCache.length - 1] = newBeat;

                    // Entries of 0 or less are empty slots and are left out: a cache of
                    // {0,0,70,80} averages to 75 by integer division.
                    int realCount = 0;
                    int beatSum = 0;
                    for (int i = 0; i < mHelper.bpmCache.length; i++) {
                        if (mHelper.bpmCache[i] > 0) {
                            realCount++;
                            beatSum += mHelper.bpmCache[i];
                        }
                    }
                    if (realCount > 0) {
                        // Model 1 reports the newest rate alone instead of the average.
                        if(SpCacheManager.getBeatCaculateModel(mContext) == 1){
                            heartBeat = mHelper.bpmCache[mHelper.bpmCache.length - 1];
                        }else{
                            heartBeat = beatSum / realCount;
                        }
                        setHeartBeat(heartBeat);
                    } else {
                        setHeartBeat(-1);
                    }
                } else {
                    setHeartBeat(-1);
                }
            }
        }

        return heartBeat;
    }

    /**
     * Each call replaces the extra, so the last call before onEnd decides the rate that is
     * broadcast.
     */
    private void setHeartBeat(int beat) {
        intent.putExtra("realTime_heartRate", beat);
    }
}
