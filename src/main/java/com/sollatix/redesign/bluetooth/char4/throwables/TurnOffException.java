/*
 * A checked exception, so callers must catch or declare it. Each constructor passes its arguments
 * straight to `Exception`.
 */
package com.sollatix.redesign.bluetooth.char4.throwables;

public class TurnOffException extends Exception {
    public TurnOffException() {
        super();
    }

    public TurnOffException(String message) {
        super(message);
    }

    public TurnOffException(String message, Throwable cause) {
        super(message, cause);
    }

    public TurnOffException(Throwable cause) {
        super(cause);
    }

    /**
     * This form lets the caller turn off suppression and stack-trace capture.
     */
    public TurnOffException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
