/*
 * Builds the settings list in three steps: findView puts a full-size RecyclerView into the common
 * container of the layout, startWork attaches an adapter and a tap handler over mWrappers, and
 * onResume refills mWrappers from buildWrappers each time the screen is shown. The same list
 * object is given to the adapter and refilled in place, and then the adapter is told to redraw. A
 * tap starts the wrapper at the tapped position, so the displayed order and the order of mWrappers
 * must stay the same.
 */
package com.sollatix.demo.daemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obdero.custom.daemons.IntentWrapper;
import com.sollatix.demo.R;
import com.sollatix.redesign.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the system settings pages that keep the app alive in the background on this phone
 * (battery optimisation, auto start, the vendor's background manager) and opens the one tapped.
 * Only pages that exist on the phone are listed.
 */
public class WhiteListSettingActivity extends BaseActivity {

    /*
     * Type codes understood by IntentWrapper.getTitle/getDescription.
     */
    private static final int DOZE = 98;
    private static final int HUAWEI = 99;
    private static final int HUAWEI_GOD = 100;
    private static final int XIAOMI = 101;
    private static final int XIAOMI_GOD = 102;
    private static final int SAMSUNG_L = 103;
    private static final int MEIZU = 104;
    private static final int MEIZU_GOD = 105;
    private static final int OPPO = 106;
    private static final int SAMSUNG_M = 107;
    private static final int VIVO_GOD = 109;

    /**
     * Filled only by onResume; an index into this list is the row position used by both the
     * adapter and the tap handler.
     */
    private final List<IntentWrapper> mWrappers = new ArrayList<>();
    private WhiteListSettingAdapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_common_layout;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public void findView() {
        setTopTitle(getString(R.string.stability_set));
        FrameLayout container = findViewById(R.id.common_container);
        mRecyclerView = new RecyclerView(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        container.addView(mRecyclerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void startWork() {
        mAdapter = new WhiteListSettingAdapter(this, mWrappers);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against a position outside the list, for instance a stale one after the
                // list was refilled with fewer entries.
                if (position >= 0 && position < mWrappers.size()) {
                    mWrappers.get(position).startActivity(WhiteListSettingActivity.this);
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every return, so battery optimisation leaves the list once it is granted.
        mWrappers.clear();
        mWrappers.addAll(buildWrappers(this));
        // mAdapter is still null if onResume runs before startWork; the list is then only filled,
        // and the adapter receives it when startWork creates it.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private static List<IntentWrapper> buildWrappers(Context context) {
        List<IntentWrapper> candidates = new ArrayList<>();
        String pkg = context.getPackageName();
        // isIgnoringBatteryOptimizations exists from API 23, so older systems never get the
        // battery entry; from 23 on it is offered only while the app is not yet exempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null && !pm.isIgnoringBatteryOptimizations(pkg)) {
                Intent doze = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The package URI names this app as the one the system exemption request is for.
                doze.setData(Uri.parse("package:" + pkg));
                candidates.add(new IntentWrapper(doze, DOZE));
            }
        }
        candidates.add(component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", HUAWEI));
        candidates.add(component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity", HUAWEI_GOD));
        candidates.add(component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity", XIAOMI));
        // The wrapper built by component is used only for its explicit intent, which gets the
        // app's package name as an extra and is wrapped anew with the same type code.
        Intent xiaomiGod = component("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity", XIAOMI_GOD).getIntent();
        xiaomiGod.putExtra("package_name", pkg);
        candidates.add(new IntentWrapper(xiaomiGod, XIAOMI_GOD));
        candidates.add(component("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity", SAMSUNG_L));
        candidates.add(component("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.battery.AppSleepListActivity", SAMSUNG_M));
        // Found by action and default category rather than by class name, so any activity that
        // handles this action can answer it.
        Intent meizu = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        meizu.addCategory(Intent.CATEGORY_DEFAULT);
        meizu.putExtra("packageName", pkg);
        candidates.add(new IntentWrapper(meizu, MEIZU));
        candidates.add(component("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity", MEIZU_GOD));
        candidates.add(component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity", OPPO));
        candidates.add(component("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity", VIVO_GOD));

        // Each candidate is kept only when doesActivityExists finds an activity for it on this
        // phone; with none found and the battery exemption already granted, the returned list is
        // empty.
        List<IntentWrapper> available = new ArrayList<>();
        for (IntentWrapper wrapper : candidates) {
            if (wrapper.doesActivityExists(context)) {
                available.add(wrapper);
            }
        }
        return available;
    }

    /**
     * Builds an explicit intent addressed by package and activity class name, paired with the
     * given type code.
     */
    private static IntentWrapper component(String pkg, String cls, int type) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, cls));
        return new IntentWrapper(intent, type);
    }
}
