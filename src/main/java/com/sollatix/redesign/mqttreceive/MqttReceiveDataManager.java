/*
 * Singleton, created lazily through the holder class Factory, that runs ECG parse tasks and sends
 * the realtime heart rate, EDR and battery broadcast. One worker thread with an unbounded queue
 * runs tasks one at a time in submission order, so samples reach the drawing buffer in arrival
 * order.
 */
package com.sollatix.redesign.mqttreceive;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.sollatix.demo.AppContext;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MqttReceiveDataManager {
    private final ThreadPoolExecutor mThreadPoolExecutor;

    private MqttReceiveDataManager() {
        mThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), r -> new Thread(r, "zxyl_mqtt_receive_thread"));
    }

    public static MqttReceiveDataManager getInstance() {
        return Factory.instance;
    }

    public void submit(String[] ecgData, int majorIndex) {
        mThreadPoolExecutor.submit(MqttReceiveDataParse3.newInstance(ecgData, majorIndex));
    }

    //数据清空
    public void clear() {
        // Drops only tasks still waiting in the queue; a task already running finishes.
        mThreadPoolExecutor.getQueue().clear();
    }

    public void broadcastHrAndEdrAndBattery(int hr, int edr, int battery) {
        // Sent through LocalBroadcastManager, so only receivers inside this app registered for
        // this action get it.
        Intent intent = new Intent("MQTT_RECEIVE_REALTIME_HR_ACTION");
        intent.putExtra("MQTT_RECEIVE_REALTIME_HR_ACTION-hr", hr);
        intent.putExtra("MQTT_RECEIVE_REALTIME_HR_ACTION-edr", edr);
        intent.putExtra("MQTT_RECEIVE_REALTIME_HR_ACTION-battery", battery);
        LocalBroadcastManager.getInstance(AppContext.mAppContext).sendBroadcast(intent);
    }

    private final static class Factory {
        final static MqttReceiveDataManager instance = new MqttReceiveDataManager();
    }
}
