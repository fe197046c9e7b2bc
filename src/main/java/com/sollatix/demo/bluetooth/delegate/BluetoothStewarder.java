/*
 * Static helpers that drive one Bluetooth LE device through the library's BluetoothClient:
 * connecting, checking for the OAD service, subscribing to four notification characteristics,
 * reading values and RSSI, and queuing device commands. Most command helpers wrap a Command in a
 * TYPE_COMMAND ConsumEvent and post it on the default EventBus, while the pointer query and
 * excuteCommand hand it straight to the CHAR2 notify response instance. State is shared through
 * static flags on AppContext and BluetoothForwardService.isConnected, which doNotify checks before
 * subscribing and again before each subscription. Results and bind progress leave the class as
 * intents sent both system-wide and locally.
 */
package com.sollatix.demo.bluetooth.delegate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.albetra.bluetooth.library.BluetoothClient;
import com.albetra.bluetooth.library.connect.options.BleConnectOptions;
import com.albetra.bluetooth.library.connect.response.BleConnectResponse;
import com.albetra.bluetooth.library.connect.response.BleReadResponse;
import com.albetra.bluetooth.library.connect.response.BleReadRssiResponse;
import com.albetra.bluetooth.library.model.BleGattProfile;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.command.ClearDataCommand;
import com.sollatix.demo.bluetooth.delegate.command.Command;
import com.sollatix.demo.bluetooth.delegate.command.ConnectParamsSetterCommand;
import com.sollatix.demo.bluetooth.delegate.command.FlashStorageCommand;
import com.sollatix.demo.bluetooth.delegate.command.PhoneIdQueryCommand;
import com.sollatix.demo.bluetooth.delegate.command.TimeCheckCommand;
import com.sollatix.demo.bluetooth.delegate.command.UserIdSetterCommand;
import com.sollatix.demo.bluetooth.delegate.command.WriterPointerCommand;
import com.sollatix.demo.bluetooth.delegate.notity.BleNotifyResponseImpl_1;
import com.sollatix.demo.bluetooth.delegate.notity.BleNotifyResponseImpl_2;
import com.sollatix.demo.bluetooth.delegate.notity.BleNotifyResponseImpl_3;
import com.sollatix.demo.bluetooth.delegate.notity.BleNotifyResponseImpl_4;
import com.sollatix.demo.bluetooth.delegate.notity.BleNotifyResponseImpl_5;
import com.sollatix.demo.bluetooth.delegate.notity.BleNotifyResponseImpl_6;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.log.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 主要用于管理和存放特定蓝牙的操作相关
 */
public final class BluetoothStewarder {
    private final static String TAG = "BluetoothStewarder";

    /**
     * Builds the options and hands the connect to the library; success or failure arrives through
     * response, not through a return value.
     */
    public static void connectBleDevice(final BluetoothClient bluetoothClient, final String macAdd, final BleConnectResponse response) {
        final BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectTimeout(5 * 60 * 1000)   // 连接超时5分钟
                .setServiceDiscoverTimeout(30 * 1000)  // 服务发现超时30s
                .build();
        bluetoothClient.connect(macAdd, options, response);
    }

    /**
     * Broadcasts ACTION_OAD_SERVICE_FOUND whether or not OAD_SERVICE is in the discovered profile,
     * so listeners always learn the outcome; profileValue must be non-null because it is
     * dereferenced at once.
     */
    public static boolean checkOadService(String macAddress, BleGattProfile profileValue) {
        Logger.d(TAG, "checkOadService() called with: macAddress = [" + macAddress + "]");
        boolean findOadService = false;

        if (profileValue.getService(BleConstants.OAD_SERVICE) != null) {
            findOadService = true;
            Intent intent = new Intent("com.sollatix.ACTION_OAD_SERVICE_FOUND");
            intent.putExtra("macAddress", macAddress);
            intent.putExtra("direct_upgrade", false);
            intent.putExtra("upgrade", true);
            broadcastUpdate(intent);
        } else {
            Intent intent = new Intent("com.sollatix.ACTION_OAD_SERVICE_FOUND");
            intent.putExtra("upgrade", false);
            broadcastUpdate(intent);
        }
        return findOadService;
    }

