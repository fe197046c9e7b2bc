package com.sollatix.demo.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.flavors.utils.FlavorConstant;
import com.igexin.sdk.PushManager;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.ToastUtils;

/**
 * Posts the app's notifications. Foreground-service notifications use one channel and ordinary
 * alerts use another, and both channels are created without sound or vibration. Ordinary alerts
 * are dropped during the user's do-not-disturb window. The overload without an Intent shows a
 * toast instead of a notification when the app is in the foreground. The class also checks whether
 * notifications are enabled and, if they are not, shows a dialog that leads to the system setting.
 */
public class NotiHelper {
    /**
     * This id differs from every ordinary alert id (102 to 107), so posting an alert never
     * replaces the foreground notification.
     */
    private static final int FOREGROUND_SERVICE = 101;


    public static final int NORMAL_NOTI_UNUPLOAD = 102;// 没上传的数据
    public static final int NORMAL_NOTI_DATAEXCEPTION = 103;// 定时测量的数据异常时通知
    public static final int NORMAL_NOTI_NATTERYLOW = 104;//手表电量低
    public static final int NORMAL_NOTI_NOISEEXCEPTION = 105;//环境音过大
    public static final int NORMAL_NOTI_APPFORCEUPDATE = 106;//升级
    public static final int NORMAL_NOTI_AIEVENT = 107;//人工智能事件提醒

    /**
     * The id and the name of each channel are the same string.
     */
    private static final String CHANNEL_ID_1 = "channel_sollatix_char4";
    private static final String CHANNEL_ID_2 = "channel_sollatix_unuploaad";
    private static final String CHANNEL_NAME_1 = "channel_sollatix_char4";
    private static final String CHANNEL_NAME_2 = "channel_sollatix_unuploaad";


    public static void sendForeNoti(Service service, String content) {
        // An importance of 1 makes the notification ongoing, not auto-cancelled, and max priority.
        Notification notification = create(service, null, CHANNEL_ID_1, CHANNEL_NAME_1, content, 1);
        service.startForeground(FOREGROUND_SERVICE, notification);
    }

    public static boolean sendNormalNoti(Context context, String content, int notifyId) {
        // With no Intent, tapping the notification opens nothing; a toast replaces it when the app
        // is in the foreground.
        return sendNormalNoti(context, null, content, notifyId, true);
    }

    public static boolean sendNormalNoti(Context context, Intent intent, String content, int notifyId) {
        // With an Intent, a notification is always posted outside do-not-disturb, even when the
        // app is in the foreground.
        return sendNormalNoti(context, intent, content, notifyId, false);
    }

    /**
     * Returns false only when suppressed by do-not-disturb; a toast or a posted notification both
     * return true.
     */
    private static boolean sendNormalNoti(Context context, Intent intent, String content, int notifyId, boolean onlyShowToastOnForeground) {
        //勿扰模式
        if (SpCacheManager.isInUndisturbTime(context)) {
            return false;
        }
        if (onlyShowToastOnForeground) {
            if(AppContext.mAppContext.isAppForeground()) {
                ToastUtils.makeText(context, content, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null)
            nm.notify(notifyId, create(context, intent, CHANNEL_ID_2, CHANNEL_NAME_2, content, 0));
        return true;
    }

    // importance 为 0 表示普通通知（可自动取消），否则为高优先级的前台服务通知
    private static Notification create(final Context context, Intent intent, String channelId, String channelName, String content, int importance) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are required from Android O. Re-creating an existing channel id does not change
        // its importance or sound, so these settings take effect only the first time the channel
        // is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (nm != null) {
                // Both channels are created with high importance whatever the importance argument
                // is; that argument only changes the builder flags below.
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(null, null);
                channel.enableVibration(false);
                channel.setVibrationPattern(new long[]{0});
                nm.createNotificationChannel(channel);
            }
        }


        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(FlavorConstant.getAppName(context))
                .setContentText(content)
                .setSmallIcon(R.mipmap.design_ic_launcher)
                .setOngoing(importance != 0)//Makes the notification ongoing so users cannot dismiss it unless the application explicitly cancels the notification
                .setAutoCancel(importance == 0)
                .setSound(null)
                .setVibrate(new long[]{0})
                .setOnlyAlertOnce(true)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setPriority(importance == 0 ? NotificationCompat.PRIORITY_DEFAULT : NotificationCompat.PRIORITY_MAX);

        // The request code comes from the current time truncated to int, so successive
        // PendingIntents usually differ and FLAG_UPDATE_CURRENT does not overwrite the extras of
        // an earlier one.
        if (intent != null)
            builder.setContentIntent(PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT));

        return builder.build();
    }

    public static void clearAllNotification() {
        NotificationManager notificationManager = (NotificationManager) AppContext.mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * 检测通知开关状态
     */
    public static void checkNeedOpenNotification(Activity activity) {
        // When notifications are off, the time of this check is stored before the prompt is shown.
        boolean isEnabled = PushManager.getInstance().areNotificationsEnabled(activity);
        if (!isEnabled) {
            SpCacheManager.setCheckNotificationEnableTime(activity);
            openNotificationWithDialog(activity);
        }
    }

    /**
     * 弹出开启推送Dialog,进入应用权限管理页开启通知开关
     */
    public static void openNotificationWithDialog(final Activity activity) {
        // The positive button opens the notification setting through PushManager; the dialog sets
        // no other action.
        new PromptDialog.Builder().setContext(activity)
                .setPromptInfoText(StringUtils.getString(R.string.open_notification))
                .setPositiveText(StringUtils.getString(R.string.enable_notification))
                .setNegativeText(StringUtils.getString(R.string.cancel))
                .setOnPositiveClickListener(view -> PushManager.getInstance().openNotification(activity))
                .create().show();
    }

}
