/*
 * Adds a password reset call and its success callback to the verification-code view and presenter.
 */
package com.sollatix.demo.contract.account;

public interface IResetPwdContract {

    interface IResetPwdView extends IVerifyCodeContract.IVerifyCodeView {
        /**
         * 重置密码成功
         */
        void onResetPwd();
    }

    interface IResetPwdPresenter extends IVerifyCodeContract.IVerifyCodePresenter {
        void resetPassword(String account, String pwd);
    }
}
