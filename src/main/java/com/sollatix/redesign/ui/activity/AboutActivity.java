/*
 * Shows the app version and a list of label and value rows: app name, version, build code, native
 * library version, bundled bin version, server environment, API version and platform. In medical
 * mode a device identifier row is added. findView binds the views and gives the adapter the shared
 * items list. startWork fills that list and refreshes the adapter. Long-pressing the logo opens a
 * dialog that sets the filter mode on RealTimeHelper.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.flavors.utils.FlavorConstant;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.char3.RealTimeHelper;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.jni.NativeLibrary;
import com.sollatix.demo.utils.AppUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.flavors.TelephonyDelegate;
import com.sollatix.medical.BaseUrlSelector;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.base.BaseActivity;
import com.obdero.custom.recycleview.LuckyRecycleView;
import com.obdero.custom.recycleview.LuckyRecyleAdapter;
import com.obdero.custom.recycleview.LuckyViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends BaseActivity {

    private LuckyRecycleView aboutRecycleView;
    private TextView appVersionTv;
    private AboutAdapter aboutAdapter;

    /**
     * The adapter holds this same list object, so rows added in startWork appear once
     * notifyDataSetChanged runs. Each call to startWork appends another full set of rows.
     */
    private List<AboutItem> items = new ArrayList<>();

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_about_layout;
    }

    @Override
    public void findView() {
        setTopTitle(StringUtils.getString(R.string.app_version));
        appVersionTv = findViewById(R.id.version_tv);
        aboutRecycleView = findViewById(R.id.aboutLuckyRecycleView);
        aboutRecycleView.setLayoutManager(new LinearLayoutManager(mContext));
        aboutAdapter = new AboutAdapter(mContext, items);
        aboutRecycleView.setAdapter(aboutAdapter);
        findViewById(R.id.logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showFilterMode();
                return true;
            }
        });
    }

    /**
     * The chosen row index (0 = all filters on, 1 = notch filter only, 2 = all filters off) is
     * passed as the filter mode. The order of this array therefore fixes the mode values.
     */
    private void showFilterMode() {
        String[] filterModes = {"开启所有滤波", "只开启陷波滤波",
                "关闭所有滤波"};
        // Each selection sets the mode, then calls clear(true) on the helper, then closes the
        // dialog.
        new QMUIDialog.CheckableDialogBuilder(this).addItems(filterModes, (dialog, which) -> {
            RealTimeHelper.getInstance().setFilterMode(which);
            RealTimeHelper.getInstance().clear(true);
            dialog.dismiss();
        }).create(R.style.QMUI_Dialog).show();
    }

    @Override
    public void startWork() {
        // Fills the current_versionName format string with the installed version name.
        appVersionTv.setText(StringUtils.getString(R.string.current_versionName, AppUtils.getVersionName(mContext)));

        items.add(new AboutItem(StringUtils.getString(R.string.app_Name), FlavorConstant.getAppName(mContext)));
        items.add(new AboutItem(StringUtils.getString(R.string.app_Version), AppUtils.getVersionName(mContext)));
        // This row and every row after it use light gray. The app name and version rows above use
        // the two-argument constructor's default colour.
        items.add(new AboutItem(StringUtils.getString(R.string.build_code), AppUtils.getVersionCode(mContext) + "",
                Color.LTGRAY));
        items.add(new AboutItem(StringUtils.getString(R.string.bdac_version), NativeLibrary.getBDACVersion(), Color.LTGRAY));
        items.add(new AboutItem(StringUtils.getString(R.string.default_bin_version), StringUtils.getAssertBinVersion(mContext), Color.LTGRAY));
        items.add(new AboutItem(StringUtils.getString(R.string.server_add), getBaseType(), Color.LTGRAY));   //Base地址
        // The API version is a fixed string here and is not read from the server.
        items.add(new AboutItem(StringUtils.getString(R.string.server_api_version), "1.0.1", Color.LTGRAY));
        items.add(new AboutItem(StringUtils.getString(R.string.phone_platform), "Android", Color.LTGRAY));

        // The device identifier row is shown only when AppMode reports medical mode.
        if (AppMode.isMedical()) {
            items.add(new AboutItem("手机IMEI:", TelephonyDelegate.getDeviceFlag(this), Color.LTGRAY));
        }

        // One refresh after all rows are added, rather than one per row.
        aboutAdapter.notifyDataSetChanged();
    }

    /**
     * Outside medical mode this returns the build flavour's BASE_TYPE. In medical mode it maps the
     * stored run mode to a label; for example MEDICAL_MODE_DEV gives "ecg". Any value not matched
     * falls back to "beta".
     */
    private String getBaseType() {
        if (!AppMode.isMedical()) {
            return FlavorConstant.BASE_TYPE;
        } else {
            int runMode = SpCacheManager.getMedicalRunMode(this);
            if (runMode == BaseUrlSelector.MEDICAL_MODE_BETA) {
                return "beta";
            } else if (runMode == BaseUrlSelector.MEDICAL_MODE_PRODUCTION) {
                return "production";
            } else if (runMode == BaseUrlSelector.MEDICAL_MODE_DEV) {
                return "ecg";
            } else {
                return "beta";
            }
        }
    }


    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_white;
    }

    /**
     * Binds AboutItem rows to design_about_item_layout. Every row uses the same layout whatever
     * the view type.
     */
    private class AboutAdapter extends LuckyRecyleAdapter<AboutItem, AboutAdapter.AboutViewHolder> {

        AboutAdapter(Context context, List<AboutItem> datas) {
            super(context, datas);
        }

        @Override
        public int getItemChildLayoutId(int viewType) {
            return R.layout.design_about_item_layout;
        }

        @Override
        public AboutViewHolder convertCreateViewHolder(View itemView, int viewType) {
            return new AboutViewHolder(itemView);
        }

        @Override
        public void convertBindViewHolder(AboutViewHolder viewHolder, int position) {
            // mDatas is the list handed to the constructor, which is the activity's items field.
            AboutItem item = mDatas.get(position);

            // The label and the value are both drawn in the item's colour.
            viewHolder.setText(R.id.aboutItemName, item.name, item.color);
            viewHolder.setText(R.id.aboutItemInfo, item.info, item.color);
        }


        final class AboutViewHolder extends LuckyViewHolder {
            AboutViewHolder(View itemView) {
                super(itemView);
            }
        }
    }


    private static final class AboutItem {
        public String name;
        public String info;

        public int color;

        AboutItem(String name, String info) {
            // Rows made without an explicit colour use dark gray #333333.
            this(name, info, Color.parseColor("#333333"));
        }

        AboutItem(String name, String info, int color) {
            this.name = name;
            this.info = info;
            this.color = color;
        }
    }


}
