/*
 * Parses a Bluetooth byte chunk for heart rate only. Each sample is read big-endian from the first
 * two bytes of a divisor-sized group, filtered, converted to a point value and passed to
 * dataAnalysis. Noise and beat callbacks broadcast a heart-rate extra on the heartbeat action
 * straight away, once per event. onEnd and onInsertBPM do nothing.
 */
package com.sollatix.redesign.bluetooth.char3;

import android.content.Context;
import android.content.Intent;

import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.bluetooth.char3.RealTimeHelper;

import ndk.ECGUtils;

public class RealTimeHeartbeatParseImpl extends DataParser<byte[]> {

    public static final String REALTIME_HEARTBEAT_ACTION = "com.zenihealth.sollatix.REALTIME_HEARTBEAT";

    RealTimeHeartbeatParseImpl(Context context, byte[] data, int deviceModel) {
        super(context, data, deviceModel);
    }

    public static RealTimeHeartbeatParseImpl newInstance(Context context, byte[] data, int deviceModel) {
        return new RealTimeHeartbeatParseImpl(context, data, deviceModel);

    }

    @Override
    public void onProcess() {
        int fastDataIndex = 0;
        int dataLen = data.length;
        double dataValue;
        short rawData;
        byte[] datas = data;
        // Only full groups are read, so trailing bytes are dropped, e.g. 7 bytes with divisor 2
        // gives 3 samples.
        for (int i = 0; i + divisor - 1 < dataLen; i += divisor) {
            //判断实时数据（单导单一数据）、快速读卡（单导数据、多导数据）
            ECGPointValue pointValue = mHelper.obtainIdel();
            // Big-endian: bytes 0x01, 0x2C give 300.
            rawData = (short) (((datas[i] & 0x00FF) << 8) | (datas[i + 1] & 0x00FF));
            dataValue = mHelper.realTimeFilter(rawData);
            pointValue.setCoorY((float) ECGUtils.data2Voltage(dataValue));
            if (isMultiLead) {
                // 第二导数据暂未解析
                byte multipleLead_second_high = datas[i + 2];
                byte multipleLead_second_low = datas[i + 3];
            }
            if (mHelper.isFastRecord) {
                mHelper.fastRecordDatas[fastDataIndex] = rawData;
            }
            dataAnalysis(rawData, dataValue, pointValue);
            fastDataIndex++;
        }
    }

    @Override
    public void onPrepare() {
        intent = (Intent) intent.clone();
        mHelper = RealTimeHelper.getInstance();
    }

    @Override
    public void onNoise(ECGPointValue point, int receive) {
        // Each noise sample sends its own broadcast carrying -12.
        setHeartBeat(-12);
        sendBroadcast();
    }

    @Override
    public void onBPM(ECGPointValue point, int receive) {
        // rrRecord is in samples at 250 Hz: 250 samples is 1 s, which gives 60 bpm, and the cast
        // truncates toward zero.
        float len = mHelper.record.rrRecord / 250.0F;//计算时差
        int bpm = (int) (60.0F / len);
        setHeartBeat(bpm);
        sendBroadcast();
    }

    @Override
    public String getAction() {
        return REALTIME_HEARTBEAT_ACTION;
    }

    @Override
    public void onEnd() {

    }

    @Override
    public void onInsertBPM(ECGPointValue point, int receive) {

    }
}
