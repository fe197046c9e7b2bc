/*
 * Connects an activity to the MQTT service `RtcMqttService` through the `IMqtt` binder interface
 * and publishes phone battery, device battery, device link state and real-time point data over it.
 * Broadcast handlers registered through setBroadcastAction start or stop the channel and feed
 * battery and packet-loss events. Binding leads to onServiceConnected, which registers a callback
 * delegate and connects with the channel id. On a successful connect, the delegate replays the
 * cached state and hooks point data into publishData. The cached battery values, isConnect and
 * mqttService are shared by all of these paths.
 */
package com.sollatix.medical;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;
import cn.cylatro.foolishframework.model.FFIntentTask;

import com.albetra.mqtt.IMqtt;
import com.albetra.mqtt.IMqttConnectCallback;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.char3.RealTimeHelper;
import com.sollatix.demo.bluetooth.char3.RealTimeManager;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.fake.FakeUtils;
import com.sollatix.medical.model.MqttChannel;

import java.util.List;

public class RtcMqttCompat {

    private static final String TAG = "RtcMqttCompat";

    /**
     * -1 means not yet known. The pre* fields hold the last published value, so only changes are
     * sent and the values can be replayed after a reconnect.
     */
    private int curPhoneBattery = -1, prePhoneBattery = -1, preDeviceBattery = -1;
    private Activity hostActivity;
    private IMqttConnectCallback mqttConnectCallback;
    private boolean isConnect = false;
    private MqttChannel mqttChannel;
    private IMqtt mqttService;

    /**
     * The action string is also used as the key of the boolean start/stop extra in
     * broadcastMqttChannelBuildState and mqttChannelBuildTask.
     */
    public static final String MQTT_CHANNEL_BUILD = "com.zenihealth.medical.mqtt_channel_build";
    public static final String MQTT_CHANNEL_ID = "mqtt_channel_id";

    public RtcMqttCompat(Activity activity, IMqttConnectCallback connectCallback) {
        this.hostActivity = activity;
        this.mqttConnectCallback = connectCallback;
    }

    /**
     * Appends three entries to the caller's list, so the caller must register them as receivers
     * before any of these broadcasts arrive.
     */
    public void setBroadcastAction(List<FFBaseBroadcastEntity> mBroadcastEntityList) {
        mBroadcastEntityList.add(new FFBaseBroadcastEntity(Intent.ACTION_BATTERY_CHANGED, phoneBatteryTask));
        //心电远程
        mBroadcastEntityList.add(new FFBaseBroadcastEntity(MQTT_CHANNEL_BUILD, mqttChannelBuildTask));
        mBroadcastEntityList.add(new FFBaseBroadcastEntity("com.sollatix.ACTION_POINT_LOSE_LAST_TEN_PKG", lossPkgTask));
    }

    public void setDeviceConnected(boolean isConnected) {
        // A fake-data run is always reported as connected. A real disconnect also resets the
        // cached device battery to -1, so the next real reading differs and gets published.
        if (isConnected || FakeUtils.isFakeDataRun()) {
            publishDeviceConnectState("1");
        } else {
            publishDeviceConnectState("0");
            refreshDeviceBattery(-1);
        }
    }

