/*
 * Shows the user's vouchers in a list and starts a report from one of them. Tapping an item opens
 * a confirmation dialog, and confirming launches ApplyNewReportActivity with the voucher's day
 * count and id. showTitle and setType must be called before the view is bound and loaded, since
 * setType chooses which loader onLoad runs. The empty view and the list footer both open
 * ShopActivity. A successful load replaces the adapter's list, and mData then points at the same
 * list.
 */
package com.sollatix.redesign.ui.fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.entity.VoucherEntity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.activity.ApplyNewReportActivity;
import com.sollatix.redesign.ui.activity.ShopActivity;
import com.sollatix.redesign.ui.adapter.VoucherListAdapter;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.SpanUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class VoucherListFragment extends AbsFragment {
    private RecyclerView mVoucherList;
    private VoucherListAdapter mAdapter;
    private SelectReportDateFragment mNextFragment;
    /**
     * Backing list first handed to the adapter and swapped for each non-null load result.
     */
    private List<VoucherEntity> mData = new ArrayList<>();
    /**
     * Read only in onbind, so showTitle(false) has to be called before the view is created.
     */
    private boolean showTitle = true;//是否显示标题

    /**
     * Chooses the loader that onLoad runs; defaults to TYPE_ALL.
     */
    private int type = TYPE_ALL;

    @Override
    public void onbind(@NonNull View rootView) {
        Toolbar toolbarView = rootView.findViewById(R.id.toolbar);
        toolbarView.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        // Hiding the title also hides hold_view.
        if (!showTitle) {
            toolbarView.setVisibility(View.GONE);
            rootView.findViewById(R.id.hold_view).setVisibility(View.GONE);
        }
        mVoucherList = rootView.findViewById(R.id.voucher_list);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        mVoucherList.setLayoutManager(manager);
        mAdapter = new VoucherListAdapter(R.layout.layout_voucher_list_item, mData);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // getDetail() must hold at least one entry, because the first entry's voucher id
                // is the one used.
                VoucherEntity entity = (VoucherEntity) adapter.getData().get(position);
                long voucherId = entity.getDetail().get(0).getVoucherId();
                int mUserDay = entity.getGoodsNameDay();
                showDialog(mUserDay,voucherId);
            }
        });
        // setEmptyView with a layout id inflates against the bound RecyclerView, so binding comes
        // first.
        mAdapter.bindToRecyclerView(mVoucherList);
        mAdapter.setEmptyView(R.layout.layout_empty_view_voucher_list);
        mAdapter.getEmptyView().findViewById(R.id.tv_buy_voucher).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(mActivity, ShopActivity.class));
            }
        });
        View footerView = getFooterView();
        mAdapter.addFooterView(footerView);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(mActivity, ShopActivity.class));
            }
        });
        mVoucherList.setAdapter(mAdapter);
    }

    private View getFooterView() {
        // Inflated with a null parent, so no parent's layout params are applied to the footer
        // root.
        return getLayoutInflater().inflate(R.layout.layout_voucher_list_footer, null);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_voucher_list;
    }

    @Override
    public void onLoad() {
        // TYPE_ALL runs the same request as TYPE_NOT_USED. TYPE_USERD runs loadUsedData, which
        // sends no request, and any other value loads nothing.
        switch (type){
            case TYPE_ALL:
                loadAllData();
                break;
            case TYPE_NOT_USED:
                loadNotUsedData();
                break;
            case TYPE_USERD:
                loadUsedData();
                break;
            default:
                break;
        }

    }

    @Override
    public void onMoreWork() {
        // Reloads on every call, even when data is already shown.
        super.onMoreWork();
        onLoad();
    }

    private void loadAllData() {
        loadNotUsedData();
    }

    private void loadUsedData() {
    }

    @Override
    public void unbind() {
    }

    private void loadNotUsedData() {
        RetrofitManger.loadVouchers(new HttpResObserver<List<VoucherEntity>>() {
            @Override
            public void onRequestResult(List<VoucherEntity> data) {
                // A null result keeps the current list. A failed request also leaves it
                // unchanged.
                if (data != null) {
                    // setNewData gives the adapter the new list, and mData is then pointed at that
                    // same list so the two stay in step.
                    mAdapter.setNewData(data);
                    mData = data;
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
    /**
     * Sets the same "days" and "voucher_id" keys that SelectReportDateFragment reads in onbind;
     * one instance is reused with fresh arguments each time.
     */
    private void next(int userDay,long voucherId) {
        if (mNextFragment == null)
            mNextFragment = new SelectReportDateFragment();
        Bundle nextFragmentArguments = new Bundle();
        nextFragmentArguments.putInt("days", userDay);
        nextFragmentArguments.putLong("voucher_id", voucherId);
        mNextFragment.setArguments(nextFragmentArguments);
        startToFragment(mActivity, R.id.fragment_container, mNextFragment);
    }

    public void showTitle(boolean show) {
        this.showTitle = show;
    }

    public void setType(int type) {
        this.type = type;
    }

    private void showDialog(final int days, final long voucherId) {
        // The tip string fills both of its placeholders with days and is shown in grey at 80%
        // size.
        SpannableStringBuilder help = new SpanUtils(mActivity)
                .append(StringUtils.getString(R.string.voucher_use_tip, days, days))
                .setForegroundColor(0xff9f9f9f)
                .setFontProportion(0.8f)
                .appendLine()
                .create();
        new PromptDialog.Builder()
                .setContext(mActivity)
                .setContentGravity(Gravity.LEFT)
                .setNegativeBtnEnable(true)
                .setPositiveBtnTextColor(generatePositiveTextColor())
                .setNegativeBtnTextColor(generateNegativeTextColor())
                .setNegativeText(StringUtils.getString(R.string.caceled))
                .setPositiveText(StringUtils.getString(R.string.makeSure))
                .setTitleStr(StringUtils.getString(R.string.create_report))
                .setContentGravity(Gravity.CENTER_HORIZONTAL)
                .setPromptInfoText(help)
                .setNegativeBtnBg(getResources().getDrawable(R.drawable.design_bg_btn_match_leftbottom))
                .setPositiveBtnBg(getResources().getDrawable(R.drawable.design_bg_btn_match_rightbottom))
                .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                    @Override
                    public void onClickListener(View view) {
                        toAddReport(days,voucherId);
                    }
                })
                .create().show();
    }

    /**
     * Passes "days" as an int extra and "voucher_id" as a long extra.
     */
    private void toAddReport(int userDay,long vid){
        Intent intent = new Intent(mActivity, ApplyNewReportActivity.class);
        intent.putExtra("days", userDay);
        intent.putExtra("voucher_id", vid);
        startActivity(intent);
    }
    private ColorStateList generateNegativeTextColor() {
        // The pressed and the plain enabled states map to the same dark grey, so the text doesn't
        // change colour on press.
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}};
        int[] colors = new int[]{0xff333333, 0xff333333};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    /**
     * Same two states as the negative colours, with white for both.
     */
    private ColorStateList generatePositiveTextColor() {
        int[][] states = new int[][]{new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled}};
        int[] colors = new int[]{0xffffffff, 0xffffffff};
        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    /**
     * Values for setType; the IntDef below lists them for lint checks at source level only.
     */
    public static final int TYPE_ALL = 1;//全部
    public static final int TYPE_NOT_USED = 2;//未使用
    public static final int TYPE_USERD = 3;//已使用

    @IntDef(value = {TYPE_ALL, TYPE_NOT_USED, TYPE_USERD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {
    }
}
