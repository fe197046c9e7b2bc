/*
 * Replays recorded ECG sample files through the shared real-time helper on a background thread, as
 * if the samples were arriving live. run collects the files accepted by FileUtils.filter, sorts
 * them, deletes the files matched by FileUtils.filterOther, decodes each kept file into 16-bit
 * samples and passes every sample, in order, to analysis. analysis filters the sample, gets a
 * record code from the helper and sends it to a noise, beat or inserted-beat handler before the
 * point goes into the helper's buffer. Beat handling turns the RR interval into a heart rate,
 * using ignoreNextBPM, afterLearnBeats and the helper's bpmCache, all of which persist from one
 * sample to the next.
 */
package com.test.algo;

import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.char3.RealTimeHelper;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.jni.model.ECGInfo;
import com.sollatix.demo.jni.model.Record;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.AppMode;
import com.obdero.custom.chart.util.AbnormalTypeHolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ndk.ECGUtils;

public class RealTimeReAlgoer implements Runnable {
    private static final String TAG = "RealTimeReAlgoer";
    private String    mDir;
    //用于处理动态心律之后心律跳动判断
    private boolean ignoreNextBPM = false;

    /**
     * Singleton helper holding the filter state, the current record and ecgInfo, the point pool
     * and bpmCache that every method here reads or changes.
     */
    private RealTimeHelper mHelper;
    private RealTimeReAlgoer(String Dir) {
        mHelper = RealTimeHelper.getInstance();
        this.mDir = Dir;
    }

    public static RealTimeReAlgoer newInstance(String Dir) {
        return new RealTimeReAlgoer( Dir);
    }

    /**
     * Each call starts another thread running run on this same instance, so the instance's state
     * is shared by every such thread.
     */
    public void startTest(){
            new Thread(this).start();
    }

    @Override
    public void run() {
        Logger.d(TAG, "run: start test algo....");
        File parent = new File(mDir);
        File[] files = parent.listFiles(FileUtils.filter());
        // An empty or unlistable directory returns here, before any file is deleted.
        if (files == null || files.length == 0){
            return;
        }

        List<File> list = new ArrayList<>();
        Collections.addAll(list,files);
        // Files are sorted because the helper keeps state across samples, so the replay order
        // changes the detection results.
        Collections.sort(list,FileUtils.comparator());
        Logger.d(TAG, "run: 文件总个数:"+list.size());

        File[] otherFilters = parent.listFiles(FileUtils.filterOther());
        for (File filter : otherFilters) {
            FileUtils.deleteFile(filter);
            Logger.d(TAG, "run: 删除 "+filter.getName());
        }
        int size = list.size();

        for (int i = 0; i < size; i++) {
            File file = list.get(i);
            //解析文件
           short[] data = parseFile(file);
           // A file that fails to decode is skipped, and the next file's samples continue the same
           // helper state.
           if (data == null){
               Logger.w(TAG,"分析：["+file.getAbsolutePath()+"]未获取数据....");
               continue;
           }
            for (short ecgData : data) {
                analysis(ecgData);
            }
        }

        Logger.d(TAG, "run: end test algo....");
    }

    private void analysis(short ecgData) {
        double filterResult = mHelper.realTimeFilter(ecgData);
        mHelper.checkReceiveNull();
        // The record code is requested even when the filtered value is NaN, so the helper's state
        // still advances for that sample.
        int prerrRecord = mHelper.getPremiseECGInfoWithJavaObject(ecgData, filterResult);
        if (Double.isNaN(filterResult)) {
            return;
        }
        // noise points are skipped in non-medical mode, but the point state is still updated
        if (AppMode.isMedical() || !mHelper.isPreRecordIsNoise()) {
            ECGPointValue pointValue = mHelper.ecgPointValuePools.obtainIdel();
            // Codes -1 and -2 go to onNoise, 1 and 2 go to onBPM, 3 and 4 go to onInsertBPM, and 0
            // or any other value adds the point with no handler.
            switch (prerrRecord){
                case 0: break;
                case -2:
                case -1:
                    onNoise(pointValue,prerrRecord);
                    break;
                case 1:
                    Logger.d(TAG,"onBPM()called: edr = "+mHelper.dataComputor.getEDRBR((int) filterResult));
                    onBPM(pointValue, prerrRecord);
                    break;
                case 2:
                    onBPM(pointValue, prerrRecord);
                    break;
                case 3:
                case 4:
                    onInsertBPM(pointValue, prerrRecord);
                    break;
                default:break;
            }

            // The voltage is set after the handler runs, so every point put in the buffer carries
            // its filtered value as Y.
            float voltage = (float) ECGUtils.data2Voltage(filterResult);
            pointValue.setCoorY(voltage);
            mHelper.addPointToBuffer(pointValue);
        }
        // Runs even when a noisy point was left out above, so the helper always learns whether
        // this sample was noise.
        mHelper.setPoint(prerrRecord == -1 || prerrRecord == -2);
    }

