/*
 * Lists past symptom records, showing the symptom name, the time it occurred, the current state
 * text and state icon, plus a share button. Taps on that button are forwarded by position to the
 * listener set with setOnShareClickListener. The adapter reports an overflow child layout as well
 * as the item layout. The share button is hidden in medical app mode.
 */
package com.sollatix.redesign.ui.adapter.symptors;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.sollatix.demo.R;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.entity.SymtomsEntity;
import com.obdero.custom.recycleview.LuckyRecyleAdapter;
import com.obdero.custom.recycleview.LuckyViewHolder;

import java.util.List;

public class HisSymptomsAdapter extends LuckyRecyleAdapter<SymtomsEntity,HisSymptomsAdapter.SymptomsViewHolder> {
    private static final String TAG = "HisSymptomsAdapter";
    private OnShareClickListener onShareClickListener;
    public HisSymptomsAdapter(Context context, List<SymtomsEntity> datas) {
        super(context, datas);
    }

    @Override
    public SymptomsViewHolder convertCreateViewHolder(View itemView, int viewType) {
        return new SymptomsViewHolder(itemView);
    }

    @Override
    public void convertBindViewHolder(SymptomsViewHolder viewHolder, int position) {
        SymtomsEntity entity = mDatas.get(position);
        viewHolder.setText(R.id.symptomsTv,entity.getSymsName());

        // Every ":00" substring is removed. For example, "08:30:00" becomes "08:30", but
        // "10:00:00" becomes "10" because both occurrences go.
        viewHolder.setText(R.id.occurTime,entity.getOccurTime().replace(":00",""));
        viewHolder.setText(R.id.stateTv,entity.getCurrentStateText());
        viewHolder.setImgDrawable(R.id.stateIcon,entity.getCurrentStateIconRes());
        View shareBtn  = viewHolder.getView(R.id.shareSym);
        // The position kept in the tag is parsed back from its string form on click, so the
        // reported position is that of the row's latest bind.
        shareBtn.setTag(position);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked at click time, so it may be set after rows are bound;
                // with none set, taps do nothing.
                if(onShareClickListener != null)
                    onShareClickListener.onShareClick(Integer.parseInt(v.getTag().toString()));
            }
        });
        // INVISIBLE keeps the button's space in the layout, so the row arrangement is the same in
        // both modes.
        shareBtn.setVisibility(AppMode.isMedical() ? View.INVISIBLE : View.VISIBLE);
    }

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    class SymptomsViewHolder extends LuckyViewHolder{
        SymptomsViewHolder(View itemView) {
            super(itemView);
        }

        public void setImgDrawable(int id,int resId){
            ImageView imageView = getView(id);
            imageView.setImageResource(resId);
        }
    }

    @Override
    public int getItemChildLayoutId(int viewType) {
        return R.layout.design_historysymptoms_item_layout;
    }

    @Override
    public int getOverflowChildLayoutId(int viewType) {
        return R.layout.design_hissymptoms_item_overflow_layout;
    }

    @Override
    public boolean hasOverflowChild() {
        return true;
    }

    public interface OnShareClickListener{
        void onShareClick(int position);
    }
}
