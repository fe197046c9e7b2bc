/*
 * Base RecyclerView adapter that is itself a click listener. onClick reads the clicked view's
 * Integer tag and forwards the view and that tag to the registered item listener, if one is set.
 */
package com.sollatix.redesign.ui.fragments.knowledge.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbsClickAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements View.OnClickListener{

    private OnRecycleViewItemClickListener mListener;

    public void setOnRecycleViewItemClickListener(OnRecycleViewItemClickListener listener){
        mListener = listener;
    }
    @Override
    public void onClick(View v) {
        // Subclasses must tag each clickable view with an Integer; a missing tag fails when it is
        // unboxed to int.
        if (mListener!= null)
            mListener.onRecycleViewItemClick(v, (Integer) v.getTag());
    }
}
