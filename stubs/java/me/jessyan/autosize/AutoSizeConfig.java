// Stand-in for AndroidAutoSize 1.x (me.jessyan.autosize): AutoSizeConfig.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import me.jessyan.autosize.internal.CancelAdapt;
import me.jessyan.autosize.internal.CustomAdapt;

/**
 * AutoSize's settings: the design size read from the manifest meta-data
 * {@code design_width_in_dp} / {@code design_height_in_dp} (360 x 640 when absent), the screen
 * size, and the system's original density. Once initialised (by {@link InitProvider} at app
 * start) every Activity is adapted when it is created and started: to the global design width,
 * to its own size if it is a {@link CustomAdapt}, or not at all if it is a {@link CancelAdapt}.
 */
public final class AutoSizeConfig {

    private static final String KEY_DESIGN_WIDTH_IN_DP = "design_width_in_dp";
    private static final String KEY_DESIGN_HEIGHT_IN_DP = "design_height_in_dp";

    private static volatile AutoSizeConfig sInstance;

    private Application mApplication;
    private int mDesignWidthInDp = 360;
    private int mDesignHeightInDp = 640;
    private int mScreenWidth;
    private int mScreenHeight;
    private float mInitDensity = -1;
    private int mInitDensityDpi;
    private float mInitScaledDensity;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        if (sInstance == null) {
            synchronized (AutoSizeConfig.class) {
                if (sInstance == null) {
                    sInstance = new AutoSizeConfig();
                }
            }
        }
        return sInstance;
    }

    /** Reads the design size and screen size and starts adapting every Activity. Runs once. */
    synchronized void init(Application application) {
        if (mApplication != null || application == null) {
            return;
        }
        mApplication = application;
        readMetaData(application);
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        mInitDensity = metrics.density;
        mInitDensityDpi = metrics.densityDpi;
        mInitScaledDensity = metrics.scaledDensity;
        readScreenSize(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                adapt(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                adapt(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** Initialises from this Activity's application if nothing did before. */
    void ensureInit(Activity activity) {
        if (mApplication == null && activity != null && activity.getApplication() != null) {
            init(activity.getApplication());
        }
    }

    private void adapt(Activity activity) {
        if (activity instanceof CancelAdapt) {
            AutoSize.cancelAdapt(activity);
        } else if (activity instanceof CustomAdapt) {
            CustomAdapt custom = (CustomAdapt) activity;
            AutoSize.autoConvertDensity(activity, custom.getSizeInDp(), custom.isBaseOnWidth());
        } else {
            AutoSize.autoConvertDensityOfGlobal(activity);
        }
    }

    private void readMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                if (info.metaData.containsKey(KEY_DESIGN_WIDTH_IN_DP)) {
                    mDesignWidthInDp = info.metaData.getInt(KEY_DESIGN_WIDTH_IN_DP, mDesignWidthInDp);
                }
                if (info.metaData.containsKey(KEY_DESIGN_HEIGHT_IN_DP)) {
                    mDesignHeightInDp = info.metaData.getInt(KEY_DESIGN_HEIGHT_IN_DP, mDesignHeightInDp);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Keeps the default design size.
        }
    }

    private void readScreenSize(Context context) {
        DisplayMetrics real = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null && wm.getDefaultDisplay() != null) {
            wm.getDefaultDisplay().getRealMetrics(real);
        }
        if (real.widthPixels <= 0 || real.heightPixels <= 0) {
            real = Resources.getSystem().getDisplayMetrics();
        }
        mScreenWidth = real.widthPixels;
        mScreenHeight = real.heightPixels;
    }

    /** Full screen width in pixels. */
    public int getScreenWidth() {
        if (mScreenWidth > 0) {
            return mScreenWidth;
        }
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** Full screen height in pixels. */
    public int getScreenHeight() {
        if (mScreenHeight > 0) {
            return mScreenHeight;
        }
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public int getDesignWidthInDp() {
        return mDesignWidthInDp;
    }

    public int getDesignHeightInDp() {
        return mDesignHeightInDp;
    }

    Application getApplication() {
        return mApplication;
    }

    /** The system density before adaptation (-1 before initialisation). */
    float getInitDensity() {
        return mInitDensity;
    }

    int getInitDensityDpi() {
        return mInitDensityDpi;
    }

    float getInitScaledDensity() {
        return mInitScaledDensity;
    }
}
