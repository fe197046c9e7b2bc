/*
 * Runs the launch sequence: splash animation, a privacy consent dialog on first use, storage
 * setup, a version check and then routing to the main or login screen. onStart starts the flow
 * once; the privacy dialog or authorityOpt both lead to isGranted, which sets inited and calls
 * goNext. goNext asks the server for the latest version, and needShowUpdateDialog either offers an
 * upgrade or calls goNext_, which picks the next screen from the login state or monitor mode. The
 * flags inited, flowStarted and isDenied are shared across these callbacks and gate which of them
 * may run.
 */
package com.sollatix.demo.ui.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cylatro.foolishframework.FFAppManager;
import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;
import cn.cylatro.foolishframework.model.FFIntentTask;

import com.getui.GetuiApplication;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.LoginHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.UpdateVer;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.AppUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.List;

public class PersonalSplashActivity extends FFBaseActivity {
    private static final String TAG = "PersonalSplashActivity";

    private Animation animation;
    private ImageView img1, img2;

    /**
     * Set by isGranted; until then goNext ignores calls, including auto-login broadcasts that
     * arrive early.
     */
    private boolean inited = false;
    /**
     * Milliseconds from the first onStart to the privacy dialog or the storage step.
     */
    private long delay = 1200L;
    private boolean needCheck = true;
    /**
     * Reset in showUpdateDialog before the upgrade screen opens, so returning from it restarts the
     * flow.
     */
    private boolean flowStarted = false;

