/*
 * Binds a list of orders to record rows. Each row shows the order date and, when the order has
 * goods, the first goods item's picture, name, unit price and count, plus a status label and a
 * styled fee line. The status code picks the label, its colour and whether the delete and pay
 * buttons appear. Those buttons report the bound position through an optional listener registered
 * with setOverFlowClickerListener. The listener is read at click time, so it may be set before or
 * after rows are bound.
 */
package com.sollatix.redesign.ui.order.recorder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.GlideRequestOptions;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.entity.Order;
import com.obdero.custom.recycleview.LuckyRecyleAdapter;
import com.obdero.custom.recycleview.LuckyViewHolder;
import com.obdero.custom.utils.SpanUtils;

import java.util.List;

public class OrderAdapter extends LuckyRecyleAdapter<Order, OrderAdapter.OrderViewHolder> {
    /**
     * Stays null until a listener is set; clicks made while it is null do nothing.
     */
    private onItemOverFlowClickerListener overFlowClickerListener;

    public OrderAdapter(Context context, List<Order> datas) {
        super(context, datas);
    }

    @Override
    public OrderViewHolder convertCreateViewHolder(View itemView, int viewType) {
        return new OrderViewHolder(itemView);
    }

    @Override
    public void convertBindViewHolder(OrderViewHolder holder, final int position) {
        final Order order = mDatas.get(position);
        holder.setText(R.id.createDate, order.getOrderTime());
        // With no goods only the date is written; the icon, state, fee and goods texts keep
        // whatever this holder showed before.
        if (order.getDetail() == null || order.getDetail().size() == 0) {
            return;
        }
        // Only the first goods item is displayed, even when the order holds several.
        final Order.Goods goods = order.getDetail().get(0);
        ImageView imageView = (ImageView) holder.getView(R.id.orderGoodIcon);
        Glide.with(mContext).load(goods.getShowPicture()).apply(GlideRequestOptions.SHOP_OPTIONS).into(imageView);

        // Codes other than 9, 10, 20, 30 and 40 leave the state and fee views unchanged. Codes 9
        // and 10 label the fee with need_pay, and the rest use real_pay.
        switch (order.getOrderStatus()) {
            case 9: // 已过期
                holder.setOrderState(StringUtils.getString(R.string.expired));
                // Prices are divided by 100 before display, so a stored 1990 is passed on as 19.9.
                holder.setFeeInfo(goods.getGoodsNum(), goods.getPrice() / 100D, StringUtils.getString(R.string.need_pay));
                break;
            case 10: // 未支付
                holder.setOrderStateUnPaied(position);
                holder.setFeeInfo(goods.getGoodsNum(), goods.getPrice() / 100D, StringUtils.getString(R.string.need_pay));
                break;
            case 20: // 等待配送
                holder.setOrderState(StringUtils.getString(R.string.wait_send_goods));
                holder.setFeeInfo(goods.getGoodsNum(), goods.getPrice() / 100D, StringUtils.getString(R.string.real_pay));
                break;
            case 30: // 配送中
                holder.setOrderState(StringUtils.getString(R.string.sended_goods));
                holder.setFeeInfo(goods.getGoodsNum(), goods.getPrice() / 100D, StringUtils.getString(R.string.real_pay));
                break;
            case 40: // 完成
                holder.setOrderState(StringUtils.getString(R.string.finished));
                holder.setFeeInfo(goods.getGoodsNum(), goods.getPrice() / 100D, StringUtils.getString(R.string.real_pay));
                break;
        }
        holder.setText(R.id.orderGoodName, goods.getGoodsName());
        // This is the unit price; the fee line built by setFeeInfo shows the unit price times the
        // count.
        holder.setText(R.id.orderGoodPrice, "¥ " + StringUtils.doubleToString(goods.getPrice() / 100D));
        holder.setText(R.id.orderGoodCount, "x " + goods.getGoodsNum());
    }

    public void setOverFlowClickerListener(onItemOverFlowClickerListener overFlowClickerListener) {
        this.overFlowClickerListener = overFlowClickerListener;
    }

    @Override
    public int getItemChildLayoutId(int viewType) {
        return R.layout.design_item_recorder_layout;
    }

    /**
     * Non-static so it can reach the adapter's mContext and overFlowClickerListener.
     */
    class OrderViewHolder extends LuckyViewHolder {
        private TextView orderState;
        private ViewGroup orderBtnGroup;
        private TextView orderInfo;

        public OrderViewHolder(View itemView) {
            super(itemView);
            orderState = itemView.findViewById(R.id.orderState);
            orderBtnGroup = itemView.findViewById(R.id.orderBtnGroup);
            orderInfo = itemView.findViewById(R.id.orderInfo);
        }

        /**
         * Sets a grey label and hides the buttons; every handled status except the unpaid one
         * takes this path.
         */
        public void setOrderState(String text) {
            orderState.setText(text);
            orderState.setTextColor(0xFF8C959F);
            orderBtnGroup.setVisibility(View.GONE);
        }

        /**
         * The label turns red and the buttons appear. Both click listeners are replaced on each
         * bind so they carry the latest position; a listener left from an earlier bind would
         * report the wrong row.
         */
        public void setOrderStateUnPaied(final int position) {
            orderState.setText(StringUtils.getString(R.string.wait_pay));
            orderState.setTextColor(0xFFFE3B31);
            orderBtnGroup.setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.deleteOrder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (overFlowClickerListener != null) {
                        overFlowClickerListener.onDeleteOrder(position);
                    }
                }
            });
            itemView.findViewById(R.id.nowToPay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (overFlowClickerListener != null) {
                        overFlowClickerListener.onPayOrder(position);
                    }
                }
            });
        }

        /**
         * Appends the fee_info text formatted with the count and method label, then a bold "¥ " at
         * size 12 and the bold total at size 18. For a count of 2 and a price of 19.9 the total
         * passed to doubleToString is 39.8.
         */
        public void setFeeInfo(int count, double price, String method) {
            SpanUtils spanUtils = new SpanUtils(mContext);
            spanUtils.append(StringUtils.getString(R.string.fee_info, count, method))
                    .append("¥ ")
                    .setFontSize(12, true)
                    .setBold()
                    .append(StringUtils.doubleToString(price * count))
                    .setFontSize(18, true)
                    .setBold();
            orderInfo.setText(spanUtils.create());
        }
    }

    /**
     * The positions passed here are the ones captured when the row was last bound.
     */
    public interface onItemOverFlowClickerListener{
        void onDeleteOrder(int position);
        void onPayOrder(int position);
    }

}
