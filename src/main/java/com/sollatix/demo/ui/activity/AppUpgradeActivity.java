/*
 * Shows release notes for a new app version, then downloads and installs its package. Version data
 * arrives as a Verinfo extra; in non-medical mode init reuses a complete file already on disk or
 * clears the upgrade folder and downloads through RetrofitManger, while in medical mode tapping
 * the progress bar binds MedicalAppUpgradeService and receives progress and the finished path
 * through an IProgress callback. Both paths end in installInterceptor, which launches the
 * installer and finishes the screen. Progress from either path updates the flicker progress bar
 * through onDownloadCallback.
 */
package com.sollatix.demo.ui.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;

import com.hjq.permissions.XXPermissions;
import com.albetra.upgrade.IProgress;
import com.albetra.upgrade.IUpgrade;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.Verinfo;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.MedicalAppUpgradeService;
import com.sollatix.medical.model.AppMode;
import com.obdero.custom.utils.AppUtils;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.widget.FlikerProgressBar2;
import com.obdero.extern.network.callback.DownloadProgressCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 手机App 升级.
 */
public class AppUpgradeActivity extends FFBaseActivity  implements DownloadProgressCallback{

    private static final String TAG = "AppUpgradeActivity";

    public static final String VERINFO = "verInfo";

    /**
     * Result code set when the user backs out before a non-medical download starts.
     */
    public static final int GIVEUP_UPDATE = 0x6e;

    private WebView mWebView;
    private FlikerProgressBar2 mFlikerProgressBar;

    /**
     * Set on the first tap of the progress bar and never cleared, so each screen starts at most
     * one download; it also blocks back navigation in non-medical mode.
     */
    private boolean isUpgrade = false;

    /**
     * Target file for the non-medical download; stays null in medical mode.
     */
    private File apkFile = null;

