/*
 * Points-based payment that relies on AbstractPay for order creation and server confirmation, and
 * reports itself as always supported with an empty unsupported text.
 */
package com.sollatix.redesign.pay;

import com.sollatix.redesign.pay.model.PayResult;

import io.reactivex.observers.ResourceObserver;

/**
 * Description: 积分支付
 */

public class ScorePay extends AbstractPay {


    public ScorePay(int bizType) {
        super(bizType);
    }

    @Override
    public boolean isPaySupport() {
        return true;
    }

    @Override
    public CharSequence unSupportText() {
        return "";
    }

    @Override
    public void performPayment(ResourceObserver<PayResult> observer) {

    }
}
