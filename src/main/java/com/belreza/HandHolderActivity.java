/*
 * Hosts HandHolderFragment in the layout's container and adds a title-bar overflow action that
 * asks that fragment to clear its fast records; startWork has nothing to do.
 */
package com.belreza;

import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.BaseActivity;

import me.jessyan.autosize.internal.CancelAdapt;

public class HandHolderActivity extends BaseActivity implements CancelAdapt {

    @Override
    public void findView() {

        setTopTitle(StringUtils.getString(R.string.handHolder_mode), 18);

        HandHolderFragment fragment = new HandHolderFragment();
        // replace swaps out any fragment already in the container, and the overflow listener below
        // captures this instance.
        getSupportFragmentManager().beginTransaction().replace(com.qmuiteam.qmui.R.id.container, fragment).commit();

        setOverflow(StringUtils.getString(R.string.clear_fast_record), -1, 14, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.clearFastRecords();
            }
        });
    }

    @Override
    public int setLayoutId() {
        return R.layout.temp_activity_handholder_layout;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public void startWork() {

    }
}
