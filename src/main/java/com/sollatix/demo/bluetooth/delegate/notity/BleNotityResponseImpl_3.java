/*
 * Handles the real-time data characteristic. Each notification first goes through packet-loss
 * tracking unless the stored device serial starts with "S2". It is then submitted to
 * RealTimeManager with the device model and forwarded to the callback. Loss tracking keeps the
 * last 10 packets in a sliding window and sends app broadcasts, one for each lossy packet and one
 * when losses pile up. The singleton works like the other notify classes.
 */
package com.sollatix.demo.bluetooth.delegate.notity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.albetra.bluetooth.library.Constants;
import com.albetra.bluetooth.library.connect.response.BleNotifyResponse;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.char3.RealTimeManager;
import com.sollatix.demo.bluetooth.delegate.NotityCallback;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;

import java.util.Arrays;
import java.util.UUID;

/**
 * 接收手机连接上设备之后的数据
 */

public class BleNotityResponseImpl_3 extends BaseNotifyResponse implements BleNotifyResponse{

    private static final String TAG = "BleNotityResponse3";
    private static volatile BleNotityResponseImpl_3 instance;
    /**
     * Null until the first tracked packet; the firmware-version decision is then cached for the
     * life of the instance.
     */
    private Boolean needCheckPointLose = null;

    private BleNotityResponseImpl_3(@NonNull String macAddress, @NonNull UUID service,
                                    @NonNull UUID character, @NonNull NotityCallback callback) {
        super(macAddress, service, character, callback);
        Arrays.fill(isLossPkg, false);
    }

    public static BleNotityResponseImpl_3 getInstance(@NonNull String macAddress, @NonNull UUID service,
                                                      @NonNull UUID character, @NonNull NotityCallback callback){
        if (instance == null) {
            synchronized (BleNotityResponseImpl_1.class) {
                if (instance == null) {
                    instance = new BleNotityResponseImpl_3(macAddress, service, character, callback);
                }
            }
        }
        return instance;
    }

    public static BleNotityResponseImpl_3 getInstance(){
        return instance;
    }


    @Override
    public void onResponse(int code) {
        Logger.d(TAG,"[BleNotityResponseImpl_3]onResponse char3 字段notity 设置结果: code = " + code);
        if (code != Constants.REQUEST_SUCCESS){
            retryNotify(this, "char3");
        }
    }

    @Override
    public void onNotify(UUID service, UUID character, byte[] value) {
        // The local device is looked up again on every notification.
        if (!isCardioLink2()){//使用了心电lINK2 不做丢点检测
            //检测丢包情况
            checkPointLose(value);
        }
        RealTimeManager.getInstance().submit(value, com.sollatix.demo.utils.CardioguardDeviceUtils.getDeviceModel(XUser.getDeviceSn()));
        if (callback != null) {
            callback.callback(value);
        }
    }

    public void clear(){
        clearParams();
        instance = null;
    }

    /**
     * 检测丢包
     * @param value
     */
    private void checkPointLose(byte[] value){
        if (needCheckPointLose == null){//初始化
            String versionString = SpCacheManager.getCurrentDeviceVersion(AppContext.mAppContext);
            needCheckPointLose = !StringUtils.isDeviceVersionLower138(versionString);
            Logger.d(TAG,"[丢点检测]当前设备固件版本为:" + versionString + " ,是否需要检测丢点：" + (needCheckPointLose));
        }
        if (needCheckPointLose) {
            // Shifts the window left by one and writes the newest packet into the last slot. A
            // 20-byte packet is recorded as a loss and broadcasts the type-0 action at once.
            System.arraycopy(isLossPkg, 1, isLossPkg, 0, isLossPkg.length - 1);
            if (value.length == 20) {
                isLossPkg[isLossPkg.length - 1] = true;
                sendPointLoseMsg(0);
            } else {
                isLossPkg[isLossPkg.length - 1] = false;
            }

            int lostCount = 0;
            for (boolean hasPkg : isLossPkg) {
                if (hasPkg) {
                    lostCount++;
                }
            }

            // Example: the fifth 20-byte packet within the last ten sends the type-1 broadcast and
            // clears the window, so counting starts again from zero.
            if (lostCount >= 5) {
                sendPointLoseMsg(1);
                Arrays.fill(isLossPkg,false);
            }
        }
    }

    /**
     * A window of 10 flags; true marks a packet recorded as lost.
     */
    private boolean[] isLossPkg = new boolean[10];

    /**
     * True only for a non-empty serial that starts with "S2"; no stored device gives false.
     */
    private boolean isCardioLink2(){
        boolean result = false;
        BleDevice device = XUser.getLocalDevice(AppContext.mAppContext);
        if (device != null) {
            String sn = device.getSn();
            if (!TextUtils.isEmpty(sn) && sn.startsWith("S2")) {
                result = true;
            }
        }
        return result;
    }


    /**
     * 发送检测到丢点的广播
     */
    private void sendPointLoseMsg(int type){
        Intent intent;
        if (type == 0){
            intent = new Intent("com.sollatix.ACTION_POINT_LOSE");
        }else {
            Logger.w(TAG, "[丢点检测]此处检测到最后10个包有超过5次以上丢点！！！");
            intent = new Intent("com.sollatix.ACTION_POINT_LOSE_LAST_TEN_PKG");
        }
        AppContext.mAppContext.sendBroadcast(intent);
    }
}
