/*
 * Adds a password reset request to the verification-code presenter and reports success through
 * onResetPwd on the view it inherits from the parent.
 */
package com.sollatix.demo.contract.account;

import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;

/**
 * 重置密码Presenter，提供了修改密码的功能
 */
public class ResetPwdPresenterImpl extends AbsVerifyCodePresenterImpl<IResetPwdContract.IResetPwdView> implements IResetPwdContract.IResetPwdPresenter {

    /**
     * Private, so every instance is created through newInstance.
     */
    private ResetPwdPresenterImpl(IResetPwdContract.IResetPwdView view) {
        super(view);
    }

    public static ResetPwdPresenterImpl newInstance(IResetPwdContract.IResetPwdView view) {
        return new ResetPwdPresenterImpl(view);
    }

    @Override
    public void resetPassword(String account, String pwd) {

        // Does not call onBegin first; on success, onResetPwd is called only if mView is still
        // set.
        RetrofitManger.resetPassword(account, pwd, new HttpObserver<Object>(mView) {

            @Override
            public void onSuccess(Object o) {
                if (ResetPwdPresenterImpl.this.mView != null)
                    ResetPwdPresenterImpl.this.mView.onResetPwd();
            }
        });
    }
}
