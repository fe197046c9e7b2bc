/*
 * Starts a WeChat payment. performPayment asks the server for prepay parameters for bizId and
 * bizType, maps them into a WeChat SDK PayReq, and, on the schedulers set by applySchedulers,
 * sends the request to the WeChat app. The observer passed in hears only about failures of the
 * server request; a successful sendReq is not reported to it here. isPaySupport must run before
 * unSupportText, because only a failing check sets the text.
 */
package com.sollatix.redesign.pay.wxpay;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.sollatix.demo.R;
import com.sollatix.demo.net.HttpObserver;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.pay.AbstractPay;
import com.sollatix.redesign.pay.PayFactory;
import com.sollatix.redesign.pay.model.PayResult;
import com.sollatix.redesign.pay.model.WXPayParams;
import com.obdero.extern.network.TransformerFactory;

import io.reactivex.functions.Function;
import io.reactivex.observers.ResourceObserver;

public class WXPay extends AbstractPay {

    private IWXAPI wxpay;
    private String unSupportText;

    public static final String ACTION_WXPAY_RESULT = "com.obdero.sollatix.wxpay.result.action";

    public WXPay(Context context, int bizType) {
        // bizId is inherited from AbstractPay and not assigned here, so performPayment uses
        // whatever value the base class holds when it is called.
        super(bizType);
        wxpay = PayFactory.getWXPay(context);
    }

    @Override
    public void performPayment(final ResourceObserver<PayResult> observer) {
        RetrofitManger.performWXPayment(bizId, bizType, 1)
                .map(apply)
                .compose(TransformerFactory.applySchedulers())
                .subscribe(new HttpObserver<PayReq>() {

                    @Override
                    public void onSuccess(PayReq payReq) {
                        // Hands the request to the WeChat app through the client built in the
                        // constructor; nothing from this call is passed back to the caller's
                        // observer.
                        wxpay.sendReq(payReq);
                    }

                    @Override
                    public boolean onException(Throwable e) {
                        // Errors from the server call or from mapping are forwarded to the
                        // caller's observer.
                        observer.onError(e);
                        return false;
                    }
                });
    }

    @Override
    public boolean isPaySupport() {
        // Checked first, so a missing app reports the not-installed text rather than the version
        // text.
        if (!wxpay.isWXAppInstalled()) {
            unSupportText = StringUtils.getString(R.string.wx_unInstalled);
            return false;
        }
        // Fails when the installed WeChat reports an API level below the SDK's minimum for
        // payment.
        if (wxpay.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
            unSupportText = StringUtils.getString(R.string.wx_version_low);
            return false;
        }
        return true;
    }

    @Override
    public CharSequence unSupportText() {
        // Returns null when isPaySupport has not run yet or last returned true from a fresh
        // instance.
        return unSupportText;
    }

    /**
     * Copies each server field one to one into the matching PayReq field, apppackage going into
     * packageValue; a null field passes through as null.
     */
    private static final Function<WXPayParams, PayReq> apply = new Function<WXPayParams, PayReq>() {
        @Override
        public PayReq apply(WXPayParams wxPayParams) throws Exception {
            PayReq request = new PayReq();
            request.appId = wxPayParams.appid;
            request.partnerId = wxPayParams.partnerid;
            request.prepayId = wxPayParams.prepayid;
            request.packageValue = wxPayParams.apppackage;
            request.nonceStr = wxPayParams.noncestr;
            request.timeStamp = wxPayParams.timestamp;
            request.sign = wxPayParams.sign;
            return request;
        }
    };


}
