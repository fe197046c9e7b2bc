/*
 * Requests a verification code for an account and purpose, and checks an entered code, both
 * through RetrofitManger with an HttpObserver built from the current view. On success, each
 * callback reads mView again and calls onGetVerifyCode or onCheckVerifyCode only if it is still
 * set. The CView type parameter lets subclasses call their own extra view methods on mView.
 */
package com.sollatix.demo.contract.account;

import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;

/**
 * 包含2个接口 获取验证码，验证验证码
 *
 * @param <CView>
 */
public class AbsVerifyCodePresenterImpl<CView extends IVerifyCodeContract.IVerifyCodeView> implements IVerifyCodeContract.IVerifyCodePresenter {

    /**
     * Public and may be null; once it is cleared, success callbacks that arrive later do nothing.
     */
    public CView mView;

    public AbsVerifyCodePresenterImpl(CView view) {
        this.mView = view;
    }

    @Override
    public void getVerifyCode(String tel, String use) {
        RetrofitManger.getVerifyCode(tel, use, new HttpObserver<Object>(mView) {

            @Override
            public void onSuccess(Object o) {
                if (AbsVerifyCodePresenterImpl.this.mView != null)
                    AbsVerifyCodePresenterImpl.this.mView.onGetVerifyCode();
            }

        });
    }

    @Override
    public void checkVerifyCode(String tel, String use, String verifyCode) {
        // Only the check flow signals onBegin here; getVerifyCode does not, and the local copy
        // keeps the null test and the call on the same reference.
        CView view = mView;
        if (view != null) {
            view.onBegin();
        }
        RetrofitManger.checkVerifyCode(tel, use, verifyCode, new HttpObserver<Object>(mView) {

            @Override
            public void onSuccess(Object o) {
                if (AbsVerifyCodePresenterImpl.this.mView != null)
                    AbsVerifyCodePresenterImpl.this.mView.onCheckVerifyCode();
            }

        });
    }
}
