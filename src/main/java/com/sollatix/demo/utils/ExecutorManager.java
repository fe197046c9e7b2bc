package com.sollatix.demo.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread pools shared by the background work (download, upload).
 */
public class ExecutorManager {

    private static volatile ExecutorService sUploadExecutor;

    private ExecutorManager() {
    }

    /**
     * A new pool with one worker thread named after name: tasks run one at a time in submission
     * order, queued without limit.
     */
    public static ThreadPoolExecutor getSingleThreadPoolExecutor(String name) {
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(name));
    }

    /**
     * The one pool for uploads: up to three uploads at a time; idle threads end after 60 s.
     */
    public static ExecutorService getUploadExecutorService() {
        if (sUploadExecutor == null) {
            synchronized (ExecutorManager.class) {
                if (sUploadExecutor == null) {
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 60L, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory("ecg_upload"));
                    executor.allowCoreThreadTimeOut(true);
                    sUploadExecutor = executor;
                }
            }
        }
        return sUploadExecutor;
    }

    private static final class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger index = new AtomicInteger(0);

        NamedThreadFactory(String name) {
            this.name = name == null ? "executor" : name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, name + "-" + index.incrementAndGet());
            thread.setDaemon(false);
            return thread;
        }
    }
}
