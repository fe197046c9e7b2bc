/*
 * Success page of the payment result screen. Its iKonw button finishes the host activity with
 * RESULT_CANCELED and a "finish" extra of true. That extra is the only thing that separates it
 * from the failure page, which returns the same code.
 */
package com.sollatix.redesign.ui.order.result;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.redesign.base.AbsFragment;

public class OrderSuccessFragment extends AbsFragment {
    @Override
    public void onbind(View rootView) {
        rootView.findViewById(R.id.iKonw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("finish", true);
                mActivity.setResult(Activity.RESULT_CANCELED, intent);
                mActivity.finish();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_order_paysuccess_layout;
    }

    @Override
    public void unbind() {

    }

    @Override
    public void onLoad() {

    }
}
