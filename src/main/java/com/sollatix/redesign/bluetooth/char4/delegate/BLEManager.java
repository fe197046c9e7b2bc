/*
 * Operations a download backend exposes; BLEDownloadCompat implements it by forwarding each one to
 * DownloadManager.
 */
package com.sollatix.redesign.bluetooth.char4.delegate;

public interface BLEManager {
    void initLoginAccount();
    void startDownloadMode(boolean forceInit) throws NullPointerException;
    boolean setDownloadScope(byte[] start,byte[] end);
    void addTask(byte[] value, int deviceModel);
    void unbindBleDevice();
    void endDownloadMode();
    void autoIntervention();
}
