/*
 * Fragment counterpart of BaseContractActivity: the presenter is created and bound before
 * super.onCreate and unbound after super.onDestroy.
 */
package com.sollatix.redesign.base;

import android.os.Bundle;

public abstract class BaseContractFragment<
        P extends BasePresenter<V>, V extends BaseView
        > extends AbsFragment {

    public P mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mPresenter = newPInstance();
        // When newPInstance returns null, no view is created.
        if (mPresenter != null) {
            mPresenter.bindView(newVInstance());
        }
        super.onCreate(savedInstanceState);
    }

    public abstract P newPInstance();

    public abstract V newVInstance();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.unBindView();
        }
    }

}
