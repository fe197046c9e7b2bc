/*
 * Failure page of the payment result screen. Its viewOrder button finishes the host activity with
 * RESULT_CANCELED and a "finish" extra of false. The success page returns the same result code, so
 * the extra alone tells the two outcomes apart.
 */
package com.sollatix.redesign.ui.order.result;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.redesign.base.AbsFragment;

public class OrderFailFragment extends AbsFragment {
    @Override
    public void onbind(View rootView) {
        rootView.findViewById(R.id.viewOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("finish", false);
                mActivity.setResult(Activity.RESULT_CANCELED, intent);
                mActivity.finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_order_payfail_layout;
    }

    @Override
    public void unbind() {

    }

    @Override
    public void onLoad() {

    }
}
