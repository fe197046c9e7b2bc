/*
 * Supplies the deprecated breath-monitor layout to the base fragment and leaves the bind, load and
 * unbind hooks empty, so no data or listeners are attached here.
 */
package com.sollatix.redesign.ui.scenemonitor;

import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.redesign.base.AbsFragment;

@Deprecated
public class BreathMonitorFragment extends AbsFragment {
    @Override
    public int getLayoutId() {
        return R.layout.deprecated_design_fragment_breath_monitor_layout;
    }

    @Override
    public void onbind(View parentView) {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void unbind() {

    }
}
