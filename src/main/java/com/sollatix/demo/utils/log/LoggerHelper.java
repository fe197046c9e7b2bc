/*
 * Shared state for log uploads: one executor that runs upload requests and their callbacks in
 * order, and a fair lock that serialises upload tasks.
 */
package com.sollatix.demo.utils.log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class LoggerHelper
{
    public static final ExecutorService mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    public static final ReentrantLock LOCK = new ReentrantLock(true);
}