    private IUpgrade upgradeService;
    private boolean isServiceBound = false;
    private ServiceConnection upgradeServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d(TAG, "[医疗版_应用升级]onServiceConnected()called,与升级服务已经建立连接。");
            try {
                // Registers the activity's progress stub right after binding so the service can
                // report progress, completion and errors.
                upgradeService = IUpgrade.Stub.asInterface(service);
                upgradeService.registerProgress(downloadProgress);
            } catch (Exception e) {
                Logger.e(TAG, "[医疗版_应用升级]onServiceConnected()called,与升级服务建立连接出现异常:", e);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.d(TAG, "[医疗版_应用升级]onServiceDisconnected()called,与升级服务已经断开连接。");
            // A dropped connection only clears the reference; isServiceBound stays set so
            // onDestroy still unbinds.
            upgradeService = null;
        }
    };

    private IProgress downloadProgress = new IProgress.Stub() {
        @Override
        public void onSuccess(String absolutePath) throws RemoteException {
            installInterceptor(absolutePath);
        }

        @Override
        public void onProgress(long totalSize, long currentSize) throws RemoteException {
            // Routed through onDownloadCallback, which posts to the UI thread, because these
            // callbacks need not arrive on it.
            onDownloadCallback(totalSize, currentSize);
        }

        @Override
        public void onError() throws RemoteException {
            ToastUtils.makeText(AppUpgradeActivity.this, "下载失败，请退出页面重新下载!");
        }
    };

    @Override
    public void init() {
        mWebView = (WebView) findViewById(R.id.upgradeInfo);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        final Verinfo verInfo = getIntent().getParcelableExtra(VERINFO);
        // Without version data nothing can be shown or downloaded, so the screen closes at once.
        if (verInfo == null){
            // 版本信息错误,请检查版本是否真的存在
            ToastUtils.makeText(this, StringUtils.getString(R.string.upgrade_info_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (AppMode.isNoMedicalMode()){
            final String absoluteFilePath = FileUtils.getUpgradePckFileByVersion(verInfo.getVersionName());
            apkFile = new File(absoluteFilePath);
            // A file counts as already downloaded only when its byte length equals the size in
            // Verinfo; for example an expected 10 MB file with 6 MB on disk is discarded and
            // fetched again.
            if (apkFile.exists() && apkFile.length() == verInfo.getFileSize()){
                // 如果文件已经存在, 则直接进行安装
                installInterceptor(absoluteFilePath);
                return;
            }else{
                // 清理升级文件夹
                try {
                    // The whole upgrade cache is cleared first so partial or older packages are
                    // removed, then an empty target file is created.
                    FileUtils.deleteFile(FileUtils.UPGRADE_CACHE);
                    apkFile = FileUtils.createFile(absoluteFilePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    apkFile = null;
                }
            }

            if (apkFile == null){
                // 升级文件创建失败,请检查存储空间
                ToastUtils.makeText(this, StringUtils.getString(R.string.upgrade_file_error), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        // Null base URL and history URL; the release notes are rendered as HTML with JavaScript
        // enabled.
        mWebView.loadDataWithBaseURL(null, verInfo.getVersionDesc(), "text/html", "UTF-8", null);
        mFlikerProgressBar = (FlikerProgressBar2) findViewById(R.id.start_upgrade);
        mFlikerProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isUpgrade){
                    // 升级已经开始,请等待下载
                    ToastUtils.makeText(AppUpgradeActivity.this, StringUtils.getString(R.string.downloading_noClick) , Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before either download starts, so a second tap while the request is starting
                // is refused.
                isUpgrade = true;
                if (AppMode.isNoMedicalMode()){
                    RetrofitManger.downloadUpgradeApk(verInfo.getDownloadAddr(), apkFile, new HttpObserver<File>(){
                        @Override
                        public void onSuccess(File file) {
                            installInterceptor(file.getAbsolutePath());
                        }
                    }, AppUpgradeActivity.this);
                }else{
                    // 开始通过医疗版升级服务下载
                    Intent service = new Intent(AppUpgradeActivity.this, MedicalAppUpgradeService.class);
                    // BIND_AUTO_CREATE creates the service if needed; progress registration
                    // happens in onServiceConnected, not here.
                    isServiceBound = bindService(service, upgradeServiceConnection, BIND_AUTO_CREATE);
                }
            }
        });

    }

    private void installApk(String absoluteFilePath){
        AppUtils.startInstallAPK(this, absoluteFilePath);
        // The activity finishes as soon as the installer is launched.
        finish();
    }

    private void installInterceptor(final String absoluteFilePath){
        // On Android M and later ZXPermission.installPermission is asked first, but granted and
        // denied both lead to installApk, so installation is attempted either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            ZXPermission.OnPermissionCallback callback = new ZXPermission.OnPermissionCallback() {
                @Override
                public void onGranted(boolean all) {
                    installApk(absoluteFilePath);
                }

                @Override
                public void onDenied(boolean never) {
                    installApk(absoluteFilePath);
                }
            };
            ZXPermission.installPermission(this, callback);
        }else{
            installApk(absoluteFilePath);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1025:
                XXPermissions.isGranted(this, Manifest.permission.REQUEST_INSTALL_PACKAGES);
                break;
        }

    }

    @Override
    public void onDownloadCallback(final long total, final long currentLoadLength) {
        if (isRunning){
            // Percent with one decimal: 3,456 of 10,000 bytes gives round(345.6) = 346, then 34.6;
            // a total of 0 or less shows 0 instead of dividing by zero.
            runOnUiThread(() -> mFlikerProgressBar.setProgress(total > 0 ? Math.round(currentLoadLength * 1000.0f / total) / 10f : 0f));
        }
    }

    @Override
    public int setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        return null;
    }

    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public int setLayoutId() {
        return R.layout.pause_activity_appupgrade_layout;
    }

    @Override
    public void onBackPressed() {
        // In non-medical mode back is refused once a download has started, otherwise GIVEUP_UPDATE
        // is returned; in medical mode back always closes the screen with a notice that the
        // package continues downloading in the background.
        if (AppMode.isNoMedicalMode()){
            if (isUpgrade){
                ToastUtils.makeText(this, StringUtils.getString(R.string.downloading_noExit), Toast.LENGTH_SHORT).show();
                return;
            }
            setResult(GIVEUP_UPDATE, new Intent());
            finish();
        }else{
            ToastUtils.makeText(this, "升级包转入后台下载");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (upgradeService != null){
            try {
                // Registers null in place of this activity's progress callback before unbinding.
                upgradeService.registerProgress(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (isServiceBound){
            // The flag is cleared before unbinding so the unbind happens at most once.
            isServiceBound = false;
            unbindService(upgradeServiceConnection);
        }

    }

    @Override
    public void refreshUI() {

    }

}
