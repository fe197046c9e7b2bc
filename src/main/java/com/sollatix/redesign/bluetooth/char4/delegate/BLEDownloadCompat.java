/*
 * Exposes the download operations as a singleton that forwards every BLEManager call unchanged to
 * the DownloadManager instance, adding debug logs only for initLoginAccount and startDownloadMode.
 */
package com.sollatix.redesign.bluetooth.char4.delegate;

import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.download.DownloadManager;

public class BLEDownloadCompat implements BLEManager {

    private static final String TAG = "BLEDownloadCompat";
    /**
     * Captured once when the singleton is built, so every later call goes to that same
     * DownloadManager instance.
     */
    private BLEManager bleManager = DownloadManager.getInstance();


    private BLEDownloadCompat() {

    }

    public static BLEDownloadCompat getInstance() {
        return Factory.instance;
    }

    /**
     * Holder class: the instance is created when getInstance first touches Factory, and JVM class
     * initialization runs this only once.
     */
    private final static class Factory {
        private static BLEDownloadCompat instance = new BLEDownloadCompat();
    }


    @Override
    public void initLoginAccount() {
        Logger.d(TAG,"[ECG数据下载]initLoginAccount() called");
        bleManager.initLoginAccount();
    }

    @Override
    public void startDownloadMode(boolean forceInit) {
        Logger.d(TAG,"startDownloadMode() called:forceInit = " + forceInit);
        bleManager.startDownloadMode(forceInit);
    }

    @Override
    public boolean setDownloadScope(byte[] start,byte[] end) {
        return bleManager.setDownloadScope(start,end);
    }

    @Override
    public void addTask(byte[] value, int deviceModel) {
        bleManager.addTask(value, deviceModel);
    }

    @Override
    public void unbindBleDevice() {
        bleManager.unbindBleDevice();
    }

    @Override
    public void endDownloadMode() {
        bleManager.endDownloadMode();
    }

    @Override
    public void autoIntervention() {
        bleManager.autoIntervention();
    }

}
