/*
 * Binds a list of HealthyEntity items to a RecyclerView, each row showing a title, a summary and
 * an image loaded by Glide, with an optional header view at adapter position 0. When a header is
 * set, adapter positions are shifted by one from the list: the count grows by one and
 * getRealPosition subtracts one. Each row uses the adapter as its click listener and stores its
 * data position in the view tag for AbsClickAdapter.onClick.
 */
package com.sollatix.deprecated.fragments.heart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.HealthyEntity;
import com.sollatix.deprecated.fragments.common.AbsClickAdapter;

import java.util.List;

@Deprecated
public class CommonAdapter extends AbsClickAdapter<CommonAdapter.CommonHolder> {
    private Context mContext;

    private View mHeaderView;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    /**
     * The caller's list is stored by reference, so the caller changes it and then notifies the
     * adapter.
     */
    private List<HealthyEntity> bodyEnties;

    public CommonAdapter(Context context, List<HealthyEntity> enties) {
        mContext = context;
        bodyEnties = enties;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public CommonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the one supplied view and gets no click listener, so clicks on
        // it are not reported.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new CommonHolder(mHeaderView);
        }

        View layout = LayoutInflater.from(mContext).inflate(R.layout.deprecated_healthy_titlefragment_item_layout,
                parent, false);
        layout.setOnClickListener(this);

        return new CommonHolder(layout);
    }

    @Override
    public void onBindViewHolder(CommonHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        }
        // Example: with a header set, the row at layout position 3 shows bodyEnties.get(2).
        final int realPosition = getRealPosition(holder);

        // The click handler reads the data position back from the tag
        holder.itemView.setTag(Integer.valueOf(realPosition));

        HealthyEntity entiy = bodyEnties.get(realPosition);
        holder.itemTitle.setText(entiy.getKbTitle());
        holder.itemInfo.setText(entiy.getKbSummary());

        Glide.with(mContext).load(entiy.getLogoAddr1()).into(holder.itemImg);
    }

    @Override
    public int getItemCount() {
        return mHeaderView == null ? bodyEnties.size() : bodyEnties.size() + 1;
    }

    private int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    final class CommonHolder extends RecyclerView.ViewHolder {

        ImageView itemImg;
        TextView itemInfo;
        TextView itemTitle;

        public CommonHolder(View itemView) {
            super(itemView);
            // Header holders skip the view lookups, so their fields stay null; onBindViewHolder
            // returns early for the header row.
            if (itemView == mHeaderView) {
                return;
            }
            itemImg = (ImageView) itemView.findViewById(R.id.item_img);
            itemTitle = (TextView) itemView.findViewById(R.id.item_title);
            itemInfo = (TextView) itemView.findViewById(R.id.item_info);
        }
    }
}
