/*
 * Lets the buyer pay with points or with one of two cash channels, and reports the amount due to
 * the host activity. Turning the points switch on hides the cash options, and the two cash cells
 * uncheck each other. The wallet's available score decides whether points can be used at all. Each
 * price from setSelectedSticketPrice re-checks this and recomputes the points needed as the price
 * times the goods' point rate. A touch listener on the switch records the user's own last choice,
 * so later refreshes keep it instead of forcing points back on.
 */
package com.sollatix.redesign.ui.order.purchase;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.entity.GoodsEntity;
import com.sollatix.redesign.entity.Wallet;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.custom.widget.CellEachView;
import com.obdero.extern.network.RequestExceptionHandler;

/**
 * 普通支付方式
 */

public class OrderPayFragment extends AbsFragment implements CellEachView.OnCheckedChangeListener {

    /**
     * Values returned by getPayChannel.
     */
    public static final int PAY_SCORE = 0;
    public static final int PAY_WECHAT = 1;
    public static final int PAY_ALI = 2;
    private static final String TAG = "OrderPayFragment";
    /**
     * Tracks the points switch: NONE until the user releases a touch on it, UP until the resulting
     * check change arrives, then ACTIVED with the choice saved in actionUpCheckState.
     */
    private static final int ACTION_NONE = 0;
    private static final int ACTION_UP = 1;
    private static final int ACTION_ACTIVED = 2;

    private CellEachView scorePay;
    private CellEachView wechatPay;
    private CellEachView aliPay;
    private TextView payChannelTv;
    /**
     * Cash default; it stays Alipay if no check change or wallet result arrives.
     */
    private int payChannel = PAY_ALI;
    private GoodsEntity goodsEntity;
    private long score = 0;
    /**
     * Money price set by setSelectedSticketPrice; the points needed are derived from it.
     */
    private double sticketTotalPrice = 0d;
    /**
     * Points due when paying by points; 0 when points are off or not affordable.
     */
    private int needTotalScore = 0;
    private int action = ACTION_NONE;
    private OnRealPayment realPayment;
    private boolean actionUpCheckState = false;

