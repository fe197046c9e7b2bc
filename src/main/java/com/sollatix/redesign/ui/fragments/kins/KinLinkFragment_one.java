/*
 * First step of sending a kin link request: the user types a phone number, which is checked and
 * then used to look up the matching user. On the next button, a number that fails
 * Validate.isMobilephone gets a toast and is cleared from phoneNum, and the user's own number is
 * refused. Any other number goes to getUserInfoByPhoneNum. A successful lookup puts the
 * KinUserInfo into a new arguments Bundle under PHONE_USERINFO and starts KinLinkFragment_two in
 * common_container. phoneNum is saved and restored with the fragment state, so the typed number
 * comes back into the input field.
 */
package com.sollatix.redesign.ui.fragments.kins;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.entity.KinUserInfo;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.utils.Validate;
import com.obdero.extern.network.RequestExceptionHandler;

public class KinLinkFragment_one extends AbsFragment {

    private EditText inputAccout;
    /**
     * Created on the first successful lookup and reused after that; each lookup replaces its
     * arguments.
     */
    private KinLinkFragment_two kinLinkFragmentTwo;
    private String phoneNum;
    /**
     * Key for the looked-up user; KinLinkFragment_two and KinLinkAgreeFragment read the same
     * literal string.
     */
    public static final String PHONE_USERINFO = "phoneUserInfo";

    @Override
    public int getLayoutId() {
        return R.layout.design_fragment_kin_link_one_layout;
    }

    @Override
    public void onbind(View rootView) {

        inputAccout = rootView.findViewById(R.id.input_accout);

        inputAccout.requestFocus();

        rootView.findViewById(R.id.btn_next).setOnClickListener(v -> {
            // Read from the field on every tap, so each tap that passes both checks sends a new
            // lookup, even for the same number.
            phoneNum = inputAccout.getText().toString();
            if (Validate.isMobilephone(phoneNum)) {
                // Asks XUser whether the number is the current user's own, so a user cannot send a
                // link request to themselves.
                if (!XUser.isSelf(phoneNum)) {
                    RetrofitManger.getUserInfoByPhoneNum(phoneNum, new HttpResObserver<KinUserInfo>() {

                        @Override
                        public void onRequestResult(KinUserInfo result) {
                            if (kinLinkFragmentTwo == null) {
                                kinLinkFragmentTwo = new KinLinkFragment_two();
                            }
                            // A new Bundle per result means the next screen always shows the most
                            // recent lookup.
                            Bundle arguments = new Bundle();
                            arguments.putSerializable(PHONE_USERINFO, result);

                            kinLinkFragmentTwo.setArguments(arguments);

                            startToFragment(mActivity, R.id.common_container, kinLinkFragmentTwo);
                        }

                        @Override
                        public boolean handlerError(RequestExceptionHandler.RequestThrowable requestThrowable) {
                            ToastUtils.makeText(mActivity, requestThrowable.message, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    });
                } else {
                    ToastUtils.makeText(mActivity,
                            StringUtils.getString(R.string.link_request_sended_no_self));
                }
            } else {
                ToastUtils.makeText(mActivity, StringUtils.getString(R.string
                        .phoneNum_input_error), Toast.LENGTH_SHORT).show();
                // Clearing the field here means a state saved after a bad entry restores an empty
                // field instead of the rejected number.
                phoneNum = "";
            }
        });

    }

    @Override
    public void onSaveCurrentState(Bundle outState) {
        super.onSaveCurrentState(outState);
        outState.putString("phoneNum", phoneNum);
    }

    @Override
    public void onResetBeforeState(Bundle savedInstanceState) {
        super.onResetBeforeState(savedInstanceState);
        // Read back under the same "phoneNum" key used in onSaveCurrentState, then written into
        // the input field.
        phoneNum = savedInstanceState.getString("phoneNum");
        inputAccout.setText(phoneNum);
    }

    @Override
    public void onLoad() {
    }


    @Override
    public void unbind() {

    }

}