    /**
     * Subscribes only when storage permission is held. Otherwise a request is shown on the current
     * foreground activity, and doNotify runs only if every requested permission is granted; in the
     * background, with no shown activity, on denial or on partial grant, nothing is subscribed and
     * the callbacks never fire.
     */
    public static void notifyWithStoragePermissionCheck(final BluetoothClient bluetoothClient, final String macAddress, final int deviceModel,
                                                        final NotityCallback callback1, final NotityCallback callback2, final NotityCallback callback3, final NotityCallback callback4) {
        if (ZXPermission.isStoragePermissionGranted()) {
            doNotify(bluetoothClient, macAddress, deviceModel, callback1, callback2, callback3, callback4);
        } else if (AppContext.mAppContext.isAppForeground()) {
            Activity topActivity = AppContext.mAppContext.getShowActivity();
            if (topActivity != null) {
                ZXPermission.storagePermission(topActivity, new ZXPermission.OnPermissionCallback() {
                    @Override
                    public void onGranted(boolean all) {
                        if (all) {
                            doNotify(bluetoothClient, macAddress, deviceModel, callback1, callback2, callback3, callback4);
                        }
                    }

                    @Override
                    public void onDenied(boolean never) {

                    }
                });
            }
        }
    }

    /**
     * Builds four subscriptions: CHAR1 and CHAR2 always, plus CHAR5 and CHAR6 on M2 devices or
     * CHAR3 and CHAR4 otherwise.
     */
    private static void doNotify(final BluetoothClient bluetoothClient, final String macAddress, final int deviceModel,
                                 final NotityCallback callback1, final NotityCallback callback2, final NotityCallback callback3, final NotityCallback callback4) {
        Logger.d(TAG, "[蓝牙连接流程]" + "doNotify() called:BluetoothForwardService.isConnected = " + BluetoothForwardService.isConnected);
        // With no connection reported, returns before any listener is cleared or registered.
        if (!BluetoothForwardService.isConnected) {
            return;
        }
        bluetoothClient.clearNotifyListener(macAddress);
        NotifyWrapper notify1 = NotifyWrapper.newInstance(bluetoothClient, macAddress, BleConstants.HEART_SERVICE, BleConstants.CHAR1,
                BleNotifyResponseImpl_1.getInstance(macAddress, BleConstants.HEART_SERVICE, BleConstants.CHAR1, callback1));
        NotifyWrapper notify2 = NotifyWrapper.newInstance(bluetoothClient, macAddress, BleConstants.HEART_SERVICE, BleConstants.CHAR2,
                BleNotifyResponseImpl_2.getInstance(macAddress, BleConstants.HEART_SERVICE, BleConstants.CHAR2, callback2));
        NotifyWrapper notify3;
        NotifyWrapper notify4;
        // On M2 the CHAR5 and CHAR6 handlers get a null callback, so callback3 and callback4 go
        // unused on that model.
        if (deviceModel == CardioguardDeviceUtils.DeviceModel.DEVICE_MODEL_M2) {
            notify3 = NotifyWrapper.newInstance(bluetoothClient, macAddress, BleConstants.HEART_SERVICE, BleConstants.CHAR5,
                    BleNotifyResponseImpl_5.getInstance(macAddress, BleConstants.HEART_SERVICE, BleConstants.CHAR5, deviceModel, null));
            notify4 = NotifyWrapper.newInstance(bluetoothClient, macAddress, BleConstants.HEART_SERVICE, BleConstants.CHAR6,
                    BleNotifyResponseImpl_6.getInstance(macAddress, BleConstants.HEART_SERVICE, BleConstants.CHAR6, deviceModel, null));
        } else {
            notify3 = NotifyWrapper.newInstance(bluetoothClient, macAddress, BleConstants.HEART_SERVICE, BleConstants.CHAR3,
                    BleNotifyResponseImpl_3.getInstance(macAddress, BleConstants.HEART_SERVICE, BleConstants.CHAR3, deviceModel, callback3));
            notify4 = NotifyWrapper.newInstance(bluetoothClient, macAddress, BleConstants.HEART_SERVICE, BleConstants.CHAR4,
                    BleNotifyResponseImpl_4.getInstance(macAddress, BleConstants.HEART_SERVICE, BleConstants.CHAR4, deviceModel, callback4));
        }

        // Emits in the order CHAR2, CHAR1, CHAR4, CHAR3 (CHAR6, CHAR5 on M2); delay shifts every
        // item by the same 100 ms, so that order holds. Connection state is checked again per
        // item, so a disconnect during the delay skips the remaining subscriptions.
        Observable.just(notify2, notify1, notify4, notify3)
                .delay(100, TimeUnit.MILLISECONDS)
                .subscribe(notify -> {
                    if (BluetoothForwardService.isConnected) {
                        notify.process();
                    } else {
                        Logger.w(TAG, "[蓝牙连接流程]蓝牙连接已经断开，取消notify");
                    }
                });
    }


