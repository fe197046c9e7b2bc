package com.albetra.upgrade;

/**
 * 描述：deeper升级监听器
 */

public interface UpgradeListener {

    int UPGRADE_FAIL = -1;//升级失败
    int UPGRADE_SUCCESS = 0;//升级成功
    /**
     * Reported when the connected device lacks the OAD service or either of its two
     * characteristics.
     */
    int MODE_NORMAL = 1;//连接状态：普通模式
    int BLE_OFF = -2;//蓝牙未开启

    void onConnectStart();

    void onConnectComplete();

    void onProgress(float blockProgress);

    /**
     * 升级状态
     *
     * @param status {@link #UPGRADE_FAIL} or {@link #UPGRADE_SUCCESS} or {@link #MODE_NORMAL}
     */
    void onUpgradeStatus(int status);

    void onDisConnect();
}
