/*
 * Receives MQTT messages on two topics set by subscribe and turns them into ECG samples and
 * broadcast values. ECG payloads are '@'-separated. Field 1 holds the comma-separated samples,
 * field 2 the EDR value, field 3 a format version and field 4 a device model. The EDR is broadcast
 * at once, and only version 3 samples go to MqttReceiveDataManager for background parsing. Battery
 * payloads carry the level in field 1. subscribe must run first, because messageArrived and
 * unsubscribe compare against the topics it stores.
 */
package com.sollatix.redesign.mqttreceive;

import android.text.TextUtils;

import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.log.Logger;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttReceiveClient {
    private final static String TAG = "MqttReceiveClient";

    private String ecgDataTopic;
    private String bleBatteryTopic;

    /**
     * Both topics are stored before subscribing so messageArrived can route by them, and both use
     * QoS 2. A failure on the first subscribe skips the second and is only logged.
     */
    public void subscribe(MqttAndroidClient mClient, String ecgDataTopic, String bleBatteryTopic) {
        try {
            this.ecgDataTopic = ecgDataTopic;
            this.bleBatteryTopic = bleBatteryTopic;

            mClient.subscribe(this.ecgDataTopic, 2);
            mClient.subscribe(this.bleBatteryTopic, 2);
        } catch (Exception e) {
            Logger.e(TAG, "subscribe() called error:", e);
        }
    }

    public void unsubscribe(MqttAndroidClient mClient) {
        try {
            mClient.unsubscribe(ecgDataTopic);
            mClient.unsubscribe(bleBatteryTopic);
        } catch (Exception e) {
            Logger.e(TAG, "unsubscribe() called error:", e);
        }
    }

    /**
     * Messages on any other topic, or arriving before subscribe has stored the topics, match
     * neither branch and are dropped.
     */
    public void messageArrived(String topic, MqttMessage mqttMessage){
        byte[] payload = mqttMessage.getPayload();
        if (payload == null || payload.length <= 0) {
            return;
        }
        String receiveData = new String(payload);

        //分析数据
        if(topic.equals(ecgDataTopic)){
            if (TextUtils.isEmpty(receiveData)) {
                return;
            }

            /**解析数据*/
            String[] dataPair = receiveData.split("@");
            // At least three fields are needed because the EDR step reads field 2. For example,
            // 'a@1+2#72,3+4#Z@15@3@S2' splits into five fields: samples '1+2#72,3+4#Z', EDR 15,
            // version 3 and model 'S2'.
            if (dataPair.length < 3) {
                return;
            }

            // HRV_EDR数据广播出去
            edrFromDataPair(dataPair);

            // The EDR is broadcast before this check, so it goes out even when the samples are
            // dropped. Fewer than four fields or a non-numeric version gives 0, which falls
            // through the switch and discards the samples.
            int version = getVersionFromDataPair(dataPair);
            // ecg 数据
            switch (version){
                case 3:{
                    String ecgData = getEcgDataFromDataPair(dataPair);
                    String[] _3LeadOr4Lead = ecgData.split(",");
                    int deviceModel = getDeviceModelFromDataPair(dataPair);
                    // The device model picks which '+'-separated column of each sample
                    // MqttReceiveDataParse3 draws.
                    int majorIndex = CardioguardDeviceUtils.getDeviceMajorLeadIndex(deviceModel);
                    MqttReceiveDataManager.getInstance().submit(_3LeadOr4Lead, majorIndex);
                    break;
                }
            }

        }
        else if(topic.equals(bleBatteryTopic)){
            // Payloads starting with 'extra:' are skipped. For others, such as 'x@85', field 1
            // gives a battery value of 85.
            if (receiveData.indexOf("extra:") == 0) {
                return;
            }
            /**蓝牙电量*/
            String[] batteryPair = receiveData.split("@");
            if (batteryPair.length < 2) {
                return;
            }
            int battery;
            try {
                battery = Integer.parseInt(batteryPair[1]);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "messageArrived() battery parse error:", e);
                return;
            }
            broadcastBattery(battery);
        }
    }

    private int getVersionFromDataPair(String[] dataPair){
        if(dataPair.length >= 4){
            try {
                return Integer.parseInt(dataPair[3]);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "getVersionFromDataPair() parse error:", e);
            }
        }
        return 0;
    }

    private int getDeviceModelFromDataPair(String[] dataPair){
        String deviceModel = "S1";
        if(dataPair.length >= 5){
            deviceModel = dataPair[4];
        }
        return CardioguardDeviceUtils.getDeviceModel(deviceModel);
    }

    private String getEcgDataFromDataPair(String[] dataPair){
        return dataPair[1];
    }

    private void edrFromDataPair(String[] dataPair){
        int edr;
        try {
            edr = Integer.parseInt(dataPair[2]);
        } catch (NumberFormatException e) {
            Logger.e(TAG, "edrFromDataPair() parse error:", e);
            return;
        }
        // Sends the EDR with fixed values -2 in the hr slot and -1 in the battery slot.
        MqttReceiveDataManager.getInstance().broadcastHrAndEdrAndBattery(-2,edr,-1);
    }

    private void broadcastBattery(int battery){
        MqttReceiveDataManager.getInstance().broadcastHrAndEdrAndBattery(-2,-1,battery);
    }

}
