/*
 * Base activity that runs a fixed setup sequence in onCreate and leaves the details to subclass
 * hooks. The hooks cover the layout, the toolbar, the action bar, the status bar style and a
 * broadcast receiver built from action/task pairs. It registers itself with FFAppManager on create
 * and removes itself on destroy. On destroy it also unregisters the receiver and clears any queued
 * handler work. Toasts and tasks are posted through a lazily created main-looper handler, and
 * toasts check isRunning before they show.
 */
package cn.cylatro.foolishframework.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.cylatro.foolishframework.FFAppManager;
import cn.cylatro.foolishframework.model.FFIntentTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity 基类，将一些基本的初始化及操作抽离，并封装成简单接口供外部调用
 */
public abstract class FFBaseActivity extends AppCompatActivity implements FFBaseActivityInterface {
    private static final String TAG = FFBaseActivity.class.getSimpleName();

    /**
     * Action of the built-in entry below; its string extra under CLEAR_PERIPHAERL_DATA_RESULT is
     * shown as a toast.
     */
    public static final String CLEAR_PERIPHAERL_DATA_ACTION = "com.zxyl.sollatix.CLEAR_PERIPHAERL_DATA_ACTION";
    public static final String CLEAR_PERIPHAERL_DATA_RESULT = "CLEAR_PERIPHAERL_DATA_RESULT";

    /**
     * True from onCreate until onDestroy; queued toasts read it when they run, so none appear
     * after destruction.
     */
    public boolean isRunning = false;
    private Handler mSafeHandler;
    protected ActionBar mActionBar;
    protected Context mContext;

    /**
     * Filled once in onCreate from the entities before the receiver is registered, so entities
     * added later never reach the receiver.
     */
    protected IntentFilter mFilter = new IntentFilter();
    protected List<FFBaseBroadcastEntity> mBroadcastEntities = new ArrayList<>();

    private FFBaseBroadcastEntity CLEAR_PERIPHAERL_DATA = new FFBaseBroadcastEntity(CLEAR_PERIPHAERL_DATA_ACTION, new FFIntentTask() {
        @Override
        public void execute(Intent intent) {
            showToast(intent.getStringExtra(CLEAR_PERIPHAERL_DATA_RESULT));
        }
    });

