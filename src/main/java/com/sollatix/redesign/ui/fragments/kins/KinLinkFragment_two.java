/*
 * Second step of sending a kin link request: it shows the user found in step one, offers a grid of
 * relationship types, and sends the request for the chosen one. onbind reads the KinUserInfo,
 * fills the profile views and wires the item click and the next button. onUIVisible builds a
 * three-column grid with KinAdapter and fetches the type list. Single selection is tracked by
 * preCheckedPosition over kins, the list given to the adapter. A successful send starts
 * KinLinkFragment_success with the link_request_sended tip.
 */
package com.sollatix.redesign.ui.fragments.kins;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.TypeEntity;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.GlideRequestOptions;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.entity.KinUserInfo;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.recycleview.LuckyDecoration;
import com.obdero.custom.recycleview.LuckyItemToucListener;
import com.obdero.custom.recycleview.LuckyRecycleView;
import com.obdero.custom.recycleview.LuckyRecyleAdapter;
import com.obdero.custom.recycleview.LuckyViewHolder;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class KinLinkFragment_two extends AbsFragment {

    private static final String TAG = "KinLinkFragment";
    private RoundedImageView avatarImageView;
    private TextView kinName;
    private TextView kinPhone;
    private TextView kinAge;
    private ImageView kinSex;
    private LuckyRecycleView luckyRecycleView;
    private KinAdapter kinAdapter;
    /**
     * List passed to KinAdapter; the click handler and the next button both index into it with
     * preCheckedPosition.
     */
    private List<TypeEntity> kins = new ArrayList<>();
    private KinUserInfo phoneUserInfo;
    /**
     * Index of the single checked type, or -1 when none is checked; it goes back to -1 whenever a
     * new type list arrives.
     */
    private int preCheckedPosition = -1;

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_kin_link_two_layout;
    }

    @Override
    public void onbind(View rootView) {
        phoneUserInfo = (KinUserInfo) getArguments().getSerializable("phoneUserInfo");
        // On a missing argument it returns before any view or listener is set, leaving those
        // fields null.
        if (phoneUserInfo == null) {
            Logger.e(TAG, "phoneUserInfo == null");
            return;
        }

        Logger.v(TAG, "phoneUserInfo = " + phoneUserInfo);

        avatarImageView = rootView.findViewById(R.id.kin_avatar);
        kinName = rootView.findViewById(R.id.kin_name);
        kinPhone = rootView.findViewById(R.id.kin_phone);
        kinAge = rootView.findViewById(R.id.kin_age);
        kinSex = rootView.findViewById(R.id.kin_sex);
        luckyRecycleView = rootView.findViewById(R.id.gridList);

        luckyRecycleView.setOnItemClickListener(new LuckyItemToucListener.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, View v, int position) {
                // Tapping the item that is already checked does nothing, so a selection can be
                // changed but not cleared.
                if (preCheckedPosition == position) return;
                // Unchecks the old item first so that at most one entry stays checked; for
                // example, moving from 0 to 2 clears 0, checks 2 and sets preCheckedPosition to 2.
                if (preCheckedPosition != -1) kins.get(preCheckedPosition).setChecked(false);

                kins.get(position).setChecked(true);
                preCheckedPosition = position;
                kinAdapter.notifyDataChanged(false);
            }
        });


        rootView.findViewById(R.id.btn_next).setOnClickListener((v) -> {
            // Pressing next with nothing chosen (-1) shows a hint and sends no request.
            if (preCheckedPosition < 0) {
                ToastUtils.makeText(mActivity, StringUtils.getString(R.string.select_kin_relationship));
                return;
            }

            // Sends the target user's id and the code id of the chosen relationship type.
            RetrofitManger.sendKinListRequest(phoneUserInfo.getUserId(),
                    kins.get(preCheckedPosition).getCodeId(), new HttpResObserver<Object>() {
                        @Override
                        public void onRequestResult(Object result) {
                            startToFragment(mActivity, R.id.common_container,
                                    KinLinkFragment_success.newInstance(StringUtils.getString(R.string.link_request_sended)));
                        }

                        @Override
                        public boolean handlerError(RequestExceptionHandler.RequestThrowable requestThrowable) {
                            Logger.e(TAG, requestThrowable);
                            // Shows the generic request_error text instead of the server message,
                            // unlike the lookup step.
                            ToastUtils.makeText(mActivity, StringUtils.getString(R.string.request_error),
                                    Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    });

        });

        kinPhone.setText(phoneUserInfo.getUserTel());
        kinName.setText(phoneUserInfo.getUserName());
        kinAge.setText(StringUtils.getString(R.string.sui, String.valueOf(phoneUserInfo
                .getAge())));

        kinSex.setImageResource(phoneUserInfo.getSex() == 1 ? R.drawable.male_color : R.drawable.female_color);
        Glide.with(getContext()).load(phoneUserInfo.getUserAvatar()).apply(GlideRequestOptions
                .AVATAR_OPTIONS).into(avatarImageView);
    }

    @Override
    public void onUIVisible() {
        super.onUIVisible();
        // The adapter is built here rather than in onbind and is given the same kins list.
        kinAdapter = new KinAdapter(mActivity, kins);
        luckyRecycleView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        luckyRecycleView.addItemDecoration(new LuckyDecoration.Builder(getContext()).setColor(0).setGrid(true, 0, 0).build());
        luckyRecycleView.setAdapter(kinAdapter);

        // Fetches the relationship types for the type number given here; no handler is set here
        // for a failed request.
        RetrofitManger.getTypeNameByTypeNo("CD601", new HttpResObserver<List<TypeEntity>>() {
            @Override
            public void onRequestResult(List<TypeEntity> result) {
                // Resets the selection before the list is replaced, since an old index would point
                // at the wrong entry in the new list.
                preCheckedPosition = -1;
                kinAdapter.addDatas(result);
            }
        });
    }

    @Override
    public void onLoad() {
    }

    @Override
    public void unbind() {

    }


    /**
     * Grid adapter that shows each TypeEntity's name and a check mark that follows its checked
     * flag.
     */
    private static final class KinAdapter extends LuckyRecyleAdapter<TypeEntity, LuckyViewHolder> {

        KinAdapter(Context context, List<TypeEntity> datas) {
            super(context, datas);
        }

        /**
         * Replaces the adapter's contents instead of appending to them, then refreshes the grid.
         */
        void addDatas(List<TypeEntity> datas) {
            mDatas.clear();
            mDatas.addAll(datas);
            notifyDataChanged(false);
        }

        @Override
        public int getItemChildLayoutId(int viewType) {
            return R.layout.item_kin_adapter_layout;
        }

        @Override
        public LuckyViewHolder convertCreateViewHolder(View itemView, int viewType) {
            return new LuckyViewHolder(itemView);
        }

        @Override
        public void convertBindViewHolder(LuckyViewHolder holder, int position) {
            TypeEntity type = mDatas.get(position);

            holder.setText(R.id.kin_type, type.getCodeName());
            // INVISIBLE keeps the space of the check mark, so a cell does not change size when it
            // is checked or unchecked.
            holder.setVisibility(R.id.kin_checked, type.isChecked() ? View.VISIBLE : View.INVISIBLE);
        }

    }
}
