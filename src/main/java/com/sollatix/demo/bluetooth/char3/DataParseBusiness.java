package com.sollatix.demo.bluetooth.char3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.medical.model.AppMode;

import ndk.ECGUtils;

/**
 * 数据解析任务
 */
@Deprecated
abstract class DataParseBusiness implements Runnable {

    protected Context mContext;
    protected byte[] datas;
    protected Intent intent;
    RealTimeHelper mHelper;

    @SuppressWarnings("unused")
    private static final String TAG = "DataParseBusiness";
    int preWatchLength ;

    DataParseBusiness(Context context, byte[] datas) {
        mContext = context;
        this.datas = datas;
        // getAction() runs inside this constructor, before subclass fields are set, so overrides
        // must not rely on instance fields.
        this.intent = new Intent(getAction());
    }

    @Override
    public void run() {
        // Null input does nothing, not even onPrepare or onEnd.
        if (datas == null) {
            return;
        }

        // mHelper is read in the loop, so onPrepare must assign it first.
        onPrepare();

        int i = 0;
        short filiterData;
        double result;
        int len = datas.length;
        // x counts samples, so fastRecordDatas needs at least len / 2 slots.
        int x = 0;//数据只算一半，所以要做一个突出标记,
        // Two bytes per sample, high byte first; a trailing odd byte is ignored. Bytes 0x01,0x02
        // give 258; 0xFF,0xFF give 65535, which becomes -1 as a short.
        while (i + 1 < len) {
            short midData = (short) (((datas[i] & 0xFF) * 256) + (datas[i + 1] & 0xFF));
            result = mHelper.realTimeFilter(midData);

            if (mHelper.isFastRecord) {
                mHelper.fastRecordDatas[x] = midData;
            }

            // check Data from receive
            // 避免接收数据为Null
            mHelper.checkReceiveNull();
            // Runs for every sample, including NaN results that are never shown.
            int ret = mHelper.getPremiseECGInfoWithJavaObject(midData, result);

            if (!Double.isNaN(result)) {
                switch (mHelper.realTimeMode) {
                    case RealTimeHelper.MODE_REALTIME_HEART: // 实时显示的模式
                        onRealTimeHeartbeat(ret);
                        break;
                    case RealTimeHelper.MODE_REALTIME_ECG://实时显示心电展示的一个
                        onRealTimeECG(ret,result);
                        break;
                }
            }

            i += 2;
            x++;
        }

        onEnd();
    }

    private void onRealTimeECG(int ret, double result) {
		// skip the point when not medical and the previous record was noise
		if (AppMode.isMedical() || !mHelper.isPreRecordIsNoise()) {
            ECGPointValue toShowPoint = mHelper.ecgPointValuePools.obtainIdel();

            switch (ret){
                case -2 :
                case -1 :
                    onNoise(toShowPoint,ret);
                    break;
                case 3 :
                case 4 :
                    onInsertBPM(toShowPoint,ret);
                    break;
                case 1 :
                    // The cast drops the fractional part of the filtered value.
                    int edrbr = mHelper.dataComputor.getEDRBR((int) result);
                    if (mHelper.dataComputor.isNeedBdrBr()) onEDRbr(edrbr);
                    mHelper.publishEDR(edrbr);
                    onBPM(toShowPoint,ret);
                    break;
                case 2 :
                    onBPM(toShowPoint,ret);
                    break;
            }

            toShowPoint.setCoorY((float) ECGUtils.data2Voltage(result));
            // 复制一份数据
            if (mHelper.isMqttOpened())
                mHelper.addPointToMqttBuffer(toShowPoint,ret,false);
            mHelper.addPointToBuffer(toShowPoint);
        }

        // Runs even when the point was skipped; true only for -1 or -2.
        mHelper.setPoint(ret== -1
                || ret==-2);
    }

    private void onRealTimeHeartbeat(int ret) {
        // Only -1 and 1 reach receivers in this mode; -2 and other codes send nothing.
        if (ret == -1){
            onNoise(null, ret);
        } else if (ret == 1){
            onBPM(null, ret);
        }
    }

    /** put EDRBR into the broadcast intent
     * @param filiterData 已转换的edr值
     * */
    private void onEDRbr(int filiterData){
        intent.putExtra("realTime_edrbr",filiterData);
    }

    void sendBrocast() {
        mContext.sendBroadcast(intent);
    }
    public void put(Bundle data){
        intent.putExtras(data);
    }

    public abstract String getAction();

    /** prepare before parse
     * */
    public abstract void onPrepare() ;

    /** Called when to point of Noise
     * @param toShowPoint the point to be show
     * @param ret  <code>-1</code> or <code>-2</code>
     * */
    public abstract void onNoise(ECGPointValue toShowPoint, int ret) ;

    /** Called when to point of bpm point
     * @param toShowPoint the point to be show
     * @param ret  bpm ret is <code>1</code> or <code>2</code>
     * */
    public abstract void onBPM(ECGPointValue toShowPoint, int ret) ;

    /** Called when to point of insert bpm point
     * @param toShowPoint the point to be show
     * @param ret  insert bpm ret is <code>3</code> or <code>4</code>
     * */
    public abstract void onInsertBPM(ECGPointValue toShowPoint, int ret) ;

    /** Invoke when one group of data have parsed
     * */
    public abstract void onEnd() ;
}
