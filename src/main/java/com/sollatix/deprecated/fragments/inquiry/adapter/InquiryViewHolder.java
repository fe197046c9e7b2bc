package com.sollatix.deprecated.fragments.inquiry.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Row holder of the inquiry lists (doctors, orders); child views are looked up once and cached.
 */
public class InquiryViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<>();

    public InquiryViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View view = mViews.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return (V) view;
    }

    public InquiryViewHolder setText(int id, CharSequence text) {
        TextView textView = getView(id);
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }

    /**
     * Loads the picture (url, file, uri or resource id) into the ImageView with Glide.
     */
    public InquiryViewHolder setImg(int id, Object model) {
        ImageView imageView = getView(id);
        if (imageView != null) {
            Glide.with(itemView.getContext()).load(model).into(imageView);
        }
        return this;
    }
}
