/*
 * Top-level report screen built on BasePrimaryFragment. It fills the title bar with the report
 * heading, a white "example" side button that opens the sample-report dialog, and a back control
 * that finishes the hosting activity. It also supplies the sub-pages and the title array resource.
 * The only sub-page is a RenGongReport list.
 */
package com.sollatix.redesign.ui.fragments.report;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollatix.demo.OnMultiClickListener;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.ui.fragments.BasePrimaryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 报告
 */
public class ReportFragment extends BasePrimaryFragment {

    private static final String TAG = "ReportFragment";

    /**
     * Holds the pages returned by getSubPagers; the initial capacity of 2 does not limit its size.
     */
    private final List<AbsFragment> fragments = new ArrayList<>(2);

    @Override
    public String getTitle() {
        return StringUtils.getString(R.string.report_analyse);
    }

    @Override
    public void setMajorTitle(TextView mMajorTV) {
        mMajorTV.setText(StringUtils.getString(R.string.report_analyse));
        // Text sizes here and below are in scaled pixels, so they follow the user's font-size
        // setting.
        mMajorTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
    }

    @Override
    public void setRightSubTitle(TextView mSideTV) {
        mSideTV.setTextColor(Color.WHITE);
        mSideTV.setText(StringUtils.getString(R.string.example));
        mSideTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The icon is drawn left of the text at its intrinsic size. The compound padding of 8 set
        // below is in raw pixels, not dp.
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_report_sample);
        mSideTV.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        mSideTV.setVisibility(View.VISIBLE);
        mSideTV.setCompoundDrawablePadding(8);

        mSideTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExamplePdfReportUtils.viewDefaultPdfReport(getActivity());
            }
        });
    }

    @Override
    public void setBackImgContainer(FrameLayout backImgContainer) {
        super.setBackImgContainer(backImgContainer);
        backImgContainer.setVisibility(View.VISIBLE);
        // Back finishes the whole host activity rather than popping just this fragment.
        backImgContainer.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                mActivity.finish();
            }
        });
    }

    @Override
    public List<AbsFragment> getSubPagers() {
        // RenGongReport fixes the order type to "1", so this screen lists only that type.
        fragments.add(new RenGongReport());
        return fragments;
    }

    @Override
    public int getTitleArrayId() {
        return R.array.report_title;
    }

}
