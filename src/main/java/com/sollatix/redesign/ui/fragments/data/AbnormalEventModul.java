/*
 * A data module that shows the typical abnormal event names and event count of the report on
 * screen. Tapping the snippet area first asks for storage permission. Once it is granted, the
 * abnormal snippet list is loaded for the stored report id. An empty result shows a toast.
 * Otherwise the list is put in a static field on SnippetFragment, which is then opened in a
 * container activity. update has to run first so that reportId points at the current report.
 */
package com.sollatix.redesign.ui.fragments.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;
import android.widget.Toast;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.ReportEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.ZXPermission;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.container.CMFragmentActivity;
import com.sollatix.redesign.base.container.FragmentEntity;
import com.sollatix.redesign.entity.AnalyseResult;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.ArrayList;
import java.util.Date;

/**
 * 典型异常片段模块
 */
public class AbnormalEventModul extends DataModul {
    private static final String TAG = "AbnormalEventModul";

    public AbnormalEventModul(Context context) {
        super(context);
    }

    public AbnormalEventModul(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbnormalEventModul(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AbnormalEventModul(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_datacard_analysed_abnormal_event_layout;
    }

    @Override
    public void findView() {
        abnormalEventDesTv = findViewById(R.id.abnormalEventDesTv);
        viewAbnormalDataSnippet = findViewById(R.id.viewAbnormalDataSnippet);
        // The request runs only after storage permission is granted. If it is denied, nothing
        // happens and the user gets no message.
        findViewById(R.id.showEventSnippetContainer).setOnClickListener(v ->
                ZXPermission.storagePermission(attachedActivity, new ZXPermission.OnPermissionCallback() {
                    @Override
                    public void onGranted(boolean all) {
                        loadAnaFragInfo();
                    }

                    @Override
                    public void onDenied(boolean never) {
                    }
                }));
    }

    @Override
    public void update(Date date, ReportEntity mCurrentShowingReport) {
        // The parent class's update runs before this module reads the report.
        super.update(date, mCurrentShowingReport);
        // If the report is null, reportId and both texts keep the values from the previous report.
        if (mCurrentShowingReport != null) {
            reportId = mCurrentShowingReport.getRepId();
            // Empty event names leave the layout's existing text in place and do not clear it.
            if (!TextUtils.isEmpty(mCurrentShowingReport.getScreenEventNames()))
                abnormalEventDesTv.setText(mCurrentShowingReport.getScreenEventNames());
            // The event count is formatted into a string resource. It is shown even when the names
            // are empty.
            viewAbnormalDataSnippet.setText(StringUtils.getString(R.string.show_abnormal_event_model_data_snippet, mCurrentShowingReport.getScreenEventNum()));
        }
    }

    @Override
    public void firstInit(Context context) {
        //do nothing..
    }

    /**
     * Stays 0 until update receives a non-null report, so a tap before that requests the id 0.
     */
    private long reportId;

    /**
     * 加载典型异常片段列表
     */
    final void loadAnaFragInfo() {
        RetrofitManger.loadAnaFragInfo(reportId, new HttpResObserver<ArrayList<AnalyseResult.Abr>>(attachedActivity, true) {

            @Override
            public void onRequestResult(ArrayList<AnalyseResult.Abr> bean) {
                //没有异常片段，阻止跳转
                if (bean.size() == 0) {
                    ToastUtils.makeText(AbnormalEventModul.this.getContext(), StringUtils.getString(R.string.empty_snippet_abrs), Toast.LENGTH_SHORT).show();
                } else {
                    // The list is handed over through a static field. It must be set before the
                    // fragment is opened, so that SnippetFragment can find it.
                    SnippetFragment.sortedAbr = bean;
                    CMFragmentActivity.addFragmentToActivity(AbnormalEventModul.this.getContext(), FragmentEntity.newInstance(StringUtils.getString(R.string.model_abr_snippet), SnippetFragment.class));
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                // On failure the server's message is shown and the error is logged. No navigation
                // happens.
                ToastUtils.makeText(AbnormalEventModul.this.getContext(), throwable.message);
                Logger.e(TAG, "[ECG数据详情]典型异常片段加载出错", throwable);
                return true;
            }
        });
    }

    private TextView abnormalEventDesTv;
    private TextView viewAbnormalDataSnippet;

}
