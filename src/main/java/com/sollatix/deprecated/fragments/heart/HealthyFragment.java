/*
 * Configures the primary fragment base with the R.array.CircleTitle titles and returns null for
 * its sub-pages.
 */
package com.sollatix.deprecated.fragments.heart;

import com.sollatix.demo.R;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.ui.fragments.BasePrimaryFragment;

import java.util.List;

@Deprecated
public class HealthyFragment extends BasePrimaryFragment {

    @Override
    public int getTitleArrayId() {
        return R.array.CircleTitle;
    }

    @Override
    public List<AbsFragment> getSubPagers() {
        return null;
    }
}
