/*
 * Runnable whose excute submits itself to LoggerHelper.mSingleThreadExecutor without waiting.
 */
package com.sollatix.demo.utils.log;

public abstract class LogTask implements Runnable {

    public void excute() {
        LoggerHelper.mSingleThreadExecutor.submit(this);
    }
}