    /**
     * 读取软件版本特征
     */
    public static void readCharSoftwareVerCharacter(BluetoothClient bluetoothClient, String macAddress, BleReadResponse response) {
        // Reads from HARDWARE_SERVICE, not HEART_SERVICE; the value arrives asynchronously in
        // response.
        bluetoothClient.read(macAddress, BleConstants.HARDWARE_SERVICE, BleConstants.CHAR_SOFTWARE_VER, response);
    }

    /**
     * A single read of CHAR1, separate from the notify subscription doNotify registers on the same
     * characteristic.
     */
    public static void readCharacter1(BluetoothClient bluetoothClient, String macAddress, BleReadResponse response) {
        bluetoothClient.read(macAddress, BleConstants.HEART_SERVICE, BleConstants.CHAR1, response);
    }

    public static void readRssi(BluetoothClient bluetoothClient, String macAddress, BleReadRssiResponse response) {
        bluetoothClient.readRssi(macAddress, response);
    }

    /**
     * Finishes a bind connection without writing a user ID: posts an optional clear-data command
     * and broadcasts ACTION_BINDCONNECT_COMMAND_FINISH. clearPeripheralData is left set here.
     */
    public static void handlerMedicalCommand() {
        Logger.d(TAG, "handlerMedicalCommand() called,isBindConnect = " + AppContext.isBindConnect + ",clearPeripheralData = " + AppContext.clearPeripheralData);
        if (AppContext.isBindConnect) {
            AppContext.isBindConnect = false;
            if (AppContext.clearPeripheralData) {
                clearPeripheralData();
            }
            broadcastUpdate(new Intent("com.sollatix.ACTION_BINDCONNECT_COMMAND_FINISH"));
        }
    }

    /**
     * 处理绑定命令
     */
    public static void handleBindConnectCommand() {
        Logger.d(TAG, "handleBindConnectCommand() called,isBindConnect = " + AppContext.isBindConnect + ",clearPeripheralData = " + AppContext.clearPeripheralData);
        if (!AppContext.isBindConnect) {
            return;
        }
        // Clearing the flag first makes a second call return early, so the bind handling runs once
        // per bind connection.
        AppContext.isBindConnect = false;
        if (AppContext.clearPeripheralData) {
            clearPeripheralData();
        }
        //这里写入用户ID
        writerUserId(false);
        broadcastUpdate(new Intent("com.sollatix.ACTION_BINDCONNECT_COMMAND_FINISH"));
    }


    /**
     * Only posts the event; the device write happens in whatever subscriber handles TYPE_COMMAND
     * events.
     */
    public static void writerUserId(boolean isBind) {
        ConsumEvent event = new ConsumEvent(ConsumEvent.TYPE_COMMAND);
        event.command = new UserIdSetterCommand(isBind);
        EventBus.getDefault().post(event);
    }