    /**
     * Once storage is refused the flow is never restarted, and all activities are closed.
     */
    private boolean isDenied = false;

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        /*
          避免从桌面启动程序后，会重新实例化入口类的activity
         */
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            // Both the launcher category and the MAIN action must match, so a splash opened some
            // other way inside an existing task still runs normally.
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && !TextUtils.isEmpty(action) && action.equals(Intent.ACTION_MAIN)) {
                FFAppManager.getAppManager().finishActivity(this);
            }
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_splash_layout;
    }

    @Override
    public void init() {
        // 记录闪屏页出现时间。
        SpCacheManager.setSplashActivityBootTime(AppContext.mAppContext, System.currentTimeMillis());
        img1 = findViewById(R.id.splash_img1);
        img2 = findViewById(R.id.splash_img2);
        animation = AnimationUtils.loadAnimation(this, R.anim.design_splash_show);
        img1.setAnimation(animation);
        img2.setAnimation(animation);
        animation.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flow starts on the first onStart only.
        if (!isDenied && !flowStarted) {
            flowStarted = true;
            // The privacy check decides the path: the consent dialog first if needed, otherwise
            // straight to the storage step with the same delay.
            if (SpCacheManager.needShowPrivacy(this)) {
                safeHandler().postDelayed(() -> showPrivacyDialog(), delay);
            } else {
                authorityOpt(delay);
            }
        }
    }


    /**
     * 启动主Activity
     */
    private void startMainActivity() {
        // Login state is already known on this path, so auto-login is switched off;
        // startLoginActivity turns it on instead.
        AppContext.isAutoLogin = false;
        // Fullscreen is forced off before leaving so the next screen shows the status bar; finish
        // keeps Back from returning to the splash.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        UIHelper.startMainActivity(this);
        finish();
    }

    /**
     * 启动登录页面
     */
    private void startLoginActivity() {
        AppContext.isAutoLogin = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        UIHelper.startLoginActivity(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Giving up the upgrade routes on with the stored login state whatever the request code,
        // skipping the version check.
        if (resultCode == AppUpgradeActivity.GIVEUP_UPDATE) {
            goNext_(LoginHelper.getInstance().loginState);
        } else if (requestCode == 1025) {
            if (XXPermissions.isGranted(PersonalSplashActivity.this, Permission.Group.STORAGE)) {
                isGranted("onActivityResult");
            } else {
                isDenied();
            }
        }
    }

    private void isGranted(String src) {
        // Setting inited first is what lets goNext proceed; storage is set up before the version
        // check uses the network.
        inited = true;
        AppContext.mAppContext.initStorage();
        goNext(LoginHelper.getInstance().loginState, src);
    }

    private void isDenied() {
        isDenied = true;
        ToastUtils.makeText(PersonalSplashActivity.this, StringUtils.getString(R.string.storage_permission_denied));
        // The one-second delay gives the toast time to show before every activity is finished.
        safeHandler().postDelayed(() -> FFAppManager.getAppManager().finishAllActivity(), 1000L);
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }


    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        broadcastEntityList.add(new FFBaseBroadcastEntity("com.sollatix.autologin.state", new FFIntentTask() {
            @Override
            public void execute(Intent intent) {
                // A missing extra gives -1, which goNext_ treats as neither 0 nor 1, so only
                // monitor mode moves on in that case.
                int state = intent.getIntExtra("com.sollatix.autologin.state", -1);
                goNext(state, "Broadcast");
            }
        }));
        return broadcastEntityList;
    }

    @Override
    public int setToolbarId() {
        return 0;
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }


    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public void refreshUI() {

    }

    /**
     * synchronized because both the storage step and the auto-login broadcast can call it, and
     * each call issues its own version request.
     */
    private synchronized void goNext(int state, String src) {
        Logger.d(TAG, "[自动登录]goNext() called with: state = [" + state + "], src = [" + src + "]" + ",inited = [" + inited + "]");
        if (!inited) {
            return;
        }
        RetrofitManger.initCacheProviderIfNeed();
        RetrofitManger.appVerCheck(AppUtils.getVersionName(this), new HttpResObserver<UpdateVer>() {
            @Override
            public void onRequestResult(UpdateVer result) {
                Logger.w(TAG, result.toString());
                needShowUpdateDialog(state, result);
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                // A failed version check does not block startup; routing continues with the same
                // state.
                Logger.e(TAG, throwable);
                goNext_(state);
                return true;
            }
        });
    }

    private void needShowUpdateDialog(int state, UpdateVer result) {
        UpdateVer cache = SpCacheManager.findBeanCacheInSharedPreferences(this, UpdateVer.class);
        // The prompt is skipped when the server answer equals the cached ignored one, has no
        // version info, or is not newer than the installed version; for example a cached match
        // routes on at once.
        if (result.equals(cache) || result.getVerInfo() == null || !result.getVerInfo().isBiggerCur(AppUtils.getVersionName(PersonalSplashActivity.this))) {
            goNext_(state);
        } else {
            showUpdateDialog(state, result);
        }
    }

    private void showUpdateDialog(final int state, final UpdateVer result) {
        // Accepting asks for storage permission before opening the upgrade screen, and a partial
        // grant or refusal falls back to normal routing.
        new PromptDialog.Builder().setContext(PersonalSplashActivity.this).setPromptInfoText(StringUtils.getString(R.string.update_tip)).setPositiveText(StringUtils.getString(R.string.update)).setNegativeText(StringUtils.getString(R.string.ignore)).setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
            @Override
            public void onClickListener(View view) {
                ZXPermission.storagePermission(PersonalSplashActivity.this, new ZXPermission.OnPermissionCallback() {
                    @Override
                    public void onGranted(boolean all) {
                        if (all) {
                            // The upgrade screen may return without a result (install cancelled),
                            // so the next onStart runs the flow again.
                            flowStarted = false;
                            UIHelper.startUpgradeActivity(PersonalSplashActivity.this, result.getVerInfo());
                        } else {
                            ToastUtils.makeText(PersonalSplashActivity.this, "存储权限获取失败");
                            goNext_(state);
                        }
                    }

                    @Override
                    public void onDenied(boolean never) {
                        ToastUtils.makeText(PersonalSplashActivity.this, "存储权限获取失败");
                        goNext_(state);
                    }
                });
            }
        }).setOnNegativeClickListener(new DialogInterface.OnNegativeButtonListener() {
            @Override
            public void onClickListener(View view) {
                // Caching the ignored answer lets needShowUpdateDialog skip the same version on
                // later launches.
                SpCacheManager.updateBeanCacheInSharedPreferences(PersonalSplashActivity.this, result);
                goNext_(state);
            }
        }).create().show();
    }

    private void goNext_(int state) {
        // Monitor mode always goes to the main screen; otherwise state 0 opens login and state 1
        // opens main, and any other value starts no screen.
        if (AppMode.isMonitorMode()) {
            startMainActivity();
        } else if (state == 0) {
            startLoginActivity();

        } else if (state == 1) {
            startMainActivity();
        }
    }

    private void showPrivacyDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace a layout set earlier.
        dialog.show();
        // Not cancelable, so Back cannot dismiss the dialog without a choice.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.layout_privacy_dialog);
            window.setGravity(Gravity.CENTER);
            // A transparent window background lets the custom layout's own background shape show.
            window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
            TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
            TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
            TextView tvAgree = (TextView) window.findViewById(R.id.tv_agree);

            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            spannableString.append("　　感谢您信任并使用心管家，我们将为您提供安全可靠的服务。为了维护您的权益，根据最新的法律法规要求，我们更新了\"隐私政策\"，以向您说明在使用过程中，我们需要收集您的设备信息、操作日志等个人信息。您可以随时在\"设置\"中查看、变更、管理您的授权。\n　　您可阅读《服务协议》和《隐私政策》了解详细信息。如果您同意，请点击\"同意\"开始接受我们的服务。");
            //用户服务协议
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    UIHelper.startServiceAgreementActivity(PersonalSplashActivity.this);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.blue));
                    ds.setUnderlineText(false);
                }
            }, 128, 134, 0);
            //隐私政策
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    UIHelper.startPrivacyPolicyActivity(PersonalSplashActivity.this);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.blue));
                    ds.setUnderlineText(false);
                }
            }, 135, 141, 0);
            // LinkMovementMethod is needed for the ClickableSpan taps to reach onClick.
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            tvContent.setText(spannableString, TextView.BufferType.SPANNABLE);

            tvCancel.setOnClickListener(v -> {
                // Keeping the flag true makes the dialog appear again after the restart.
                SpCacheManager.setNeedShowPrivacy(this, true);
                dialog.cancel();
                UIHelper.appRestart();
            });

            tvAgree.setOnClickListener(v -> {
                SpCacheManager.setNeedShowPrivacy(this, false);
                // Crash reporting and the push client are started here, only after the user
                // agrees.
                AppContext.initCrashReport();
                GetuiApplication.gtInitialize(this.getApplicationContext());
                dialog.cancel();
                // A shorter delay than the first-launch one, since the user has already waited at
                // the dialog.
                authorityOpt(500);
            });
        }
    }

    private void authorityOpt(long delay) {
        if (needCheck) {
            // No permission is requested on this path; isGranted is called directly after the
            // delay.
            safeHandler().postDelayed(() -> isGranted("authorityOpt.postDelayed"), delay);
        }
    }


}
