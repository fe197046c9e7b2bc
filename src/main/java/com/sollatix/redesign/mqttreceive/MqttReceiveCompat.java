/*
 * Lets an Activity bind to MqttReceiveService and drive it through the IMqtt binder interface.
 * startMqttServer stores the channel id and binds. Once bound, onServiceConnected registers a
 * local callback stub and asks the service to connect with that id. The stub records the
 * connection state in isConnect and forwards each event to the callback given to the constructor.
 * stopMqttServer can first ask the service to unsubscribe, then unbinds and resets state; release
 * does the same without unsubscribing and drops the Activity.
 */
package com.sollatix.redesign.mqttreceive;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.albetra.mqtt.IMqtt;
import com.albetra.mqtt.IMqttConnectCallback;
import com.sollatix.demo.utils.log.Logger;

/**
 * mqtt接收兼容适配
 */
public class MqttReceiveCompat {
    private final static String TAG = "MqttReceiveCompat";
    private Activity hostActivity;
    private IMqtt mqttService;
    private String channelId;
    private boolean isConnect = false;

    private final IMqttConnectCallback mqttConnectCallback;

    /**
     * A Stub is needed so the service can call back through the binder. It updates isConnect
     * before forwarding, and skips forwarding when the constructor got a null callback.
     */
    private final IMqttConnectCallback.Stub mqttConnectCallbackDelegate = new IMqttConnectCallback.Stub() {
        @Override
        public void onConnectCallback(boolean connect) throws RemoteException {
            Logger.d(TAG, "[医疗版_心电遥测]mqttConnectCallback.onConnectCallback()called:connect = " + connect);
            isConnect = connect;

            if (mqttConnectCallback != null) {
                mqttConnectCallback.onConnectCallback(connect);
            }
        }

        @Override
        public void extraCode(int code, String extra) throws RemoteException {
            if (mqttConnectCallback != null) {
                mqttConnectCallback.extraCode(code, extra);
            }
        }
    };

    public MqttReceiveCompat(Activity hostActivity, IMqttConnectCallback mqttConnectCallback) {
        this.hostActivity = hostActivity;
        this.mqttConnectCallback = mqttConnectCallback;
    }

    /**
     * The channel id is stored before binding because onServiceConnected reads it later. Nothing
     * is bound when the service already reports a connection.
     */
    public void startMqttServer(String channelId) {
        this.channelId = channelId;
        Logger.d(TAG, "[医疗版_心电遥测]startMqttServer()called: channelId = " + channelId);
        try {
            if (!isMqttServiceAvailable()) {
                Intent intent = new Intent(hostActivity, MqttReceiveService.class);
                hostActivity.bindService(intent, mqttConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public void stopMqttServer(boolean disConnect) {
        try {
            if (disConnect && isMqttServiceAvailable()) {
                mqttService.disConnect();
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        // unbindService throws when this connection is not bound, for example on a second stop,
        // and that exception is swallowed.
        try {
            hostActivity.unbindService(mqttConnection);
        } catch (Exception e) {

        }
        mqttService = null;
        isConnect = false;
    }

    private final ServiceConnection mqttConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d(TAG, "[医疗版_心电遥测]onServiceConnected()called,MqttReceiveService已建立连接");
            mqttService = IMqtt.Stub.asInterface(service);
            try {
                mqttService.registerMqttConnectCallback(mqttConnectCallbackDelegate);
                mqttService.connect(channelId);
            } catch (RemoteException e) {
                Logger.e(TAG, e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d(TAG, "[医疗版_心电遥测]onServiceDisconnected()called，MqttReceiveService已断开连接");
            mqttService = null;
            isConnect = false;
        }
    };

    public void release() {
        Logger.d(TAG, "[医疗版_心电遥测]release()called....");
        stopMqttServer(false);
        hostActivity = null;
    }

    public boolean isMqttServiceAvailable() throws RemoteException {
        // The cached flag is checked first, so no binder call is made while the last callback
        // reported a connection.
        if (isConnect || (mqttService != null && mqttService.isConnect())) {
            return true;
        }
        return false;
    }
}