    /**
     * Resets clearPeripheralData before posting clear-data so it is not repeated, then posts a
     * phone-ID query.
     */
    public static void continueExcuteCommandAfterBindSuccess() {
        if (AppContext.clearPeripheralData) {
            AppContext.clearPeripheralData = false;
            clearPeripheralData();
        }
        ConsumEvent event = new ConsumEvent(ConsumEvent.TYPE_COMMAND);
        event.command = new PhoneIdQueryCommand();
        EventBus.getDefault().post(event);
    }

    /**
     * Receivers registered either system-wide or with LocalBroadcastManager get the same intent;
     * AppContext.mAppContext must already be set.
     */
    public static void broadcastUpdate(final Intent intent) {
        Logger.v(TAG, "broadcastUpdate(), intent=" + intent.getAction());
        final Context context = AppContext.mAppContext;
        context.sendBroadcast(intent);
        // 同时发送本地广播
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Requests Bluetooth on or off by broadcasting a bare action string; nothing here checks
     * whether any receiver acts on it.
     */
    private static void openOrCloseBle(boolean enable) {
        Logger.d(TAG, "openOrCloseBle(), open = " + enable);
        Intent intent = new Intent((enable ? "android.bluetooth.enable" : "android.bluetooth.disable"));
        // FLAG_RECEIVER_INCLUDE_BACKGROUND（隐藏API）
        intent.addFlags(0x01000000);
        broadcastUpdate(intent);
    }

    /**
     * 是否需要重启蓝牙
     */
    public static boolean reStartBle() {
        String buildVersion = Build.DISPLAY;
        if (TextUtils.isEmpty(buildVersion)) {
            return false;
        }
        String[] versionArr = buildVersion.split("_");
        if (versionArr.length < 3) {
            return false;
        }
        try {
            int version = Integer.parseInt(versionArr[2]);
            if (version >= 20230323) {
                openOrCloseBle(false);
                AppContext.mAppContext.globalHandler.postDelayed(() -> openOrCloseBle(true), 3 * 1000);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Queues a WriterPointerCommand directly on the CHAR2 response obtained for this address
     * instead of posting it on the EventBus.
     */
    public static void queryCurrentWriteFlashPointerLocation(final String macAddress, final boolean downloadProcess, final int downloadedAddress, final NotityCallback callback2) {
        Logger.d(TAG, "[ECG数据下载]queryCurrentWriteFlashPointerLocation() called with,开始查询读写指针位置: macAddress = [" + macAddress + "], downloadProcess = [" + downloadProcess + "], downloadedAddress = [" + downloadedAddress + "]");
        BleNotifyResponseImpl_2 response = BleNotifyResponseImpl_2.getInstance(macAddress, BleConstants.HEART_SERVICE, BleConstants.CHAR2, callback2);
        response.addCommand(new WriterPointerCommand(downloadProcess, downloadedAddress));
    }

    /**
     * Time of the last pointer query from the interval below, 0 meaning none yet; being static,
     * each new interval resets it for every caller.
     */
    private static long first = 0;

    /**
     * Queries at once, then on later ticks once at least 15000 ms have passed since the last
     * query. Ticks come every 30000 ms, so the tick at 30 s sees 30000 ms elapsed, queries and
     * moves first forward. The caller must dispose the result to stop.
     */
    public static Disposable intervalQueryCurrentWriteFlashPointerLocation(final String macAddress, final boolean downloadProcess, final int downloadedAddress, final NotityCallback callback2) {
        first = 0;
        Disposable disposable = Observable
                .interval(0, 30 * 1000, TimeUnit.MILLISECONDS) // 每隔30秒发送一次
                .doOnDispose(() -> Logger.d(TAG, "[ECG数据下载]queryDownloadScopeDispose doOnDispose"))
                .subscribe(aLong -> {
                    if (first == 0) {
                        first = System.currentTimeMillis();
                        queryCurrentWriteFlashPointerLocation(macAddress, downloadProcess, downloadedAddress, callback2);
                    } else {
                        long now = System.currentTimeMillis();
                        long time = now - first;
                        if (time >= 15 * 1000) {
                            first = now;
                            queryCurrentWriteFlashPointerLocation(macAddress, downloadProcess, downloadedAddress, callback2);
                        }
                    }
                });
        return disposable;
    }

    /**
     * Queues the command on the CHAR2 response obtained with this address and callback.
     */
    public static void excuteCommand(final String macAddress, Command command, final NotityCallback callback2) {
        BleNotifyResponseImpl_2 response = BleNotifyResponseImpl_2.getInstance(macAddress, BleConstants.HEART_SERVICE, BleConstants.CHAR2, callback2);
        response.addCommand(command);
    }

    /**
     * Uses the CHAR2 response that already exists; if none does, the command is dropped and only
     * an error is logged.
     */
    public static void excuteCommand(Command command) {
        BleNotifyResponseImpl_2 response = BleNotifyResponseImpl_2.getInstance();
        if (response != null) {
            response.addCommand(command);
        } else {
            Logger.e("maxw", "excuteCommand BleNotityResponseImpl_2.getInstance()==null");
        }
    }

    /**
     * Calls clear on each of the six notify response instances that currently exists, skipping
     * null ones.
     */
    public static void clearNotifyResponseImpl() {
        Logger.d(TAG, "[蓝牙连接流程]clearNotifyResponseImpl() called...");
        BleNotifyResponseImpl_1 response1 = BleNotifyResponseImpl_1.getInstance();
        if (response1 != null) {
            response1.clear();
        }
        BleNotifyResponseImpl_2 response2 = BleNotifyResponseImpl_2.getInstance();
        if (response2 != null) {
            response2.clear();
        }
        BleNotifyResponseImpl_3 response3 = BleNotifyResponseImpl_3.getInstance();
        if (response3 != null) {
            response3.clear();
        }
        BleNotifyResponseImpl_4 response4 = BleNotifyResponseImpl_4.getInstance();
        if (response4 != null) {
            response4.clear();
        }
        BleNotifyResponseImpl_5 response5 = BleNotifyResponseImpl_5.getInstance();
        if (response5 != null) {
            response5.clear();
        }
        BleNotifyResponseImpl_6 response6 = BleNotifyResponseImpl_6.getInstance();
        if (response6 != null) {
            response6.clear();
        }
    }

    public static void clearPeripheralData() {
        ConsumEvent event = new ConsumEvent(ConsumEvent.TYPE_COMMAND);
        event.command = new ClearDataCommand();
        EventBus.getDefault().post(event);
    }

    public static void queryFlashStorage() {
        ConsumEvent event = new ConsumEvent(ConsumEvent.TYPE_COMMAND);
        event.command = new FlashStorageCommand();
        EventBus.getDefault().post(event);
    }

    /**
     * Only logs the value; nothing is sent to the device.
     */
    public static void queryConnectParams(int mBleConnectInterval) {
        Logger.d(TAG, "queryConnectParams() called:realTimeState = " + mBleConnectInterval);
    }

    public static void setConnectParams() {
        Logger.d(TAG, "[蓝牙连接流程]开始设置连接参数：setConnectParams()");
        ConsumEvent event = new ConsumEvent(ConsumEvent.TYPE_COMMAND);
        event.command = new ConnectParamsSetterCommand();
        EventBus.getDefault().post(event);
    }

    public static void checkDeviceTime() {
        Logger.d(TAG, "checkDeviceTime");
        ConsumEvent event = new ConsumEvent(ConsumEvent.TYPE_COMMAND);
        event.command = new TimeCheckCommand();
        EventBus.getDefault().post(event);
    }

    /**
     * Posts a flash-storage query immediately and then every 60 s until the returned Disposable is
     * disposed.
     */
    public static Disposable queryDeviceStorage() {
        Disposable disposable = Observable
                .interval(0, 60 * 1000, TimeUnit.MILLISECONDS) // 每隔60s发送一次
                .doOnDispose(() -> Logger.w(TAG, "[蓝牙连接流程]queryStorage disposed!!!!!"))
                .subscribe(el -> queryFlashStorage());
        return disposable;
    }
}
