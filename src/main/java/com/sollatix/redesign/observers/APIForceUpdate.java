/*
 * Detects the server's forced-upgrade result code in a request error and reacts to it. When an
 * activity is showing and the app is in the foreground, a prompt sends the user to the download
 * page in a browser and then exits the app. Otherwise a notification pointing to the same page is
 * posted at most once every two hours, and the app exits. HttpResObserver calls checkErrorAPICode
 * first in onError, and a true result stops all further error handling. createIntent builds the
 * browser intent for both paths and pins it to the stock Android browser only when that exact
 * activity resolves.
 */
package com.sollatix.redesign.observers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.NotiHelper;
import com.sollatix.demo.utils.StringUtils;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.extern.network.ApiException;

import java.util.List;

/**
 * 强制更新接口定义
 */
public class APIForceUpdate {

    /**
     * Download page opened both by the dialog button and by the notification.
     */
    private static final String DOWNLOAD = "https://www.pgyer.com/sampleapp";

    /**
     * Returns true only for an ApiException whose call result is 103, after starting the upgrade
     * flow; any other throwable returns false so the caller handles it as a normal error.
     */
    public static boolean checkErrorAPICode(Throwable th){
        if(th instanceof ApiException){
            ApiException exception = (ApiException) th;
            if (exception.getCallResult() == 103) {// 强制升级
                Activity currentContext = AppContext.mAppContext.getShowActivity();
                if(currentContext != null && AppContext.mAppContext.isAppForeground()){
                    dialog(currentContext);
                }else{
                    notifys(DOWNLOAD);
                }
                return true;
            }
        }
        return false;
    }

    private static void dialog(Activity activity){
        // The negative button is disabled, so the prompt offers only the upgrade action, which
        // opens the browser and then calls exit.
        new PromptDialog.Builder()
                .setContext(activity)
                .setTitleStr(StringUtils.getString(R.string.app_need_upgrade))
                .setPromptInfoText(StringUtils.getString(R.string.goto_download_pager))
                .setPositiveText(StringUtils.getString(R.string.go_upgrade))
                .setNegativeBtnEnable(false)
                .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                    @Override
                    public void onClickListener(View v) {
                        openDownloadBrowser(DOWNLOAD);
                        AppContext.mAppContext.exit();
                    }
                }).create().show();
    }

    private static void notifys(final String reportAPI){
        final long currentTimeMillis = System.currentTimeMillis();
        // The current time is passed in along with the context; a value read back equal to now
        // counts as no earlier notification.
        final long lastNotiForceUpdateTime = SpCacheManager.getLastNotiForceUpdateTime(AppContext.mAppContext, currentTimeMillis);
        // 两小时内只通知一次
        if((currentTimeMillis == lastNotiForceUpdateTime) || ((currentTimeMillis - lastNotiForceUpdateTime) >= 7200000L)){
            SpCacheManager.setLastNotiForceUpdateTime(AppContext.mAppContext, currentTimeMillis);
            NotiHelper.sendNormalNoti(AppContext.mAppContext, createIntent(reportAPI), StringUtils.getString(R.string.app_need_upgrade) + "," + StringUtils.getString(R.string.goto_download_pager), NotiHelper.NORMAL_NOTI_APPFORCEUPDATE);
            // The app exits in both branches; the time check only limits how often the
            // notification is posted.
            AppContext.mAppContext.exit();
        }else{
            AppContext.mAppContext.exit();
        }
    }

    private static void openDownloadBrowser(String reportAPI) {
        AppContext.mAppContext.startActivity(createIntent(reportAPI));
    }

    private static Intent createIntent(String reportAPI) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reportAPI));
        // NEW_TASK is needed because openDownloadBrowser starts this intent from
        // AppContext.mAppContext rather than from the shown activity; the same intent also backs
        // the notification.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        if (hasBrowser(AppContext.mAppContext, intent)) {// 强制使用Android原生浏览器
            ComponentName cn = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
            intent.setClassName(cn.getPackageName(), cn.getClassName());
        }
        return intent;
    }

    private static boolean hasBrowser(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity can reach.
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : infos) {
            // Only the exact stock browser package and activity count.
            if ("com.android.browser".equals(info.activityInfo.packageName)
                    && "com.android.browser.BrowserActivity".equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }
}
