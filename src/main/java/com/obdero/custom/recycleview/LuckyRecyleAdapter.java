package com.obdero.custom.recycleview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 通用 RecyclerView 适配器：子类给出条目布局 id、创建 ViewHolder 并绑定数据。
 * 当 {@link #hasOverflowChild()} 为 true 时，每个条目右侧还会加载 {@link #getOverflowChildLayoutId(int)}
 * 的布局，左滑露出，松手时按滑动距离过半与否吸附到打开或关闭。
 *
 * @param <T>  数据类型
 * @param <VH> ViewHolder 类型
 */
public abstract class LuckyRecyleAdapter<T, VH extends LuckyViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    /**
     * The list handed in is kept as it is, so callers may change it and then notify.
     */
    protected List<T> mDatas;

    private RecyclerView mRecyclerView;

    public LuckyRecyleAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * @param itemView the inflated row (with its overflow part when there is one)
     */
    public abstract VH convertCreateViewHolder(View itemView, int viewType);

    public abstract void convertBindViewHolder(VH holder, int position);

    public abstract int getItemChildLayoutId(int viewType);

    /**
     * Layout shown to the right of the row when {@link #hasOverflowChild()} is true.
     */
    public int getOverflowChildLayoutId(int viewType) {
        return 0;
    }

    public boolean hasOverflowChild() {
        return false;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        int overflowLayoutId = hasOverflowChild() ? getOverflowChildLayoutId(viewType) : 0;
        View itemView;
        if (overflowLayoutId != 0) {
            OverflowItemLayout container = new OverflowItemLayout(parent.getContext());
            View content = inflater.inflate(getItemChildLayoutId(viewType), container.row, false);
            View overflow = inflater.inflate(overflowLayoutId, container.row, false);
            container.setChildren(content, overflow);
            itemView = container;
        } else {
            itemView = inflater.inflate(getItemChildLayoutId(viewType), parent, false);
        }
        return convertCreateViewHolder(itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        if (holder.itemView instanceof OverflowItemLayout) {
            // A recycled row must not come back with its overflow open.
            holder.itemView.scrollTo(0, 0);
        }
        convertBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (mRecyclerView == recyclerView) {
            mRecyclerView = null;
        }
    }

    /**
     * Same as {@code notifyDataChanged(true)}.
     */
    public void notifyDataChanged() {
        notifyDataChanged(true);
    }

    /**
     * Refreshes every row. With anim true and the adapter shown in a
     * {@link LuckyAnimRecycleView}, the rows play the entry animation again.
     */
    public void notifyDataChanged(boolean anim) {
        if (anim && mRecyclerView instanceof LuckyAnimRecycleView) {
            ((LuckyAnimRecycleView) mRecyclerView).runEnterAnimation();
        }
        notifyDataSetChanged();
    }

    /**
     * A row whose content fills the list width, followed by an overflow part that is revealed by
     * swiping left.
     */
    private static class OverflowItemLayout extends HorizontalScrollView {
        final LinearLayout row;
        private View mContent;
        private View mOverflow;

        OverflowItemLayout(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
            setOverScrollMode(OVER_SCROLL_NEVER);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void setChildren(View content, View overflow) {
            mContent = content;
            mOverflow = overflow;
            ViewGroup.LayoutParams clp = content.getLayoutParams();
            row.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    clp != null ? clp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
            ViewGroup.LayoutParams olp = overflow.getLayoutParams();
            int ow = olp != null && olp.width > 0 ? olp.width : ViewGroup.LayoutParams.WRAP_CONTENT;
            row.addView(overflow, new LinearLayout.LayoutParams(ow, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (mContent != null && width > 0 && mContent.getLayoutParams().width != width) {
                mContent.getLayoutParams().width = width;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                super.onTouchEvent(ev);
                int overflowWidth = mOverflow == null ? 0 : mOverflow.getWidth();
                smoothScrollTo(getScrollX() > overflowWidth / 2 ? overflowWidth : 0, 0);
                return true;
            }
            return super.onTouchEvent(ev);
        }

        @Override
        public void fling(int velocityX) {
            // Snapping in onTouchEvent decides the end position; no free fling.
        }
    }
}
