/*
 * Resets a password by SMS code. The phone number, the new password typed twice and the code are
 * checked locally, and then ResetPwdPresenterImpl checks the code with type "2". Its
 * onCheckVerifyCode callback asks the presenter to reset the password, and onResetPwd shows a
 * message and logs out after one second. The presenter's onBegin, onComplete and onError show and
 * cancel one reused progress dialog. A single AdvancedCountdownTimer keeps the get-code button
 * locked for 60 seconds after each request.
 */
package com.sollatix.demo.ui.activity.account;

import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollatix.demo.OnMultiClickListener;
import com.sollatix.demo.R;
import com.sollatix.demo.contract.account.IResetPwdContract;
import com.sollatix.demo.contract.account.ResetPwdPresenterImpl;
import com.sollatix.demo.ui.activity.FunnyBaseActivity;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.custom.dialog.ProgressDialog;
import com.obdero.custom.utils.Validate;
import com.obdero.custom.widget.AdvancedCountdownTimer;

public class VerifyCodeActivity extends FunnyBaseActivity implements IResetPwdContract.IResetPwdView {

    private static final String TAG = "VerifyCodeActivity";

    private EditText phoneNum;
    private EditText newPassword;

    private EditText etConfirmPassword;

    private EditText verifyCode;

    private TextView mGetVerifyCode;

    private ImageView passwordHiddenSwitch;

    private ProgressDialog mProgressDialog;

    /**
     * The submit handler fills these fields, and onCheckVerifyCode and the reset call read them
     * afterwards.
     */
    private String phoneNumStr;
    private String passwordStr;
    private String verifyCodeStr;

    private ResetPwdPresenterImpl mResetPwdPresenter;
    private AdvancedCountdownTimer countdownTimer;

    @Override
    public int setLayoutId() {
        return R.layout.activity_verifycode_layout;
    }

