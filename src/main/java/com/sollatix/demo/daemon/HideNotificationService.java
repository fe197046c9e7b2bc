package com.sollatix.demo.daemon;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Helper of WakeUpJobService on SDK 18 to 25: it goes foreground with the same notification id as
 * WakeUpJobService and then leaves foreground and stops, removing that notification, so the job
 * service stays foreground without a visible notification.
 */
public class HideNotificationService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            startForeground(WakeUpJobService.NOTIFICATION_ID, new Notification());
            stopForeground(true);
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
