/*
 * Shows a pending kin link request, read as a KinBindInfo from the "phoneUserInfo" argument, and
 * lets the user accept or refuse it. onbind fills the avatar, name, phone, age and sex views and
 * wires the two buttons to operateKinLinkRequest with code 1 or 2. That method sends the request
 * id and the code to the server. On a call result of 1, an acceptance first hands a link-success
 * tip to KinLinkFragment_success through CMFragmentActivity, and either choice then finishes the
 * host activity. Request errors are shown as a toast and logged.
 */
package com.sollatix.redesign.ui.fragments.kins;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.GlideRequestOptions;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.base.container.CMFragmentActivity;
import com.sollatix.redesign.base.container.FragmentEntity;
import com.sollatix.redesign.entity.KinBindInfo;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.network.NetResponse;
import com.obdero.extern.network.RequestExceptionHandler;

public class KinLinkAgreeFragment extends AbsFragment {

    private static final String TAG = "KinLinkAgreeFragment";
    private RoundedImageView avatarImageView;
    private TextView kinName;
    private TextView kinPhone;
    private TextView kinAge;
    private ImageView kinSex;

    /**
     * Set once in onbind and read later by operateKinLinkRequest for the request id; it stays null
     * if the argument was missing.
     */
    private KinBindInfo userInfo;


    /**
     * Operation codes sent to the server unchanged; only AGREE also opens the success screen.
     */
    private static final int AGREE = 1;
    private static final int REJECT = 2;

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_kin_link_agree_layout;
    }

    @Override
    public void onbind(View rootView) {
        // Uses the same key string as KinLinkFragment_one.PHONE_USERINFO, but the value here is
        // cast to KinBindInfo; getArguments() must not return null.
        userInfo = (KinBindInfo) getArguments().getSerializable("phoneUserInfo");
        // With no argument it returns before any view or button is wired, so the screen stays
        // blank and no request can be sent.
        if (userInfo == null) {
            Logger.e(TAG, "phoneUserInfo == null");
            return;
        }

        Logger.v(TAG, "phoneUserInfo = " + userInfo);

        avatarImageView = rootView.findViewById(R.id.kin_avatar);
        kinName = rootView.findViewById(R.id.kin_name);
        kinPhone = rootView.findViewById(R.id.kin_phone);
        kinAge = rootView.findViewById(R.id.kin_age);
        kinSex = rootView.findViewById(R.id.kin_sex);

        rootView.findViewById(R.id.btn_agree).setOnClickListener(v -> {
            operateKinLinkRequest(AGREE);
        });

        rootView.findViewById(R.id.btn_reject).setOnClickListener(v -> {
            operateKinLinkRequest(REJECT);
        });

        kinPhone.setText(userInfo.getUserTel());
        kinName.setText(userInfo.getFrUserName());
        kinAge.setText(StringUtils.getString(R.string.sui, String.valueOf(userInfo.getAge())));

        // A gender code of 1 picks the male icon; any other value picks the female one.
        kinSex.setImageResource(userInfo.getUserGender() == 1 ? R.drawable.male_color : R.drawable
                .female_color);
        Glide.with(getContext()).load(userInfo.getUserAvatar()).apply(GlideRequestOptions
                .AVATAR_OPTIONS).into(avatarImageView);

    }


    private void operateKinLinkRequest(int operate) {
        // The operate code goes to the server as passed, and the observer callbacks below read the
        // same value.
        RetrofitManger.operateKinLinkRequest(userInfo.getFrId(), operate, new HttpResObserver<NetResponse>() {
            @Override
            public void onRequestResult(NetResponse netResponse) {
                // Only a call result of 1 counts as success; any other value leaves the screen
                // open and shows nothing.
                if (netResponse.getCallResult() == 1) {

                    if (operate == AGREE) {
                        Bundle bundle = new Bundle();
                        bundle.putString(KinLinkFragment_success.TIP_TEXT, StringUtils.getString(R.string.link_success));
                        // The title is the kin_link string, and the bundle carries the tip text
                        // under the key that KinLinkFragment_success reads; the final true is
                        // passed through unchanged.
                        CMFragmentActivity.addFragmentToActivity(mActivity, FragmentEntity.newInstance

                                (StringUtils.getString(R.string.kin_link), KinLinkFragment_success.class), bundle, true);
                    }

                    // Runs after both agree and reject once the server accepts; for agree it runs
                    // only after the success fragment has been handed to the activity.
                    mActivity.finish();
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler
                                                .RequestThrowable requestThrowable) {
                ToastUtils.makeText(mActivity, requestThrowable.message, Toast
                        .LENGTH_SHORT).show();
                Logger.e(TAG, requestThrowable);
                // Returning true tells HttpResObserver that the error has been handled here.
                return true;
            }
        });

    }

    @Override
    public void onLoad() {
    }

    @Override
    public void onUIVisible() {
        super.onUIVisible();
    }

    @Override
    public void unbind() {

    }
}
