/*
 * Four-tab main screen: the home, ECG data, health knowledge and settings fragments are each added
 * to one container the first time their tab is chosen, and are afterwards shown or hidden, never
 * replaced. Every switch goes through setTabSelected, which is reached from tab clicks, from
 * confirmPage (at init and on a new intent, where a push payload can open the data tab at a date)
 * and from callbacks by the home and data fragments. A shared RtcMqttCompat is handed to the home
 * fragment, given the broadcast actions and released in onDestroy. onSaveInstanceState then uses
 * reflection to call the fragment manager's noteStateNotSaved.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import cn.cylatro.foolishframework.FFAppManager;
import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;

import com.google.gson.Gson;
import com.albetra.mqtt.IMqttConnectCallback;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.LoginHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.NotiHelper;
import com.sollatix.demo.utils.StableDirectionUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.RtcMqttCompat;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.entity.AIEventNotifyPayLoad;
import com.sollatix.redesign.ui.exchange.ExchangeController;
import com.sollatix.redesign.ui.fragments.HostCalledByFragmentListener;
import com.sollatix.redesign.ui.fragments.MyFragment;
import com.sollatix.redesign.ui.fragments.data.ECGDataFragment;
import com.sollatix.redesign.ui.fragments.homepage.HomePagerFragment;
import com.sollatix.redesign.ui.fragments.homepage.LastDayEventWatcher;
import com.sollatix.redesign.ui.fragments.knowledge.HealthyFragment;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.widget.StateTabView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class MainActivity extends FFBaseActivity implements LastDayEventWatcher.LastEventDateLocation, HostCalledByFragmentListener {

    private static final String TAG = "MainActivity";
    public static final String PAGER_INDEX = "pager_index";

    private StateTabView homePager;
    private StateTabView dataTab;
    private StateTabView reportTab;
    private StateTabView mySelf;

    private HomePagerFragment mHomeFragment;
    private ECGDataFragment mECGDataFragment;
    private HealthyFragment mHealthyFragment;
    private MyFragment mSettingFragment;
    /**
     * -1 means no tab is shown yet, so the first setTabSelected call never matches it and always
     * runs.
     */
    private int mCurrentTabIndex = -1;
    private Fragment currentShowFragment = null;
    /**
     * The reflection walk stops at the first superclass with one of these simple names and reads
     * mFragments from that class.
     */
    private String[] activityClassName = new String[]{"Activity", "FragmentActivity"};
    /**
     * Cached with fragmentMgr after the first lookup, so later saves skip the reflection walk.
     */
    private Method noteStateNotSavedMethod;
    private Object fragmentMgr;

    private RtcMqttCompat rtcMqttCompat;

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        // The connection callbacks do nothing; the instance is shared with the home fragment in
        // setTabSelected and with setBroadcastAction, and it is released in onDestroy.
        rtcMqttCompat = new RtcMqttCompat(this, new IMqttConnectCallback.Stub() {
            @Override
            public void onConnectCallback(boolean connect) throws RemoteException {
            }

            @Override
            public void extraCode(int code, String clientId) throws RemoteException {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate then receives an empty bundle, so no saved fragments are restored and
        // init builds the tabs afresh.
        if (savedInstanceState!=null){
            savedInstanceState.clear();
        }
        super.onCreate(savedInstanceState);
        // Shown only in non-medical mode while needShowDaemonPrompt is set; the flag is cleared
        // and the prompt date stored even when the brand is unknown and no dialog appears.
        if (AppMode.isNoMedicalMode() && AppContext.mAppContext.needShowDaemonPrompt) {
            final int grandId = StableDirectionUtils.getBrandId();
            // Final so the positive-button listener can pass the brand id on to the directions
            // screen.
            if (grandId != StableDirectionUtils.BRAND_ID_UNKNOW) {
                new PromptDialog.Builder().setContext(this)
                        .setTitleStr(getString(R.string.stability_set))
                        .setContentGravity(Gravity.LEFT)
                        .setNegativeBtnEnable(true)
                        .setNegativeText(getString(R.string.close))
                        .setPromptInfoText(getString(R.string.stability_set_explain))
                        .setPositiveText(getString(R.string.view))
                        .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                            @Override
                            public void onClickListener(View view) {
                                UIHelper.startStableDirectionsActivity(MainActivity.this, grandId);
                            }
                        })
                        .create()
                        .show();
            }
            AppContext.mAppContext.needShowDaemonPrompt = false;
            SpCacheManager.setAppAlivePromptDate(AppContext.mAppContext);
        }

        //账号首次登录时启动 ExchangeController
        if (SpCacheManager.isAccountFirstSignIn(this)){
            // The flag is cleared before the controller starts, so a later onCreate skips this
            // block.
            SpCacheManager.setAccountFirstSignIn(this,false);
            ExchangeController controller = new ExchangeController(this);
            controller.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rtcMqttCompat.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SpCacheManager.needCheckNotificationEnable(this)) {
            // Runs the notification check one second later on the global handler; the lambda holds
            // this activity until then.
            AppContext.mAppContext.globalHandler.postDelayed(() ->
                            NotiHelper.checkNeedOpenNotification(this),
                    1000);
        }
    }

    @Override
    public void init() {
        FFAppManager.getAppManager().finishBackgroundActivity();
        homePager = findViewById(R.id.homePager);
        dataTab = findViewById(R.id.tab_data);
        reportTab = findViewById(R.id.tab_report);
        mySelf = findViewById(R.id.mySelf);
        // Opens tab 0 without an intent, so the launch intent's payload is not read here; only
        // onNewIntent passes an intent to confirmPage.
        confirmPage(null, 0);
    }

    /**
     * Hides each tab fragment created so far and clears its tab's selected look; setTabSelected
     * then shows or adds just the chosen one.
     */
    private void hide(FragmentTransaction transaction) {
        if (mHomeFragment != null) {
            transaction.hide(mHomeFragment);
            homePager.setSelector(false);
        }
        if (mECGDataFragment != null) {
            transaction.hide(mECGDataFragment);
            dataTab.setSelector(false);
        }
        if (mHealthyFragment != null) {
            transaction.hide(mHealthyFragment);
            reportTab.setSelector(false);
        }
        if (mSettingFragment != null) {
            transaction.hide(mSettingFragment);
            mySelf.setSelector(false);
        }
    }

    private void setTabSelected(int index, String lastEventInfoDate) {
        // Reselecting the current tab does nothing, unless a new date is passed; that date is
        // then applied to tab 1.
        if (mCurrentTabIndex == index && lastEventInfoDate == null) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hide(transaction);
        switch (index) {
            case 0:
                if (mHomeFragment == null) {
                    mHomeFragment = new HomePagerFragment();
                    mHomeFragment.setRtcMqttCompat(rtcMqttCompat);
                    transaction.add(R.id.fragment_container, mHomeFragment);
                } else {
                    transaction.show(mHomeFragment);
                }
                // Set on every show, so the home fragment's event-date reports reach onEventDate.
                mHomeFragment.setLastEventDateLocation(this);
                homePager.setSelector(true);
                currentShowFragment = mHomeFragment;
                break;
            case 1:
                if (mECGDataFragment == null) {
                    mECGDataFragment = new ECGDataFragment();
                    // Example: a payload date D for a data tab not yet created is set before the
                    // fragment is added; on an existing fragment D is set before it is shown
                    // again.
                    if (lastEventInfoDate != null) {
                        mECGDataFragment.setLastEventInfoDate(lastEventInfoDate);
                    }
                    mECGDataFragment.setHostCalledByFragmentListener(this);
                    transaction.add(R.id.fragment_container, mECGDataFragment);
                } else {
                    if (lastEventInfoDate != null) {
                        mECGDataFragment.setLastEventInfoDate(lastEventInfoDate);
                    }
                    transaction.show(mECGDataFragment);
                }
                dataTab.setSelector(true);
                currentShowFragment = mECGDataFragment;
                break;
            case 2:
                if (mHealthyFragment == null) {
                    mHealthyFragment = new HealthyFragment();
                    transaction.add(R.id.fragment_container, mHealthyFragment);
                } else {
                    transaction.show(mHealthyFragment);
                }
                reportTab.setSelector(true);
                currentShowFragment = mHealthyFragment;
                break;
            case 3:
                if (mSettingFragment == null) {
                    mSettingFragment = new MyFragment();
                    transaction.add(R.id.fragment_container, mSettingFragment);
                } else {
                    transaction.show(mSettingFragment);
                }
                mySelf.setSelector(true);
                currentShowFragment = mSettingFragment;
                break;
        }
        // Allowing state loss lets a tab switch still commit after onSaveInstanceState, for
        // example one made from onNewIntent.
        transaction.commitAllowingStateLoss();
        // Stored after the commit; an index outside 0 to 3 hides every tab and is still recorded.
        mCurrentTabIndex = index;
    }

    /**
     * Maps each tab view's id to its index 0 to 3; any other id does nothing.
     */
    public void onTabClicked(View v) {
        switch (v.getId()) {
            case R.id.homePager:
                setTabSelected(0, null);
                break;
            case R.id.tab_data:
                setTabSelected(1, null);
                break;
            case R.id.tab_report:
                setTabSelected(2, null);
                break;
            case R.id.mySelf:
                setTabSelected(3, null);
                break;
        }
    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> list) {
        // Lets rtcMqttCompat work on the list before it is handed back to the base class.
        rtcMqttCompat.setBroadcastAction(list);
        return list;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("Seeker", "[GT-PUSH]onNewIntent called:");
        // The current tab is the fallback, so an intent with no usable payload hits the early
        // return in setTabSelected and changes nothing.
        confirmPage(intent, mCurrentTabIndex);
    }

    private void confirmPage(Intent intent, int defaultIndex) {
        // A logged-out user is sent to the login screen and this activity finishes without
        // choosing a tab.
        if (LoginHelper.getInstance().loginState == LoginHelper.STATE_LOGOUT) {
            AppContext.isAutoLogin = true;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            UIHelper.startLoginActivity(this);
            finish();
            return;
        }
        if (intent != null) {
            try {
                String payload = intent.getStringExtra("payload");
                Logger.d("Seeker", "[GT-PUSH]confirmPage () called：payload = " + payload);
                // Gson returns null for a null string, so a missing payload extra falls back to
                // defaultIndex; malformed JSON or a payload without an extra throws, and the catch
                // falls back the same way.
                AIEventNotifyPayLoad payLoad = new Gson().fromJson(payload, AIEventNotifyPayLoad.class);
                if (payLoad != null) {
                    setTabSelected(1, payLoad.getExtra().getDate());
                } else {
                    setTabSelected(defaultIndex, null);
                }
            } catch (Exception ex) {
                Logger.e(TAG, "[GT-PUSH]AIEvent notify payload parse error:", ex);
                setTabSelected(defaultIndex, null);
            }
        } else {
            setTabSelected(defaultIndex, null);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (mHomeFragment == null && fragment instanceof HomePagerFragment) {
            mHomeFragment = (HomePagerFragment) fragment;
        }
        if (mECGDataFragment == null && fragment instanceof ECGDataFragment) {
            mECGDataFragment = (ECGDataFragment) fragment;
        }
        if (mHealthyFragment == null && fragment instanceof HealthyFragment) {
            mHealthyFragment = (HealthyFragment) fragment;
        }
        if (mSettingFragment == null && fragment instanceof MyFragment) {
            mSettingFragment = (MyFragment) fragment;
        }

    }

    /**
     * The fragment chosen most recently by setTabSelected; null before the first selection.
     */
    public Fragment getCurrentShowFragment() {
        return currentShowFragment;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the base save, so the fragment manager's saved-state mark is cleared again
        // and later transactions are treated as if state had not been saved.
        invokeFragmentManagerNoteStateNotSaved();
    }

    private void invokeFragmentManagerNoteStateNotSaved() {
        try {
            if (noteStateNotSavedMethod != null && fragmentMgr != null) {
                noteStateNotSavedMethod.invoke(fragmentMgr);
                return;
            }
            // Walks up from this class to the first superclass named Activity or FragmentActivity,
            // the class that mFragments is read from.
            Class cls = getClass();
            do {
                cls = cls.getSuperclass();
            } while (!(activityClassName[0].equals(cls.getSimpleName()) || activityClassName[1].equals(cls.getSimpleName())));
            // Makes the field accessible; a missing field throws NoSuchFieldException, which the
            // catch below logs.
            Field fragmentMgrField = prepareField(cls, "mFragments");
            if (fragmentMgrField != null) {
                fragmentMgr = fragmentMgrField.get(this);
                // Searches fragmentMgr's class and its superclasses up to Object for the
                // no-argument method.
                noteStateNotSavedMethod = getDeclaredMethod(fragmentMgr, "noteStateNotSaved");
                if (noteStateNotSavedMethod != null) {
                    noteStateNotSavedMethod.invoke(fragmentMgr);
                }
            }
        } catch (Exception ex) {
            Logger.e(TAG, ex);
        }
    }

    /**
     * A null class throws the same NoSuchFieldException that getDeclaredField throws for a missing
     * field, so callers handle both cases one way.
     */
    private Field prepareField(Class<?> topClass, String filedName) throws NoSuchFieldException {
        if (topClass == null) {
            throw new NoSuchFieldException();
        }
        Field field = topClass.getDeclaredField(filedName);
        field.setAccessible(true);
        return field;
    }

    private Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        // Each class that lacks the method logs its exception and the search moves to the
        // superclass; null is returned if nothing is found before Object.
        for (Class<?> clazz = object.getClass(); clazz != Object.class; clazz = clazz.getSuperclass()) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                return method;
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
        return null;
    }

    @Override
    public void onEventDate(String date) {
        setTabSelected(1, date);
    }

    @Override
    public void onCalled(Fragment fragment) {
        // Only a call from the data fragment switches to tab 2; calls from other fragments are
        // ignored.
        if (fragment instanceof ECGDataFragment) {
            setTabSelected(2, null);
        }
    }

    @Override
    public boolean finishActivity() {
        return false;
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public boolean immersionStatusBar() {
        return true;
    }

    @Override
    public void refreshUI() {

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
    public int setLayoutId() {
        return R.layout.design_activity_main;
    }

}
