/*
 * Turns single taps on a RecyclerView into item clicks. The GestureDetector is fed every event
 * that RecyclerView offers to onInterceptTouchEvent. On a tap it finds the child view under the
 * touch point, resolves its adapter position and calls the listener with the list, that view and
 * the position.
 */
package com.obdero.custom.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 把 RecyclerView 上的单击翻译为条目点击：点中的条目 View 及其 adapter 位置
 */
public class LuckyItemToucListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View itemView, int position);
    }

    private final RecyclerView mRecyclerView;
    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public LuckyItemToucListener(RecyclerView recyclerView, OnItemClickListener listener) {
        mRecyclerView = recyclerView;
        mListener = listener;
        mGestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child == null || mListener == null) {
                    return false;
                }
                int position = mRecyclerView.getChildAdapterPosition(child);
                // A tap on a child without an adapter position, such as one leaving during an
                // animation, is dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                mListener.onItemClick(mRecyclerView, child, position);
                // The detector's result is discarded in onInterceptTouchEvent, so this return
                // value changes nothing.
                return false;
            }
        });
    }

    /**
     * Only watches the gesture; never intercepts, so clickable children still get their taps.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
        return false;
    }

    /**
     * Left empty because RecyclerView only routes events here after onInterceptTouchEvent returns
     * true, which never happens.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
