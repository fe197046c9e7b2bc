/*
 * Shows an animated splash screen, checks the runtime permissions the flavor requires after a
 * short delay, and then opens either the login screen or the main screen. The inited flag gates
 * goNext, so no routing happens until permissions are settled, whether the call comes from the
 * delayed check, the permission callback or the auto-login broadcast. needCheck and delay let
 * onRestart run the check again after the user returns from the system settings screen. In monitor
 * mode it always goes to the main screen.
 */
package com.sollatix.demo.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import cn.cylatro.foolishframework.FFAppManager;
import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;
import cn.cylatro.foolishframework.model.FFIntentTask;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.LoginHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.flavors.TelephonyDelegate;
import com.sollatix.medical.model.AppMode;
import com.obdero.custom.dialog.PromptDialog;

import java.util.List;

public class SplashActivity extends FFBaseActivity {

    private static final String TAG = "MedicalSplashActivity";
    /**
     * Becomes true only once permissions are granted, or at once below Android 6.0; until then
     * goNext returns early, so an auto-login broadcast that arrives first is dropped.
     */
    boolean inited = false;
    private ImageView img1, img2;
    private Animation animation;
    /**
     * Milliseconds before the permission check runs: 1200 on first launch, lowered to 150 once the
     * user is sent to settings, so the check on return runs sooner.
     */
    private long delay = 1200;
    /**
     * One-shot guard for authorityOpt: cleared when a check is scheduled and set again only by
     * goSetting's positive button, so onRestart schedules a new check only after a settings visit.
     */
    private boolean needCheck = true;

