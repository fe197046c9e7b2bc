/*
 * Sends at most one low-battery notification per hour. Callers pass the current power level to
 * notifyBatteryLow. A notification goes out only while the watcher is armed, the level is 20 or
 * below, the factory allows notifying and the main screen is not in front. Sending disarms the
 * watcher and posts a re-arm task on the factory's shared handler for one hour later.
 * setWatcherFactory must run before stopWatching or notifyBatteryLow, because both use its
 * handler.
 */
package com.sollatix.redesign.watch;

import android.os.Handler;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.NotiHelper;
import com.sollatix.demo.utils.StringUtils;

/**
 * 电量监听器用于	[异常通知：监听电量:当正在使用距上次通知1小时并且电量低于20%则推送通知]
 */

public class BatteryLowWatcher implements Watcher {
    private Handler watchHandler;
    private WatcherFactory watcherFactory;

    private BatteryLowWatcher() {
    }


    /**
     * Holder class, so the single instance is built on the first getInstance call.
     */
    private static final class Factory {
        private static final BatteryLowWatcher instance = new BatteryLowWatcher();
    }

    public static BatteryLowWatcher getInstance() {
        return Factory.instance;
    }


    private boolean needWatching = false;

    public BatteryLowWatcher setWatcherFactory(WatcherFactory watcherFactory) {
        this.watcherFactory = watcherFactory;
        this.watchHandler = watcherFactory.getWatchHandler();
        return this;
    }

    @Override
    public void startWatching() {
        //正在使用时进行监听
        needWatching = true;
    }

    @Override
    public void stopWatching() {
        watchHandler.removeCallbacks(batteryTask);//中途停止置为false
        needWatching = false;
    }

    public void notifyBatteryLow(int currPower) {
        // A value of -1 cancels any pending re-arm and arms the watcher at once, without
        // notifying.
        if (currPower == -1) {
            watchHandler.removeCallbacks(batteryTask);
            needWatching = true;
            return;
        }

        if (needWatching && currPower <= 20 && watcherFactory.canNotify() && !AppContext.isMainAtFront) {
            //正在监听
            needWatching = false;//发通知时需要先置为false后才发送通知
            NotiHelper.sendNormalNoti(AppContext.mAppContext
                    , StringUtils.getString(R.string.cardGuard_battery_lower)
                    , NotiHelper.NORMAL_NOTI_NATTERYLOW);
            watchHandler.removeCallbacks(batteryTask);
            watchHandler.postDelayed(batteryTask, 1000 * 60 * 60);//1小时后置为true
        }
    }

    private Runnable batteryTask = new Runnable() {
        @Override
        public void run() {
            needWatching = true;//时间到，则需要监听
        }
    };


}