    /**
     * The firstBuild flag is cleared and written to SharedPreferences, so the build message goes
     * out once per channel and is not repeated on later reconnects.
     */
    private void publishNewChannelBuild() {
        try {
            if (isMqttServiceAvailable()) {
                //判断渠道是否已经创建
                if (mqttChannel.isFirstBuild()) {
                    mqttService.publishNewChannelBuild();
                    //更新缓存中的Bean
                    mqttChannel.setFirstBuild(false);
                    SpCacheManager.updateBeanCacheInSharedPreferences(AppContext.mAppContext, mqttChannel);
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * The channel must be stored before binding, because onServiceConnected reads its id to
     * connect. When already connected, it only sends the pending build message.
     */
    public void startMqttServer(MqttChannel mqttChannel) {
        this.mqttChannel = mqttChannel;
        Logger.d(TAG, "[医疗版_心电遥测]startMqttServer()called:" + this.mqttChannel);
        if (this.mqttChannel != null) {
            RealTimeHelper.getInstance().setPacemaker(this.mqttChannel.isPacemaker());
        }
        try {
            Logger.d(TAG, "[医疗版_心电遥测]isMqttServiceAvailable()called:" + isMqttServiceAvailable());
            if (isMqttServiceAvailable()) {
                publishNewChannelBuild();
            } else {
                Intent mqttIntent = new Intent(hostActivity, RtcMqttService.class);
                hostActivity.bindService(mqttIntent, mqttConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Passing true also asks the service to drop its broker connection; false only unbinds.
     * Unbinding when not bound throws, which is ignored here.
     */
    public void stopMqttServer(boolean isDelService) {
        try {
            if (isDelService && isMqttServiceAvailable()) {
                mqttService.disConnect();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        try {
            hostActivity.unbindService(mqttConnection);
        } catch (Exception e) {
        }
        // Clearing both makes isMqttServiceAvailable return false until a new bind and connect
        // succeed.
        mqttService = null;
        isConnect = false;
    }

    /**
     * Unbinds without disconnecting the broker link and drops the activity. A later bind attempt
     * then fails inside startMqttServer's catch and is only logged.
     */
    public void release() {
        Logger.d(TAG, "[医疗版_心电遥测]release()called....");
        stopMqttServer(false);
        hostActivity = null;
    }

    /**
     * 刷新设备电量,电量变化时发布,-1 表示设备未连接
     */
    public void refreshDeviceBattery(int battery) {
        // Example: readings 80, 80, 79 publish 80 and 79. A -1 is stored but not published, so a
        // following 80 is published again.
        if (battery != -1 && preDeviceBattery != battery) {
            publishDeviceBattery(battery);
        }
        preDeviceBattery = battery;
    }

    public void fixPhoneBattery(Context context) {
        //使用固定获取电量的方法
        if (curPhoneBattery == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager != null) {
                curPhoneBattery = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                prePhoneBattery = curPhoneBattery;
                publishPhoneBattery(curPhoneBattery);
            }
        }
    }

    public void publishDeviceConnectState(String value) {
        publishExtra(RtcMqttService.EXTRA_CODE_STATE, assembleKeyValue(value));
    }

    public void publishDeviceBattery(int batteryVal) {
        publishExtra(RtcMqttService.EXTRA_CODE_BLE_BATTERY, assembleKeyValue(String.valueOf(batteryVal)));
    }

    public void publishPhoneBattery(int batteryVal) {
        publishExtra(RtcMqttService.EXTRA_CODE_MOBILE_BATTERY, assembleKeyValue(String.valueOf(batteryVal)));
    }

    /**
     * When not connected, values are logged and dropped, not queued.
     */
    private void publishExtra(int extraCode, String extraContent) {
        try {
            if (isMqttServiceAvailable()) {
                mqttService.publishExtra(extraCode, extraContent, false);
            } else {
                Logger.v(TAG, "publishExtra()called error,mqtt 通道断开连接,extraCode = " + extraCode);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public void publishData(byte[] data) {
        try {
            if (isMqttServiceAvailable()) {
                mqttService.publish(data, false);
            } else {
                Logger.v(TAG, "publishData()called error...");
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Trusts the last connect callback first and otherwise asks the remote service. A
     * RemoteException propagates to callers, all of which catch Exception.
     */
    public boolean isMqttServiceAvailable() throws RemoteException {
        if (isConnect || (mqttService != null && mqttService.isConnect())) {
            return true;
        }
        return false;
    }

    /**
     * 组装键值对
     */
    private String assembleKeyValue(String content) {
        // Produces "<current millis>@<content>", for example a battery of 85 becomes
        // "<millis>@85".
        StringBuffer sb = new StringBuffer();
        sb.append(System.currentTimeMillis()).append("@").append(content);
        return sb.toString();
    }

    /**
     * Registered with the service before connect. It forwards each result to the activity's
     * callback and keeps isConnect in step.
     */
    private IMqttConnectCallback mqttConnectCallbackDelegate = new IMqttConnectCallback.Stub() {
        @Override
        public void onConnectCallback(boolean isSuc) throws RemoteException {
            Logger.d(TAG, "[医疗版_心电遥测]mqttConnectCallback.onConnectCallback()called:connect = " + isSuc);
            isConnect = isSuc;
            if (mqttConnectCallback != null) {
                mqttConnectCallback.onConnectCallback(isSuc);
            }
            if (isSuc) {
                //是否需要发送新建通道消息
                publishNewChannelBuild();
                //发送数据
                publishPhoneBattery(prePhoneBattery);
                if (BluetoothForwardService.isRealConnected()) {
                    //设备已连接
                    publishDeviceBattery(preDeviceBattery);
                    setDeviceConnected(true);
                } else {
                    //设备未连接
                    setDeviceConnected(false);
                }
            }

            // Point data is routed to MQTT only while connected; a failed connect detaches the
            // callback so points stop being published.
            if (isSuc) {
                //设置mqtt的数据添加接口
                RealTimeManager.getInstance().setPointAddCallback(pointAddCallback, mqttChannel.isPacemaker());
            } else {
                //取消mqtt的数据添加接口
                RealTimeManager.getInstance().setPointAddCallback((RealTimeHelper.PointAddCallback) null, false);
            }
        }

        @Override
        public void extraCode(int extra_code, String msg) throws RemoteException {
            if (mqttConnectCallback != null) {
                mqttConnectCallback.extraCode(extra_code, msg);
            }
        }
    };

    private ServiceConnection mqttConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d(TAG, "[医疗版_心电遥测]onServiceConnected()called,RtcMqttService已建立连接");
            // The delegate is registered before connect so the connect result reaches
            // onConnectCallback.
            mqttService = IMqtt.Stub.asInterface(service);
            try {
                mqttService.registerMqttConnectCallback(mqttConnectCallbackDelegate);
                //发起连接
                mqttService.connect(mqttChannel.getChannelId());
            } catch (RemoteException e) {
                Logger.e(TAG, e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d(TAG, "[医疗版_心电遥测]onServiceDisconnected()called，RtcMqttService已断开连接");
            // The service process went away, so the cached binder and flag are cleared until the
            // next bind.
            mqttService = null;
            isConnect = false;
        }
    };

    private final FFIntentTask phoneBatteryTask = new FFIntentTask() {
        @Override
        public void execute(Intent intent) {
            // The defaults give 0 when the extras are missing and avoid a division by zero.
            int level = intent.getIntExtra("level", 0);
            int scale = intent.getIntExtra("scale", 1);
            // Example: level 45 with scale 100 gives 45; level 9 with scale 10 gives 90. Only a
            // changed value is published.
            curPhoneBattery = level * 100 / scale;
            Logger.d(TAG, "[应用日志],手机电量 battery = " + curPhoneBattery);
            if (prePhoneBattery != curPhoneBattery) {
                prePhoneBattery = curPhoneBattery;
                publishPhoneBattery(prePhoneBattery);
            }
        }
    };

    private final FFIntentTask mqttChannelBuildTask = new FFIntentTask() {
        @Override
        public void execute(Intent intent) {
            // True starts the server with the parcelable channel from the extras; false stops it
            // and also disconnects the broker link.
            boolean state = intent.getBooleanExtra(MQTT_CHANNEL_BUILD, false);
            Logger.d(TAG, "[医疗版_心电遥测]收到广播,mqtt连接通道状态:state = [" + state + "]");
            if (state) {
                startMqttServer((MqttChannel) intent.getParcelableExtra(MQTT_CHANNEL_ID));
            } else {
                stopMqttServer(true);
            }
        }
    };

    private RealTimeHelper.PointAddCallback pointAddCallback = new RealTimeHelper.PointAddCallback() {

        @Override
        public void onAddCallback(String dataToHex) {
            // The hex text is sent as its bytes in the platform default charset, not decoded from
            // hex.
            byte[] originBytes = dataToHex.getBytes();
            publishData(originBytes);
        }
    };

    private final FFIntentTask lossPkgTask = new FFIntentTask() {
        @Override
        public void execute(Intent intent) {
            // On a packet-loss broadcast, it disconnects the real-time helper and reports data
            // loss as "1" with a timestamp.
            RealTimeHelper.getInstance().disConnect();
            publishExtra(RtcMqttService.EXTRA_CODE_DATA_LOSS, assembleKeyValue("1"));
        }
    };

    /**
     * Builds the broadcast that mqttChannelBuildTask consumes and sends it through the application
     * context, so any registered instance receives it.
     */
    public static void broadcastMqttChannelBuildState(boolean state, MqttChannel channel) {
        Intent intent = new Intent(MQTT_CHANNEL_BUILD);
        intent.putExtra(MQTT_CHANNEL_BUILD, state);
        intent.putExtra(MQTT_CHANNEL_ID, channel);
        AppContext.mAppContext.sendBroadcast(intent);
    }
}
