/*
 * Background service that checks the server for a newer app version, downloads the APK when needed
 * and then offers installation. upgradeState moves from idle to checking, downloading and install.
 * onStartCommand and registerProgress both route through startRun, which acts only in the idle or
 * install states. When the app is in the foreground, installation goes either to a bound client's
 * IProgress while the upgrade screen is shown, or to a prompt dialog over the ECG screen. The
 * service stops itself after failures, when no newer version exists, and after launching the
 * installer; onDestroy resets the state to idle.
 */
package com.sollatix.medical;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.albetra.upgrade.IProgress;
import com.albetra.upgrade.IUpgrade;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.UpdateVer;
import com.sollatix.demo.entity.Verinfo;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.ui.activity.AppUpgradeActivity;
import com.sollatix.demo.utils.AppUtils;
import com.sollatix.demo.utils.ServiceUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.activity.DynamicEcgActivity;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.extern.network.RequestExceptionHandler;

import java.io.File;
import java.util.Random;

public class MedicalAppUpgradeService extends Service {

    private static final String TAG = "MedicalAppUpgradeService";
    private Integer upgradeState = STATE_IDEL;
    private static final int STATE_IDEL = -1;
    private static final int STATE_CHECKING_VERSION = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_INSTALL = 2;

    private PromptDialog upgradeDialogTip;
    private Activity upgradeDialogHost;
    private Verinfo verinfo;
    private IProgress downloadProgress;

    /**
     * A single static runnable lets start cancel a pending launch with removeCallbacks before
     * posting again.
     */
    private static final Runnable appUpgradeServiceTask = () -> {
        ServiceUtils.safeStartService(AppContext.mAppContext, MedicalAppUpgradeService.class, false);
    };

