package com.sollatix.redesign.bluetooth.char4.lead;

/**
 * Result of decompressing one block of recorder data: whether it decoded cleanly, and the samples
 * per lead (data[lead][sample]). One instance is reused by its parser; init() clears it before
 * each block.
 */
public class ParseResult {

    private boolean result = true;

    private short[][] data;

    /**
     * Back to a successful, empty result; the decompressor sets result to false on an error.
     */
    public void init() {
        result = true;
        data = null;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public short[][] getData() {
        return data;
    }

    public void setData(short[][] data) {
        this.data = data;
    }
}