    @Override
    protected void onBeforeSetContentLayout() {
        // A non-root instance started from the launcher with ACTION_MAIN is finished, so
        // relaunching a running app does not stack a second splash.
        super.onBeforeSetContentLayout();
        //app已经开启，再次启动该应用时，避免出现两个splash界面
        if (!isTaskRoot()) {
            //保证activity是从桌面启动。activity为播放动画的activity(SplashActivity)
            final Intent intent = getIntent();
            final String action = intent.getAction();
            //判断当前的activity是否从启动器建立
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && !TextUtils.isEmpty(action) && action.equals(Intent.ACTION_MAIN)) {
                //如果是从桌面进入的，就直接结束
                FFAppManager.getAppManager().finishActivity(this);
            }
        }
    }

    /****************
     * 权限区域
     *******************/
    final void goSetting() {
        new PromptDialog.Builder().setContext(this).setTitleStr(StringUtils.getString(R.string.prompt))
                .setPromptInfoText(StringUtils.getString(R.string.agree_all_permissions_set))
                .setOnPositiveClickListener(v -> {
                    // Set before leaving so that onRestart, on return from settings, schedules a
                    // fresh check 150 ms later.
                    delay = 150;
                    needCheck = true;
                    // Tries the app's own details page first and falls back to the general
                    // settings screen if starting it throws.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        startActivity(intent);
                    }
                })
                .setOnNegativeClickListener(v -> FFAppManager.getAppManager().finishAllActivity())
                .create().show();
    }


    @Override
    public void init() {
        //记录SplashActivity启动时间
        SpCacheManager.setSplashActivityBootTime(AppContext.mAppContext, System.currentTimeMillis());

        img1 = findViewById(R.id.splash_img1);
        img2 = findViewById(R.id.splash_img2);
        animation = AnimationUtils.loadAnimation(this, R.anim.design_splash_show);
        // Both images share one Animation instance, so they fade in together.
        img1.setAnimation(animation);
        img2.setAnimation(animation);
        animation.start();
        authorityOpt();
    }

    private void medicalCheckAuthority() {
        // The permission set comes from the flavor's TelephonyDelegate, so it can differ between
        // builds.
        String[] needRequestPermissions = TelephonyDelegate.getRequestPermissions();
        if (XXPermissions.isGranted(this, needRequestPermissions)) {
            inited = true;
            goNext(LoginHelper.getInstance().loginState, "medicalCheckAuthority");
        } else {
            // The dialog has no negative button: the only way on is the permission request, and a
            // denial leads to goSetting.
            new PromptDialog.Builder().setContext(mContext).setTitleStr(StringUtils.getString(R.string.agree_all_permissions_must))
                    .setPromptInfoText(StringUtils.getString(R.string.permissions_explain3))
                    .setContentGravity(Gravity.START)
                    .setNegativeBtnEnable(false)
                    .setOnPositiveClickListener(v ->
                            XXPermissions.with(mContext).permission(needRequestPermissions).request(new OnPermissionCallback() {
                                @Override
                                public void onGranted(List<String> permissions, boolean all) {
                                    // Storage is initialised here on a fresh grant, before inited
                                    // is set and routing starts.
                                    AppContext.mAppContext.initStorage();
                                    inited = true;
                                    goNext(LoginHelper.getInstance().loginState, "medicalCheckAuthority");
                                }

                                @Override
                                public void onDenied(List<String> permissions, boolean never) {
                                    // Any denial, whether or not the never flag is set, sends the
                                    // user to the settings prompt.
                                    goSetting();
                                }
                            })).create().show();
        }
    }

    private void startMainActivity() {
        // isAutoLogin is false on the path to the main screen and true on the path to the login
        // screen.
        AppContext.isAutoLogin = false;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        UIHelper.startMainActivity(this);
        finish();
    }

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
        // Result code 110 routes by the stored login state through goNext_ directly, which skips
        // the inited gate and the cache provider setup in goNext.
        if (resultCode == 110) {
            goNext_(LoginHelper.getInstance().loginState);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs the check again only if goSetting re-armed needCheck; other restarts do nothing
        // here.
        authorityOpt();
    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        // The action string doubles as the extra key; a missing extra yields -1, which goNext_
        // ignores unless monitor mode is on.
        FFBaseBroadcastEntity accountLogin = new FFBaseBroadcastEntity("com.sollatix.autologin.state", new FFIntentTask() {
            @Override
            public void execute(Intent intent) {
                int state = intent.getIntExtra("com.sollatix.autologin.state", -1);
                goNext(state, "Broadcast");
            }
        });
        broadcastEntityList.add(accountLogin);
        return broadcastEntityList;
    }

    /**
     * Synchronized because the broadcast, the permission callback and the delayed runnable can all
     * call it.
     */
    final synchronized void goNext(final int state, String src) {
        Logger.d(TAG, "[自动登录]goNext() called with: state = [" + state + "], src = [" + src + "],inited = [" + inited + "]");

        if (!inited) return;
        RetrofitManger.initCacheProviderIfNeed();

        goNext_(state);
    }

    /**
     * State 0 opens login and 1 opens main; any other value, such as -1, leaves the splash in
     * place. Monitor mode overrides both and always opens main.
     */
    private void goNext_(int state) {
        if (AppMode.isMonitorMode()) {
            startMainActivity();
        } else if (state == 0) {
            startLoginActivity();
        } else if (state == 1) {
            startMainActivity();
        }
    }

    private void authorityOpt() {
        if (needCheck) {
            needCheck = false;
            // safeHandler runs the check after delay ms, which gives the splash animation time to
            // play.
            safeHandler().postDelayed(() -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //android6.0+权限处理
                    medicalCheckAuthority();
                } else {
                    // Below 6.0, permissions are fixed at install time, so routing continues
                    // without asking.
                    inited = true;//6.0以下，装时候就被定死了，不是可选的，因此直接处理
                    goNext(LoginHelper.getInstance().loginState, "postDelayed");
                }
            }, delay);
        }
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public int setToolbarId() {
        return 0;
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_splash_layout;
    }

    @Override
    public void refreshUI() {
    }

    @Override
    public boolean immersionStatusBar() {
        return false;
    }

}
