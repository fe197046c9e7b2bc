/*
 * Keeps one process-wide, ordered record of the app's FFBaseActivity instances, so any code can
 * find the front activity or finish activities in bulk. Activities join through addActivity and
 * leave through removeActivity or finishActivity, and the most recently added one counts as
 * current. Every stack operation is synchronized on the single instance. The finish loops iterate
 * over a copy, so entries removed by finish callbacks cannot disturb them. addActivity also
 * records the application context that finishAllService needs, so stopping services does nothing
 * until at least one activity has been added.
 */
package cn.cylatro.foolishframework;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import cn.cylatro.foolishframework.base.FFBaseActivity;

/**
 * 应用 Activity 管理：按启动顺序保存所有 FFBaseActivity，栈顶为当前 Activity
 */
public class FFAppManager {

    /**
     * volatile, so the double-checked creation in getAppManager hands other threads a fully
     * constructed instance.
     */
    private static volatile FFAppManager sInstance;

    /**
     * Ordered oldest first, so lastElement is the current activity; addActivity removes before
     * adding, so no activity appears twice.
     */
    private final Stack<FFBaseActivity> mActivityStack = new Stack<>();

    /**
     * The last context seen through addActivity; finishAllService uses it to reach the
     * application's services after every activity is gone.
     */
    private Context mAppContext;

    private FFAppManager() {
    }

    /**
     * The unsynchronized first check skips the lock on every call once the instance exists; the
     * second check stops two racing threads from each creating one.
     */
    public static FFAppManager getAppManager() {
        if (sInstance == null) {
            synchronized (FFAppManager.class) {
                if (sInstance == null) {
                    sInstance = new FFAppManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 添加 Activity 到栈顶
     */
    public synchronized void addActivity(FFBaseActivity activity) {
        if (activity == null) {
            return;
        }
        mAppContext = activity.getApplicationContext();
        // Removing first moves an activity that is already registered to the top, e.g. [A, B] plus
        // A becomes [B, A] rather than [A, B, A].
        mActivityStack.remove(activity);
        mActivityStack.add(activity);
    }

    /**
     * 从栈中移除 Activity（不结束它）
     */
    public synchronized void removeActivity(Activity activity) {
        if (activity != null) {
            mActivityStack.remove(activity);
        }
    }

    /**
     * 当前 Activity（最后加入栈的），栈为空时返回 null
     */
    public synchronized FFBaseActivity currentActivity() {
        if (mActivityStack.isEmpty()) {
            return null;
        }
        return mActivityStack.lastElement();
    }

    /**
     * 结束指定的 Activity 并移出栈
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Removed before finish, so a removeActivity call from the activity's own teardown finds
        // nothing left to remove.
        mActivityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 结束当前 Activity 之下的所有后台 Activity，只保留栈顶的一个
     */
    public synchronized void finishBackgroundActivity() {
        // With zero or one entry there is no background activity, and lastElement would throw on
        // an empty stack.
        if (mActivityStack.size() <= 1) {
            return;
        }
        FFBaseActivity current = mActivityStack.lastElement();
        // Iterates a copy because finish may call back into removeActivity on this thread; the
        // monitor is reentrant, so that call would change the stack during the loop.
        for (Activity activity : new ArrayList<>(mActivityStack)) {
            if (activity != current && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Rebuilt directly, so afterwards the stack holds only the current activity, including
        // when some activities were already finishing and were skipped above.
        mActivityStack.clear();
        mActivityStack.add(current);
    }

    /**
     * 结束所有 Activity
     */
    public synchronized void finishAllActivity() {
        for (Activity activity : new ArrayList<>(mActivityStack)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivityStack.clear();
    }

    /**
     * 停止本应用正在运行的所有 Service
     */
    @SuppressWarnings("deprecation")
    public synchronized void finishAllService() {
        Context context = mAppContext;
        if (context == null) {
            return;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        // Integer.MAX_VALUE asks for every running service; the package-name check below limits
        // stopping to this app's own services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningServiceInfo info : services) {
            ComponentName service = info.service;
            if (service != null && packageName.equals(service.getPackageName())) {
                try {
                    context.stopService(new Intent().setComponent(service));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
