/*
 * Supplies the title text, the title array resource and a null sub-page list for one primary
 * fragment section.
 */
package com.sollatix.deprecated.fragments.inquiry;

import com.sollatix.demo.R;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.ui.fragments.BasePrimaryFragment;

import java.util.List;

/**
 * 问诊模块
 */
@Deprecated
public class InquiryFragment extends BasePrimaryFragment {
    @Override
    public int getTitleArrayId() {
        return R.array.inquiryTitle;
    }

    @Override
    public String getTitle() {
        return "问诊";
    }

    @Override
    public List<AbsFragment> getSubPagers() {
        return null;
    }
}
