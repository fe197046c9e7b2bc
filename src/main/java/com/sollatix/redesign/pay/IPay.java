/*
 * Contract for one payment method with result type R. It checks support, creates a sale order,
 * runs the payment and then confirms the outcome. The constants name the business types and
 * payment channels that are sent to the server; AliPay sends ALI_PAY.
 */
package com.sollatix.redesign.pay;

import com.sollatix.redesign.pay.model.OrderInfo;
import com.sollatix.redesign.pay.model.PayResult;
import com.sollatix.redesign.pay.model.SaleOrder;

import io.reactivex.Observable;
import io.reactivex.observers.ResourceObserver;

/**
 * Description: 抽象支付对象
 * <p>
 * 包含生成订单
 * 获取订单支付参数
 * 根据服务器返回支付数据调起本地映射支付
 *
 */

public interface IPay<R> {

    /**
     * 业务类型
     */

    int BIZTYPE_RECHARGE = 0x03;
    int BIZTYPE_SJFX = 0x01;
    int BIZTYPE_WZDD = 0x02;
    int BIZTYPE_SALEORDER = 0x04;

    /**
     * 支付方式  1 微信 2 支付宝
     */
    int WX_PAY = 0x1;
    int ALI_PAY = 0x2;

    boolean isPaySupport();

    CharSequence unSupportText();

    void generateOrder(OrderInfo orderInfo, ResourceObserver<SaleOrder> observer);

    void performPayment(ResourceObserver<R> observer);

    Observable<PayResult> payCallback(PayResult clientResult);


}
