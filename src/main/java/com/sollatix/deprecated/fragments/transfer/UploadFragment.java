/*
 * Deprecated fragment whose only behaviour is handing its layout resource id to the base fragment;
 * its bind, load and unbind hooks have empty bodies.
 */
package com.sollatix.deprecated.fragments.transfer;

import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.redesign.base.AbsFragment;

@Deprecated
public class UploadFragment extends AbsFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_upload_layout;
    }

    @Override
    public void onbind(View contentView) {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void unbind() {

    }
}