    protected BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Scans in list order and runs only the first task whose action matches. An entry with
            // a null action or task ends the scan, so entries after it are not checked.
            for (FFBaseBroadcastEntity entity : mBroadcastEntities) {
                String action = entity.getAction();
                FFIntentTask task = entity.getTask();

                if (action == null || task == null) {
                    break;
                }

                if (action.equals(intent.getAction())) {
                    task.execute(intent);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        FFAppManager.getAppManager().addActivity(this);
        // Runs before setContentView, so window features and flags that must be set before content
        // exists go in this hook.
        onBeforeSetContentLayout();

        if (setLayoutId() != 0) {
            setContentView(setLayoutId());
        }

        isRunning = true;

        int mToolbarId = setToolbarId();

        // The toolbar becomes the support action bar only when an id is given and the view exists
        // in the layout; otherwise any action bar from the theme is kept.
        if (mToolbarId != 0) {
            Toolbar toolbar = (Toolbar) findViewById(mToolbarId);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }

        mActionBar = getSupportActionBar();
        if (hasActionBar()) {
            initActionBar(mActionBar);
        }

        // On Lollipop and later the status bar becomes fully transparent and content is laid out
        // beneath it; KitKat only gets a translucent bar; older versions are left unchanged.
        if (immersionStatusBar()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                Window window = getWindow();
                // 透明状态栏，内容延伸到状态栏下方
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 半透明状态栏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        // Runs after the immersion block, so a nonzero toolbar colour replaces the transparent
        // status bar colour set there.
        if (setToolbarColor() != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(setToolbarColor());
        }

        // With the default toolbarElevation() of false, the action bar shadow is removed on
        // Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !toolbarElevation() && getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }

        // The subclass receives the current list and its return value replaces it. A null return
        // becomes an empty list, so the built-in entry can still be added.
        mBroadcastEntities = setBroadcastAction(mBroadcastEntities);

        if (mBroadcastEntities == null) {
            mBroadcastEntities = new ArrayList<FFBaseBroadcastEntity>();
        }

        if (needToastClearResult()) {
            mBroadcastEntities.add(CLEAR_PERIPHAERL_DATA);
        }

        for (FFBaseBroadcastEntity mBroadcastEntity : mBroadcastEntities) {
            mFilter.addAction(mBroadcastEntity.getAction());
        }

        registerReceiver(mReceiver, mFilter);

        // Both init overloads run, the Bundle one first, and refreshUI runs last so it sees what
        // they prepared.
        init(savedInstanceState);
        init();
        refreshUI();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();

        // Whenever the user font scale is not 1, scaledDensity is reset to density, so sp sizes
        // render like dp. For example, with density 2.0 and font scale 1.3, 14sp becomes 28px
        // instead of 36.4px. The metrics object is changed in place.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            // 忽略系统字体缩放
            DisplayMetrics displayMetrics = res.getDisplayMetrics();
            displayMetrics.scaledDensity = displayMetrics.density;
        }

        return res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRunning = false;
        // Removing all callbacks and messages drops toasts and tasks still queued through
        // safeHandler().
        unregisterReceiver(mReceiver);
        if (mSafeHandler != null) {
            mSafeHandler.removeCallbacksAndMessages(null);
        }

        FFAppManager.getAppManager().removeActivity(this);
    }

    /**
     * activity 初始化之前，可以设置（是否全屏，请求权限结果，启动动画，...）
     */
    protected void onBeforeSetContentLayout() {

    }

    /**
     * 是否有 ActionBar
     * @return true: 有。false: 无
     */
    protected boolean hasActionBar() {
        return getSupportActionBar() != null;
    }

    /**
     * 初始化 ActionBar，可以设置（标题，右侧按钮，...）
     */
    protected void initActionBar(ActionBar actionBar) {
        if (actionBar == null){
            return;
        }

        // The arrow uses setBackButtonDrawableId(); its default of 0 keeps the theme's standard up
        // indicator.
        if (hasBackButton()) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setHomeAsUpIndicator(setBackButtonDrawableId());
            mActionBar.setHomeButtonEnabled(true);
        }

        mActionBar.setDisplayShowTitleEnabled(false);

        if (setToolbarColor() != 0) {
            mActionBar.setBackgroundDrawable(new ColorDrawable(setToolbarColor()));
        }
    }

    /**
     * 设置返回按钮图片 ID
     */
    protected int setBackButtonDrawableId() {
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button goes through onBackPressed, so it follows the finishActivity() rule.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 权限是否同意
     */
    public boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 权限是否可以弹出
     */
    public boolean canShowRequestPermissionRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: finishActivity() = " + finishActivity());
        // finishActivity() is called twice, once for the log and once for the decision, so it
        // should return the same value both times. False sends the whole task to the background
        // instead of closing the activity.
        if (finishActivity()) {
            finish();
        } else {
            moveTaskToBack(true);
        }
    }

    public void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Created on first use on the main looper, so posted runnables run on the UI thread whichever
     * thread calls showToast or postTask.
     */
    public Handler safeHandler() {
        if (mSafeHandler == null) {
            mSafeHandler = new SafeHandler(this);
        }

        return mSafeHandler;
    }

    public void handleMessage(Message msg) {
    }

    public boolean needToastClearResult() {
        return true;
    }

    public void showToast(final String msg) {
        safeHandler().post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs rather than when it is posted, so a toast queued
                // just before destruction is dropped.
                if (isRunning) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showToast(final CharSequence msg) {
        safeHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isRunning) {
                    Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void postTask(Runnable task) {
        safeHandler().post(task);
    }

    protected void init(Bundle savedInstanceState) {
    }

    /**
     * activity 返回时的行为
     * @return true：执行 {@link FFBaseActivity#finish()}。false：将任务移到后台
     */
    public boolean finishActivity() {
        return true;
    }

    public boolean toolbarElevation() {
        return false;
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep a destroyed activity in
     * memory. Messages arriving after it is collected are ignored; all others go to the activity's
     * handleMessage hook.
     */
    private static final class SafeHandler extends Handler {
        private WeakReference<FFBaseActivity> mActivity;

        SafeHandler(FFBaseActivity activity) {
            super(Looper.getMainLooper());
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                return;
            }

            mActivity.get().handleMessage(msg);
        }
    }
}
