/*
 * ViewHolder that finds child views by id with findViewById and keeps each found view in a
 * SparseArray, so later lookups of the same id skip the tree search. The setters fetch views
 * through getView, do nothing when the id is not found, and return the holder for chaining, e.g.
 * holder.setText(a, x).setVisibility(b, View.GONE).
 */
package com.obdero.custom.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * 通用 ViewHolder：按 id 缓存子 View，并提供常用的设置方法
 */
public class LuckyViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();
    protected Context mContext;

    public LuckyViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
    }

    /**
     * Finds a child by id once and caches it; null when the row has no such view.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // Misses are not cached, so an absent id is searched again on every call.
            if (view != null) {
                mViews.put(id, view);
            }
        }
        return (T) view;
    }

    public LuckyViewHolder setText(int id, CharSequence text) {
        // The unchecked cast from getView is checked at this assignment: a view with this id that
        // is not a TextView throws ClassCastException.
        TextView textView = getView(id);
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }

    public LuckyViewHolder setText(int id, CharSequence text, int textColor) {
        TextView textView = getView(id);
        if (textView != null) {
            textView.setText(text);
            textView.setTextColor(textColor);
        }
        return this;
    }

    /**
     * @param visibility {@link View#VISIBLE}, {@link View#INVISIBLE} or {@link View#GONE}
     */
    public LuckyViewHolder setVisibility(int id, int visibility) {
        View view = getView(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }
}
