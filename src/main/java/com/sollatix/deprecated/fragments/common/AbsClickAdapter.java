/*
 * Lets a RecyclerView adapter act as the click listener for its item views, passing each click on
 * as a data position to the registered OnRecycleViewItemClickListener.
 */
package com.sollatix.deprecated.fragments.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Description：封装扩展带点击事件的recycleview.Adapter </br>
 *
 */
@Deprecated
public abstract class AbsClickAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements
        View.OnClickListener {

    private OnRecycleViewItemClickListener mListener;

    public void setOnRecycleViewItemClickListener(OnRecycleViewItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // The clicked view's tag must hold an Integer position; subclasses set it while
            // binding.
            mListener.onRecycleViewItemClick(v, (Integer) v.getTag());
        }
    }
}
