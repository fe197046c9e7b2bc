/*
 * Binds shop goods rows: a picture loaded with Glide, the name, and a price text built with
 * SpanUtils. Goods with category id 1 show points with the score label followed by the discounted
 * price as an alternative. All other goods show only the discounted price after a yen sign.
 */
package com.sollatix.redesign.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.GlideRequestOptions;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.entity.GoodsEntity;
import com.obdero.custom.utils.SpanUtils;

import java.util.List;

/**
 * <p> 首页Shop页面GoodsRecycleView </p>
 */

public class ShopGoodsAdapter extends BaseQuickAdapter<GoodsEntity, BaseViewHolder> {

    private Context mContext;


    public ShopGoodsAdapter(Context context, int layoutResId, @Nullable List<GoodsEntity> data) {
        super(layoutResId, data);

        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsEntity item) {

        // showPicture is passed through Integer.valueOf, so Glide loads it as an integer resource
        // id, using the context given to the constructor.
        ImageView picture = helper.getView(R.id.iv_goods_picture);
        //显示图片
        Glide.with(mContext).load(Integer.valueOf(item.getShowPicture())).apply(GlideRequestOptions.SHOP_OPTIONS).into(picture);

        helper.setText(R.id.tv_goods_name, item.getName());

        SpanUtils spanUtils = new SpanUtils(mContext);
        //钻石积分商品的categoryId为1L
        long categoryId = item.getCategoryId();

        //钻石积分兑换,同时支持PRICE 价格...
        if (categoryId == 1L) {
            // Points are cast to long to drop any fraction. Example: 500 points and price 99.9
            // give "500", the score text, then " or ¥" plus doubleToString of 99.9. The colour and
            // size-10 calls are chained after that last append.
            spanUtils.append(String.valueOf((long)item.getPricePoints()))
                    .append(StringUtils.getString(R.string.score))
                    .append(" " + StringUtils.getString(R.string.or) + " " + "¥" +
                            StringUtils.doubleToString(item.getDiscountPrice()))
                    .setForegroundColor(0xFFCCCCCC).setFontSize(10, true);


        } else {
            // Other categories show "¥", a space, and the formatted discount price with no extra
            // styling.
            spanUtils.append("¥").append(" " + StringUtils.doubleToString(item.getDiscountPrice()));
        }

        helper.setText(R.id.tv_goods_price, spanUtils.create());
    }
}
