/*
 * Runs the order confirmation screen for one product: it reads the product from the launching
 * intent, collects quantity, address and payment choice from three layout fragments, and builds an
 * order when the pay button is tapped. The pay fragment reports the chosen channel through
 * onRealPay, and genSaleOrder then picks an AbstractPay implementation and runs either the channel
 * flow or the score flow. Both flows, plus the payment broadcast, end in handlePayResult, which
 * opens the result screen. When that screen asks to finish, this activity finishes too and passes
 * the flag back to its caller.
 */
package com.sollatix.redesign.ui.order.purchase;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;
import cn.cylatro.foolishframework.model.FFIntentTask;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.entity.GoodsEntity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.pay.AbstractPay;
import com.sollatix.redesign.pay.ScorePay;
import com.sollatix.redesign.pay.alipay.AliPay;
import com.sollatix.redesign.pay.model.OrderInfo;
import com.sollatix.redesign.pay.model.PayResult;
import com.sollatix.redesign.pay.model.SaleOrder;
import com.sollatix.redesign.pay.wxpay.WXPay;
import com.sollatix.redesign.ui.order.result.OrderPayResultActivity;
import com.sollatix.redesign.widget.ConfirmScorePayDialog;
import com.sollatix.redesign.widget.GoodItemView;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.List;

public class VerifyOrderActivity extends BaseActivity implements GoodItemView.OnChangedListener, OrderPayFragment.OnRealPayment {

    private static final String   TAG              = "VerifyOrderActivity";
    public static final  String   GOODS            = "goods";
    public final static  String   FINISH           = "finish";
    private              OrderGoodFragmet orderGoodFragmet;
    private              OrderPayFragment orderPayFragement;
    private              OrderAddressFragment addressFragment;

    private GoodsEntity goodsEntity;
    /**
     * Assigned in genSaleOrder just before channelPay or scorePay runs. Both of those dereference
     * it, so they must not be called any other way.
     */
    private AbstractPay pay;
    private TextView    realMoneyTv;
    private Button      payBtn;
    /**
     * Written by onRealPay and read later in the score-order success callback. A stale false there
     * means a successful score order never reaches handlePayResult.
     */
    private boolean     isScorePay = false;

