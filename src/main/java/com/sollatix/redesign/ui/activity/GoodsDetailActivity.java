/*
 * Shows one GoodsEntity passed in the launching intent under "goods": its detail image, its name,
 * a list of description rows and a price line, and offers a button that opens VerifyOrderActivity
 * for it. init performs all of the setup in order after the layout exists. The generate methods
 * choose the description strings and append them to mContentLayout through addDescriptionItem. A
 * "finish" flag returned by the order screen is passed on to this screen's caller and closes this
 * screen, so the flag travels up to whichever screen started this one.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.entity.GoodsEntity;
import com.sollatix.redesign.ui.order.purchase.VerifyOrderActivity;
import com.obdero.custom.utils.SpanUtils;

import java.util.List;

public class GoodsDetailActivity extends FFBaseActivity {

    private TextView mGoodsNameTv, mGoodsPriceTv;
    private TextView mBuyBtn;
    private ImageView goodsDetailPicture;
    private GoodsEntity mGoods;
    private LinearLayout mContentLayout;

    @Override
    public int setLayoutId() {
        return R.layout.activity_goods_detail;
    }

    @Override
    public int setToolbarColor() {
        // 0 is the color int for fully transparent.
        return 0;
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
    public boolean immersionStatusBar() {
        return true;
    }

    @Override
    public int setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        return null;
    }

    @Override
    public void init() {
        // This extra is required, because every later step dereferences mGoods; a launch without
        // it fails at the next line.
        mGoods = getIntent().getParcelableExtra("goods");
        mContentLayout = (LinearLayout) findViewById(R.id.layout_content);
        goodsDetailPicture = (ImageView) findViewById(R.id.tv_goods_detail_picture);
        goodsDetailPicture.setImageResource(mGoods.getDetailPicure());

        mGoodsNameTv = (TextView) findViewById(R.id.tv_goods_name);
        mGoodsNameTv.setText(mGoods.getName());

        // The description rows are appended before the price is set up; they go below whatever
        // mContentLayout already holds.
        generateDescript();

        mGoodsPriceTv = (TextView) findViewById(R.id.tv_goods_price);
        SpanUtils spanUtils = new SpanUtils(mContext);
        // Category 1 is priced in points with a cash alternative: the point count, the score
        // label, then the "or ¥" discount price in light gray at 10dp. The cast to long drops any
        // fraction, so 300.0 points shows as 300 and 99.9 as 99.
        if (mGoods.getCategoryId() == 1) {
            spanUtils.append(String.valueOf((long) mGoods.getPricePoints()))
                    .append(StringUtils.getString(R.string.score))
                    .append(" " + StringUtils.getString(R.string.or) + " ¥" + StringUtils.doubleToString(mGoods.getDiscountPrice()))
                    .setForegroundColor(Color.LTGRAY)
                    .setFontSize(10, true);
        } else {
            // Every other category shows only the discount price after a yen sign.
            spanUtils.append("¥ ").append(StringUtils.doubleToString(mGoods.getDiscountPrice()));
        }
        mGoodsPriceTv.setText(spanUtils.create());

        mBuyBtn = (TextView) findViewById(R.id.tv_buy);
        mBuyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsDetailActivity.this, VerifyOrderActivity.class);
                // The cast selects the Parcelable overload of putExtra, so the order screen
                // receives the entity under the same "goods" key this screen reads.
                intent.putExtra("goods", (Parcelable) mGoods);
                // The request code is 0; onActivityResult below ignores the code and looks only at
                // the returned data.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that carries finish=true acts; null data or a false or missing flag leaves
        // this screen open.
        if (data != null && data.getBooleanExtra("finish", false)) {
            Intent intent = new Intent();
            intent.putExtra("finish", true);
            // The result code sent is 0, which equals RESULT_CANCELED, so the caller has to read
            // the "finish" extra rather than the code.
            setResult(0, intent);
            finish();
        }
    }

    /**
     * Chooses the description rows by category and, for category 2, by getGoodNameId; any other
     * combination adds no rows.
     */
    private void generateDescript() {
        long categoryId = mGoods.getCategoryId();
        if (categoryId == 1) { // 优惠券
            int duration = mGoods.getDuration();
            generateVoucherDescript(duration);
        } else if (categoryId == 2) { // 耗材产品购买
            int goodsNameId = mGoods.getGoodNameId();
            switch (goodsNameId) {
                case 1: // 电极
                    generateElectrodeDescript();
                    break;
                case 2: // 数据线
                    generateDataLineDescript();
                    break;
                case 3: // 充电器
                    generateChargerDescript();
                    break;
            }
        }
    }

    private void generateVoucherDescript(int voucherDuration) {
        // The same duration fills both placeholders of the first voucher string and the single
        // placeholder of the second; the last two strings take no arguments.
        String descript_1 = StringUtils.getString(R.string.voucherDescript_1, voucherDuration, voucherDuration);
        addDescriptionItem(descript_1);
        String descript_2 = StringUtils.getString(R.string.voucherDescript_2, voucherDuration);
        addDescriptionItem(descript_2);
        String descript_3 = StringUtils.getString(R.string.voucherDescript_3);
        addDescriptionItem(descript_3);
        String descript_4 = StringUtils.getString(R.string.voucherDescript_4);
        addDescriptionItem(descript_4);
    }

    private void generateDataLineDescript() {
    }

    private void generateElectrodeDescript() {
        String descript_1 = StringUtils.getString(R.string.electrodeDescript_1);
        addDescriptionItem(descript_1);
        String descript_2 = StringUtils.getString(R.string.electrodeDescript_2);
        addDescriptionItem(descript_2);
        String descript_3 = StringUtils.getString(R.string.electrodeDescript_3);
        addDescriptionItem(descript_3);
    }

    private void generateChargerDescript() {
        String descript_1 = StringUtils.getString(R.string.chargerDescript_1);
        addDescriptionItem(descript_1);
        String descript_2 = StringUtils.getString(R.string.chargerDescript_2);
        addDescriptionItem(descript_2);
        String descript_3 = StringUtils.getString(R.string.chargerDescript_3);
        addDescriptionItem(descript_3);
    }

    private void addDescriptionItem(String description) {
        // Inflating with a null parent drops the layout attributes on the item's root, so
        // mContentLayout gives the row its default LinearLayout parameters when adding it.
        View view = getLayoutInflater().inflate(R.layout.layout_description_item, null);
        TextView descriptView = (TextView) view.findViewById(R.id.tv_descrip);
        descriptView.setText(description);
        // Each call appends at the end, so rows appear in the order the generate methods make
        // their calls.
        mContentLayout.addView(view);
    }

    @Override
    public void refreshUI() {

    }
}
