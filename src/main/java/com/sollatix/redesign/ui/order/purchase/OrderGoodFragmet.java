/*
 * Shows the single product being bought, taken from the host activity's "goods" intent extra, with
 * a starting count of one. Quantity changes in the item view go straight to the host activity,
 * which must implement GoodItemView.OnChangedListener. The host can switch the price display
 * between points and cash through setGoodPrice. It reads the running total and count back from the
 * item view.
 */
package com.sollatix.redesign.ui.order.purchase;

import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.entity.GoodsEntity;
import com.sollatix.redesign.widget.GoodItemView;

public class OrderGoodFragmet extends AbsFragment {

    private GoodsEntity goodsEntity;
    private GoodItemView selectedGood;

    @Override
    public void onbind(View root) {
        // Fails fast on a missing extra, since onLoad and setGoodPrice dereference goodsEntity.
        goodsEntity = getActivity().getIntent().getParcelableExtra("goods");
        if (goodsEntity == null) {
            throw new RuntimeException("没有获取到要购买的商品信息.");
        }
        selectedGood = (GoodItemView) root.findViewById(R.id.selectedGood);
        // The host activity is cast to the listener, so a host without it fails here at bind time
        // rather than on the first count change.
        if (!(mActivity instanceof GoodItemView.OnChangedListener)) {
            throw new RuntimeException("VerifyOrderActivity must implements GoodItemView.OnChangedListener");
        }

        GoodItemView.OnChangedListener changedListener = (GoodItemView.OnChangedListener) mActivity;
        selectedGood.setOnChangedListener(changedListener);
    }

    @Override
    public void onLoad() {
        // Starts in cash mode at the discount price; setGoodPrice(true) later switches the label
        // to points.
        selectedGood.setGoodPrice(goodsEntity.getDiscountPrice());
        selectedGood.setGoodName(goodsEntity.getName());
        selectedGood.setGoodIcon(goodsEntity.getShowPicture());
        selectedGood.setGoodCount(1);
    }

    /**
     * 是积分支付还是，现金支付
     *
     * @param isScorepay true 积分支付， false 现金支付
     */
    public void setGoodPrice(boolean isScorepay) {
        if (isScorepay) {
            // Points mode shows the point price with the 分 suffix through notifyGoodPrice rather
            // than setGoodPrice.
            selectedGood.notifyGoodPrice(goodsEntity.getPricePoints() + "分");
            selectedGood.setGoodPriceColor(0xffffc600);
        } else {
            selectedGood.setGoodPrice(goodsEntity.getDiscountPrice());
            selectedGood.setGoodPriceColor(0xff333333);
        }
    }

    /**
     * Read from the item view rather than from goodsEntity, so it reflects the view's current
     * state.
     */
    public double getTotalMoney() {
        return selectedGood.getTotalPrice();
    }

    public int getTotalCount() {
        return selectedGood.getGoodCount();
    }

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_order_goods_layout;
    }

    @Override
    public void unbind() {

    }
}
