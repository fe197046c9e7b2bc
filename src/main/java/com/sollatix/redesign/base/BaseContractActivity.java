/*
 * Activity that creates its presenter and binds a fresh view to it before super.onCreate, then
 * unbinds it after super.onDestroy.
 */
package com.sollatix.redesign.base;

import android.os.Bundle;

/**
 * 基础展示Activity
 */
public abstract class BaseContractActivity<
        P extends BasePresenter<V>, V extends BaseView> extends BaseActivity {

    public P mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = newPInstance();
        // A null presenter is allowed; newVInstance is then not called.
        if (mPresenter != null) {
            mPresenter.bindView(newVInstance());
        }
        super.onCreate(savedInstanceState);
    }

    public abstract P newPInstance();

    public abstract V newVInstance();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.unBindView();
        }
    }
}
