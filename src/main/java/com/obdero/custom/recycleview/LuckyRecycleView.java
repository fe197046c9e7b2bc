/*
 * RecyclerView that keeps an optional empty view in step with its adapter and can attach an item
 * click listener. setAdapter moves an AdapterDataObserver from the old adapter to the new one.
 * Each data change, adapter swap or empty-view assignment runs checkIfEmpty, which toggles only
 * the empty view. Click handling is a LuckyItemToucListener added as an item touch listener and
 * swapped out whenever a new listener is set.
 */
package com.obdero.custom.recycleview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView，支持空数据时显示的 View 和条目点击监听
 */
public class LuckyRecycleView extends RecyclerView {
    private View mEmptyView;
    private LuckyItemToucListener mItemTouchListener;

    /**
     * Only changes that can alter the item count are watched; item range changes and moves keep
     * the count the same.
     */
    private final AdapterDataObserver mEmptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public LuckyRecycleView(Context context) {
        this(context, null);
    }

    public LuckyRecycleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        Adapter old = getAdapter();
        if (old != null) {
            // Unregistering first keeps the old adapter's later notifications from toggling the
            // empty view.
            old.unregisterAdapterDataObserver(mEmptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mEmptyObserver);
        }
        // Runs after the swap so visibility reflects the new adapter; with a null adapter the
        // empty view is shown.
        checkIfEmpty();
    }

    /**
     * The empty view is shown while the adapter is missing or has no items, and hidden (GONE)
     * otherwise. The list itself stays visible.
     */
    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        checkIfEmpty();
    }

    /**
     * Replaces any listener set before; null removes it.
     */
    public void setOnItemClickListener(LuckyItemToucListener.OnItemClickListener listener) {
        if (mItemTouchListener != null) {
            removeOnItemTouchListener(mItemTouchListener);
            mItemTouchListener = null;
        }
        if (listener != null) {
            mItemTouchListener = new LuckyItemToucListener(this, listener);
            addOnItemTouchListener(mItemTouchListener);
        }
    }

    private void checkIfEmpty() {
        if (mEmptyView == null) {
            return;
        }
        Adapter adapter = getAdapter();
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
