/*
 * Holds the bound view between bindView and unBindView; checkViewNull lets callers skip updates
 * after unbinding.
 */
package com.sollatix.redesign.base;

/**
 * 使用接口 只管理View
 */
public abstract class BasePresenter<V extends BaseView> {

    public V mView;

    public void bindView(V mView) {
        this.mView = mView;
    }

    public void unBindView() {
        mView = null;
    }

    public boolean checkViewNull() {
        return mView == null;
    }
}
