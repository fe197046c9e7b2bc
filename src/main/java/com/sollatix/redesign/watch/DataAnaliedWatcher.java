/*
 * Throttles two kinds of notification independently: status 0 (data state abnormal) at most once
 * per hour, and status 1 (interference) at most once per 15 minutes. Each kind has its own armed
 * flag and its own re-arm Runnable on the factory's shared handler. Sending clears the flag and
 * schedules the re-arm. startWatching arms both, and stopWatching disarms both and cancels pending
 * re-arms, so no re-arm can fire after a stop. setWatcherFactory must run before
 * notifyDataException or stopWatching.
 */
package com.sollatix.redesign.watch;

import android.os.Handler;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.NotiHelper;
import com.sollatix.demo.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 数据状态异常监听器用于	[异常通知：数据状态异常:1小时推送一次]
 *                      和  [异常通知：干扰状态:15分钟推送一次]
 */

public class DataAnaliedWatcher implements Watcher {

    private WatcherFactory watcherFactory;
    private Handler watchHandler;

    private DataAnaliedWatcher() {
    }


    private static final class Factory {
        private static final DataAnaliedWatcher instance = new DataAnaliedWatcher();
    }

    public static DataAnaliedWatcher getInstance() {
        return Factory.instance;
    }


    private boolean needExceptionWatching = false;
    private boolean needNoiseWatching = false;

    public DataAnaliedWatcher setWatcherFactory(WatcherFactory watcherFactory) {
        this.watcherFactory = watcherFactory;
        this.watchHandler = watcherFactory.getWatchHandler();
        return this;
    }


    @Override
    public void startWatching() {
        //正在使用时则进行监听
        needExceptionWatching = true;
        needNoiseWatching = true;
    }

    @Override
    public void stopWatching() {
        //中途停止 置为false
        needExceptionWatching = false;
        needNoiseWatching = false;
        watchHandler.removeCallbacks(needExceptionWatchingTask);
        watchHandler.removeCallbacks(needNoiseWatchingTask);
    }

    /**
     * Returns early when the factory forbids notifying, leaving both flags untouched, and ignores
     * preStatus values other than 0 and 1. For status 1, preParams needs at least two values: a
     * time in epoch seconds, then a value formatted into the message after the hour and minute.
     */
    public void notifyDataException(int preStatus, int... preParams) {
        if (!watcherFactory.canNotify()) {
            return;
        }
        /*
            解调类型:
             * 0:  数据状态异常
             * 1:  干扰状态
         */
        if (preStatus == 0) {
            if (needExceptionWatching) {
                //正在监听
                needExceptionWatching = false;//发通知时需要先置为false后才发送通知
                NotiHelper.sendNormalNoti(AppContext.mAppContext
                        , StringUtils.getString(R.string.bdac_check_data_abnor)
                        , NotiHelper.NORMAL_NOTI_DATAEXCEPTION);
                watchHandler.removeCallbacks(needExceptionWatchingTask);
                watchHandler.postDelayed(needExceptionWatchingTask, 1000 * 60 * 60);//1小时后置为true
            }
        } else if (preStatus == 1) {
            Calendar calendar = Calendar.getInstance();
            // The seconds are widened to long before multiplying, so a value like 1,700,000,000 s
            // does not overflow int. Hour and minute come from the default time zone.
            calendar.setTime(new Date(preParams[0] * 1000L));

            if (needNoiseWatching) {
                needNoiseWatching = false;
                NotiHelper.sendNormalNoti(AppContext.mAppContext
                        , StringUtils.getString(R.string.cardGuard_adorn_error,
                                          calendar.get(Calendar.HOUR_OF_DAY),
                                          calendar.get(Calendar.MINUTE),
                                          preParams[1])
                        , NotiHelper.NORMAL_NOTI_NOISEEXCEPTION);
                watchHandler.removeCallbacks(needNoiseWatchingTask);
                // 1000 * 60 * 15 = 900,000 ms, and the removeCallbacks above keeps only one re-arm
                // pending.
                watchHandler.postDelayed(needNoiseWatchingTask, 1000 * 60 * 15);//15分钟后置为true
            }
        }
    }

    private Runnable needExceptionWatchingTask = new Runnable() {
        @Override
        public void run() {
            needExceptionWatching = true;//时间到，则需要监听
        }
    };
    private Runnable needNoiseWatchingTask = new Runnable() {
        @Override
        public void run() {
            needNoiseWatching = true;//时间到，则需要监听
        }
    };
}
