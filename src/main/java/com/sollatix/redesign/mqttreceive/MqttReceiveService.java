/*
 * Bound service that keeps one Paho MQTT client for a channel and passes its messages to
 * MqttReceiveClient. The binder's connect creates the client once, derives the ECG and battery
 * topics from the channel id and connects with the shared options. Each completed connection,
 * first or automatic reconnect, turns off the offline buffer, restarts a one-second keep-alive
 * publish loop, subscribes both topics and reports true to any registered callback. Failures, lost
 * connections and unbinding report false. onDestroy stops the loop and posts the client release.
 */
package com.sollatix.redesign.mqttreceive;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.IntDef;
import android.support.annotation.StringDef;
import android.text.TextUtils;

import com.albetra.mqtt.IMqtt;
import com.albetra.mqtt.IMqttConnectCallback;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.RtcMqttService;
import com.sollatix.medical.RtcMqttUrl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class MqttReceiveService extends Service implements Handler.Callback {
    private static final String TAG = "MqttReceiveService";

    public static final String MQTT_LOG_ENABLE_ACTION = "com_zenihealth_mqtt_log_enable";

    private MqttAndroidClient mClient;
    private Handler mHandler;

    /**socket的连接参数*/
    private static final MqttConnectOptions options;
    static {
        // These options are shared by every connection this class opens. With a clean session the
        // broker keeps no subscriptions across connections, so connectComplete subscribes again
        // each time. Automatic reconnect is what triggers those repeat connectComplete calls.
        options = new MqttConnectOptions();
        // 对于消息来说，如果cleanSession 标志为 false ，那么连接断开期间的 QoS1 与 Qos2 的消息会被保留，当重新连接后，会将这些消息发送出去。
        // 而 Cliean Session 为 true 的情况下，消息缓存就会在服务重启后失效。默认为 true。
        options.setCleanSession(true);
        // 设置连接超时时间
        options.setConnectionTimeout(10);
        // 设置保持连接时间
        options.setKeepAliveInterval(20);
        // 设置最大发送队列
        options.setMaxInflight(1000);
        //自动重连
        options.setAutomaticReconnect(true);


        options.setUserName("emqx");
        options.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
    }

    /**topic*/
    private static final String TOPIC_NEW_CHANNEL = "topic_zenihealth_medical_monitor_channel_created_online";
    /**
     * Set from the channel id in connect, and used both as the ECG topic and as the prefix of the
     * keep-alive topic.
     */
    private String publishTopic;
    /**
     * Channel id plus '-extra-res-bleBattery', set together with publishTopic.
     */
    private String bleBatteryTopic;

    /**mqtt连接状态回调*/
    private IMqttConnectCallback mqttConnectCallback;
    /**
     * Used only by startConnect's connect call. Success is just logged because subscribing waits
     * for connectComplete; failure reports false to the callback.
     */
    private final IMqttActionListener connectListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            Logger.d(TAG, "[医疗版_心电遥测]onSuccess() called:mqtt实时通道连接成功..");
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            Logger.e(TAG, "[医疗版_心电遥测]onFailure() called:mqtt实时通道连接失败", throwable);
            try {
                if (mqttConnectCallback != null) {
                    mqttConnectCallback.onConnectCallback(false);
                }
            } catch (Exception e) {
                Logger.e(TAG, "onFailure()called:", e);
            }
        }
    };

    /**接受到的数据*/
    private final MqttCallbackExtended mqttCallback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String s) {
            Logger.d(TAG, "[医疗版_心电遥测]connectComplete()called: reconnect = "+reconnect+",s = " + s);
            try {
                // 缓冲操作
                if (mClient != null) {
                    // 关闭mClient的断线缓冲
                    DisconnectedBufferOptions disconnectedBufferOptions = new DisconnectedBufferOptions();
                    // With the buffer off, publishes made while disconnected are not held for
                    // later delivery.
                    disconnectedBufferOptions.setBufferEnabled(false);
                    mClient.setBufferOpts(disconnectedBufferOptions);
                    // 重连时只保留一个保活循环
                    mHandler.removeMessages(KEEP_ALIVE_USELESS_PUBLISH);
                    mHandler.sendEmptyMessage(KEEP_ALIVE_USELESS_PUBLISH);
                }
                // Subscribes on every connect because the clean session drops earlier
                // subscriptions. The topics were set in connect before the client was created.
                if (mClient != null && mqttReceiveClient != null) {
                    mqttReceiveClient.subscribe(mClient, publishTopic, bleBatteryTopic);
                }

                if (mqttConnectCallback != null) {
                    mqttConnectCallback.onConnectCallback(true);
                }


            } catch (Exception e) {
                Logger.e(TAG, "[医疗版_心电遥测]connectComplete()called catch error:",e);
            }
        }

        @Override
        public void connectionLost(Throwable throwable) {
            Logger.e(TAG, "[医疗版_心电遥测]connectionLost() called:", throwable);
            // Reports false only. With automatic reconnect on, a later successful reconnect calls
            // connectComplete again, which reports true.
            try {
                if (mqttConnectCallback != null) {
                    mqttConnectCallback.onConnectCallback(false);
                }
            } catch (Exception e) {
                Logger.e(TAG, "[医疗版_心电遥测]connectionLost()called catch error:",e);
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
            // An empty topic cannot match either subscribed topic, so it is dropped here.
            if (TextUtils.isEmpty(topic)) {
                return;
            }

            if (mqttReceiveClient != null) {
                mqttReceiveClient.messageArrived(topic, mqttMessage);
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            Logger.v(TAG, "[医疗版_心电遥测]deliveryComplete() called:");
        }
    };

    private Context mContext;

    private void disConnect() {
        // The lambda reads mClient when the posted task runs, so the release receives null if
        // connect was never called.
        mHandler.post(() -> RtcMqttService.release(mClient));
    }

    /**mqtt开启连接*/
    private void startConnect() {
        if (mClient == null) {
            Logger.w(TAG, "startConnect() called,but 'mClient == null'? ");
            return;
        }
        try {
            if (mClient.isConnected()) {
                mClient.disconnect();
            }
        } catch (Exception e) {
            Logger.e(TAG, "startConnect()called:0", e);
        }
        try {
            // The state is read again after the disconnect attempt. If the client still reports a
            // connection, no connect is made.
            if (!mClient.isConnected()) {
                mClient.connect(options, null, connectListener);
            }
        } catch (Exception e) {
            Logger.e(TAG, "startConnect()called:1", e);
        }
    }

    /**
     * 蓝牙mqtt兼容逻辑处理
     */
    private MqttReceiveClient mqttReceiveClient;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "[医疗版_心电遥测]MqttReceiveService onCreate() called...");
        mContext = getApplicationContext();
        // onCreate runs on the main thread, so this handler and the keep-alive publishes use the
        // main looper.
        mHandler = new Handler(Looper.myLooper(), this);
        mqttReceiveClient = new MqttReceiveClient();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "[医疗版_心电遥测]MqttReceiveService onDestroy() called...");
        try {
            // The handler is cleared before disConnect, which stops the keep-alive loop without
            // removing the release task that disConnect then posts.
            mHandler.removeCallbacksAndMessages(null);
            disConnect();
        } catch (Exception ignored) {

        }
    }

    private final Binder mqttBinder = new IMqtt.Stub() {
        // Only the first call creates a client. Later calls ignore channelId, report the existing
        // client's state and return. The client id is channelId, '-', then the current
        // milliseconds, so each created client gets a distinct id.
        @Override
        public void connect(String channelId) throws RemoteException {
            Logger.d(TAG, "[医疗版_心电遥测]connect()called:channelId = " + channelId + ",mClient is null?:" + (mClient == null));
            //已创建客户端
            if (mClient != null) {
                if (mqttConnectCallback != null) {
                    try {
                        mqttConnectCallback.onConnectCallback(mClient.isConnected());
                    } catch (RemoteException e) {
                    }
                }
                return;
            }

            //保存
            publishTopic = channelId;
            bleBatteryTopic = publishTopic + "-extra-res-bleBattery";

            //未连接
            mClient = new MqttAndroidClient(mContext, RtcMqttUrl.getUrl(), channelId + "-" + System.currentTimeMillis());
            mClient.setCallback(mqttCallback);
            startConnect();

        }

        @Override
        public void disConnect() throws RemoteException {
            Logger.d(TAG, "[医疗版_心电遥测]disConnect()called:channelId = " + publishTopic);
            // Only unsubscribes both topics; the client stays connected and the keep-alive loop
            // keeps running.
            if (mClient != null && mqttReceiveClient != null) {
                mqttReceiveClient.unsubscribe(mClient);
            }
        }

        @Override
        public boolean isConnect() throws RemoteException {
            // True only once connect has created a client and that client reports a connection.
            return mClient != null && mClient.isConnected();
        }

        @Override
        public void publish(byte[] bytes, boolean retained) throws RemoteException {
        }

        @Override
        public void publishExtra(int extraCode, String extra, boolean retained) throws RemoteException {
        }

        @Override
        public void publishNewChannelBuild() throws RemoteException {
        }

        // Holds a single callback, so a later registration replaces the earlier one.
        @Override
        public void registerMqttConnectCallback(IMqttConnectCallback callback) throws RemoteException {
            mqttConnectCallback = callback;
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return mqttBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Reports false, then returns the default result, so onRebind is not called on a later
        // bind. The client and keep-alive loop keep running until onDestroy.
        Logger.d(TAG, "[医疗版_心电遥测]MqttReceiveService onUnbind()called...");
        if (mqttConnectCallback != null) {
            try {
                mqttConnectCallback.onConnectCallback(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return super.onUnbind(intent);
    }

    /**无用消息推送进行 Mqtt keepAlive 动作*/
    private static final int KEEP_ALIVE_USELESS_PUBLISH = 11;
    private static final int LOG_REALTIME_RECORD = 10;
    private static final int MQTT_CONNECT = 9;

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case KEEP_ALIVE_USELESS_PUBLISH:
                try {
                    // mClient is non-null here because the loop is started only from
                    // connectComplete after a null check. Each tick publishes 'alive' at QoS 2,
                    // not retained, to publishTopic plus a fixed suffix.
                    if (mClient.isConnected()) {
                        //保持 keepAlive 的连接;
                        mClient.publish(publishTopic + "-publishUselessMsgToKeepAlive", "alive".getBytes(), 2, false, null, null);
                    } else {
                        Logger.w(TAG, "[医疗版_心电遥测]mqtt客户端判定为非连接状态，不在发布信息!");
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "publish()called:", e);
                }

                // Rescheduled whether or not the publish worked. The loop repeats every 1000 ms
                // until connectComplete restarts it or onDestroy clears the handler.
                mHandler.sendEmptyMessageDelayed(KEEP_ALIVE_USELESS_PUBLISH, 1000);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Source-retained, so it only lets tools check that an int is one of the four extra codes.
     */
    @IntDef({EXTRA_CODE_STATE, EXTRA_CODE_MOBILE_BATTERY, EXTRA_CODE_BLE_BATTERY, EXTRA_CODE_DATA_LOSS})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExtraCode {
    }

    /**扩展消息码 - 手机电量*/
    public static final int EXTRA_CODE_MOBILE_BATTERY = 1;
    /** 扩展消息码 - 蓝牙电量*/
    public static final int EXTRA_CODE_BLE_BATTERY = 2;
    public static final int EXTRA_CODE_STATE = 0;
    /** 扩展消息码 - 丢包*/
    public static final int EXTRA_CODE_DATA_LOSS = 3;

    /**
     * Source-retained like ExtraCode, for strings limited to the three state constants.
     */
    @StringDef({MQTT_ONLINE_STATE_FINISH, MQTT_ONLINE_STATE_CONNECT, MQTT_ONLINE_STATE_EXCEPTION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface MqttOnlineState {
    }

    private static final String MQTT_ONLINE_STATE_FINISH = "0";
    private static final String MQTT_ONLINE_STATE_CONNECT = "0";
    private static final String MQTT_ONLINE_STATE_EXCEPTION = "1";
}