    void onNoise(ECGPointValue pointValue, int type) {

    }

    void onBPM(ECGPointValue pointValue, int type) {

        Record record = mHelper.record;

        ECGInfo ecgInfo = mHelper.ecgInfo;
        int position = record.delayrecord + 100;
        int rType = record.typeRecord;

        Logger.d(TAG, "onBPM()called:"
                + "position = " + position
                + ",rType = " + rType
                + ",typeStr = " + AbnormalTypeHolder.getTypeDescribe(rType)
                + ",R = " + ecgInfo.R
                + ",TYPE = " + ecgInfo.type
                + ",TYPESTR = " + AbnormalTypeHolder.getTypeDescribe(ecgInfo.type)
               );

        // Type 2 skips the rate calculation, so it neither uses ignoreNextBPM nor updates
        // bpmCache. Here the rate is only logged.
        if (type != 2) {
            int beat = caculateHeartBeat(record.prerrRecord, record.qpkcnt);

            Logger.d(TAG, "onBPM()called: beat = " + beat);
        }


        if (type > 0) {
            Logger.d(TAG, "onBPM()called: alarmEvent = " + mHelper.getAlarmEvent());
        }

    }

    void onInsertBPM(ECGPointValue pointValue, int type){
        ECGInfo ecgInfo = mHelper.ecgInfo;

        Logger.d(TAG,
                  "R = " + ecgInfo.R
                + ",TYPE = " + ecgInfo.type
                + ",TYPESTR = " + AbnormalTypeHolder.getTypeDescribe(ecgInfo.type)
                );

    }

    private short[] parseFile(File file) {

        BufferedInputStream bf = null;
        try {
            bf = new BufferedInputStream(new FileInputStream(file));
            // The array is sized from available() at open time, and samples are filled from the
            // start of it.
            short[] data = new short[bf.available()/2];

            byte[] buff = new byte[8192];
            int len = -1;
            int index = 0;
            while ((len = bf.read(buff))!=-1){
                for (int i = 0; i <len ; i+=2) {
                    if (i+1<len){
                        // Little-endian: the low byte is masked and the high byte is
                        // sign-extended. Bytes 0x34,0x12 give 4660, and 0xFF,0xFF give -1.
                        data[index++] = (short)((buff[i]&0xff)|buff[i+1]<<8);
                    }else{
                        break;
                    }
                }
            }

            return data;

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (bf !=null){
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached after any exception, and run then skips the file.
        return null;
    }

    //学习完成后已计算的心跳次数
    private int afterLearnBeats = 0;

    /**
     * prerr is the RR interval in samples at 250 Hz. For example, prerr 200 is 0.8 s, or 75 bpm,
     * and prerr 100 is 0.4 s, or 150 bpm. A result of -1 means no rate.
     */
    private int caculateHeartBeat(int prerr,int qpkcnt) {
        if (prerr > 0) {
            if (ignoreNextBPM) {
                ignoreNextBPM = false;
                return -1;
            }
            // RR interval in samples at 250 Hz
            float sec = prerr / 250.0F;
            int bmp = Math.round(60.0F / sec);
            // While qpkcnt is below 8, a rate of 120 or more is dropped and the following beat is
            // dropped too.
            if (qpkcnt < 8 && bmp >= 120) {

                ignoreNextBPM = true;
                return -1;
            }
            // afterLearnBeats is never reset in this class, so only the first two beats seen at
            // qpkcnt 8 get this check.
            if (qpkcnt == 8 && afterLearnBeats <= 1) {
                afterLearnBeats++;
                if (bmp >= 120) {
                    return -1;
                }
            }

            // bpmCache shifts left with the newest rate at the end. Zero slots are not counted, so
            // [0,0,72,78] plus 75 becomes [0,72,78,75], which averages 225/3 = 75.
            System.arraycopy(mHelper.bpmCache, 1, mHelper.bpmCache, 0, mHelper.bpmCache.length - 1);
            mHelper.bpmCache[mHelper.bpmCache.length - 1] = bmp;
            int validCount = 0;
            int total = 0;
            for (int i = 0; i < mHelper.bpmCache.length; i++) {
                if (mHelper.bpmCache[i] > 0) {
                    validCount++;
                    total += mHelper.bpmCache[i];
                }
            }
            if (validCount > 0) {
                int mode = SpCacheManager.getBeatCaculateModel(AppContext.mAppContext);

                // Mode 1 returns the newest rate. Any other mode returns the integer average of
                // the non-zero slots.
                if (mode == 1) {
                    return mHelper.bpmCache[mHelper.bpmCache.length - 1];
                } else {
                    return total / validCount;
                }
            }
        }
        return -1;
    }

    public interface onParseDurationCallback{
        void onParseDuration(long length,long initialization, long decodeTime,long total);
    }

    public interface OnDetecCallback{
        void onAlgComplete(int enable,int QS);
        void onProgress(int position,int total);
    }
}
