/*
 * Shared order-creation and confirmation steps for payment methods. generateOrder asks the server
 * for a sale order and keeps its id in bizId. Subclass performPayment and payCallback then send
 * bizId and bizType, so generateOrder must succeed first or they send the default 0. payCallback
 * confirms a client-reported success with the server and passes every other outcome through
 * unchanged.
 */
package com.sollatix.redesign.pay;

import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.pay.model.OrderInfo;
import com.sollatix.redesign.pay.model.PayResult;
import com.sollatix.redesign.pay.model.SaleOrder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.observers.ResourceObserver;

/**
 * Description: 抽象支付
 */

public abstract class AbstractPay implements IPay<PayResult> {
    /**
     * 业务编号
     */
    protected long bizId;

    /**
     * 业务类型
     */
    protected int bizType;

    public AbstractPay(int bizType) {
        this.bizType = bizType;
    }

    @Override
    public void generateOrder(OrderInfo orderInfo, final ResourceObserver<SaleOrder> observer) {
        // A bare HttpResObserver is used, so no view callbacks or progress dialog run; its results
        // are relayed to the caller's observer.
        RetrofitManger.genSaleOrder(orderInfo.orderTypeId,
                orderInfo.totalFee,
                orderInfo.virtualDeductionFee,
                orderInfo.goodsCategoryId,
                orderInfo.goodsNameId,
                orderInfo.price,
                orderInfo.goodCount,
                orderInfo.addressEntity,
                new HttpResObserver<SaleOrder>() {
                    @Override
                    public void onRequestResult(SaleOrder saleOrder) {
                        // bizId is stored before the caller is notified, so code reacting to
                        // onNext can already call performPayment.
                        bizId = saleOrder.getOrderId();
                        observer.onNext(saleOrder);
                        observer.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Overriding onError skips HttpResObserver's forced-upgrade check and
                        // handlerError; each error goes straight to the caller.
                        observer.onError(e);
                    }
                });
    }


    @Override
    public Observable<PayResult> payCallback(final PayResult clientResult) {

        // Result code 1 marks a client-side success. Only then is the server asked to confirm with
        // status 1, and the reply's copy(clientResult) is emitted.
        if (clientResult.getResultCode() == 1) {
            return RetrofitManger
                    .payCallback(bizId, bizType, 1)
                    .map(new Function<PayResult, PayResult>() {
                        @Override
                        public PayResult apply(PayResult payResult) throws Exception {
                            return payResult.copy(clientResult);
                        }
                    });
        }
        // Any other result code is emitted once unchanged, followed by completion, without a
        // server call.
        return Observable.create(new ObservableOnSubscribe<PayResult>() {
            @Override
            public void subscribe(ObservableEmitter<PayResult> e) throws Exception {
                e.onNext(clientResult);
                e.onComplete();
            }
        });
    }
}
