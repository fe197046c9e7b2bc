/*
 * Alipay payment built on AbstractPay. performPayment fetches payment parameters for the current
 * bizId, runs the SDK's payV2 with them, turns the returned status into a PayResult, and sends
 * that result through payCallback for server confirmation. The chain runs under the shared
 * scheduler transformer and ends in the caller's observer, so generateOrder must have set bizId
 * first.
 */
package com.sollatix.redesign.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.redesign.pay.AbstractPay;
import com.sollatix.redesign.pay.IPay;
import com.sollatix.redesign.pay.PayFactory;
import com.sollatix.redesign.pay.model.AliPayParams;
import com.sollatix.redesign.pay.model.PayResult;
import com.obdero.extern.network.TransformerFactory;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.observers.ResourceObserver;

import java.util.Map;

/**
 * Description: 支付宝支付
 */

public class AliPay extends AbstractPay {


    private PayTask alipay;

    private static final String TAG = "AliPay";

    private static final String KEY_RESULTSTATUS = "resultStatus";

    private static final String KEY_MEMO = "memo";

    public AliPay(Activity activity, int bizType) {
        super(bizType);
        // The PayTask is built once from the activity passed here and reused for every payment.
        alipay = PayFactory.getAliPayTask(activity);
    }

    @Override
    public boolean isPaySupport() {
        // 默认支持支付
        return true;
    }

    @Override
    public CharSequence unSupportText() {
        return "";
    }

    @Override
    public void performPayment(ResourceObserver<PayResult> observer) {
        RetrofitManger
                .performAliPayment(bizId, bizType, IPay.ALI_PAY)
                .map(new Function<AliPayParams, PayResult>() {
                    @Override
                    public PayResult apply(AliPayParams aliPayParams) throws Exception {
                        /**
                         * 这里检测到支付相关成功信息之后
                         * 并没有立即处理，而是打算使用相关请求接口
                         * 来进行覆盖验证
                         */
                        Map<String, String> map = alipay.payV2(aliPayParams.payParams, true);
                        // payV2 blocks until the payment screen returns its result map, from which
                        // the status and memo are read.
                        String result_state = map.get(KEY_RESULTSTATUS);
                        String memo = map.get(KEY_MEMO);
                        PayResult out = new PayResult();
                        out.setMessage(memo);
                        // A missing or non-numeric resultStatus makes parseInt throw, and RxJava
                        // delivers that to the observer as onError.
                        out.setReturnCode(Integer.parseInt(result_state));
                        // Status 9000 maps to result code 1, which makes payCallback ask the
                        // server to confirm; any other value, such as 4000, gives 0 and passes
                        // through unchanged.
                        if (Integer.parseInt(result_state) == 9000) {
                            out.setResultCode(1);
                        } else {
                            out.setResultCode(0);
                        }
                        return out;
                    }
                })
                .flatMap(new Function<PayResult, ObservableSource<PayResult>>() {
                    @Override
                    public ObservableSource<PayResult> apply(final PayResult clientResult) throws Exception {
                        // On success the client result is replaced by the server-confirmed one;
                        // otherwise it is re-emitted as is.
                        return payCallback(clientResult);
                    }
                })
                .compose(TransformerFactory.<PayResult>applySchedulers())
                .subscribe(observer);
    }


}
