/*
 * Base for parsers that turn one chunk of Bluetooth data into ECG points and a broadcast Intent.
 * The constructor derives the lead layout from the device model and creates an Intent for the
 * subclass's action. run() then calls onPrepare, onProcess and onEnd in that order, and only when
 * data is non-null. During onProcess a subclass passes each sample to dataAnalysis, which feeds it
 * to the shared RealTimeHelper and routes the returned code to the heartbeat or ECG callbacks,
 * depending on the helper's realTimeMode. Those callbacks write extras into the Intent, which
 * sendBroadcast later sends.
 */
package com.sollatix.redesign.bluetooth.char3;

import android.content.Context;
import android.content.Intent;

import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.bluetooth.char3.RealTimeHelper;
import com.sollatix.demo.utils.CardioguardDeviceUtils;

abstract class DataParser<T> implements IDataParse {

    protected Context mContext;
    /**
     * 蓝牙数据
     */

    protected T data;
    protected Intent intent;
    protected int deviceModel;
    protected boolean isMultiLead;
    protected int divisor;
    /**
     * Not set here; each subclass's onPrepare assigns it, so dataAnalysis only works after
     * onPrepare has run.
     */
    protected RealTimeHelper mHelper;
    protected int preWatchLength;

    DataParser(Context context, T data, int deviceModel) {
        this.mContext = context;
        this.data = data;
        this.deviceModel = deviceModel;
        this.isMultiLead = CardioguardDeviceUtils.isMultiLead(deviceModel);
        // Bytes per sample group: two leads of 16 bits each (4 bytes) on multi-lead devices, one
        // 16-bit lead (2 bytes) otherwise.
        this.divisor = isMultiLead ? 4 : 2;
        // getAction is a virtual call made from the constructor, so an override must not depend on
        // its own subclass's fields.
        intent = new Intent(getAction());
    }

    @Override
    public void run() {
        // A null chunk skips all three steps; DataParserImpl.onEnd nulls data, so a second run of
        // the same object does nothing.
        if (data != null) {
            onPrepare();
            onProcess();
            onEnd();
        }
    }

    public abstract void onProcess();

    protected int dataAnalysis(short rawData, double dataValue, ECGPointValue pointValue) {
        return dataAnalysis(rawData, dataValue, pointValue, false);
    }

    // 分析数据
    protected int dataAnalysis(short rawData, double dataValue, ECGPointValue pointValue, boolean inVF) {
        mHelper.checkReceiveNull();
        //前端ECGInfo信息
        int receive = mHelper.getPremiseECGInfoWithJavaObject(rawData, dataValue);
        if (!Double.isNaN(dataValue)) {
            // Any mode other than 1 or 2 triggers no callback and leaves the point as filled by
            // the caller.
            switch (mHelper.realTimeMode) {
                case 1: {// 实时心率模式
                    pointValue.init();
                    onRealTimeHeartbeat(receive);
                }
                break;
                // 实时ECG模式
                case 2: {
                    onRealTimeECG(receive, dataValue, pointValue, inVF);
                }
                break;
            }
        } else {
            // A NaN filter output resets the point, but the helper's code is still returned.
            pointValue.init();//无效值
        }
        return receive;
    }

    private void onRealTimeECG(int receive, double dataValue, ECGPointValue pointValue, boolean inVF) {
        switch (receive) {
            case -2:
            case -1: {//噪声
                onNoise(pointValue, receive);
            }
            break;
            case 1: {//解析完成待计算（可以点可以算EDR）EDR is ready
                int mEDRBr = mHelper.dataComputor.getEDRBR((int) dataValue);
                if (mHelper.dataComputor.isNeedBdrBr()) {
                    onEDRbr(mEDRBr);
                }
                //发布当前的EDR
                mHelper.publishEDR(mEDRBr);
                onBPM(pointValue, receive);
            }
            break;
            case 2: {//普通心跳（可以点不可以算EDR）
                onBPM(pointValue, receive);
            }
            break;
            case 3:
            case 4: {//插入的心跳
                onInsertBPM(pointValue, receive);
            }
            break;
            default:
                break;
        }
        // MQTT实时数据发送
        if (mHelper.isMqttOpened()) {
            mHelper.addPointToMqttBuffer(pointValue, receive, inVF);
        }
        mHelper.addPointToBuffer(pointValue);

        // Flags the helper with whether this point was noise (code -1 or -2).
        mHelper.setPoint(receive == -1 || receive == -2);
    }

    /**
     * Heart-rate mode has no point to annotate, so the callbacks get null; code -2 and every code
     * other than -1 and 1 are ignored here.
     */
    private void onRealTimeHeartbeat(int receive) {
        if (receive == -1) {//噪声
            onNoise(null, receive);
        } else if (receive == 1) {//心跳
            onBPM(null, receive);
        }
    }

    protected void onEDRbr(int filiterData) {
        intent.putExtra("realTime_edrbr", filiterData);
    }

    protected void setHeartBeat(int value) {
        intent.putExtra("realTime_heartRate", value);
    }

    void sendBroadcast() {
        mContext.sendBroadcast(intent);
    }
}
