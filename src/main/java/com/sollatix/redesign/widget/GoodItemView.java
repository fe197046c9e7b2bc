/*
 * Compound row for one product: an inflated layout with an icon, name, quantity and price, plus
 * buttons that raise or lower the quantity. Each quantity change, from a button or from
 * setGoodCount, updates the quantity text and then calls the registered OnChangedListener. That
 * listener can read getGoodCount and getTotalPrice to refresh totals. The price is kept as a
 * number for the total and shown as text separately.
 */
package com.sollatix.redesign.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;

/**
 * 商品条目自定义组合控件
 */
public class GoodItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Starts at 0 until setGoodCount is called. The minus button keeps it at 1 or more, and the
     * plus button has no upper limit.
     */
    private int goodCount;
    private double goodPrice;
    // 商品图标
    private ImageView goodIcon;
    // 商品名称
    private TextView goodNameTv;
    // 商品数量
    private TextView goodCountTv;
    // 商品价格
    private TextView goodPriceTv;

    private OnChangedListener listener;

    public GoodItemView(Context context) {
        this(context, null);
    }

    public GoodItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoodItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The layout is inflated without being attached and then added with wrap-content params,
        // which replace the child root's own layout params.
        View childView = LayoutInflater.from(context).inflate(R.layout.design_include_item_good_layout, this, false);
        addView(childView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView();
    }

    private void initView() {
        goodIcon = (ImageView) findViewById(R.id.goodIcon);
        goodNameTv = (TextView) findViewById(R.id.goodName);
        goodCountTv = (TextView) findViewById(R.id.goodCount);
        goodPriceTv = (TextView) findViewById(R.id.goodPrice);

        findViewById(R.id.plus_good).setOnClickListener(this);
        findViewById(R.id.minus_good).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plus_good:
                goodCount++;
                notifyGoodCount();
                break;
            case R.id.minus_good:
                // Decrements, then clamps to 1: 3 becomes 2, 1 stays 1, and the starting 0 becomes
                // 1. The listener is notified even when the value does not change.
                goodCount = Math.max(1, --goodCount);
                notifyGoodCount();
                break;
        }

        // This runs only after a click. At a count of 1 or less the minus icon shows the disabled
        // look, and setGoodCount does not refresh this icon.
        if (goodCount > 1) {
            findViewById(R.id.minus_good).setBackgroundResource(R.mipmap.ic_minus);
        } else {
            findViewById(R.id.minus_good).setBackgroundResource(R.mipmap.ic_minus_disable);
        }
    }

    /**
     * Writes the count as text and then tells the listener. The row passes itself, so one listener
     * can serve several rows.
     */
    private void notifyGoodCount() {
        goodCountTv.setText("" + goodCount);
        if (null != listener) {
            listener.onChanged(this);
        }
    }

    /**
     * 改变商品价格显示
     */
    public void notifyGoodPrice(String prices) {
        // Shows the given text as it is. Callers may pass any text here without changing the
        // stored price.
        goodPriceTv.setText(prices);
    }

    /**
     * 外部设置商品数量
     */
    public void setGoodCount(int goodCount) {
        // This also fires the listener, so setting the count during setup triggers a change
        // callback if a listener is already registered.
        this.goodCount = goodCount;
        notifyGoodCount();
    }

    /**
     * 设置商品价格文字颜色
     */
    public void setGoodPriceColor(int color) {
        goodPriceTv.setTextColor(color);
    }

    /**
     * 设置商品价格
     */
    public void setGoodPrice(double goodPrice) {
        this.goodPrice = goodPrice;
        // Stores the number used by getTotalPrice and shows it after a yuan sign.
        notifyGoodPrice("¥ " + StringUtils.doubleToString(this.goodPrice));
    }

    public void setGoodName(CharSequence name) {
        this.goodNameTv.setText(name);
    }

    public void setGoodIcon(int resId) {
        goodIcon.setBackgroundResource(resId);
    }

    /**
     * 外部获取商品数量
     */
    public int getGoodCount() {
        return this.goodCount;
    }

    /**
     * 外部获取此刻总价
     */
    public double getTotalPrice() {
        // Count times unit price; for example, 3 items at 9.5 give 28.5. Before any count is set
        // this returns 0.
        return this.goodCount * this.goodPrice;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Called after every quantity update, with the row that changed.
     */
    public interface OnChangedListener {
        void onChanged(GoodItemView goodItemView);
    }
}
