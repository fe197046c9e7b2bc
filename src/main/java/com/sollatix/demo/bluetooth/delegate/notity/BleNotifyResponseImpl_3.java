/*
 * Handles notifications from the char3 characteristic, which the header describes as ECG data. A
 * single instance is created through getInstance and kept until clear() drops it. For the S1 model
 * only, each packet first passes a firmware-gated loss check that tracks the last ten packets and
 * sends broadcasts. Every packet then goes to RealTimeManager with the device model, and finally
 * to the optional callback. A failed enable response is handed to retryNotify from the base class.
 */
package com.sollatix.demo.bluetooth.delegate.notity;

import android.content.Intent;

import com.albetra.bluetooth.library.Constants;
import com.albetra.bluetooth.library.connect.response.BleNotifyResponse;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.char3.RealTimeManager;
import com.sollatix.demo.bluetooth.delegate.NotityCallback;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;

import java.util.Arrays;
import java.util.UUID;

/**
 * @description: 蓝牙notity响应回调 char3字段（ECG数据）
 */
public class BleNotifyResponseImpl_3 extends BaseNotifyResponse implements BleNotifyResponse {

    private static final String TAG = "BleNotityResponse3";

    /**
     * Shared instance, volatile so the unsynchronized read in getInstance sees a fully built
     * object.
     */
    private static volatile BleNotifyResponseImpl_3 instance;

    private int deviceModel;

    /**
     * @description：自测和实时检测数据丢点检测
     * 　需要先检测是否需要这么做，版本小于1.3.8的不需要
     * *******************************************************************
     */
    private Boolean needCheckPointLose = null; //首次收到数据时判断
    /**
     * Sliding window over the ten most recent packets, with the oldest at index 0 and the newest
     * at index 9.
     */
    private boolean[] isLossPkg = new boolean[10]; //true表示丢包，当有5个以上丢点时上报。
    /***********************************************************************/

    private BleNotifyResponseImpl_3(String macAddress, UUID serviceUUID, UUID characterUUID, final int deviceModel, NotityCallback callback) {
        super(macAddress, serviceUUID, characterUUID, callback);
        Arrays.fill(isLossPkg, false);
        this.deviceModel = deviceModel;
    }

    /**
     * Builds the instance on the first call only; later calls return it unchanged and ignore their
     * arguments until clear() resets it.
     */
    public static BleNotifyResponseImpl_3 getInstance(String macAddress, UUID serviceUUID, UUID characterUUID, final int deviceModel, NotityCallback callback) {
        if (instance == null) {
            synchronized (BleNotifyResponseImpl_1.class) {
                if (instance == null) {
                    instance = new BleNotifyResponseImpl_3(macAddress, serviceUUID, characterUUID, deviceModel, callback);
                }
            }
        }
        return instance;
    }

    public static BleNotifyResponseImpl_3 getInstance() {
        return instance;
    }

    @Override
    public void onResponse(int code) {
        Logger.d(TAG, "[BleNotityResponseImpl_3]onResponse char3 字段notity 设置结果: code = " + code);
        // 0是成功
        if (code != Constants.REQUEST_SUCCESS) {
            // Any code other than REQUEST_SUCCESS is passed to retryNotify along with the label
            // "char3".
            retryNotify(this, "char3");
        }
    }

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {
        // 需要先检测是否需要这么做，版本小于1.3.8的不需要
        if (deviceModel == CardioguardDeviceUtils.DeviceModel.DEVICE_MODEL_S1) {
            // Other models skip loss tracking entirely, but every model still reaches
            // RealTimeManager and the callback below.
            checkPointLose(value);
        }

        // 交给流程管理器处理数据
        RealTimeManager.getInstance().submit(value, deviceModel);

        if (null != callback) {
            callback.callback(value);
        }
    }

    public void clear() {
        clearParams();
        // Nulling the reference lets the next getInstance with arguments build a fresh object, so
        // needCheckPointLose and the loss window start over.
        instance = null;
    }


    private void checkPointLose(byte[] value) {

        // The firmware version is read from the cache once per instance, and the resulting Boolean
        // stays set until clear() and a new instance.
        if (needCheckPointLose == null) {
            String deviceVersion = SpCacheManager.getCurrentDeviceVersion(AppContext.mAppContext);
            needCheckPointLose = !StringUtils.isDeviceVersionLower138(deviceVersion);
            Logger.d(TAG, "[丢点检测]当前设备固件版本为:" + deviceVersion + " ," +
                    "是否需要检测丢点：" + needCheckPointLose);
        }
        // 版本大于等于138的需要
        if (!needCheckPointLose) {
            return;
        }
        // 记录最近10个包的丢点情况，长度为20的包视为丢点

        System.arraycopy(isLossPkg, 1, isLossPkg, 0, isLossPkg.length - 1);
        // The arraycopy above shifted every entry one slot left and dropped the oldest, so only
        // the newest slot is filled here. A 20-byte packet counts as a loss and also sends a
        // per-packet loss broadcast at once.
        if (value.length == 20) {
            isLossPkg[isLossPkg.length - 1] = true;
            // 上报丢点
            sendPointLoseMsg(0);
        } else {
            isLossPkg[isLossPkg.length - 1] = false;
        }
        // 判断10个包中是否有超过5个的丢点
        int loseCount = 0;
        for (boolean b : isLossPkg) {
            if (b) {
                loseCount++;
            }
        }

        // Five or more losses in the window send the window broadcast and then wipe it. For
        // example, 20-byte packets in positions 3, 5, 6, 8 and 10 of the last ten trigger it, and
        // the next trigger needs five fresh losses.
        if (loseCount >= 5) {
            sendPointLoseMsg(1);
            Arrays.fill(this.isLossPkg, false);
        }
    }

    private void sendPointLoseMsg(int type) {
        Intent intent;
        // Type 0 selects the per-packet action; any other value selects the last-ten-packets
        // action and logs a warning.
        if (type == 0) {
            intent = new Intent("com.sollatix.ACTION_POINT_LOSE");
        } else {
            Logger.w(TAG, "[丢点检测]此处检测到最后10个包有超过5次以上丢点！！！");
            intent = new Intent("com.sollatix.ACTION_POINT_LOSE_LAST_TEN_PKG");
        }
        AppContext.mAppContext.sendBroadcast(intent);
    }


}
