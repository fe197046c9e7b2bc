/*
 * Receives the bytes delivered to a subscriber, passed as varargs.
 */
package com.sollatix.demo.bluetooth.delegate;

/**
 * 订阅消息回调
 */
public interface NotityCallback {
    void callback(byte... bytes);
}
