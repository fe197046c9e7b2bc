/*
 * Signals that received data failed to parse.
 */
package com.sollatix.redesign.bluetooth;

/**
 * Describe:数据解析异常
 */
public class AnalysedException extends Exception {
    public AnalysedException(String msg) {
        super(msg);
    }
}
