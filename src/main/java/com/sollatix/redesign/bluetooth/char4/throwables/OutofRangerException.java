/*
 * A checked exception, so callers must catch it or declare it. Each constructor only passes its
 * arguments on to `Exception`.
 */
package com.sollatix.redesign.bluetooth.char4.throwables;

public class OutofRangerException extends Exception {
    public OutofRangerException() {
        super();
    }

    public OutofRangerException(String message) {
        super(message);
    }

    public OutofRangerException(String message, Throwable cause) {
        super(message, cause);
    }

    public OutofRangerException(Throwable cause) {
        super(cause);
    }

    /**
     * This form lets the caller turn off suppression and stack-trace capture.
     */
    public OutofRangerException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