    @Override
    public void init() {
        mResetPwdPresenter = ResetPwdPresenterImpl.newInstance(this);
        phoneNum = (EditText) findViewById(R.id.phone_number);
        newPassword = (EditText) findViewById(R.id.password);
        etConfirmPassword = (EditText) findViewById(R.id.confirmPassword);
        verifyCode = (EditText) findViewById(R.id.et_verification_code);
        passwordHiddenSwitch = (ImageView) findViewById(R.id.password_hidden_switch);
        mGetVerifyCode = (TextView) findViewById(R.id.get_verify_code);

        findViewById(R.id.clear_phone_number).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                phoneNum.setText("");
            }
        });
        passwordHiddenSwitch.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Same switch as on the sign-up screen: 0 masked, 1 visible, both fields change
                // together, and the cursor goes back to the end.
                if (mHiddenPassword == 0) {
                    newPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etConfirmPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordHiddenSwitch.setColorFilter(mContext.getResources().getColor(R.color.colorPrimary));
                    mHiddenPassword = 1;
                } else if (mHiddenPassword == 1) {
                    newPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                    etConfirmPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordHiddenSwitch.clearColorFilter();
                    mHiddenPassword = 0;
                }
                final String passWord = newPassword.getText().toString();
                newPassword.setSelection(passWord.length());
            }
        });
        mGetVerifyCode.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                phoneNumStr = phoneNum.getText().toString().trim();
                // An empty number gets its own message, separate from a badly formed one.
                if (TextUtils.isEmpty(phoneNumStr)) {
                    showToast(StringUtils.getString(R.string.phoneNum_empty));
                    return;
                }
                if (Validate.isMobilephone(phoneNumStr)) {
                    // Locked before the request is sent; onError does not stop the timer, so after
                    // a failed request the button stays locked until onFinish.
                    mGetVerifyCode.setEnabled(false);
                    startDownTimer();
                    mResetPwdPresenter.getVerifyCode(phoneNumStr, "2");
                } else {
                    showToast(StringUtils.getString(R.string.phoneNum_input_error));
                }
            }
        });
        findViewById(R.id.btn_sign_in).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {

                // Trimmed, like the code request, and it replaces the number stored there.
                phoneNumStr = phoneNum.getText().toString().trim();
                // Each check returns at its first failure, in order: phone, password presence,
                // password length, confirmation, code.
                if (TextUtils.isEmpty(phoneNumStr)) {
                    showToast(StringUtils.getString(R.string.phoneNum_empty));
                    return;
                }

                passwordStr = newPassword.getText().toString();
                if (TextUtils.isEmpty(passwordStr)) {
                    showToast(StringUtils.getString(R.string.new_password_noEmpty));
                    return;
                }

                // Inclusive range: 6 to 12 characters pass.
                if (passwordStr.length() < 6 || passwordStr.length() > 12) {
                    showToast(StringUtils.getString(R.string.password_valid_len));
                    return;
                }

                final String confirmPassword = etConfirmPassword.getText().toString();

                // Exact match with no trimming.
                if (confirmPassword.isEmpty() || !confirmPassword.equals(passwordStr)) {
                    showToast(StringUtils.getString(R.string.input_no_same));
                    return;
                }

                verifyCodeStr = verifyCode.getText().toString();
                if (TextUtils.isEmpty(verifyCodeStr)) {
                    showToast(StringUtils.getString(R.string.code_empty));
                    return;
                }
                // This call only checks the code; the password is reset from onCheckVerifyCode
                // once the check has passed.
                mResetPwdPresenter.checkVerifyCode(phoneNumStr, "2", verifyCodeStr);

            }
        });
    }

    /**
     * 验证码倒计时
     */
    private void startDownTimer() {
        // Built on the first request only; later requests reuse the same timer, calling seek(0)
        // and then start on it.
        if (countdownTimer == null)
            countdownTimer = new AdvancedCountdownTimer.Builder()
                    .setMillisInFuture(60 * 1000)//60S倒计时
                    .setCountDownInterval(1000)//1秒更新一次
                    .setCoundDownback(countDownCallback)
                    .build();
        countdownTimer.seek(0);
        countdownTimer.start();
    }

    private final AdvancedCountdownTimer.CountDownCallback countDownCallback = new AdvancedCountdownTimer.CountDownCallback() {
        @Override
        public void onTick(long millisInFuture, float percents) {
            // Whole seconds by integer division: 59500 ms shows "59". The label is a bare number,
            // with no unit string.
            mGetVerifyCode.setText(String.valueOf(millisInFuture / 1000));
            // Set on every tick as well, so the button stays locked even if something re-enabled
            // it mid-count.
            mGetVerifyCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            mGetVerifyCode.setEnabled(true);
            mGetVerifyCode.setText(StringUtils.getString(R.string.get_code));
        }
    };

    @Override
    public void onBegin() {
        showResetDialog();
    }

    @Override
    public void onComplete() {
        cancelResetDialog();
    }

    @Override
    public void onError(String message) {
        Logger.e(TAG, "onError: message=" + message);
        showToast(message);
        cancelResetDialog();
    }

    @Override
    public void onGetVerifyCode() {
        showToast(StringUtils.getString(R.string.code_send_success));
    }

    @Override
    public void onCheckVerifyCode() {
        // Uses the phone number and password stored by the last submit click.
        mResetPwdPresenter.resetPassword(phoneNumStr, passwordStr);
    }

    @Override
    public void onResetPwd() {
        showToast(StringUtils.getString(R.string.new_password_setted_relogin));
        // Logout waits 1000 ms, so the message is shown before the screen changes.
        safeHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UIHelper.logout();
            }
        }, 1000);
    }

    private void showResetDialog() {

        // Created on first use, then reused for every later request.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }

        // Shown only when not already showing and while the base-class isRunning flag is true.
        if (!mProgressDialog.isShowing() && isRunning) {
            mProgressDialog.show();
            mProgressDialog.setContentText(StringUtils.getString(R.string.new_password_setting));
        }
    }

    private void cancelResetDialog() {
        // Cancelled only while isRunning is true; otherwise the dialog is left as it is.
        if (mProgressDialog != null && isRunning) {
            mProgressDialog.cancel();
        }
    }

    @Override
    public void refreshUI() {

    }

    private int mHiddenPassword = 0;
}
