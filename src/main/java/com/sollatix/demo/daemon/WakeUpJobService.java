/*
 * Keeps a wake-up cycle alive by rescheduling itself with JobScheduler on every run. The gap
 * before the next run is chosen in getInterval from how long ago the splash screen or a Bluetooth
 * disconnect was last recorded, and the cycle stops when that is five days or more ago or when no
 * user is logged in. Creating the service also puts it in the foreground, and the way this is done
 * depends on the API level. Scheduling can start from either onStartCommand or onStartJob.
 */
package com.sollatix.demo.daemon;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.flavors.TelephonyDelegate;
import com.sollatix.medical.model.AppMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class WakeUpJobService extends JobService {

    public static final String TAG = "WakeUpJobService";

    private static final String CHANNEL_ID = "channel_sollatix_wakeup";

    public static final int JOB_ID = 1000;

    /**
     * Sentinel returned by getInterval that makes startWakeupJob schedule nothing, which ends the
     * cycle.
     */
    public final static long WAKEUP_INITERVAL_DISABLE = -1;

    public final static long WAKEUP_INTERVAL_TIME_5M = 5 * 60 * 1000;

    public final static long WAKEUP_INTERVAL_TIME_20M = 20 * 60 * 1000;

    public final static long WAKEUP_INTERVAL_TIME_1H = 60 * 60 * 1000;

    public static final int NOTIFICATION_ID = 1122;

    public static final long time = 30 * 1000;

    /**
     * Day lengths in milliseconds that bound the tiers in getInterval.
     */
    public static final long DAY_1 = 24 * 60 * 60 * 1000L;

    public static final long DAY_3 = 24 * 60 * 60 * 1000L * 3;

    public  static   final long DAY_5 = 24 * 60 * 60 * 1000L * 5;

    public static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);

    @Override
    public void onCreate() {
        Logger.i(TAG, "onCreate()called...");
        super.onCreate();

        // Runs each time the service is created, so any start of the service also makes it a
        // foreground service.
        setForegroud();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i(TAG, "onStartCommand()called...");

        startWakeupJob();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Logger.i(TAG, "onDestroy()called...");
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Logger.i(TAG, "onStartJob()called: jobId = " + jobParameters.getJobId());
        if (AppMode.isMedical()) {
            String simInfo = TelephonyDelegate.getSimInfo(this);
            Logger.i("SimCardInfo", "[Sim卡信息]" + simInfo);
        }
        startWakeupJob();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks JobScheduler to reschedule the job if the system stops it before it
        // finishes.
        return true;
    }

    public void startWakeupJob() {

        long interval = getInterval();
        if (interval == WAKEUP_INITERVAL_DISABLE) {
            Logger.i(TAG, "不再唤醒");
            return;
        }

        Logger.i(TAG, "下次唤醒时间：大约" + interval + "毫秒之后");


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.i(TAG, "startWakeupJob");
            JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // cancelAll removes every job this app has scheduled, not just JOB_ID, before the
            // single wake-up job is scheduled again.
            jobScheduler.cancelAll();
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(WakeUpJobService.this, WakeUpJobService.class));
            // Setting the minimum latency and the override deadline to the same value makes the
            // job due at about interval from now, whatever its other constraints.
            builder.setMinimumLatency(interval);

            builder.setOverrideDeadline(interval);
            builder.setBackoffCriteria(interval, JobInfo.BACKOFF_POLICY_LINEAR);
            // Persisting keeps the scheduled job across a device reboot.
            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            builder.setRequiresCharging(false);
            builder.setRequiresDeviceIdle(false);

            jobScheduler.schedule(builder.build());
        }
    }

    private void setForegroud() {
        Logger.i(TAG, "setForegroud");

        // Below API 18 a blank notification is used directly. From 18 to 25
        // HideNotificationService is started first, then the same blank notification is used. From
        // 26, where notifications need a channel, a channel-backed notification is built.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(NOTIFICATION_ID, new Notification());
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            startService(new Intent(this, HideNotificationService.class));
            startForeground(NOTIFICATION_ID, new Notification());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(NOTIFICATION_ID, buildeNotificationForUpOVersion());
        }
    }


    private Notification buildeNotificationForUpOVersion() {
        NotificationManager manager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                StringUtils.getString(R.string.sollatix_guard),
                NotificationManager.IMPORTANCE_HIGH);
        // The channel has high importance but its sound and vibration are turned off, so the
        // ongoing notification stays silent.
        channel.setSound(null, null);
        channel.enableVibration(false);
        channel.setVibrationPattern(new long[]{0});
        manager.createNotificationChannel(channel);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentText(StringUtils.getString(R.string.sollatix_guard_healthy))
                .setSmallIcon(R.mipmap.design_ic_launcher)
                .setOngoing(true)
                .setAutoCancel(true)
                .setSound(null)
                .setVibrate(new long[]{0})
                .setOnlyAlertOnce(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                .setPriority(Notification.PRIORITY_MAX) //设置该通知优先级

                .build();
        return notification;
    }

    /**
     * 获取唤醒时间间隔
     */
    public long getInterval() {

        // Both stored times are epoch milliseconds. The later of the two decides the tier, and 0
        // means neither has been recorded.
        long lastSplashBootTime = SpCacheManager.getSplashActivityBootTime(AppContext.mAppContext);
        long lastBluetoothDisconnectTime = SpCacheManager.getBluetoothDisconnectedTime(AppContext.mAppContext);

        long lastTime = Math.max(lastSplashBootTime, lastBluetoothDisconnectTime);
        long currentTime = System.currentTimeMillis();

        long inteval = WAKEUP_INTERVAL_TIME_5M;
        // Worked example: if the last event was 2 days ago, late is at least DAY_1 and less than
        // DAY_3, so the interval is 20 minutes. At 6 days the cycle is disabled. With no recorded
        // event, the 5-minute default stays.
        if (lastTime > 0) {
            long late = currentTime - lastTime;
            if (late < DAY_1) {
                inteval = WAKEUP_INTERVAL_TIME_5M;
            } else if (late < DAY_3) {
                inteval = WAKEUP_INTERVAL_TIME_20M;
            } else if (late < DAY_5) {
                inteval = WAKEUP_INTERVAL_TIME_1H;
            } else {
                inteval = WAKEUP_INITERVAL_DISABLE;
            }
        }

        // Having no logged-in user overrides every tier and disables wake-ups.
        if (XUser.getLocalUser(AppContext.mAppContext) == null) {
            inteval = WAKEUP_INITERVAL_DISABLE;
            Logger.w(TAG, "当前没有账号处于登录状态");
        }

        Logger.i(TAG, "lastSplashBootTime=" + timeFormat.format(new Date(lastSplashBootTime)) +
                ", lastBluetoothDisconnectTime=" + timeFormat.format(new Date(lastBluetoothDisconnectTime)) +
                ", currentTime=" + timeFormat.format(new Date(currentTime)) +
                ", interval=" + inteval);
        return inteval;
    }

}
