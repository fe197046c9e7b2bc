/*
 * Serves as the base for shop goods that Gson parses through the goods_category_id and
 * goods_name_id keys, and resolves which picture to show for an item. getShowPicture first returns
 * any non-zero picture set explicitly. Otherwise it branches on the category and then on the name
 * id, falling back to a default picture.
 */
package com.sollatix.redesign.entity;

import android.os.Parcelable;

import cn.cylatro.foolishframework.base.FFBaseBean;

import com.google.gson.annotations.SerializedName;
import com.sollatix.demo.R;

public abstract class BaseGood extends FFBaseBean implements Parcelable {

    /**
     * Category ids, compared with categoryId in getShowPicture to pick which name-id table
     * applies.
     */
    public static final int GOODS_CATEGORY_ID_VIRTUAL = 1;

    public static final int GOODS_CATEGORY_ID_ACTUAL = 2;

    /**
     * Voucher name ids, valid only under GOODS_CATEGORY_ID_VIRTUAL. They reuse the numbers 1 to 5,
     * so a name id means nothing without its category.
     */
    public static final int GOODS_ID_1_DAY_VOUCHER = 1;

    public static final int GOODS_ID_3_DAY_VOUCHER = 2;

    public static final int GOODS_ID_7_DAY_VOUCHER = 3;

    public static final int GOODS_ID_14_DAY_VOUCHER = 4;

    public static final int GOODS_ID_30_DAY_VOUCHER = 5;

    /**
     * Physical goods name ids, valid only under GOODS_CATEGORY_ID_ACTUAL. Id 1 here is an
     * electrode, while id 1 under the virtual category is a 1-day voucher.
     */
    public static final int GOODS_ID_ELECTRODE = 1;

    public static final int GOODS_ID_DATA_LINE = 2;

    public static final int GOODS_ID_CHARGER = 3;

    @SerializedName("goods_category_id")
    protected long categoryId;
    @SerializedName("goods_name_id")
    protected int goodNameId;
    /**
     * 0 means no explicit picture, which makes getShowPicture derive one from the category and
     * name id.
     */
    protected int showPicture;


    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public int getGoodNameId() {
        return goodNameId;
    }

    public void setGoodNameId(int goodNameId) {
        this.goodNameId = goodNameId;
    }

    public void setShowPicture(int showPicture) {
        this.showPicture = showPicture;
    }

    /**
     * Returns showPicture when it is non-zero; otherwise the category selects a lookup table. For
     * example, categoryId 1 with goodNameId 3 gives pic_shop_7day, while categoryId 2 with
     * goodNameId 3 gives pic_shop_charger. Any other category gives pic_shop_default.
     */
    public int getShowPicture() {
        if (showPicture != 0) return showPicture;
        if (categoryId == GOODS_CATEGORY_ID_VIRTUAL) {
            return getVirtualGoodsShowPic();
        } else if (categoryId == GOODS_CATEGORY_ID_ACTUAL) {
            return getActualGoodsShowPic();
        } else {
            return R.mipmap.pic_shop_default;
        }
    }

    /**
     * Maps voucher name ids 1 to 5 to their day-count pictures; any other id gets the default
     * picture.
     */
    private int getVirtualGoodsShowPic() {
        switch (goodNameId) {
            case GOODS_ID_1_DAY_VOUCHER:
                return R.mipmap.pic_shop_1day;
            case GOODS_ID_3_DAY_VOUCHER:
                return R.mipmap.pic_shop_3day;
            case GOODS_ID_7_DAY_VOUCHER:
                return R.mipmap.pic_shop_7day;
            case GOODS_ID_14_DAY_VOUCHER:
                return R.mipmap.pic_shop_14day;
            case GOODS_ID_30_DAY_VOUCHER:
                return R.mipmap.pic_shop_30day;
            default:
                return R.mipmap.pic_shop_default;
        }
    }

    /**
     * Only the electrode and charger ids have their own pictures here; every other name id returns
     * the default picture.
     */
    private int getActualGoodsShowPic() {
        switch (goodNameId) {
            case GOODS_ID_ELECTRODE:
                return R.mipmap.pic_shop_electrode;
            case GOODS_ID_CHARGER:
                return R.mipmap.pic_shop_charger;
            default:
                return R.mipmap.pic_shop_default;
        }
    }

}