    public static void start(boolean isRandom) {
        // In production mode no check is ever scheduled.
        if (AppMode.isMedicalProductionMode(AppContext.mAppContext)) {
            return;
        }
        // Removing first keeps at most one pending launch; two quick calls result in one service
        // start.
        AppContext.mAppContext.globalHandler.removeCallbacks(appUpgradeServiceTask);
        // nextInt(60) yields 0 to 59, so the random delay is 1 to 60 seconds; for example, 41
        // becomes 42, which posts after 42000 ms. Without randomness the delay is a fixed 3
        // seconds.
        int random = isRandom ? new Random().nextInt(60) + 1 : 3;
        Logger.d(TAG, "[医疗版_应用升级]" + random + "秒之后开始检测升级！！！");
        AppContext.mAppContext.globalHandler.postDelayed(appUpgradeServiceTask, random * 1000);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(TAG, "[医疗版_应用升级]onCreate()called,upgradeState = " + upgradeState);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "[医疗版_应用升级]onStartCommand()called,upgradeState = " + upgradeState);
        startRun();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Checking and downloading states fall through, so repeated start commands never launch a
     * second request. In the install state, a stored verinfo re-enters downloadApp, which finds
     * the complete file and calls installApk again.
     */
    private void startRun() {
        if (upgradeState == STATE_IDEL) {
            checkUpgrade();
        } else if (upgradeState == STATE_INSTALL) {
            if (verinfo != null) {
                downloadApp(verinfo);
            } else {
                checkUpgrade();
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "[医疗版_应用升级]onDestroy()called...");
        upgradeState = STATE_IDEL;
        super.onDestroy();
    }

    private void checkUpgrade() {
        upgradeState = STATE_CHECKING_VERSION;
        Logger.d(TAG, "[医疗版_应用升级]checkUpgrade()called,upgradeState = " + upgradeState);
        RetrofitManger.appVerCheck(String.valueOf(AppUtils.getVersionCode(this)), new HttpResObserver<UpdateVer>() {
            @Override
            public void onRequestResult(UpdateVer updateVer) {
                Logger.d(TAG, "[医疗版_应用升级]appVerCheck.onRequestResult()called:\n" + updateVer.toString());
                // Kept in a field so startRun can resume an install without asking the server
                // again.
                verinfo = updateVer.getVerInfo();
                // A missing verinfo or a version not above the current version name ends the
                // service.
                if (verinfo != null && verinfo.isBiggerCur(AppUtils.getVersionName(MedicalAppUpgradeService.this))) {
                    downloadApp(verinfo);
                } else {
                    stopSelf();
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable requestThrowable) {
                Logger.e(TAG, "[医疗版_应用升级]请求版本更新信息失败:", requestThrowable);
                stopSelf();
                return true;
            }
        });
    }

    private void downloadApp(Verinfo verinfo) {
        Logger.d(TAG, "[医疗版_应用升级]downloadApp()called,upgradeState = " + upgradeState);
        String upgradePckPath = FileUtils.getUpgradePckFileByVersion(verinfo.getVersionName());
        try {
            File upgradePackge = new File(upgradePckPath);
            // A file whose length equals the expected size counts as complete. Any mismatch, such
            // as a partial 8 MB file against 12 MB expected, triggers a fresh download.
            if (upgradePackge.exists()
                    &&
                    upgradePackge.length() == verinfo.getFileSize()) {
                installApk(upgradePckPath);

            } else {
                Logger.d(TAG, "[医疗版_应用升级]downloadApp()called,升级包不完整，重新下载!");
                FileUtils.deleteFile(FileUtils.UPGRADE_CACHE);
                File apkFile = FileUtils.createFile(upgradePckPath);

                RetrofitManger.downloadUpgradeApk(verinfo.getDownloadAddr(), apkFile, new HttpResObserver<File>() {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        // The state changes only when the request starts; until then it stays
                        // checking, which startRun also ignores.
                        upgradeState = STATE_DOWNLOADING;
                    }

                    @Override
                    public void onRequestResult(File file) {
                        installApk(file.getAbsolutePath());
                    }

                    @Override
                    public boolean handlerError(RequestExceptionHandler.RequestThrowable requestThrowable) {
                        Logger.e(TAG, "[医疗版_应用升级]升级文件下载失败：", requestThrowable);
                        // Calls into the registered IProgress are wrapped so an exception from the
                        // client is logged and the service still stops.
                        try {
                            if (downloadProgress != null) {
                                downloadProgress.onError();
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "[医疗版_应用升级]onProgress()calld error:", e);
                        }
                        stopSelf();
                        return true;
                    }
                }, (contentLength, bytesReaded) -> {
                    try {
                        if (downloadProgress != null) {
                            downloadProgress.onProgress(contentLength, bytesReaded);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "[医疗版_应用升级]onProgress()calld error:", e);
                    }
                });
            }
        } catch (Exception e) {
            Logger.e(TAG, "[医疗版_应用升级]创建升级文件失败：", e);
            stopSelf();
        }
    }

    private void installApk(String apkPath) {
        // The install state is set before the foreground check. If the app is in the background,
        // nothing is shown and a later startRun retries through downloadApp.
        upgradeState = STATE_INSTALL;
        boolean isForeground = AppContext.mAppContext.isAppForeground();
        Logger.d(TAG, "[医疗版_应用升级]installApk()called,upgradeState = " + upgradeState + ",isAppForeground = " + isForeground);
        if (isForeground) {
            Activity curAcitvity = AppContext.mAppContext.getShowActivity();
            Logger.d(TAG, "[医疗版_应用升级]installApk()called,activity = " + curAcitvity);
            // With the upgrade screen visible and a client registered, the client receives the
            // path and handles installation; no dialog is shown.
            if ((curAcitvity instanceof AppUpgradeActivity) && downloadProgress != null) {
                try {
                    downloadProgress.onSuccess(apkPath);
                    return;
                } catch (Exception e) {
                    Logger.e(TAG, "[医疗版_应用升级]onProgress()calld error:", e);
                    return;
                }
            }
            // Other foreground activities get no prompt, so the state stays install until startRun
            // runs again.
            if (curAcitvity instanceof DynamicEcgActivity) {
                Logger.d(TAG, "[医疗版_应用升级]installApk()called,新的弹框提示:" + (upgradeDialogTip == null)
                        + "," + (upgradeDialogTip != null && upgradeDialogTip.isShowing()));
                // An existing dialog is reused only when it is still showing on the same activity;
                // otherwise a new one is built for the current host.
                if (upgradeDialogTip == null || upgradeDialogHost != curAcitvity || !upgradeDialogTip.isShowing()) {
                    upgradeDialogHost = curAcitvity;
                    // With the negative button disabled, the update button is the dialog's only
                    // action, and it starts _installApk.
                    upgradeDialogTip = new PromptDialog.Builder()
                            .setContext(curAcitvity)
                            .setPromptInfoText("程序需要执行更新，请您点击下方“更新”按钮。更新过程预计耗时10秒，不会影响您的正常使用。")
                            .setPositiveText(StringUtils.getString(R.string.update))
                            .setNegativeBtnEnable(false)
                            .setOnPositiveClickListener(v -> _installApk(apkPath))
                            .create();
                }
                upgradeDialogTip.show();
            }
        }
    }

    private void _installApk(String apkPath) {
        // On M and later the install permission is requested first, but both granted and denied
        // results go on to launch the installer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            ZXPermission.installPermission(this, new ZXPermission.OnPermissionCallback() {
                @Override
                public void onGranted(boolean allGranted) {
                    _install(apkPath);
                }

                @Override
                public void onDenied(boolean never) {
                    _install(apkPath);
                }
            });
        } else {
            _install(apkPath);
        }
    }

    private void _install(String apkPath) {
        com.obdero.custom.utils.AppUtils.startInstallAPK(this, apkPath);
        // Stopping after launching the installer ends in onDestroy, which resets the state to
        // idle.
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(TAG, "[医疗版_应用升级]onBind()called...");

        // Each bind returns a new stub. registerProgress replaces any earlier callback and calls
        // startRun, so a binding client can start a check or resume a pending install.
        return new IUpgrade.Stub() {

            @Override
            public void registerProgress(IProgress callback) throws RemoteException {
                downloadProgress = callback;
                startRun();
            }
        };
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.d(TAG, "[医疗版_应用升级]onUnbind()called...");
        return super.onUnbind(intent);
    }
}
