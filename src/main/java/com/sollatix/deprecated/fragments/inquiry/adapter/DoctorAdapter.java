/*
 * Binds a list of doctor entries to RecyclerView rows, filling in each row's name, level,
 * department, admissions count, evaluation count and avatar. Every row created uses the adapter
 * itself as its click listener, and every bind tags the row with its current position.
 */
package com.sollatix.deprecated.fragments.inquiry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.DoctorEntity1;
import com.sollatix.deprecated.fragments.inquiry.widget.DoctorSubItem;
import com.sollatix.redesign.ui.fragments.knowledge.common.AbsClickAdapter;

import java.util.List;

/**
 * 问诊-医生列表适配器
 */
@Deprecated
public class DoctorAdapter extends AbsClickAdapter<InquiryViewHolder> {
    private List<DoctorEntity1> doctors;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The list is stored by reference, not copied.
     */
    public DoctorAdapter(Context context, List<DoctorEntity1> list) {
        this.mContext = context;
        this.doctors = list;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public InquiryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        InquiryViewHolder holder = new InquiryViewHolder(mInflater.inflate(R.layout.deprecated_fragment_doctor_item_layout,parent,false));
        // The listener is attached once, when the row is created. The position tag, by contrast,
        // is rewritten on every bind because a recycled row can show a different position.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(InquiryViewHolder holder, int position) {
        holder.itemView.setTag(position);
        DoctorEntity1 entity = doctors.get(position);
        holder.setText(R.id.doctor_name_tv,entity.getUserName());
        holder.setText(R.id.doctor_level_tv,entity.getUserLevelDes());
        holder.setText(R.id.doctor_hospital_tv,entity.getDepartmentName());
        ((DoctorSubItem)holder.getView(R.id.doctor_admissions_view)).setSubContentText(String.valueOf(entity.getAdmissions()));
        ((DoctorSubItem)holder.getView(R.id.doctor_evaluate_view)).setSubContentText(entity.getEvaluateCount() == 0 ? "0" : String.valueOf(entity.getEvaluateCount()));
        holder.setImg(R.id.doctor_icon_img,entity.getAvatarAddr());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return doctors == null ? 0 : doctors.size();
    }
}
