/*
 * Fills a recycler list of doctors, giving each row a name, level, department, admissions text,
 * star rating, HTML-rendered profile and an avatar loaded through Glide. The callback passed to
 * the constructor receives the row position when the chat or call area of a row is tapped. With a
 * null callback those areas get no listeners. The nested view holder adds helpers for the star bar
 * and the avatar image.
 */
package com.sollatix.redesign.ui.adapter.doctor;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.DoctorEntity1;
import com.sollatix.demo.utils.GlideRequestOptions;
import com.obdero.custom.recycleview.LuckyRecyleAdapter;
import com.obdero.custom.recycleview.LuckyViewHolder;
import com.obdero.custom.widget.StarRatingBar;

import java.util.List;

public class DoctorsAdapter extends LuckyRecyleAdapter<DoctorEntity1,DoctorsAdapter.DoctorsViewHolder> {
    private String admissions;
    private CommunicateCallback communicateCallback;
    public DoctorsAdapter(Context context, List<DoctorEntity1> datas,CommunicateCallback communicateCallback) {
        super(context, datas);
        // The admissions prefix is read from resources once here and reused on every bind.
        admissions = context.getString(R.string.admissions);
        this.communicateCallback = communicateCallback;
    }

    @Override
    public DoctorsViewHolder convertCreateViewHolder(View itemView, int viewType) {
        return new DoctorsViewHolder(itemView);
    }

    @Override
    public void convertBindViewHolder(DoctorsViewHolder viewHolder, final int position) {
        DoctorEntity1 entity1 = mDatas.get(position);
        // A null entry returns before any view is touched, so a reused row keeps whatever it
        // showed before.
        if(entity1 == null){
            return;
        }
        viewHolder.setText(R.id.doctor_name,entity1.getUserName());
        viewHolder.setText(R.id.doctor_level,entity1.getUserLevelDes());
        viewHolder.setText(R.id.doctor_hospital,entity1.getDepartmentName());
        // Plain concatenation with no separator: the prefix string directly followed by the
        // admissions value.
        viewHolder.setText(R.id.doctor_admissions,admissions+entity1.getAdmissions());
        viewHolder.setStarMark(R.id.doctor_evaluate,entity1.getEvaluateCount());
        // Html.fromHtml turns the profile markup into styled text before it is set.
        viewHolder.setText(R.id.doctor_simpledes,Html.fromHtml(entity1.getProfile()));
        viewHolder.setImageDrawable(R.id.doctor_avatar,entity1.getAvatarAddr());

        if(communicateCallback != null) {
            View chatDoctorLayout = viewHolder.getView(R.id.chatWithDoctor);
            View callDoctorLayout = viewHolder.getView(R.id.callWithDoctor);
            // The position is stored as the view tag and read back inside the listener, so a
            // recycled row reports the position of its latest bind rather than the one it was
            // created for.
            chatDoctorLayout.setTag(position);
            callDoctorLayout.setTag(position);
            chatDoctorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the Integer boxed at bind time; the cast unboxes it.
                    int position = (int) v.getTag();
                    communicateCallback.onChatDoctor(position);
                }
            });
            callDoctorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    communicateCallback.onCallDoctor(position);
                }
            });
        }
    }

    @Override
    public int getItemChildLayoutId(int viewType) {
        return R.layout.design_fragment_doctors_item_layout;
    }

    final class DoctorsViewHolder extends LuckyViewHolder{
        DoctorsViewHolder(View itemView) {
            super(itemView);
        }
        void setStarMark(int id, float starmark){
            StarRatingBar starRatingBar = getView(id);
            starRatingBar.setStarMark(starmark);
        }

        /**
         * The image source is typed Object so it can be passed straight to Glide's load; the
         * shared avatar request options apply to every load.
         */
        void setImageDrawable(int id, Object imgUrl){
            ImageView img = getView(id);
            Glide.with(img.getContext()).load(imgUrl).apply(GlideRequestOptions.AVATAR_OPTIONS).into(img);
        }
    }

    /**
     * Implemented by the list's owner; both methods receive the adapter position of the tapped
     * row.
     */
    public interface CommunicateCallback{
        void onCallDoctor(int position);
        void onChatDoctor(int position);
    }
}
