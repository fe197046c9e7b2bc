package com.obdero.extern.network;

import java.io.IOException;

/**
 * Thrown by the client when a request fails and the phone has no usable network (no connection,
 * or the check host does not answer). An IOException so it can leave an OkHttp interceptor.
 */
public class NetworkNoException extends IOException {

    public NetworkNoException(String message, Throwable cause) {
        super(message, cause);
    }
}
