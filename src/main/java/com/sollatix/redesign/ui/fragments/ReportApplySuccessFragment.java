/*
 * Confirmation screen shown after a report application. On bind it sets RESULT_OK on the host
 * activity, and the complete button and the toolbar navigation icon both run the host's back
 * handling.
 */
package com.sollatix.redesign.ui.fragments;

import android.app.Activity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.redesign.base.AbsFragment;

public class ReportApplySuccessFragment extends AbsFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_report_apply_success;
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onbind(View rootView) {
        // Set before any tap, so the caller gets RESULT_OK however this screen is left.
        mActivity.setResult(Activity.RESULT_OK);
        rootView.findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
    }

    @Override
    public void unbind() {

    }
}
