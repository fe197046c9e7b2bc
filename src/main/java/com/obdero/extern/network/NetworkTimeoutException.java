package com.obdero.extern.network;

import java.io.IOException;

/**
 * Thrown by the client when a request timed out while the network itself is available, i.e. the
 * server is slow or unreachable. An IOException so it can leave an OkHttp interceptor.
 */
public class NetworkTimeoutException extends IOException {

    public NetworkTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
