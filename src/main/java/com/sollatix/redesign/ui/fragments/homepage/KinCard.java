/*
 * Home-page card holding an image that opens the kin list screen and a badge with the number of
 * kin-bind entries the server returns. Each time the card becomes visible it requests that list,
 * unless a request is still pending. The list size is stored in count and pushed to the badge by
 * notifyCount. convert also calls notifyCount, so a count loaded before the view was bound appears
 * once it exists.
 */
package com.sollatix.redesign.ui.fragments.homepage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.entity.KinBindInfo;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.activity.KinListActivity;
import com.sollatix.redesign.ui.fragments.card.Card;
import com.sollatix.redesign.ui.fragments.card.CardAdapter;
import com.sollatix.redesign.ui.fragments.card.MultiTypeEntity;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.List;

public class KinCard extends Card<String> {

    public static final int CARD_TYPE_KIN = 0x05;

    private TextView kinAddTipTv;

    private int count = 0;

    /**
     * Set when a request starts and cleared by both the success and error callbacks, so the next
     * visibility can request again.
     */
    private boolean isLoading = false;

    private final static String TAG = "KinCard";

    public KinCard(Activity context, CardAdapter cardAdapter) {
        super(context, cardAdapter);
    }

    @Override
    public int getCardType() {
        return CARD_TYPE_KIN;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.design_home_card_kin;
    }

    @Override
    public MultiTypeEntity<String> initTypeEntity() {
        return new MultiTypeEntity<String>(CARD_TYPE_KIN, "亲友联动跳转卡片");
    }

    @Override
    public void convert(BaseViewHolder helper, MultiTypeEntity<String> item) {
        // Tapping hides the badge before opening the list. count is unchanged, so the next
        // notifyCount shows the badge again.
        helper.getView(R.id.kin_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 亲友列表提示取消
                kinAddTipTv.setVisibility(View.GONE);
                Intent intent = new Intent(mActivity, KinListActivity.class);
                mActivity.startActivity(intent);
            }
        });
        // The badge is assigned after the listener is set, which is fine because the listener only
        // reads it on a later tap.
        kinAddTipTv = (TextView) helper.getView(R.id.kinAddTip_tv);
        notifyCount();
    }

    @Override
    public void onChildViewClick(View view) {
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onCardClick() {
    }

    @Override
    public void onUIVisible() {
        super.onUIVisible();
        if (!isLoading) {
            isLoading = true;
            load();
        }
    }

    private void load() {
        RetrofitManger.getFrPassiveUsers(new HttpResObserver<List<KinBindInfo>>() {
            @Override
            public void onRequestResult(List<KinBindInfo> bindInfos) {
                // Only the list size is kept, not the entries themselves.
                KinCard.this.count = bindInfos.size();
                KinCard.this.notifyCount();
                isLoading = false;
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable errorWrapper) {
                Logger.e(TAG, errorWrapper);
                isLoading = false;
                return true;
            }
        }, "0");
    }

    private void notifyCount() {
        if (kinAddTipTv != null) {
            // For example, a count of 0 hides the badge, 5 shows "5", and 150 shows "99+".
            kinAddTipTv.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            kinAddTipTv.setText(count > 99 ? "99+" : String.valueOf(count));
        }
    }
}
