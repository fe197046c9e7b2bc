/*
 * Shows the order list: both a refresh and a load-more ask the presenter for all orders with no
 * page number, and each result replaces the contents of the orders list that the adapter holds.
 * Row taps do nothing.
 */
package com.sollatix.deprecated.fragments.inquiry.child;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.OrderEntity;
import com.sollatix.demo.ui.RecycleViewDivider;
import com.sollatix.deprecated.fragments.inquiry.adapter.OrderAdapter;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class OrderFragment extends BasePagerFragment{

    private OrderAdapter mAdapter;

    private List<OrderEntity> orders = new ArrayList<>();

    @Override
    public void onbind(View rootView) {
        super.onbind(rootView);

        mAdapter = new OrderAdapter(mContext, orders);

        mAdapter.setOnRecycleViewItemClickListener(this);

        // Adds a second divider, drawn with R.drawable.divider, on top of the plain one the base
        // onbind already added.
        mRecyclerView.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, R.drawable.divider));

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onRefreshStart() {
        mPresenter.getOrders();
    }

    @Override
    protected void onLoadMoreStart() {
        mPresenter.getOrders();
    }

    @Override
    public void onOrderResult(List<OrderEntity> entities) {
        // Clearing before adding makes the list match the latest response exactly, whichever pull
        // asked for it.
        orders.clear();
        orders.addAll(entities);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRecycleViewItemClick(View view, int position) {

    }
}
