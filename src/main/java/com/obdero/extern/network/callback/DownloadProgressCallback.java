/*
 * Listener receiving downloaded and total byte counts during a download.
 */
package com.obdero.extern.network.callback;

public interface DownloadProgressCallback {
    void onDownloadCallback(long download, long total);
}
