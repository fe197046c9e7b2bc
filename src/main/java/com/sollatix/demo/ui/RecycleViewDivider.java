/*
 * Item decoration that reserves and paints a divider after each child of a RecyclerView laid out
 * in one direction. The constructors pick the drawable, either the theme's or a given resource,
 * then updateSize fixes the thickness. getItemOffsets opens a gap of that thickness after every
 * item, and onDraw paints the drawable into that gap for each child currently attached.
 */
package com.sollatix.demo.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider between the items of a linear RecyclerView: below each item for a vertical list, right
 * of each item for a horizontal one. Drawn with the theme's list divider, or with the given
 * drawable at its own height (width for a horizontal list).
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute looked up to get the platform's default list divider.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private final int mOrientation;
    private Drawable mDivider;
    /**
     * 2 px fallback thickness, used when there is no drawable or its intrinsic size is not
     * positive.
     */
    private int mDividerSize = 2;

    public RecycleViewDivider(Context context, int orientation) {
        // Only these two constants pass. Any other value fails here, before the theme is read.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("orientation must be VERTICAL or HORIZONTAL");
        }
        mOrientation = orientation;
        // The TypedArray is recycled right after use, as the framework requires.
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        a.recycle();
        updateSize();
    }

    /**
     * Runs the theme constructor first, then replaces its drawable with the resource and measures
     * again, so the thickness comes from the given drawable.
     */
    public RecycleViewDivider(Context context, int orientation, int drawableId) {
        this(context, orientation);
        mDivider = ContextCompat.getDrawable(context, drawableId);
        updateSize();
    }

    private void updateSize() {
        if (mDivider == null) {
            return;
        }
        // For a vertical list the height counts, for a horizontal one the width.
        int size = mOrientation == LinearLayoutManager.VERTICAL ? mDivider.getIntrinsicHeight() : mDivider.getIntrinsicWidth();
        // A drawable with no intrinsic size reports -1 (a ColorDrawable, for example). The check
        // then keeps the earlier size, 2 px by default.
        if (size > 0) {
            mDividerSize = size;
        }
    }

    /**
     * The last item gets the gap as well, so the list ends with a divider-sized space.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mDividerSize);
        } else {
            outRect.set(0, 0, mDividerSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The gap from getItemOffsets is still reserved, so with no drawable the items are spaced
        // but nothing is painted.
        if (mDivider == null) {
            return;
        }
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawBelow(c, parent);
        } else {
            drawRight(c, parent);
        }
    }

    private void drawBelow(Canvas canvas, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        // The divider spans the parent's width inside its padding, not the child's width.
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin, which is where getItemOffsets opened the
            // gap.
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + mDividerSize);
            mDivider.draw(canvas);
        }
    }

    private void drawRight(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Mirrors drawBelow: starts right of the child's right margin and spans the parent's
            // height inside its padding.
            int left = child.getRight() + params.rightMargin;
            mDivider.setBounds(left, top, left + mDividerSize, bottom);
            mDivider.draw(canvas);
        }
    }
}
