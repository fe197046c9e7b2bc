/*
 * Groups four child data views, forwards each report update to them and reports upward once the
 * awaited children have answered. findView() looks up the children and registers this view as the
 * observable each one reports to. update() resets a pending-answer counter, updates the children,
 * then adds the three answers to wait for. feedback() decrements the counter, sends a success
 * upward once it reaches zero or below, and sets the visibility of the warning child and the
 * divider. findView() must run before update(), feedback() or setAttachedFragment().
 */
package com.sollatix.redesign.ui.fragments.data;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.ui.fragments.HostCalledByFragmentListener;

import java.util.Date;

public class ModulCompat extends DataModul {
    private static final String TAG = "ModulCompat";
    private AbnormalEventModul abnormalEventModul;
    private AbnormalWarnModule abnormalWarnModule;
    private AnalysedResultModul analysedResultModul;
    private DataStatisticsModule dataStatisticsModule;
    private View dataDivider;
    private HostCalledByFragmentListener hostCalledByFragmentListener;

    private long reportId;
    private Date mSelectedDate;

    /**
     * Child answers still awaited for the current update: reset by update() and decremented by
     * feedback().
     */
    private int feedBackCount = 0;

    public ModulCompat(Context context) {
        super(context);
    }

    public ModulCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModulCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ModulCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_datacard_include_info_layout;
    }

    @Override
    public void findView() {
        abnormalEventModul = findViewById(R.id.abnormalEventModul);
        abnormalWarnModule = findViewById(R.id.abnormalWarnModule);
        analysedResultModul = findViewById(R.id.analysedResultModul);
        dataStatisticsModule = findViewById(R.id.dataStatisticsModule);

        // Each child reports back through this view's feedback(), which drives the counter.
        abnormalEventModul.setObservable(this);
        abnormalWarnModule.setObservable(this);
        analysedResultModul.setObservable(this);
        dataStatisticsModule.setObservable(this);

        dataDivider = findViewById(R.id.dataDivider);
    }

    @Override
    public void firstInit(Context context) {
    }

    public void setVisible(boolean visible) {

    }

    @Override
    public void feedback(DataObserver dataObserver, boolean result, String message) {
        super.feedback(dataObserver, result, message);
        // The counter has no floor. Answers beyond the awaited three, such as one from
        // abnormalEventModul, drive it negative, and each one sends another success upward.
        feedBackCount--;
        if (feedBackCount <= 0) {
            // The upward result is always true with an empty message, whatever the children
            // reported.
            dataObservable.feedback(this, true, "");
        }
        // Only the warning child's own result decides whether it is shown: a false answer hides
        // it.
        if (dataObserver instanceof AbnormalWarnModule) {
            abnormalWarnModule.setVisibility(result ? View.VISIBLE : View.GONE);
        }

        // The divider stays visible while the event child or the warning child is visible, and
        // hides when both are gone.
        if (abnormalEventModul.getVisibility() == View.GONE && abnormalWarnModule.getVisibility() == View.GONE) {
            dataDivider.setVisibility(View.GONE);
        } else {
            dataDivider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void update(Date date, ReportEntity reportEntity) {
        Logger.d(TAG, "[ECG数据详情]update()called:date = " + FFDateUtils.dateToString(date, "yyyy-MM-dd"));
        this.mSelectedDate = date;
        this.reportId = reportEntity.getRepId();

        feedBackCount = 0;
        // The event child is shown and updated only for reports confirmed bad. Otherwise it is
        // hidden and not updated, which is why it is not counted below.
        if (reportEntity.isConfirmBad()) {
            abnormalEventModul.setVisibility(VISIBLE);
            abnormalEventModul.update(date, reportEntity);
        } else {
            abnormalEventModul.setVisibility(GONE);
        }
        abnormalWarnModule.update(date, reportEntity);

        analysedResultModul.update(date, reportEntity);
        dataStatisticsModule.update(date, reportEntity);
        // The three are the warning, result and statistics children, which every call updates.
        // Adding them after the update() calls means an answer given during those calls is
        // subtracted from zero first: the counter reads -1 and the success goes upward at once.
        feedBackCount += 3;     //等待3个模块的反馈
    }

    public void setHostCalledByFragmentListener(HostCalledByFragmentListener hostCalledByFragmentListener) {
        this.hostCalledByFragmentListener = hostCalledByFragmentListener;
    }

    @Override
    public void setAttachedFragment(AbsFragment attachedFragment, Activity hostActivity) {
        super.setAttachedFragment(attachedFragment, hostActivity);
        // Only the event child also receives the fragment and activity.
        abnormalEventModul.setAttachedFragment(attachedFragment, hostActivity);
    }
}
