/*
 * Parses a char1 read result into heart rate, battery, electrode state, current mode and device
 * boot time, all drawn from the first nine bytes. The boot time updates a static field on
 * BluetoothForwardService, and the battery is cached and checked by the low-battery watcher. All
 * four readings go out in one broadcast. When byte 1 is the event flag 0x01 and the stored device
 * is second generation, a fixed event record stamped with the phone's current time is uploaded.
 */
package com.sollatix.demo.bluetooth.delegate.notity;

import android.content.Intent;

import com.albetra.bluetooth.library.connect.response.BleReadResponse;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.bluetooth.delegate.BluetoothStewarder;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.watch.WatcherFactory;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ndk.ECGUtils;

public class Char1ReadResponse implements BleReadResponse {

    private static final String TAG = "Char1ReadResponse";

    /**
     * Label written into the verbose log of each response; it is "None" when the no-argument
     * constructor is used.
     */
    public String from = "None";

    public Char1ReadResponse() {
    }

    public Char1ReadResponse(String from) {
        this.from = from;
    }

    /**
     * Only decides whether a battery change gets a debug log. It starts at 0, so a first nonzero
     * reading is logged.
     */
    private int lastBattery = 0;

    @Override
    public void onResponse(int code, byte[] value) {

        Logger.v(TAG, "from=" + from + " ,code=" + code + " ,value=" + StringUtils.byteToString(value));

        // Null or short payloads return before any parsing, so no cache write, broadcast, upload
        // or watcher call happens.
        if (value == null) {
            return;
        }

        // Nine bytes is the minimum because the boot time is read from indices 5 to 8.
        if (value.length < 9) {
            return;
        }

        // One byte: value[0]=0x48 gives 72; byte 1 holds the event flag.
        int heartRate = value[0] & 0xFF;
        // Battery, electrode and mode stay signed bytes here and are widened to int only for the
        // intent extras.
        byte battery = value[2];
        byte electrode = value[3];
        byte currentMode = value[4];

        long deviceBootTime = getDeviceBootTime(value);


        // Byte 1 is passed as the event flag; only the value 1 triggers an upload.
        handleEventRecord(value[1]);

        if (BluetoothForwardService.sDeviceBootTime != deviceBootTime) {
            Logger.d(TAG, "[开机时间]BluetoothForwardService.sDeviceBootTime=" + BluetoothForwardService.sDeviceBootTime + " ,deviceBootTime=" + deviceBootTime);
        }
        // A zero or negative boot time leaves the previous static value in place, though the
        // differing-value log above still fires.
        if (deviceBootTime > 0) {
            BluetoothForwardService.sDeviceBootTime = deviceBootTime;
        }

        Logger.v(TAG, "[char1BleReadResponse]heartRate = " + heartRate + ","
                + "battery = " + battery + ","
                + "electrode = " + electrode + ","
                + "currentMode = " + currentMode + ",  "
                + "BluetoothForwardService.sDeviceBootTime=" + BluetoothForwardService.sDeviceBootTime);

        // This check only controls logging; the cache write below happens for every valid
        // response.
        if (lastBattery != battery) {
            Logger.d(TAG, "当前心电仪设备电量:" + battery);
            lastBattery = battery;
        }

        //缓存当前电量到sp
        SpCacheManager.createOrUpdateBatteryStatus(AppContext.mAppContext, battery);

        final Intent intent = new Intent("com.sollatix.ACTION_CHAR1_DATA_AVAILABLE");
        intent.putExtra("com.sollatix.HEART_RATE", heartRate);
        intent.putExtra("com.sollatix.BATTERY", (int) battery);
        intent.putExtra("com.sollatix.ELECTRODE", (int) electrode);
        intent.putExtra("com.sollatix.CURRENT_MODE", (int) currentMode);

        // The broadcast is sent through BluetoothStewarder rather than directly from the app
        // context.
        BluetoothStewarder.broadcastUpdate(intent);

        WatcherFactory.getInstance().getBatteryLowWatcher().notifyBatteryLow(battery);
    }

    private long getDeviceBootTime(byte[] value) {
        // copyOfRange with end index 9 takes four bytes, indices 5 through 8, which
        // reverseByteToLong turns into the boot time.
        byte[] timeBytes = Arrays.copyOfRange(value, 5, 9);
        return ECGUtils.reverseByteToLong(timeBytes);
    }

    private void handleEventRecord(byte eventRecord) {
        //主控有记录事件
        if (eventRecord == (byte) 0x01) {
            // Uploads only when a local device is stored and isSecondGeneration accepts it;
            // otherwise the flag is ignored.
            BleDevice localDevice = XUser.getLocalDevice(AppContext.mAppContext);
            if (localDevice != null) {
                if (CardioguardDeviceUtils.isSecondGeneration(localDevice)) {
                    uploadEventRecord();
                }
            }
        }
    }

    // 上报事件记录的时间格式
    private SimpleDateFormat mSubmitEventRecordTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Every upload sends the same pose, symptom and description values. Only the event time
     * varies, and it is the phone's time at upload, formatted in the default locale, not a time
     * reported by the device.
     */
    private void uploadEventRecord() {

        Map<String, String> params = new HashMap<>();
        params.put("en.poseId", "8");
        params.put("symIds", "9");
        params.put("en.eventDesc", "设备记录事件");

        final long submitTimestamp = System.currentTimeMillis();
        final String eventTime = mSubmitEventRecordTimeFormatter.format(new Date(submitTimestamp));
        params.put("en.eventTime", eventTime);

        Logger.d(TAG, "[设备事件记录]开始上报事件记录：" + eventTime);

        // Only the success path is overridden here, and it just logs the event time.
        RetrofitManger.submitEvent(params, new HttpResObserver<Object>() {
            @Override
            public void onRequestResult(Object obj) {
                Logger.d(TAG, "[设备事件记录]上报事件记录：" + eventTime + ", 成功");
            }
        });
    }
}
