/*
 * Listener receiving a URL's downloaded and total byte counts.
 */
package com.obdero.extern.network.callback;

public interface DownloadInterceptorCallback {

    void callback(String url, long download, long total);
}
