/*
 * Listener for a file upload tagged with a client id, reporting progress, completion or failure.
 */
package com.obdero.extern.network.callback;

import java.io.File;

public interface UploadProgressCallback {

    void onUploadCallback(long read, long count, File file, long clientId);

    void onFinish(File file, long clientId);

    void onException(Exception e, File file, long clientId);

}
