/*
 * Hosts the steps for applying for a new report in one fragment container. init picks the first
 * fragment from the "days" and "voucher_id" extras. It also records how many steps the flow has in
 * mTotalStep. onBackPressed reads that value to choose between popping one fragment and the
 * default back handling.
 */
package com.sollatix.redesign.ui.activity;

import android.os.Bundle;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;

import com.sollatix.demo.R;
import com.sollatix.redesign.ui.fragments.AnalysisReportTypeSelectFragment;
import com.sollatix.redesign.ui.fragments.SelectReportDateFragment;

import java.util.List;

public class ApplyNewReportActivity extends FFBaseActivity {

    public static final String TAG = ApplyNewReportActivity.class.getSimpleName();

    /**
     * Number of steps in the current flow; init sets it to 3 or 4, and onBackPressed compares it
     * with the back-stack count.
     */
    private int mTotalStep = 1;

    private AnalysisReportTypeSelectFragment mSelectFragment;
    private SelectReportDateFragment mDateFragment;

    @Override public int setLayoutId() {
        return R.layout.activity_apply_new_report;
    }

    @Override public void init() {
        int days = getIntent().getIntExtra("days", 0);
        long voucherId = getIntent().getLongExtra("voucher_id", 0);

        //判断是否可以抵用券开始
        if (days > 0 && voucherId > 0) {
            mTotalStep = 3;
            startFromReportDateSelect(days, voucherId);
        } else {
            mTotalStep = 4;
            startFromReportTypeSelect();
        }
    }

    @Override public int setToolbarId() {
        return 0;
    }

    @Override public boolean immersionStatusBar() {
        return true;
    }

    @Override public boolean hasBackButton() {
        return false;
    }

    private void startFromReportTypeSelect() {
        if (mSelectFragment == null) {
            mSelectFragment = new AnalysisReportTypeSelectFragment();
        }
        mSelectFragment.startToFragment(ApplyNewReportActivity.this, R.id.fragment_container, mSelectFragment);
    }

    private void startFromReportDateSelect(int days, long voucherId) {
        if (mDateFragment == null) {
            mDateFragment = new SelectReportDateFragment();
        }

        // The date fragment receives the same days and voucher_id values as its arguments.
        Bundle bundle = new Bundle();
        bundle.putInt("days", days);
        bundle.putLong("voucher_id", voucherId);
        mDateFragment.setArguments(bundle);
        mDateFragment.startToFragment(ApplyNewReportActivity.this, R.id.fragment_container, mDateFragment);
    }

    @Override public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> filters) {
        return null;
    }

    @Override public void onBackPressed() {
        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
        // With 1 entry, or with a count equal to mTotalStep, the default back handling runs. Any
        // other count pops just the top fragment; for example, with mTotalStep 4 and 2 entries,
        // one fragment is popped and 1 remains.
        if (backStackEntryCount == 1 || backStackEntryCount == mTotalStep) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override public void refreshUI() {

    }

    @Override public int setToolbarColor() {
        return 0;
    }

}
