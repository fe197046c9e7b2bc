/*
 * Shows the shop as a two-column grid of goods under a full-width header, loads the goods list
 * from the network and opens a detail screen for a tapped item. findView builds the list, its span
 * rules, spacing and click handling over an empty adapter, and startWork then fills that adapter
 * from the request result. The detail screen is started for a result, and if it returns the finish
 * flag this screen closes as well.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.entity.GoodsEntity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.adapter.ShopGoodsAdapter;
import com.sollatix.redesign.ui.order.recorder.RecorderActivity;
import com.obdero.custom.utils.DisplayUtils;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 商城页
 *
 */
public class ShopActivity extends BaseActivity {
    private static final String TAG = "ShopActivity";
    private RecyclerView mGoodsList;
    private ShopGoodsAdapter mAdapter;

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_shop;
    }

    @Override
    public int setToolbarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    public void findView() {
        setTopTitleColor(ContextCompat.getColor(this, R.color.one_level_color));
        setTopTitle(StringUtils.getString(R.string.shop));
        // The overflow action is grey text that opens the purchase records screen; the next
        // statement puts a record icon to the left of that same overflow text view.
        setOverflow(StringUtils.getString(R.string.buy_record), 0xff9f9f9f, view -> {
            startActivity(new Intent(mContext, RecorderActivity.class));
        });
        ((TextView) findViewById(R.id.kboverflow_tv)).setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.mipmap.ic_record_gray), null, null, null);

        mGoodsList = findViewById(R.id.list_goods);
        // The adapter starts with an empty list so the grid can be laid out before the network
        // result arrives in startWork.
        mAdapter = new ShopGoodsAdapter(this, R.layout.layout_goods_list_item, new ArrayList<>());
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        mGoodsList.setAdapter(mAdapter);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 is the header added at the end of findView, so it takes both spans
                // and fills its row; each goods item takes one span, giving two per row.
                if (position == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        final int smallDivider = DisplayUtils.dp2px(this, 4);
        final int bigDivider = DisplayUtils.dp2px(this, 8);
        mGoodsList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // The header gets no spacing. Because the header shifts goods by one, odd
                // positions sit in the left column and even ones in the right. With 4dp and 8dp,
                // each column gets 8dp on its outer edge and 4dp on its inner edge, so the middle
                // gap adds up to 8dp and matches the outer margins.
                if (parent.getChildAdapterPosition(view) == 0) {
                    return;
                }
                if (parent.getChildAdapterPosition(view) % 2 == 0) {
                    outRect.left = smallDivider;
                    outRect.right = bigDivider;
                } else {
                    outRect.left = bigDivider;
                    outRect.right = smallDivider;
                }
                outRect.top = bigDivider;
            }
        });
        mGoodsList.setLayoutManager(manager);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                GoodsEntity entity = (GoodsEntity) adapter.getData().get(position);
                toGoodsDetailActivity(entity);
            }
        });

        mAdapter.addHeaderView(getHeaderView());
    }

    private View getHeaderView() {
        return getLayoutInflater().inflate(R.layout.shop_header_view, (ViewGroup) mGoodsList.getParent(), false);
    }

    @Override
    public void startWork() {
        RetrofitManger.loadGoods(new HttpResObserver<List<GoodsEntity>>() {
            @Override
            public void onRequestResult(List<GoodsEntity> result) {
                // setNewData replaces the whole list rather than appending, so each load shows
                // only the latest result.
                mAdapter.setNewData(result);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable throwable) {
                // A failed request only shows the handler's message as a toast; the grid keeps
                // whatever it showed before.
                showToast(throwable.message);
                return true;
            }
        });
    }

    private void toGoodsDetailActivity(GoodsEntity goods) {
        if (goods == null) {
            return;
        }
        Intent intent = new Intent(ShopActivity.this, GoodsDetailActivity.class);
        // The cast requires GoodsEntity to implement Parcelable; otherwise starting the detail
        // screen throws a ClassCastException.
        intent.putExtra("goods", (Parcelable) goods);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any child screen that returns a true finish extra
        // closes this screen too; a null result intent leaves it open.
        if (data != null && data.getBooleanExtra("finish", false)) {
            finishSelf();
        }
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_black;
    }
}
