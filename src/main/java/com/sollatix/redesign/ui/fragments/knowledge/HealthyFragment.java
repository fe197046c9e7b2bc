/*
 * Supplies a single sub-page, HealthyBookFragment, to BasePrimaryFragment, takes its titles from
 * the CircleTitle string array, and hides the add-report image button.
 */
package com.sollatix.redesign.ui.fragments.knowledge;

import com.sollatix.demo.R;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.ui.fragments.BasePrimaryFragment;
import com.sollatix.redesign.ui.fragments.knowledge.child.HealthyBookFragment;

import java.util.ArrayList;
import java.util.List;

public class HealthyFragment extends BasePrimaryFragment {
    @Override
    public List<AbsFragment> getSubPagers() {
        // A new list and a new fragment are built on every call.
        List<AbsFragment> childs = new ArrayList<>();
        childs.add(new HealthyBookFragment());
        return childs;
    }

    @Override
    public int getTitleArrayId() {
        return R.array.CircleTitle;
    }

    @Override
    public boolean isAddReportImgBtnVisible() {
        return false;
    }
}
