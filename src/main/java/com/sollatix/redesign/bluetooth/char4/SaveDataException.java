package com.sollatix.redesign.bluetooth.char4;

import java.io.IOException;

/**
 * Reported to the crash service when downloaded data could not be saved. The message carries the
 * account and where it happened; the cause is the IOException.
 */
public class SaveDataException extends Exception {

    public SaveDataException(IOException cause, String message) {
        super(message, cause);
    }
}
