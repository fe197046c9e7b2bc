/*
 * Parses a real-time Bluetooth byte chunk into chart points. When fast record is on, onPrepare
 * sizes fastRecordDatas to one slot per sample. onProcess reads each divisor-sized group
 * big-endian. On multi-lead devices, it derives six lead values from the two raw leads, each
 * through its own filter channel; single-lead devices fill channel 0 only. The filtered value sent
 * to dataAnalysis is lead two on multi-lead devices and lead one otherwise, and the raw value of
 * that same lead is what fast record stores.
 */
package com.sollatix.redesign.bluetooth.char3;

import android.content.Context;

import com.albetra.luckychart.charts.RealTime;
import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.redesign.bluetooth.LeadCalculateFormula;

import ndk.ECGUtils;

public class RealtimeDataParserImpl extends DataParserImpl<byte[]> {

    RealtimeDataParserImpl(Context context, byte[] data, int deviceModel, RealTime realtime) {
        super(context, data, deviceModel, realtime);
    }

    public static RealtimeDataParserImpl newInstance(Context context, byte[] data, int deviceModel, RealTime realtime) {
        return new RealtimeDataParserImpl(context, data, deviceModel, realtime);

    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        if (mHelper.isFastRecord) {
            // Rounds up, e.g. 10 bytes with divisor 4 gives 3 slots, though onProcess only fills 2
            // because partial groups are skipped.
            int max = data.length % divisor == 0 ? data.length / divisor : data.length / divisor + 1; // 每个点占 divisor 个字节
            mHelper.fastRecordDatas = new short[max];
        } else {
            // Cleared when fast record is off, so a previous run's samples do not linger.
            mHelper.fastRecordDatas = null;
        }
    }

    @Override
    public void onProcess() {
        int fastDataIndex = 0;
        int dataLen = data.length;
        double dataValue;
        short rawData;
        byte[] datas = data;
        for (int i = 0; i + divisor - 1 < dataLen; i += divisor) {
            //判断实时数据（单导单一数据）、快速读卡（单导数据、多导数据）
            ECGPointValue pointValue = mHelper.obtainIdel();
            if (isMultiLead) {
                short multipleLead_first_rawData = (short) (((datas[i] & 0x00FF) << 8) | (datas[i + 1] & 0x00FF));
                short multipleLead_second_rawData = (short) (((datas[i + 2] & 0x00FF) << 8) | (datas[i + 3] & 0x00FF));

                // Lead two goes through filter channel 1 and is the value that beat analysis sees.
                dataValue = mHelper.realTimeFilter(1,multipleLead_second_rawData);
                rawData = multipleLead_second_rawData;
                //设置 数值
                pointValue.setCoorY(0, (float) ECGUtils.data2Voltage(mHelper.realTimeFilter(0,multipleLead_first_rawData)));

                pointValue.setCoorY(1, (float) ECGUtils.data2Voltage(dataValue));

                // Channels 2 to 5 hold leads derived by LeadCalculateFormula from the two raw
                // leads, each filtered on its own channel index.
                pointValue.setCoorY(2, (float) ECGUtils.data2Voltage(mHelper.realTimeFilter(2,LeadCalculateFormula.transform("3",multipleLead_first_rawData,multipleLead_second_rawData))));
                pointValue.setCoorY(3, (float) ECGUtils.data2Voltage(mHelper.realTimeFilter(3,LeadCalculateFormula.transform("aVL",multipleLead_first_rawData,multipleLead_second_rawData))));
                pointValue.setCoorY(4, (float) ECGUtils.data2Voltage(mHelper.realTimeFilter(4,LeadCalculateFormula.transform("aVR",multipleLead_first_rawData,multipleLead_second_rawData))));
                pointValue.setCoorY(5, (float) ECGUtils.data2Voltage(mHelper.realTimeFilter(5,LeadCalculateFormula.transform("aVF",multipleLead_first_rawData,multipleLead_second_rawData))));
            } else {
                rawData = (short) (((datas[i] & 0x00FF) << 8) | (datas[i + 1] & 0x00FF));
                // Single-lead data uses filter channel 0 both for display and for analysis.
                double realTimeFilter = mHelper.realTimeFilter(0,rawData);
                pointValue.setCoorY(0, (float) ECGUtils.data2Voltage(realTimeFilter));
                dataValue = realTimeFilter;
            }
            if (mHelper.isFastRecord) {
                mHelper.fastRecordDatas[fastDataIndex] = rawData;
            }
            dataAnalysis(rawData, dataValue, pointValue);
            fastDataIndex++;
        }
    }
}
