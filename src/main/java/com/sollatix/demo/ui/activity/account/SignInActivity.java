/*
 * Registers a new account by phone number. The user requests an SMS code, enters a password twice,
 * enters the code, and then a User holding the phone number and password is passed to
 * NameAndSexInputActivity. Code requests and checks go through AbsVerifyCodePresenterImpl with
 * type "1", which reports back through the IVerifyCodeView methods here. A one-second RxJava
 * interval locks the get-code button for 60 seconds, and onError and onDestroy share mCountDowner
 * and mGetVerifyCode with it. A finish result from the next screen is passed on to this screen's
 * caller.
 */
package com.sollatix.demo.ui.activity.account;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sollatix.demo.R;
import com.sollatix.demo.contract.account.AbsVerifyCodePresenterImpl;
import com.sollatix.demo.contract.account.IVerifyCodeContract;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.ui.activity.FunnyBaseActivity;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.ui.activity.AgareementActivity;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.utils.Validate;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class SignInActivity extends FunnyBaseActivity implements IVerifyCodeContract.IVerifyCodeView {

    public static final String TAG = SignInActivity.class.getSimpleName();
    private AbsVerifyCodePresenterImpl presenter;
    private TextView mGetVerifyCode;
    /**
     * Length of the lockout in seconds; tick n of the interval shows COUNT_DOWN_TIME minus n.
     */
    private final int COUNT_DOWN_TIME = 60;
    /**
     * Subscription of the running countdown, or null before the first request; stopCountDown
     * disposes it but leaves the reference set.
     */
    private Disposable mCountDowner;
    /**
     * Kept in fields rather than locals because onCheckVerifyCode, which can run later from a
     * presenter callback, reads both to build the User.
     */
    private String mPhoneNum;
    private String mPassword;
    /**
     * Hidden until a countdown runs out, then made visible by the countdown callback.
     */
    private View mVoiceVerificationCode;

    @Override
    public int setLayoutId() {
        return R.layout.activity_sign_in;
    }

    @Override
    public void init() {
        // Passing this as the view routes the presenter's results to onGetVerifyCode,
        // onCheckVerifyCode and onError below.
        presenter = new AbsVerifyCodePresenterImpl(this);
        mVoiceVerificationCode = findViewById(R.id.voice_verification_code);
        EditText phoneNumber = (EditText) findViewById(R.id.phone_number);
        ImageView clearPhoneNum = (ImageView) findViewById(R.id.clear_phone_number);
        clearPhoneNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNumber.setText("");
            }
        });
        final EditText etPassword = (EditText) findViewById(R.id.password);
        final EditText etConfirmPassword = (EditText) findViewById(R.id.confirmPassword);
        final ImageView passwordHiddenSwitch = (ImageView) findViewById(R.id.password_hidden_switch);
        passwordHiddenSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHiddenPassword == 0) {
                    etPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etConfirmPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordHiddenSwitch.setColorFilter(mContext.getResources().getColor(R.color.colorPrimary));
                    mHiddenPassword = 1;
                } else if (mHiddenPassword == 1) {
                    etPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                    etConfirmPassword.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordHiddenSwitch.clearColorFilter();
                    mHiddenPassword = 0;
                }
                // Puts the cursor back at the end of the password after the input type change.
                final String passWord = etPassword.getText().toString();
                etPassword.setSelection(passWord.length());
            }
        });
        mGetVerifyCode = (TextView) findViewById(R.id.get_verify_code);

        mGetVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed here, so surrounding spaces don't fail validation; the submit handler
                // trims the field too.
                mPhoneNum = phoneNumber.getText().toString().trim();
                // The button is disabled and the countdown starts at once, without waiting for the
                // server; only onError or the end of the countdown re-enables it.
                if (Validate.isMobilephone(mPhoneNum)) {
                    presenter.getVerifyCode(mPhoneNum, "1");
                    mGetVerifyCode.setEnabled(false);
                    startCountDown();
                } else {
                    ToastUtils.makeText(mContext, StringUtils.getString(R.string.phoneNum_input_error), Toast.LENGTH_SHORT).show();
                    // An invalid number is not kept; the submit handler reads the field again
                    // anyway.
                    mPhoneNum = null;
                }
            }
        });

        final EditText etVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        final Button btnSignIn = (Button) findViewById(R.id.btn_sign_in);
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code = etVerificationCode.getText().toString();
                final String password = etPassword.getText().toString();
                final String confirmPassword = etConfirmPassword.getText().toString();
                // This overwrites the number from the code request, so the User gets whatever is
                // in the field at submit time, trimmed like the code request.
                mPhoneNum = phoneNumber.getText().toString().trim();
                // The checks run in this order and stop at the first failure, so a 5-character
                // password with an empty code reports the length message, not the missing code.
                if (mPhoneNum.isEmpty()) {
                    ToastUtils.makeText(mContext, StringUtils.getString(R.string.input_phoneNum_get_code), Toast.LENGTH_SHORT).show();
                } else if (password.isEmpty()) {
                    ToastUtils.makeText(mContext, StringUtils.getString(R.string.input_password), Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6 || password.length() > 12) {
                    ToastUtils.makeText(mContext, StringUtils.getString(R.string.password_valid_len), Toast.LENGTH_SHORT).show();
                } else if (confirmPassword.isEmpty() || !confirmPassword.equals(password)) {
                    ToastUtils.makeText(mContext, StringUtils.getString(R.string.input_no_same), Toast.LENGTH_SHORT).show();
                } else if (code.isEmpty()) {
                    ToastUtils.makeText(mContext, StringUtils.getString(R.string.input_code), Toast.LENGTH_SHORT).show();
                } else {
                    // Stored only once every check has passed, for onCheckVerifyCode to use.
                    mPassword = password;
                    // In market mode the entered code goes to the presenter for checking;
                    // otherwise onCheckVerifyCode runs straight away and the code is only required
                    // to be non-empty.
                    if (AppMode.isMarketMode())
                        presenter.checkVerifyCode(mPhoneNum, "1", code);
                    else
                        onCheckVerifyCode();
                }
            }
        });
        TextView agareement_tv = (TextView) findViewById(R.id.agareement_tv);
        agareement_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AgareementActivity.class));
            }
        });
        dealCheckBox = (CheckBox) findViewById(R.id.dealCheckBox);
        // The sign-in button follows the agreement box: unchecking it disables submission.
        dealCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                btnSignIn.setEnabled(isChecked);
            }
        });

    }

    private CheckBox dealCheckBox;//协议

    private CharSequence agareement() {
        return Html.fromHtml(StringUtils.getString(R.string.agareement_tip));
    }

    @Override
    public void refreshUI() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here stops the interval from updating views after the activity is destroyed.
        stopCountDown();
        resetGetVerifyBtn();
    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(String message) {
        // Ends the lockout on any presenter error, so the user can request a new code straight
        // away.
        ToastUtils.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        stopCountDown();
        resetGetVerifyBtn();
    }

    @Override
    public void onGetVerifyCode() {
        ToastUtils.makeText(mContext, StringUtils.getString(R.string.code_send_success), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCheckVerifyCode() {
        ToastUtils.makeText(mContext, StringUtils.getString(R.string.code_valid), Toast.LENGTH_SHORT).show();
        User user = new User();
        user.setUserTel(mPhoneNum);
        user.setPassword(mPassword);
        Logger.v(TAG, "[心管家账号注册]设置UserTel:" + user.getUserTel());
        // Only whether a password is set reaches the log, never its text.
        Logger.v(TAG, "[心管家账号注册]设置Password:" + (user.getPassword() == null ? null : "******"));
        Intent intent = new Intent(mContext, NameAndSexInputActivity.class);
        intent.putExtra("User", user);
        // The request code is not checked in onActivityResult, which reacts only to the result
        // code.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the next screen finishes with RESULT_CODE_ACTIVITY_FINISH, the same code is handed
        // to this screen's caller and this screen closes too, so the whole chain closes.
        if (resultCode == UIHelper.RESULT_CODE_ACTIVITY_FINISH) {
            setResult(UIHelper.RESULT_CODE_ACTIVITY_FINISH, new Intent());//用于结束上层页面
            finish();
        }
    }

    /**
     * 验证码倒数工具
     */
    private void startCountDown() {
        // Any earlier subscription is disposed first, so two intervals never write to the button
        // at the same time.
        if (mCountDowner != null) {
            mCountDowner.dispose();
            mCountDowner = null;
        }
        // Ticks are moved to the main thread because the consumer changes views.
        mCountDowner = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // The first emission, 0, arrives after one second and shows 60; 59 shows
                        // 1; 60 gives 0, which ends the countdown. Until that first tick the
                        // button keeps its old label while disabled.
                        int curCount = (int) (COUNT_DOWN_TIME - aLong);
                        if (curCount > 0) {
                            mGetVerifyCode.setText(curCount + StringUtils.getString(R.string.second));
                        } else {
                            stopCountDown();
                            resetGetVerifyBtn();
                            mVoiceVerificationCode.setVisibility(View.VISIBLE);//显示倒计时结束时,取消验证码计时的按钮才显示语音通知获取验证码
                        }
                    }
                });
    }

    private void stopCountDown() {
        if (mCountDowner == null) return;
        mCountDowner.dispose();
    }

    /**
     * Restores the idle label and enabled state; called after the countdown ends, on error and on
     * destroy.
     */
    private void resetGetVerifyBtn() {
        mGetVerifyCode.setText(StringUtils.getString(R.string.get_code));
        mGetVerifyCode.setEnabled(true);
    }

    @Override
    public int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_white;
    }

    /**
     * Password visibility state: 0 means masked and 1 means visible, and each switch click flips
     * both password fields together.
     */
    public int mHiddenPassword = 0;
}
