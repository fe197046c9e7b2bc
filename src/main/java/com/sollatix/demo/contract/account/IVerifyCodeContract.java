package com.sollatix.demo.contract.account;

import com.sollatix.demo.contract.IView;

/**
 * 获取和验证验证码
 */
public interface IVerifyCodeContract {


    /**
     * Called from the success paths in AbsVerifyCodePresenterImpl, and only when the view is
     * non-null.
     */
    interface IVerifyCodeView extends IView {

        /**
         * 获取验证码成功
         */
        void onGetVerifyCode();

        /**
         * 验证验证码成功
         */
        void onCheckVerifyCode();
    }

    /**
     * use is passed unchanged to the request, so the same phone number can get codes for different
     * purposes.
     */
    interface IVerifyCodePresenter {

        /**
         * 获取验证码
         *
         * @param account 手机号码
         * @param use     验证码用途
         */
        void getVerifyCode(String account, String use);

        /**
         * 检测验证码
         *
         * @param account    手机号码
         * @param use        验证码用途
         * @param verifyCode 验证码
         */
        void checkVerifyCode(String account, String use, String verifyCode);
    }
}
