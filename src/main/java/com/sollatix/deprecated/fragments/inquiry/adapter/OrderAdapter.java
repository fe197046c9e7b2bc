/*
 * Binds order entries to RecyclerView rows and adds doctor details to each row. The doctor details
 * come from a list parsed once from doctor.json in the constructor. Orders in state 0 and state 1
 * get different status text and button labels. The doctor line is found by matching the order's
 * doctor id against that parsed list.
 */
package com.sollatix.deprecated.fragments.inquiry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.DoctorEntity;
import com.sollatix.demo.entity.OrderEntity;
import com.sollatix.demo.utils.JSONUtil;
import com.sollatix.redesign.ui.fragments.knowledge.common.AbsClickAdapter;

import java.util.List;

@Deprecated
public class OrderAdapter extends AbsClickAdapter<InquiryViewHolder> {
    private Context mContext;
    private List<OrderEntity> orders;
    private List<DoctorEntity> doctors;
    private LayoutInflater mInflater;

    public OrderAdapter(Context context, List<OrderEntity> list) {
        this.mContext = context;
        this.orders = list;
        mInflater = LayoutInflater.from(context);
        // The TypeToken keeps the generic List<DoctorEntity> type that erasure would otherwise
        // lose, so Gson builds DoctorEntity objects rather than maps. The file is parsed once per
        // adapter, not on every bind.
        doctors = new Gson().fromJson(JSONUtil.parseJson(mContext,"doctor.json"),new TypeToken<List<DoctorEntity>>(){}.getType());
    }

    @Override
    public InquiryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        InquiryViewHolder holder = new InquiryViewHolder(mInflater.inflate(R.layout.deprecated_fragment_order_item_layout,parent,false));
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(InquiryViewHolder holder, int position) {
        holder.itemView.setTag(position);
        OrderEntity order = orders.get(position);
        holder.setText(R.id.condition_tv,order.getCondition());
        holder.setText(R.id.consultDate_tv,order.getConsultDate());
        // Only states 0 and 1 set these three views. Any other state leaves them as they were,
        // which for a recycled row means the previous order's text.
        if (order.getState() == 0) {
            holder.setText(R.id.consultState_tv,"待付款");
            holder.setText(R.id.orderItemLeft_btn,"取消订单");
            holder.setText(R.id.orderItemRight_btn,"付款");
        }else if (order.getState() == 1) {
            holder.setText(R.id.consultState_tv,"问诊中");
            holder.setText(R.id.orderItemLeft_btn,order.getHaveTime());
            holder.setText(R.id.orderItemRight_btn,"前往咨询");
        }
        // A linear scan that takes the first doctor whose id matches; if none matches,
        // doctorInfo_tv is left unset. The line is built as name,hospital-level.
        for (DoctorEntity entity : doctors) {
            if (entity.getId() == order.getDoctorId()) {
                holder.setText(R.id.doctorInfo_tv,entity.getName() + "," + entity.getHospital() + "-" + entity.getLevel());
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return orders == null? 0:orders.size();
    }
}