    @Override
    public void findView() {
        setTopTitleColor(ContextCompat.getColor(this, R.color.one_level_color));
        setTopTitle(getString(R.string.verify_order));

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The three fragments come from the layout, so findView must run before startWork or
        // genSaleOrder touches them.
        orderGoodFragmet = (OrderGoodFragmet) fragmentManager.findFragmentById(R.id.orderGoodInfo);
        addressFragment = (OrderAddressFragment) fragmentManager.findFragmentById(R.id.orderAddress);
        orderPayFragement = (OrderPayFragment) fragmentManager.findFragmentById(R.id.orderPay);
        payBtn = (Button) findViewById(R.id.startPayBtn);
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genSaleOrder();
            }
        });

        realMoneyTv = (TextView) findViewById(R.id.realMoney);
    }

    @Override
    public void startWork() {
        // Every later method dereferences goodsEntity, so callers must put a GoodsEntity under the
        // GOODS extra.
        goodsEntity = getIntent().getParcelableExtra(GOODS);

        // Category 1 hides the address form. genOrderInfo only attaches an address for category 2,
        // and genSaleOrder only requires one for category 2.
        if (goodsEntity.getCategoryId() == 1) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.hide(addressFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        // The action string is also used as the extra key for the PayResult. The broadcast result
        // goes to the same handlePayResult that the score flow uses.
        broadcastEntityList.add(new FFBaseBroadcastEntity("com.obdero.sollatix.wxpay.result.action", new FFIntentTask() {
            @Override
            public void execute(Intent intent) {
                PayResult payResult = intent.getParcelableExtra("com.obdero.sollatix.wxpay.result.action");
                handlePayResult(payResult);
            }
        }));
        return broadcastEntityList;
    }

    private OrderInfo genOrderInfo() {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.bizType = 4;
        orderInfo.orderTypeId = 1;

        // The total and the count come from the goods fragment's current selection, and the unit
        // price comes from the entity's discount price.
        orderInfo.totalFee = orderGoodFragmet.getTotalMoney();

        //添加商品
        orderInfo.goodsCategoryId = goodsEntity.getCategoryId();
        orderInfo.goodsNameId = goodsEntity.getGoodNameId();
        orderInfo.price = goodsEntity.getDiscountPrice();
        orderInfo.goodCount = orderGoodFragmet.getTotalCount();
        //添加地址
        if (goodsEntity.getCategoryId() == 2) {
            orderInfo.addressEntity = addressFragment.getAddressEntity();
        }
        return orderInfo;
    }

    private void scorePay() {
        // The check in genSaleOrder requires element 1 to be no greater than element 0. The dialog
        // receives them swapped: for {500, 300} it gets 300, then 500.
        int score[] = orderPayFragement.getScore();
        final ConfirmScorePayDialog dialog = new ConfirmScorePayDialog(this, score[1], score[0]);
        dialog.setOnBtnClicklistener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the support check, so an unsupported pay type shows
                // only a toast, and no order is sent.
                dialog.cancel();
                if (!pay.isPaySupport()) {
                    showToast(pay.unSupportText());
                    return;
                }
                final OrderInfo orderInfo = genOrderInfo();
                orderInfo.virtualDeductionFee = orderPayFragement.getDeductionFee();

                //生成订单
                pay.generateOrder(orderInfo, new HttpResObserver<SaleOrder>(VerifyOrderActivity.this, true) {
                    @Override
                    public void onRequestResult(SaleOrder result) {
                        Logger.d(TAG, "订单生成成功:" + result.toString());
                        Logger.d(TAG, "orderInfo.totalFee:" + orderInfo.totalFee
                                + ",orderInfo.virtualDeductionFee = " + orderInfo.virtualDeductionFee);
                        // The successful result is built locally with resultCode 1. When
                        // isScorePay is false, nothing follows a successful order.
                        if (isScorePay) {
                            PayResult payResult = new PayResult();
                            payResult.resultCode = 1;
                            handlePayResult(payResult);
                        }
                    }

                    @Override
                    public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                        showToast(throwable.message);
                        return true;
                    }
                });
            }
        });
        dialog.show();
    }


    private void channelPay() {
        if (!pay.isPaySupport()) {
            showToast(pay.unSupportText());
            return;
        }
        final OrderInfo orderInfo = genOrderInfo();
        // Channel payments carry no score deduction, unlike the score flow, which copies the fee
        // from the pay fragment.
        orderInfo.virtualDeductionFee = 0;
        //生成订单
        pay.generateOrder(orderInfo, new HttpResObserver<SaleOrder>(VerifyOrderActivity.this, true) {
            @Override
            public void onRequestResult(SaleOrder result) {
                Logger.d(TAG, "订单生成成功:" + result.toString() + ",isScorePay = " + isScorePay);
                // performPayment runs only after generateOrder succeeds, on the same pay instance.
                // A failure at either step only shows the error message.
                pay.performPayment(new HttpResObserver<PayResult>() {
                    @Override
                    public void onRequestResult(PayResult result) {
                        handlePayResult(result);
                    }

                    @Override
                    public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                        showToast(throwable.message);
                        return true;
                    }
                });
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                showToast(throwable.message);
                return true;
            }
        });
    }

    private void genSaleOrder() {
        // A physical product cannot be ordered until an address has been entered.
        if (goodsEntity.getCategoryId() == 2 && addressFragment.getAddressEntity() == null) {
            showToast(StringUtils.getString(R.string.input_receive_address));
            return;
        }

        // Channel 2 creates AliPay, 1 creates WXPay and 0 uses score. Any other value leaves the
        // tap with no effect.
        if (orderPayFragement.getPayChannel() == 2) {
            pay = new AliPay(this, 4);
            channelPay();
        } else if (orderPayFragement.getPayChannel() == 1) {
            pay = new WXPay(this, 4);
            channelPay();
        } else if (orderPayFragement.getPayChannel() == 0) {
            //判断积分是否足够抵扣金额
            int score[] = orderPayFragement.getScore();
            // The example {300, 500} is rejected here, so the score dialog is never shown for it.
            if (score[1] > score[0]) {
                showToast("积分不足抵扣金额，请选择支付方式");
                return;
            }
            pay = new ScorePay(4);
            scorePay();
        }
    }

    /**
     * 处理支付结果
     * @param payResult
     */
    private void handlePayResult(PayResult payResult) {
        Intent intent = new Intent(mContext, OrderPayResultActivity.class);
        // Only resultCode 1 counts as success. Every other code opens the result screen in its
        // failure state.
        intent.putExtra("pay_result", payResult.resultCode == 1);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result screen may return no data, or FINISH false, and this screen then stays open.
        // When FINISH is true, it is passed on with RESULT_CANCELED so the caller can close as
        // well.
        if (data != null) {
            boolean finish = data.getBooleanExtra(FINISH, false);
            if (finish) {
                Intent result = new Intent();
                result.putExtra(FINISH, true);
                setResult(RESULT_CANCELED, result);
                finish();
            }
        }
    }

    @Override
    public void onChanged(GoodItemView view) {
        // Only changes from the selectedGood item change the price shown by the pay fragment.
        if (view.getId() == R.id.selectedGood) {
            orderPayFragement.setSelectedSticketPrice(view.getTotalPrice());
        }
    }

    @Override
    public void onRealPay(double money, boolean isScorePay) {
        // Stores the mode for the score-order callback, then switches the amount label, the button
        // text and the goods price display together.
        this.isScorePay = isScorePay;
        if (isScorePay) {
            realMoneyTv.setText(StringUtils.getString(R.string.need_score, StringUtils.doubleToString(money)));
            payBtn.setText(StringUtils.getString(R.string.makeSure_buy));
        } else {
            realMoneyTv.setText(StringUtils.getString(R.string.need_money, StringUtils.doubleToString(money)));
            payBtn.setText(StringUtils.getString(R.string.goto_pay));
        }
        orderGoodFragmet.setGoodPrice(isScorePay);
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        // Runs before the content layout is set, so the light status bar applies from the first
        // frame.
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    public int setToolbarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_black;
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_verifyorder_layout;
    }
}