    @Override
    public void onbind(View root) {
        goodsEntity = getActivity().getIntent().getParcelableExtra("goods");
        payChannelTv = (TextView) root.findViewById(R.id.payChannel);
        scorePay = (CellEachView) root.findViewById(R.id.scorePay);
        aliPay = (CellEachView) root.findViewById(R.id.aliPay);
        wechatPay = (CellEachView) root.findViewById(R.id.wechatPay);
        scorePay.setOnCheckedChangeListener(this);
        aliPay.setOnCheckedChangeListener(this);
        wechatPay.setOnCheckedChangeListener(this);

        aliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aliPay.setChecked(!aliPay.isChecked());
            }
        });


        wechatPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wechatPay.setChecked(!wechatPay.isChecked());
            }
        });

        // Returning false lets the switch still handle the touch; the flag only marks that the
        // next check change came from the user.
        scorePay.getCellSwitch().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    OrderPayFragment.this.action = ACTION_UP;
                }
                return false;
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof OnRealPayment)) {
            throw new RuntimeException("activity must implements OnRealPayment when contain OrderPayFragment");
        }
        realPayment = (OnRealPayment) activity;
    }

    @Override
    public void onLoad() {
        Logger.d(TAG, "onLoad() called: goodCategirtId = " + goodsEntity.getCategoryId());
        // Goods in category 2 cannot be paid with points: the cell is hidden and unchecked and no
        // wallet is requested, so score stays 0.
        if (goodsEntity.getCategoryId() == 2) {
            payChannel = PAY_ALI;
            scorePay.setChecked(false);
            scorePay.setVisibility(View.GONE);
            return;
        }

        RetrofitManger.getWallet(new HttpResObserver<Wallet>() {
            @Override
            public void onRequestResult(Wallet result) {
                score = result.getAvailableScore();
                // Here the wallet is compared against the goods' fixed point price;
                // setSelectedSticketPrice later compares it against the price-derived points
                // instead.
                setScoreText(score, goodsEntity.getPricePoints());
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                Logger.e(TAG, "getWallet()called error:", throwable);
                // Without a wallet, points are switched off and Alipay is used.
                scorePay.setChecked(false);
                payChannel = PAY_ALI;
                showToast(throwable.message);
                return true;
            }
        });
    }

    //设置是否能使用积分
    private void setScoreText(long userScore, int goodPoints) {
        // Example: 800 available against 1000 needed disables points; with 1200 available the
        // switch is enabled and turned on, unless the user already turned it off by hand.
        if (userScore < goodPoints) {
            forbidScorePay();
        } else {
            if (action == ACTION_ACTIVED) { // 判断使用没使用，积分抵扣过
                scorePay.setChecked(actionUpCheckState);
            } else {
                scorePay.setChecked(true);
            }
            setScoreText();
            scorePay.setEnable(true);
        }
    }

    private void forbidScorePay() {
        SpanUtils spanUtils = new SpanUtils(mActivity);
        spanUtils.append(StringUtils.getString(R.string.score_noEnough_to_buy)).setForegroundColor(0xff9f9f9f);
        scorePay.setCoreText(spanUtils.create());
        scorePay.setEnable(false);
        scorePay.setChecked(false);
        needTotalScore = 0;
    }


    //积分选中积分抵扣，所需要显示的积分
    private void setScoreText() {
        SpanUtils spanUtils = new SpanUtils(mActivity);
        if (scorePay.isChecked()) {
            spanUtils.append(StringUtils.getString(R.string.score_buy)).append(StringUtils.getString(R.string.current_score, score)).setFontSize(14, true);
            // Truncated toward zero: a price of 12.34 at rate 10 gives 123.4, so 123 points.
            needTotalScore = (int) (sticketTotalPrice * goodsEntity.getPointPriceValue());
        } else {
            spanUtils.append(StringUtils.getString(R.string.no_user_score));
            needTotalScore = 0;
        }

        scorePay.setCoreText(spanUtils.create());
    }

    @Override
    public void onCheckedChanged(CellEachView cellEachView, boolean checked, boolean isPressed) {
        int id = cellEachView.getId();
        if (id == R.id.scorePay) {
            if (checked) {
                wechatPay.setVisibility(View.GONE);
                aliPay.setVisibility(View.GONE);
                payChannelTv.setVisibility(View.GONE);
                // Same derivation as setScoreText(), so the host gets the right figure even when
                // the text is not refreshed.
                needTotalScore = (int) (sticketTotalPrice * goodsEntity.getPointPriceValue());
                payChannel = PAY_SCORE;
            } else {
                wechatPay.setVisibility(View.VISIBLE);
                aliPay.setVisibility(View.VISIBLE);
                payChannelTv.setVisibility(View.VISIBLE);
                needTotalScore = 0;
                // With points off, the channel follows the Alipay cell and otherwise falls back to
                // WeChat, whatever the WeChat cell shows.
                if (aliPay.isChecked()) {
                    payChannel = PAY_ALI;
                } else {
                    payChannel = PAY_WECHAT;
                }
            }
            // Only a change that follows a touch release is remembered as the user's choice and
            // refreshes the text.
            if (action == ACTION_UP) {
                actionUpCheckState = checked;
                action = ACTION_ACTIVED;
                setScoreText();
            }
            // Every points toggle reports a new amount to the host.
            notifyTotalPriceChanged();
        } else if (id == R.id.aliPay) {
            if (checked) {
                // Unchecking the other cell keeps at most one cash channel selected.
                wechatPay.setChecked(false);
                payChannel = PAY_ALI;
            } else {
                payChannel = PAY_SCORE;
            }
        } else if (id == R.id.wechatPay) {
            if (checked) {
                aliPay.setChecked(false);
                payChannel = PAY_WECHAT;
            } else {
                payChannel = PAY_SCORE;
            }
        }

    }

    /**
     * Example: a price of 20.0 at rate 50 needs 1000 points; with 800 available, points are turned
     * off and the host is told 20.0 with enableScore false.
     */
    public void setSelectedSticketPrice(double totalPrice) {
        sticketTotalPrice = totalPrice;
        setScoreText(score, (int) (totalPrice * goodsEntity.getPointPriceValue()));
        notifyTotalPriceChanged();
    }

    /**
     * With points on, the host gets needTotalScore as a point count; otherwise it gets the money
     * price.
     */
    private void notifyTotalPriceChanged() {
        if (scorePay.isChecked()) {
            realPayment.onRealPay(needTotalScore, true);
        } else {
            realPayment.onRealPay(sticketTotalPrice, false);
        }
    }

    /**
     * Returns {available score, points needed for the current price}, both cast to int.
     */
    public int[] getScore() {
        return new int[]{(int) score, (int) (sticketTotalPrice * goodsEntity.getPointPriceValue())};
    }

    public double getDeductionFee() {
        return sticketTotalPrice;
    }

    public int getPayChannel() {
        return payChannel;
    }

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_orderpay_layout;
    }

    @Override
    public void unbind() {

    }

    /**
     * Callback for the host: total is a point count when enableScore is true, else a money amount.
     */
    public interface OnRealPayment {
        void onRealPay(double total, boolean enableScore);
    }
}
