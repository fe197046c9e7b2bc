/*
 * Reserves space around RecyclerView items and can paint that space. Builder collects the color,
 * divider size and grid spacing, and build() copies them into final fields. getItemOffsets sets
 * the space for each item: in list mode a bottom gap under every item but the last, in grid mode
 * column gaps split across the cells of a row plus a top gap for every row after the first. onDraw
 * then fills strips beside and below the attached children, and draws nothing while the color is
 * 0.
 */
package com.obdero.custom.recycleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线 / 网格间距。列表模式在相邻条目之间留 size 像素并用 color 填充；
 * 网格模式（{@link Builder#setGrid}）在列之间留 horizontalSpace、行之间留 verticalSpace。
 */
public class LuckyDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;
    private final boolean mGrid;
    private final int mHorizontalSpace;
    private final int mVerticalSpace;

    private LuckyDecoration(Builder builder) {
        mPaint.setColor(builder.color);
        mPaint.setStyle(Paint.Style.FILL);
        mSize = builder.size;
        mGrid = builder.grid;
        mHorizontalSpace = builder.horizontalSpace;
        mVerticalSpace = builder.verticalSpace;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets no space.
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int count = state.getItemCount();
        if (mGrid) {
            int spanCount = getSpanCount(parent);
            // This assumes each item takes one span. With spanCount 1 from a non-grid layout
            // manager, every item is column 0 and gets left 0 and right 0.
            int column = position % spanCount;
            // Spread the column gaps evenly so every cell keeps the same width.
            outRect.left = column * mHorizontalSpace / spanCount;
            // Example with spanCount 3 and horizontalSpace 30: column 0 gets left 0 and right 20,
            // column 1 gets left 10 and right 10, and column 2 gets left 20 and right 0. Each cell
            // gives up 20 px, and each gap between columns adds up to 30 (20+10 and 10+20).
            outRect.right = mHorizontalSpace - (column + 1) * mHorizontalSpace / spanCount;
            outRect.top = position >= spanCount ? mVerticalSpace : 0;
            outRect.bottom = 0;
        } else {
            // Only the last adapter position gets no bottom gap, so no divider trails the list.
            outRect.set(0, 0, 0, position < count - 1 ? mSize : 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Builder leaves color at 0 unless setColor is called, so by default the offsets stay as
        // empty space and nothing is painted.
        if (mPaint.getColor() == 0) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mGrid) {
                if (mHorizontalSpace > 0) {
                    c.drawRect(child.getRight() + lp.rightMargin, child.getTop(),
                            child.getRight() + lp.rightMargin + mHorizontalSpace, child.getBottom(), mPaint);
                }
                if (mVerticalSpace > 0) {
                    c.drawRect(child.getLeft(), child.getBottom() + lp.bottomMargin,
                            child.getRight() + mHorizontalSpace, child.getBottom() + lp.bottomMargin + mVerticalSpace, mPaint);
                }
            } else if (mSize > 0 && parent.getChildAdapterPosition(child) < state.getItemCount() - 1) {
                // The strip follows the same last-item rule as getItemOffsets. It spans the
                // parent's width inside its padding, not just the child's width.
                int top = child.getBottom() + lp.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize, mPaint);
            }
        }
    }

    private static int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanCount();
        }
        return 1;
    }

    public static class Builder {
        private final Context context;
        private int color;
        private int size = 1;
        private boolean grid;
        private int horizontalSpace;
        private int verticalSpace;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        /**
         * Divider thickness in px for lists (default 1).
         */
        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        /**
         * Switches to grid spacing (for a GridLayoutManager).
         */
        public Builder setGrid(boolean grid, int horizontalSpace, int verticalSpace) {
            this.grid = grid;
            this.horizontalSpace = horizontalSpace;
            this.verticalSpace = verticalSpace;
            return this;
        }

        public LuckyDecoration build() {
            return new LuckyDecoration(this);
        }
    }
}
