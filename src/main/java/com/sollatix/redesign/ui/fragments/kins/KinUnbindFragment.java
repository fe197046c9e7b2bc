/*
 * Shows one linked kin's profile and lets the user remove the link. onbind reads a KinBindInfo
 * from the "phoneUserInfo" argument, fills the avatar, name, phone, age and sex views, and
 * attaches the unbind button. A tap opens a confirmation dialog whose positive button sends the
 * unbind request for the record's frId. A result code of 1 shows a toast and finishes the host
 * activity, while request errors are logged and shown as a toast.
 */
package com.sollatix.redesign.ui.fragments.kins;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.GlideRequestOptions;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.entity.KinBindInfo;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.network.NetResponse;
import com.obdero.extern.network.RequestExceptionHandler;

public class KinUnbindFragment extends AbsFragment {

    private static final String TAG = "KinLinkAgreeFragment";

    private KinBindInfo userInfo;

    private RoundedImageView avatarImageView;
    private TextView kinName;
    private TextView kinPhone;
    private TextView kinAge;
    private ImageView kinSex;

    @Override
    public void onbind(View rootView) {
        // When the argument is missing, the method returns before the click listener is attached,
        // so showDialog and operateKinUnbind only run with userInfo set.
        userInfo = (KinBindInfo) getArguments().getSerializable("phoneUserInfo");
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

        kinPhone.setText(userInfo.getUserTel());
        kinName.setText(userInfo.getFrUserName());
        // The age is turned into text and passed into the sui string resource.
        kinAge.setText(StringUtils.getString(R.string.sui, String.valueOf(userInfo.getAge())));
        // A gender value of 1 picks the male drawable; any other value picks the female one.
        kinSex.setImageResource(userInfo.getUserGender() == 1 ? R.drawable.male_color : R.drawable.female_color);
        Glide.with(mActivity)
                .load(userInfo.getUserAvatar())
                .apply(GlideRequestOptions.AVATAR_OPTIONS)
                .into(avatarImageView);
        rootView.findViewById(R.id.textview1).setVisibility(View.GONE);

        rootView.findViewById(R.id.unbind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    private void showDialog() {
        PromptDialog promptDialog = new PromptDialog.Builder()
                .setContext(mActivity)
                .setPromptInfoText(StringUtils.getString(R.string.kin_unbind_dialog_tip))
                .setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
                    @Override
                    public void onClickListener(View view) {
                        // The unbind request is sent only from the dialog's positive button, never
                        // straight from the screen's button.
                        operateKinUnbind();
                    }
                }).create();
        promptDialog.show();
    }

    private void operateKinUnbind() {
        RetrofitManger.operateKinUnbindRequest(userInfo.getFrId(), new HttpResObserver<NetResponse>() {
            @Override
            public void onRequestResult(NetResponse response) {
                // Any other result code leaves the screen open without a message.
                if (response.getCallResult() == 1) {
                    ToastUtils.makeText(mActivity, StringUtils.getString(R.string.kin_unbind_success));
                    mActivity.finish();
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable e) {
                Logger.e(TAG, e);
                // The exception's message is shown to the user and the activity is not finished,
                // so the unbind button can be tapped again.
                ToastUtils.makeText(mActivity, e.message);
                return true;
            }
        });
    }

    @Override
    public void onUIVisible() {
        super.onUIVisible();
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void unbind() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_kin_link_unbind_layout;
    }
}
