/*
 * Pairs a settings-page Intent with an int type code and offers ways to check and open it.
 * doesActivityExists asks the PackageManager whether any default activity resolves the Intent.
 * startActivity launches it and turns any failure into a toast instead of an exception. getTitle
 * maps a type code to a string resource, and getDescription maps it to fixed Chinese instruction
 * text. Both switch on the type passed in, not on the stored field, so the caller chooses which
 * code is described.
 */
package com.obdero.custom.daemons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.obdero.custom.R;
import com.obdero.custom.utils.ToastUtils;

import java.util.List;

/**
 * 1、本类实现IntentWrapper的封装。<br>
 * 2、本类封装跳转到各厂商设置页面的 Intent，并提供对应的标题与说明<br>
 */
@SuppressWarnings("Unused")
public final class IntentWrapper {
    /**
     * The type codes cover 98 through 119 with no repeats, which the switch statements below need
     * because duplicate case labels do not compile.
     */
    protected static final int DOZE = 98;
    protected static final int OPPO = 106;

    protected static final int HUAWEI = 99;
    protected static final int HUAWEI_GOD = 100;

    protected static final int XIAOMI = 101;
    protected static final int XIAOMI_GOD = 102;

    protected static final int SAMSUNG_L = 103;
    protected static final int SAMSUNG_M = 107;

    protected static final int MEIZU = 104;
    protected static final int MEIZU_GOD = 105;

    protected static final int VIVO_GOD = 109;
    protected static final int OPPO_OLD = 108;


    protected static final int LETV = 111;

    protected static final int LETV_GOD = 112;

    protected static final int COOLPAD = 113;

    protected static final int LENOVO = 114;

    protected static final int LENOVO_GOD = 115;

    protected static final int ZTE = 116;

    protected static final int ZTE_GOD = 117;

    protected static final int GIONEE = 110;

    protected static final int ONEPLUS = 118;

    //chui zi
    protected static final int CHUIZI = 119;

    /**
     * Stored as given, with no null or range check.
     */
    protected Intent intent;
    protected int type;

    public IntentWrapper(Intent intent, int type) {
        this.intent = intent;
        this.type = type;
    }

    /**
     * 验证是否已经存在即将要跳转的页面,如果存在返回true,否则其他情况都返回false
     *
     * @param cxt 当前activity实例
     * @return boolean
     */
    public boolean doesActivityExists(Context cxt) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, which is
        // the set an implicit Intent can reach through startActivity.
        List<ResolveInfo> list = cxt.getPackageManager().queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // A null result counts as no match, and an empty list also yields false.
        return list != null && list.size() > 0;
    }

    /**
     * 跳转设置页面
     *
     * @param act 当前activity实例
     */
    public void startActivity(Activity act) {
        // Any Exception, such as ActivityNotFoundException when nothing resolves, is caught so the
        // caller never sees it; the stack trace is printed and a toast asks the user to change the
        // setting manually.
        try {
            act.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.makeText(act, "没有权限，请前往设置页面手动设置。");
        }
    }

    public String getTitle(int type, Context cxt) {
        String title;
        // Several codes share a resource: SAMSUNG_M and XIAOMI both resolve
        // R.string.auto_launcher, HUAWEI_GOD and ZTE_GOD both resolve close_on_screen_lock, while
        // XIAOMI_GOD alone resolves hiden_mode.
        switch (type) {
            case DOZE:
                title = cxt.getString(R.string.battery_optimisations);
                break;
            case HUAWEI_GOD:
            case ZTE_GOD:
                title = cxt.getString(R.string.close_on_screen_lock);
                break;
            case VIVO_GOD:
                title = cxt.getString(R.string.background_active);
                break;
            case LETV_GOD:
                title = cxt.getString(R.string.app_guard);
                break;
            case SAMSUNG_L:
            case SAMSUNG_M:
                title = cxt.getString(R.string.auto_launcher);
                break;
            case XIAOMI_GOD:
                title = cxt.getString(R.string.hiden_mode);
                break;
            case MEIZU_GOD:
                title = cxt.getString(R.string.standby_run);
                break;
            case LENOVO:
                title = cxt.getString(R.string.background_active);
                break;
            case HUAWEI:
            case COOLPAD:
            case XIAOMI:
            case OPPO:
            case OPPO_OLD:
            case LETV:
            case ZTE:
                title = cxt.getString(R.string.auto_launcher);
                break;
            case MEIZU:
                title = cxt.getString(R.string.background_active);
                break;
            case GIONEE:
                title = cxt.getString(R.string.auto_laucher_and_white_app);
                break;
            case LENOVO_GOD:
                title = cxt.getString(R.string.background_power_consumption_optimisations);
                break;
            case ONEPLUS:
                title = cxt.getString(R.string.battery_optimisations);
                break;
            default:
                // Any unmatched code, CHUIZI included, yields the literal "title" rather than a
                // resource string.
                title = "title";
                break;
        }
        return title;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getType() {
        return type;
    }

    public String getDescription(int type, Context cxt) {
        String description;
        // Unlike getTitle, every text here is a hardcoded Chinese string rather than a resource,
        // so resource qualifiers do not localize it; HUAWEI gets its own text here but shares the
        // auto_launcher title in getTitle.
        switch (type) {
            case DOZE:
                description = "需要将心管家加入到电池优化的『忽略』名单";
                break;
            case HUAWEI:
                description = "需要设置『允许』心管家自启动";
                break;
            case HUAWEI_GOD:
            case ZTE_GOD:
                description = "需要关闭对心管家的锁屏清理";
                break;
            case XIAOMI_GOD:
                description = "需要在神隐模式中将心管家设置为『无限制』";
                break;
            case MEIZU_GOD:
                description = "请在『待机耗电管理』中，将心管家的开关打开";
                break;
            case LENOVO_GOD:
                description = "请在『后台耗电优化』中，将心管家的开关关闭";
                break;
            case LETV_GOD:
                description = "请在『应用保护』中，将心管家对应的开关关闭";
                break;
            case MEIZU:
                description = "请在应用信息界面中，将『后台管理』选项更改为『保持后台运行』";
                break;
            case SAMSUNG_L:
                description = "请在『智能管理器』-『内存』-『自启动应用程序』中将心管家的开关打开";
                break;
            case LENOVO:
                description = "请在『后台管理』中，分别找到『后台自启』、『后台 GPS』和『后台运行』，将心管家对应的开关打开";
                break;
            case VIVO_GOD:
                description = "请在『后台高耗电』中，将心管家的开关打开";
                break;
            case OPPO:
            case OPPO_OLD:
            case XIAOMI:
            case LETV:
            case ZTE:
                description = "请在『自启动管理』中，将心管家的开关打开";
                break;
            case SAMSUNG_M:
                description = "请在『电池』-『未监视的应用程序』-『添加应用程序』中勾选心管家";
                break;
            case GIONEE:
                description = "请在『系统管家』中，分别找到『应用管理』-『应用自启』和『绿色后台』-『清理白名单』，将心管家加入到白名单";
                break;
            case COOLPAD:
                description = "请在『酷管家』中，找到『软件管理』-『自启动管理』，将心管家设置为『允许』";
                break;
            case ONEPLUS:
                description = "请在『电池优化』中，点击心管家，在弹框中选择『不优化』。";
                break;
            default:
                // CHUIZI and any other unmatched code return "title" here as well, the same
                // placeholder getTitle uses.
                description = "title";
                break;
        }
        return description;
    }
}
