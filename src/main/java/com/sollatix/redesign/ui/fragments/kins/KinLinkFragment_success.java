/*
 * Final screen of the kin link flow: it shows a tip text passed under TIP_TEXT and finishes the
 * host activity when next is tapped. newInstance builds it with that argument, and
 * KinLinkAgreeFragment supplies the same key through its own bundle.
 */
package com.sollatix.redesign.ui.fragments.kins;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.redesign.base.AbsFragment;

public class KinLinkFragment_success extends AbsFragment {

    public static final String TIP_TEXT = "tipText";
    private TextView tipTextView;

    public static KinLinkFragment_success newInstance(String text) {
        Bundle arguments = new Bundle();
        arguments.putString(TIP_TEXT, text);
        KinLinkFragment_success kinLinkFragment_success = new KinLinkFragment_success();
        kinLinkFragment_success.setArguments(arguments);
        return kinLinkFragment_success;
    }

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_kin_link_success_layout;
    }

    @Override
    public void onbind(View rootView) {
        rootView.findViewById(R.id.btn_next).setOnClickListener(v -> {
            // Finishing the activity ends the whole flow instead of stepping back one fragment.
            mActivity.finish();
        });

        tipTextView = rootView.findViewById(R.id.textview1);
        // The fragment must be given an arguments bundle, as newInstance does, because
        // getArguments() is read without a check.
        tipTextView.setText(getArguments().getString(TIP_TEXT));
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void unbind() {

    }
}
