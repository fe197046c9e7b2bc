/*
 * Binds a list of HealthyEntity items to a RecyclerView, with an optional header view at position
 * 0. When a header is set, the item count grows by one and getRealPosition shifts each layout
 * position back by one before indexing the list. The constructor keeps a reference to the given
 * list, so the owner changes that list and then notifies the adapter.
 */
package com.sollatix.redesign.ui.fragments.knowledge;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.HealthyEntity;
import com.sollatix.redesign.ui.fragments.knowledge.common.AbsClickAdapter;

import java.util.List;

public class CommonAdapter extends AbsClickAdapter<CommonAdapter.CommonHolder> {

    /**
     * View types returned by getItemViewType; TYPE_HEADER is only used when a header view has been
     * set.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    private Context mContext;
    private List<HealthyEntity> bodyEnties;
    private View mHeaderView;

    public CommonAdapter(Context context, List<HealthyEntity> enties) {
        mContext = context;
        this.bodyEnties = enties;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null)
            return TYPE_NORMAL;
        if (position == 0)
            return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    @NonNull
    @Override
    public CommonHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The one header view is wrapped directly rather than inflated, and it gets no click
        // listener.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new CommonHolder(mHeaderView);
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.deprecated_healthy_titlefragment_item_layout,
                parent, false);
        // Each inflated row uses the adapter as its click handler; the tag set in onBindViewHolder
        // carries the row's list index.
        view.setOnClickListener(this);
        return new CommonHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommonHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) return;
        // With a header, layout position 3 maps to list index 2.
        int realPosition = getRealPosition(holder);
        holder.itemView.setTag(realPosition);

        HealthyEntity entity = bodyEnties.get(realPosition);
        holder.itemTitle.setText(entity.getKbTitle());
        holder.itemInfo.setText(entity.getKbSummary());

        Glide.with(mContext).load(entity.getLogoAddr1()).into(holder.itemImg);

    }

    @Override
    public int getItemCount() {
        // Counts one header slot, when a header is set, plus each entity. For example, 10 entities
        // with a header give 11 items.
        return mHeaderView == null ? bodyEnties.size() : bodyEnties.size() + 1;
    }

    private int getRealPosition(RecyclerView.ViewHolder holder) {
        int layoutPosition = holder.getLayoutPosition();
        return mHeaderView == null ? layoutPosition : layoutPosition - 1;
    }

    final class CommonHolder extends RecyclerView.ViewHolder {

        ImageView itemImg;
        TextView itemTitle;
        TextView itemInfo;

        public CommonHolder(View itemView) {
            super(itemView);
            // The header view lacks the row ids, so the lookups are skipped and the fields stay
            // null; onBindViewHolder returns early for the header before touching them.
            if (itemView == mHeaderView) return;
            itemImg = itemView.findViewById(R.id.item_img);
            itemTitle = itemView.findViewById(R.id.item_title);
            itemInfo = itemView.findViewById(R.id.item_info);
        }
    }
}
