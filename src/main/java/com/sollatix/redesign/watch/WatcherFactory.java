/*
 * Singleton that owns the one background HandlerThread every watcher posts to, wires the battery,
 * data-state and un-uploaded-file watchers to it, and decides whether they may notify. Each
 * watcher reads the handler and canNotify from this factory. startWatching and stopWatching only
 * set the factory flag; they do not start or stop the child watchers.
 */
package com.sollatix.redesign.watch;

import android.os.Handler;
import android.os.HandlerThread;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.file.FileUtils;

/**
 * 监听器工厂
 * 监听器可能的问题:
 *      监听器使用的都是HandlerThread 所有postTask 都在流水线上慢慢走，除非需要按顺序否则需要考虑前面用时情况
 */

public class WatcherFactory implements Watcher {
    private static final String TAG = "WatcherFactory";
    private BatteryLowWatcher batteryLowWatcher;
    private DataAnaliedWatcher dataAnaliedWatcher;
    private UnUploadFileWatcher unUploadFileWatcger;

    private Handler watchHandler;
    private boolean needWatching;

    private WatcherFactory() {
        HandlerThread handlerThread = new HandlerThread("DataAnaliedWatcher");//公用一个HandlerThread 所有监听的postTask 都在流水线上慢慢走，除非需要按顺序否则需要考虑前面用时情况
        handlerThread.start();
        watchHandler = new Handler(handlerThread.getLooper());
        batteryLowWatcher = BatteryLowWatcher.getInstance().setWatcherFactory(this);
        dataAnaliedWatcher = DataAnaliedWatcher.getInstance().setWatcherFactory(this);
        // The watched path is computed once here, from what
        // FileUtils.getPrivateUserDirWithDeviceSn returns when the singleton is first built.
        unUploadFileWatcger = new UnUploadFileWatcher(FileUtils.getPrivateUserDirWithDeviceSn() + "peripheral/").setWatcherFactory(this);
        needWatching = !SpCacheManager.getDisturbStatus(AppContext.mAppContext);//开启勿扰时不监听
    }

    public static WatcherFactory getInstance() {
        return Factory.instance;
    }

    private static final class Factory {
        private static final WatcherFactory instance = new WatcherFactory();
    }

    @Override
    public void startWatching() {
        needWatching = true;
    }

    @Override
    public void stopWatching() {
        needWatching = false;
    }

    public BatteryLowWatcher getBatteryLowWatcher() {
        return batteryLowWatcher;
    }

    public Watcher getDataAnaliedWatcher() {
        return dataAnaliedWatcher;
    }

    public Watcher getUnUploadFileWatcger() {
        return unUploadFileWatcger;
    }

    Handler getWatchHandler() {
        return watchHandler;
    }

    boolean canNotify() {
        // True when the flag is set, and otherwise only outside the do-not-disturb time, so during
        // that time only a set flag lets notifications through.
        return needWatching || !SpCacheManager.isInUndisturbTime(AppContext.mAppContext);
    }
}
