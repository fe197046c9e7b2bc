// Stand-in for AndroidAutoSize 1.x (me.jessyan.autosize): AutoSize.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

/**
 * Screen adaptation by density: the density is set so that the design size in dp spans the full
 * screen width (or height), e.g. a 360 dp design on a 1080 px wide screen gives density 3. Text
 * keeps the user's font scale.
 */
public final class AutoSize {

    private AutoSize() {
    }

    /** Adapts the Activity to the global design width from the manifest meta-data. */
    public static void autoConvertDensityOfGlobal(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        config.ensureInit(activity);
        autoConvertDensity(activity, config.getDesignWidthInDp(), true);
    }

    /** Adapts the Activity so that {@code sizeInDp} spans the screen's width (or height). */
    static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        config.ensureInit(activity);
        if (activity == null || sizeInDp <= 0 || config.getInitDensity() <= 0) {
            return;
        }
        int screenSize = isBaseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        float targetDensity = screenSize / sizeInDp;
        float fontScale = config.getInitScaledDensity() / config.getInitDensity();
        float targetScaledDensity = targetDensity * fontScale;
        int targetDensityDpi = (int) (targetDensity * DisplayMetrics.DENSITY_DEFAULT);
        apply(activity, targetDensity, targetDensityDpi, targetScaledDensity);
    }

    /** Gives the Activity back the system's own density. */
    static void cancelAdapt(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (activity == null || config.getInitDensity() <= 0) {
            return;
        }
        apply(activity, config.getInitDensity(), config.getInitDensityDpi(), config.getInitScaledDensity());
    }

    private static void apply(Activity activity, float density, int densityDpi, float scaledDensity) {
        set(activity.getResources().getDisplayMetrics(), density, densityDpi, scaledDensity);
        Application app = AutoSizeConfig.getInstance().getApplication();
        if (app != null) {
            set(app.getResources().getDisplayMetrics(), density, densityDpi, scaledDensity);
        }
    }

    private static void set(DisplayMetrics metrics, float density, int densityDpi, float scaledDensity) {
        metrics.density = density;
        metrics.densityDpi = densityDpi;
        metrics.scaledDensity = scaledDensity;
    }
}
