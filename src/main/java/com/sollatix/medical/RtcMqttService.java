/*
 * Runs a bound Android service that holds at most one MQTT client, for a channel id given through
 * the IMqtt binder. connect derives the topic names from the channel, sets credentials and a
 * retained will on the shared static options, builds the client and starts an async connect. On
 * connectComplete the service announces its online state, starts a 5 s keep-alive timer, tells the
 * registered listener and subscribes to the web-message topic. Incoming '<code>&<args>' messages
 * toggle a log flag or store a pause setting. Timers, retries and client release all go through
 * one Handler on the creating looper; disConnect detaches mClient at once and releases the old
 * client there.
 */
package com.sollatix.medical;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.albetra.mqtt.IMqtt;
import com.albetra.mqtt.IMqttConnectCallback;
import com.sollatix.demo.bluetooth.char3.RealTimeManager;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.HospitalDevice;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttTraceHandler;
import org.eclipse.paho.client.mqttv3.DisconnectedBufferOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class RtcMqttService extends Service implements Handler.Callback {

    /**
     * Codes passed to publishExtra to pick a topic suffix; any other value leaves the topic as the
     * bare channel id.
     */
    public static final int EXTRA_CODE_STATE = 0;         // 蓝牙状态
    public static final int EXTRA_CODE_MOBILE_BATTERY = 1;         // 手机电量提升
    public static final int EXTRA_CODE_BLE_BATTERY = 2;         // 设备电量提升
    public static final int EXTRA_CODE_DATA_LOSS = 3;         // 主动检测到丢包的状态，APP主动上报
    /**
     * Local broadcast action; on receipt a connected client's trace output is switched to the
     * cached log-enable setting.
     */
    public static final String MQTT_LOG_ENABLE_ACTION = "com_zenihealth_mqtt_log_enable";
    /**
     * Set by code-1 web messages and cleared by the LOG_REALTIME_RECORD handler message 5 s later;
     * static, so it is shared across instances and readable from other classes.
     */
    public static boolean logRealtimeRecord = false;
    private static final String TAG = "RtcMqttService";

    /**
     * Handler message ids must stay distinct from MQTT_CONNECT and KEEP_ALIVE_USELESS_PUBLISH,
     * since removeMessages and hasMessages match on what alone.
     */
    private static final int LOG_REALTIME_RECORD = 10;

    /**
     * Suffixes of online-state payloads, sent as '<millis>@<state>'; the exception value goes into
     * the last-will payload built in connect.
     */
    private static final String MQTT_ONLINE_STATE_CONNECT = "0";
    private static final String MQTT_ONLINE_STATE_EXCEPTION = "1";
    private static final String MQTT_ONLINE_STATE_FINISH = "0";

    private static final int MQTT_CONNECT = 9;

    private static final int KEEP_ALIVE_USELESS_PUBLISH = 11;
    /**
     * Keep-alive delay in milliseconds: 1000 * 5 = 5000 ms.
     */
    private static final int KEEP_ALIVE_USELESS_PUBLISH_SEND_DELAY = 1000 * 5;

    private static final String TOPIC_NEW_CHANNEL = "topic_zenihealth_medical_monitor_channel_created_online";

    /**
     * Static, so one options object serves every instance; connect overwrites its user name,
     * password and will for each new client.
     */
    private static final MqttConnectOptions options = new MqttConnectOptions();

    /**
     * 是否需要自动重连
     */
    private boolean needReConnect = false;
    private Context mContext;
    private Handler mHandler;
    /**
     * Null until the first connect; all other topics are derived from it.
     */
    private String publishTopic;//发布心电流用
    private String mqttOfflineTopic;
    private String mqttFinishTopic;
    private String webMessageTopic;
    /**
     * Non-null from connect until disConnect; while it is set, connect only reports the current
     * state instead of building a second client.
     */
    private MqttAndroidClient mClient;
    private LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Single listener; told false on unbind, connect failure or connection loss and true on
     * connectComplete.
     */
    private IMqttConnectCallback mqttConnectCallback;

    static {
        // A clean session keeps no subscriptions across connects, which is why connectComplete
        // subscribes again each time; both timeouts are in seconds.
        options.setCleanSession(true);
        options.setConnectionTimeout(30);
        options.setKeepAliveInterval(120);
        options.setMaxInflight(1000);
        options.setAutomaticReconnect(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG,"[医疗版_心电遥测]RtcMqttService onCreate() called...");
        needReConnect = false;
        mContext = getApplicationContext();
        // Bound to the looper of the thread running onCreate, so handleMessage, delayed retries
        // and release run there one at a time.
        mHandler = new Handler(Looper.myLooper(), this);

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        final IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(MQTT_LOG_ENABLE_ACTION);

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(TAG,"[医疗版_心电遥测]收到MQTT的log打印开关变化！！");
                // Applied only to a connected client; a client built later reads the setting
                // itself in connect.
                if(mClient != null && mClient.isConnected()){
                    mClient.setTraceEnabled(SpCacheManager.getMqttLogEnable(mContext));
                }
            }
        };
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(TAG,"[医疗版_心电遥测]RtcMqttService onDestroy() called...");
        needReConnect = false;
        try {
            // Pending timers are cleared before disConnect posts release, so the posted release is
            // not removed with them; any exception is swallowed so destruction completes.
            mHandler.removeCallbacksAndMessages(null);
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
            disConnect();
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mqttBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d(TAG,"[医疗版_心电遥测]RtcMqttService onUnbind()called...");
        // Android calls onUnbind once all clients have unbound; the listener is told the link is
        // down, but the MQTT client is not touched here.
        if (mqttConnectCallback != null) {
            try {
                mqttConnectCallback.onConnectCallback(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return super.onUnbind(intent);
    }

    /**
     * Receives the result of the async connect from startConnect; on failure it stops the
     * keep-alive, reports false and, only while needReConnect is set, queues one MQTT_CONNECT
     * message after 5 s unless one is already pending.
     */
    private final IMqttActionListener connectListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            Logger.d(TAG,"[医疗版_心电遥测]onSuccess() called:mqtt实时通道连接成功..");
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            Logger.e(TAG,"[医疗版_心电遥测]onFailure() called:mqtt实时通道连接失败", throwable);
            mHandler.removeMessages(KEEP_ALIVE_USELESS_PUBLISH);
            try {
                if (mqttConnectCallback != null) {
                    mqttConnectCallback.onConnectCallback(false);
                }
            } catch (Exception e) {
               Logger.e(TAG,"onFailure()called:", e);
            }
            if (needReConnect && !mHandler.hasMessages(MQTT_CONNECT)) {
                mHandler.sendEmptyMessageDelayed(MQTT_CONNECT, 5 * 1000);
            }
        }
    };

    /**
     * Logs delivered payloads as text; attached only when _publish gets callBack true, so binder
     * stream publishes are not logged.
     */
    private final IMqttActionListener publishListener = new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken iMqttToken) {
            try {
                // The cast holds because this listener is only passed to publish, whose tokens are
                // delivery tokens.
                IMqttDeliveryToken token = (IMqttDeliveryToken) iMqttToken;
                MqttMessage payload = token.getMessage();
                byte[] payloadDataBytes = payload.getPayload();
                Logger.v(TAG,"[医疗版_心电遥测]onSuccess() called:消息发送成功："+new String(payloadDataBytes));
            } catch (MqttException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
            Logger.e(TAG,"[医疗版_心电遥测]onFailure() called:消息发送失败...", throwable);
        }
    };


    /**
     * Payload is '<current millis>@<extra>', e.g. millis 1000 and extra 0 give '1000@0'; the
     * message is retained only on the offline topic.
     */
    private void publishMqttOnlineState(String topic, String extra) {
        Logger.v(TAG,"[医疗版_心电遥测]publishMqttOnlineState()called:topic = " + topic + ",extra = " + extra);
        try {
            String payload = System.currentTimeMillis() + "@" + extra;
            _publish(topic, payload.getBytes(), 1, topic.equals(mqttOfflineTopic), true);
        } finally {
            // Runs even if publishing threw; disConnect only posts release, so the client is
            // released after this method returns.
            if (topic.equals(mqttFinishTopic) && extra.equals(MQTT_ONLINE_STATE_FINISH)) {
                disConnect();
            }
        }
    }

    private void publishExtraInfo(String topic,String extra){
        Logger.v(TAG,"[医疗版_心电遥测]publishExtraInfo()called:topic = " + topic + ",extra = " + extra);
        // Extras are always retained, so a new subscriber receives the last value on each topic.
        _publish(topic, extra.getBytes(),1,true,true);
    }

    /**
     * Sends only while a client exists and is connected; otherwise the message is dropped with a
     * warning rather than buffered. Every publish goes out at QoS 2, and a null mClient throws
     * inside the try and is only logged.
     */
    private void _publish(final String topic, final byte[] code, int qos,boolean retained, final boolean callBack) {
        try {
            if (mClient.isConnected()) {
                publishCountIncrease();
                mClient.publish(topic, code, 2, retained, null, callBack ? publishListener : null);
            } else {
                Logger.w(TAG,"[医疗版_心电遥测]mqtt客户端判定为非连接状态，不在发布信息!");
            }
        } catch (final Exception e) {
            Logger.e(TAG,"publish()called:", e);
        }
    }

    private final MqttCallbackExtended mqttCallback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean reconnect, String s) {
            Logger.d(TAG,"[医疗版_心电遥测]connectComplete()called: reconnect = " + reconnect + "," + "s = " + s);
            // Runs after the first connect and after each automatic reconnect. Offline buffering
            // is turned off, then the online state is announced, the 5 s keep-alive armed, the
            // listener told true and the web-message topic subscribed at QoS 2.
            try {
                if (mClient != null) {
                    DisconnectedBufferOptions options = new DisconnectedBufferOptions();
                    options.setBufferEnabled(false);
                    mClient.setBufferOpts(options);
                    publishMqttOnlineState(mqttOfflineTopic, MQTT_ONLINE_STATE_CONNECT);
                    sendKeepAliveUselessMsg();
                }
                if (mqttConnectCallback != null) {
                    mqttConnectCallback.onConnectCallback(true);
                }
                if(mClient != null){
                    mClient.subscribe(webMessageTopic,2);
                }
            } catch (Exception e) {
               Logger.e(TAG,"[医疗版_心电遥测]connectComplete()called catch error:", e);
            }

        }

        @Override
        public void connectionLost(Throwable throwable) {
            Logger.e(TAG,"[医疗版_心电遥测]connectionLost() called:", throwable);
            // Stops the keep-alive so nothing is published on a lost link; a retry is queued after
            // 1 s only while needReConnect is set and none is pending.
            mHandler.removeMessages(KEEP_ALIVE_USELESS_PUBLISH);
            try {
                if (mqttConnectCallback != null) {
                    mqttConnectCallback.onConnectCallback(false);
                }
            } catch (Exception e) {
                Logger.e(TAG,"[医疗版_心电遥测]connectionLost()called catch error:", e);
            }
            if (needReConnect && !mHandler.hasMessages(MQTT_CONNECT)) {
                mHandler.sendEmptyMessageDelayed(MQTT_CONNECT, 1000);
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage mqttMessage) throws Exception {
            // Payload is text '<code>&<args>'. Code 2 reads '2&<pause>[&<companyId>]'; the sender
            // id defaults to the number before the topic's first '-', and the pause is stored only
            // when both match. Example: topic '12-ab-web-message' with '2&3000&12' stores 3000,
            // with '2&3000&7' nothing is stored; any parse error is caught and logged.
            try {
                byte[] payload = mqttMessage.getPayload();
                if (payload != null && payload.length > 0) {
                    String payLoadStr = new String(payload);
                    String[] splits = payLoadStr.split("&");
                    Logger.d(TAG,"[医疗版_心电遥测]messageArrived() called: topic = [" + topic +
                            "]," + "code = [" + StringUtils.byteToString(payload) + "]," +
                            "msg = " + payLoadStr);
                    if(splits != null && splits.length > 0){
                        int code = Integer.parseInt(splits[0]);
                        if (code == 1) {
                            logRealtimeRecord = !logRealtimeRecord;
                            // Removing first keeps at most one pending clear, so toggling off
                            // cancels it and toggling on restarts the 5 s window.
                            mHandler.removeMessages(LOG_REALTIME_RECORD);
                            if (logRealtimeRecord) {
                                mHandler.sendEmptyMessageDelayed(LOG_REALTIME_RECORD, 5 * 1000);
                            }
                            //发一次通道信息
                            RealTimeManager.getInstance().submit(code);
                        }else if(code == 2){
                            int rrLongPause = Integer.parseInt(splits[1]);
                            int currentCompanyId = Integer.parseInt(topic.split("-")[0]);
                            int sendCompanyId = currentCompanyId;
                            if(splits.length == 3){
                                sendCompanyId = Integer.parseInt(splits[2]);
                            }
                            Logger.d(TAG,"[医疗版_心电遥测]messageArrived() called:rrLongPause = "+rrLongPause+",companyId = "+currentCompanyId+",sendCompanyId = "+sendCompanyId);
                            if(currentCompanyId == sendCompanyId){
                                SpCacheManager.setWebRRLongPause(RtcMqttService.this,rrLongPause);
                            }
                        }

                    }

                }
            } catch (Exception e) {
                Logger.e(TAG,"[医疗版_心电遥测]messageArrived() called error:", e);
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
            Logger.v(TAG,"[医疗版_心电遥测]deliveryComplete() called:");
        }
    };

    /**
     * Detaching first makes later binder calls see no client and lets connect build a new one; the
     * old client is released on the handler thread.
     */
    private void disConnect() {
        final MqttAndroidClient client = mClient;
        mClient = null;
        mHandler.post(() -> release(client));
    }

    /**
     * Disconnects and releases a client. The disconnect drops the client from the MQTT service (so
     * no close) and still reports connectionLost; its resources are released once it is done. A
     * client that is not connected is closed and released at once.
     */
    public static void release(final MqttAndroidClient client) {
        try {
            if (client != null && client.isConnected()) {
                // Resources are unregistered in both callbacks, so a failed disconnect still frees
                // them; an MqttException from either branch is swallowed.
                client.disconnect(null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken iMqttToken) {
                        client.unregisterResources();
                    }

                    @Override
                    public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                        client.unregisterResources();
                    }
                });
            } else if (client != null) {
                client.close();
                client.unregisterResources();
            }
        } catch (MqttException e) {
        }
    }

    /**
     * Drops any live connection, then starts an async connect with the shared options; results
     * arrive in connectListener and mqttCallback. Each step catches and logs on its own, so a
     * failing disconnect does not stop the connect attempt.
     */
    private void startConnect() {
        if (mClient == null) {
            Logger.w(TAG,"startConnect() called,but 'mClient == null'? ");
            return;
        }
        try {
            if (mClient.isConnected()) {
                mClient.disconnect();
            }
        } catch (Exception e) {
           Logger.e(TAG,"startConnect()called:0", e);
        }
        try {
            if (!mClient.isConnected()) {
                mClient.connect(options, null, connectListener);
            }
        } catch (Exception e) {
           Logger.e(TAG,"startConnect()called:1", e);
        }
    }

    /**
     * Restarts the 5 s timer, so it fires only after 5 s with no stream publish or keep-alive;
     * each firing re-arms it.
     */
    private void sendKeepAliveUselessMsg() {
        if (mHandler.hasMessages(KEEP_ALIVE_USELESS_PUBLISH)) {
            mHandler.removeMessages(KEEP_ALIVE_USELESS_PUBLISH);
        }
        mHandler.sendEmptyMessageDelayed(KEEP_ALIVE_USELESS_PUBLISH, KEEP_ALIVE_USELESS_PUBLISH_SEND_DELAY);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == LOG_REALTIME_RECORD) {
            logRealtimeRecord = false;
        }else if(msg.what == KEEP_ALIVE_USELESS_PUBLISH){
            Logger.v(TAG,"[医疗版_心电遥测]KEEP_ALIVE_USELESS_PUBLISH ....");
            sendKeepAliveUselessMsg();
            // Publishes 'alive' retained on '<channel>-publishUselessMsgToKeepAlive'; with the
            // re-arm above this repeats every 5 s while the stream is idle.
            publishExtraInfo(publishTopic +"-publishUselessMsgToKeepAlive","alive");
        }
        return true;
    }

    /**
     * Exposed through onBind; connect must come first, since the publish methods build their
     * topics from publishTopic.
     */
    private final Binder mqttBinder = new IMqtt.Stub() {

        @Override
        public void connect(String channelId) throws RemoteException {
            Logger.d(TAG,"[医疗版_心电遥测]connect()called:channelId = " + channelId
                    + ",mClient is null?:" + (mClient == null));
            // An existing client is either connected or still connecting, so the listener is only
            // told the current state.
            if (mClient != null) {
                if (mqttConnectCallback != null) {
                    try {
                        mqttConnectCallback.onConnectCallback(mClient.isConnected());
                    } catch (RemoteException e) {

                    }
                }
                return;
            }
            // Example: channel 'ch1' gives 'ch1-extra-res-offline', 'ch1-extra-res-finish' and
            // 'ch1-web-message'.
            publishTopic = channelId;
            mqttOfflineTopic = channelId + "-extra-res-offline";
            mqttFinishTopic = channelId + "-extra-res-finish";
            webMessageTopic = channelId + "-web-message";

            try {
                // Credentials come from the cached hospital device for the local device's serial;
                // any failure along the way, such as no local device, falls back to the fixed pair
                // below.
                BleDevice bleDevice = XUser.getLocalDevice(RtcMqttService.this);
                HospitalDevice hospitalDevice = SpCacheManager.getHospitalDevice(RtcMqttService.this,bleDevice.getSn());
                options.setUserName(hospitalDevice.getEmqxu());
                options.setPassword(hospitalDevice.getEmqxp().toCharArray());
            } catch (Exception e) {
                options.setUserName("emqx");
                options.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
            }

            // The broker publishes this retained will at QoS 2 on the offline topic if the link
            // drops without a clean disconnect.
            String willExtra = System.currentTimeMillis() + "@" + MQTT_ONLINE_STATE_EXCEPTION;
            options.setWill(mqttOfflineTopic, willExtra.getBytes(), 2, true);
            // Appending the current millis gives each new client a distinct id for the same
            // channel.
            mClient = new MqttAndroidClient(mContext, RtcMqttUrl.getUrl(),
                    channelId + "-" + System.currentTimeMillis());
            mClient.setCallback(mqttCallback);
                    mClient.setTraceEnabled(SpCacheManager.getMqttLogEnable(mContext));
            // Two frequent trace lines are filtered out: debug lines mentioning deliveryComplete
            // and the null-token error.
            mClient.setTraceCallback(new MqttTraceHandler() {
                @Override
                public void traceDebug(String s, String s1) {
                    if(!TextUtils.isEmpty(s1) && !s1.contains("deliveryComplete")){
                        Logger.d(TAG,"[医疗版_心电遥测]traceDebug()called:tag "+s+",message = "+s1);
                    }
                }

                @Override
                public void traceError(String s, String s1) {
                    if(!TextUtils.isEmpty(s1) && !s1.contains("simpleAction : token is null")){
                        Logger.e(TAG,"[医疗版_心电遥测]traceError()called:tag = "+s+",message = "+s1);
                    }
                }

                @Override
                public void traceException(String s, String s1, Exception e) {
                    Logger.e(TAG,"[医疗版_心电遥测]traceException()called:tag = "+s+",message = "+s1,e);
                }
            });
            startConnect();
        }

        @Override
        public void disConnect() throws RemoteException {
            Logger.d(TAG,"[医疗版_心电遥测]disConnect()called:channelId = " + publishTopic);
            // Clears needReConnect, unsubscribes, announces '<channel>@close' on the shared
            // new-channel topic, then publishes the finish state, which in turn detaches and
            // releases the client.
            needReConnect = false;
            try {
                mClient.unsubscribe(webMessageTopic);
            }catch (Exception e){}
            String connect = publishTopic+"@close";
            _publish(TOPIC_NEW_CHANNEL, connect.getBytes(),0,true,true);
            publishMqttOnlineState(mqttFinishTopic, MQTT_ONLINE_STATE_FINISH);
        }

        @Override
        public void publish(byte[] bytes, boolean retained) throws RemoteException {
            // Stream bytes go to the bare channel topic, unretained and without delivery logging;
            // each call pushes the keep-alive back by 5 s.
            sendKeepAliveUselessMsg();
            _publish(publishTopic, bytes,0,false,false);
        }

        @Override
        public void publishExtra(int extraCode, String extraInfo, boolean retained) throws RemoteException {
            // Example: code 2 on channel 'ch1' publishes to 'ch1-extra-res-bleBattery'.
            String topic = publishTopic;
            switch (extraCode) {
                case EXTRA_CODE_STATE:
                    topic = topic + "-extra-res-bleState";
                    break;
                case EXTRA_CODE_BLE_BATTERY:
                    topic = topic + "-extra-res-bleBattery";
                    break;
                case EXTRA_CODE_MOBILE_BATTERY:
                    topic = topic + "-extra-res-mobileBattery";
                    break;
                case EXTRA_CODE_DATA_LOSS:
                    topic = topic + "-extra-res-dataLoss";
                    break;
            }
            publishExtraInfo(topic,extraInfo);
        }

        @Override
        public void publishNewChannelBuild() throws RemoteException {
            BleDevice localDevice = XUser.getLocalDevice(mContext);
            // Starts as the channel id; when a hospital record exists for the local device's
            // serial, '@companyId@deptId@hospitalNumber@bedNumber@orderEndTime' is appended, and
            // the result is published retained.
            String newChannel = publishTopic;
            if(localDevice != null && !TextUtils.isEmpty(localDevice.getSn())){
                HospitalDevice hospitalDevice = SpCacheManager.getHospitalDevice(mContext,localDevice.getSn());
                if(hospitalDevice != null){
                    newChannel += "@"+hospitalDevice.getCompanyId()+"@"+hospitalDevice.getDeptId()
                            +"@"+hospitalDevice.getHospitalNumber()+"@"+hospitalDevice.getBedNumber()
                            +"@"+hospitalDevice.getOrderEndTime();
                }
            }

            _publish(TOPIC_NEW_CHANNEL, newChannel.getBytes(),0,true,true);
        }

        @Override
        public boolean isConnect() throws RemoteException {
            return mClient != null && mClient.isConnected();
        }

        @Override
        public void registerMqttConnectCallback(IMqttConnectCallback callback) throws RemoteException {
            // Replaces any earlier listener; passing null stops notifications.
            mqttConnectCallback = callback;
        }

    };

    private void publishCountIncrease() {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ExtraCode {

    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MqttOnlineState {

    }
}
