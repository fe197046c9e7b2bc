/*
 * Logs a user in with a phone number and an SMS verification code. Requesting a code checks the
 * trimmed number, disables the request button, starts a 60-second countdown and asks the server to
 * send the code. Signing in sends the number and the code to RetrofitManger.login with mode 1. On
 * success it runs the same post-login steps as the password screen, then startMain returns
 * RESULT_CODE_ACTIVITY_FINISH so the calling LoginActivity also closes. The countdown is cancelled
 * when this screen is destroyed.
 */
package com.sollatix.demo.ui.activity.account;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.LoginHelper;
import com.sollatix.demo.OnMultiClickListener;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.deprecated.char4.download.BLEDownloadProcessManager;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.utils.Validate;
import com.obdero.custom.widget.AdvancedCountdownTimer;
import com.obdero.extern.network.RequestExceptionHandler;

/**
 * 短信验证码登录
 */
public class MessageCodeLoginActivity extends BaseActivity {

    private static final String TAG = "MessageCodeLoginActivit";

    private EditText phoneNum;
    private TextView mGetVerifyCode;
    /**
     * Holds the number captured when a code was requested. Sign-in reuses it and reads the field
     * only if it is still empty, so editing the field after requesting a code does not change the
     * number sent.
     */
    private String phoneNumStr;
    /**
     * Built lazily on the first code request and reused for every later request.
     */
    private AdvancedCountdownTimer countdownTimer;

    @Override
    public int setLayoutId() {
        return R.layout.activity_msgcode_login_layout;
    }

    @Override
    public void startWork() {

    }

    @Override
    public void findView() {
        setTopTitle(StringUtils.getString(R.string.msgcode_login));
        phoneNum = (EditText) findViewById(R.id.phone_number);
        mGetVerifyCode = (TextView) findViewById(R.id.get_verify_code);
        findViewById(R.id.clear_phone_number).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                phoneNum.setText("");
            }
        });
        findViewById(R.id.get_verify_code).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Trimmed before validation, so surrounding spaces neither fail the check nor
                // reach the server.
                phoneNumStr = phoneNum.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumStr)) {
                    showToast(StringUtils.getString(R.string.phoneNum_empty));
                    return;
                } else {
                    if (Validate.isMobilephone(phoneNumStr)) {
                        // The button is disabled before the request is sent and is enabled again
                        // only by the countdown's onFinish, whatever the request outcome.
                        mGetVerifyCode.setEnabled(false);
                        //请求验证码
                        startDownTimer();
                        RetrofitManger.getVerifyCode(phoneNumStr, "4", new HttpResObserver<Object>() {
                            @Override
                            public void onRequestResult(Object o) {
                                Logger.d(TAG, "短信验证码发送成功...");
                            }
                        });
                    } else {
                        showToast(StringUtils.getString(R.string.phoneNum_input_error));
                        return;
                    }
                }
            }
        });
        final EditText etVerificationCode = (EditText) findViewById(R.id.et_verification_code);

        findViewById(R.id.btn_sign_in).setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The code is sent untrimmed, unlike the phone number.
                String code = etVerificationCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.makeText(mContext, StringUtils.getString(R.string.input_code), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(phoneNumStr)) {
                    phoneNumStr = phoneNum.getText().toString().trim();
                }
                // The code takes the password position, and the fourth argument is 1, where the
                // password screen passes 0.
                RetrofitManger.login(MessageCodeLoginActivity.this, phoneNumStr, code, 1, new HttpResObserver<Boolean>() {
                    @Override
                    public void onRequestResult(Boolean result) {
                        if (!result) {
                            showToast(StringUtils.getString(R.string.login_fail));
                            return;
                        }
                        // As in LoginActivity, a user with a rec resets the BLE download process
                        // before the logged-in state is set up.
                        if (XUser.getLocalUser(mContext).isHasRec()) {
                            BLEDownloadProcessManager.getInstance().reset();
                        }
                        LoginHelper.getInstance().initLoginedState(mContext);
                        startMain();
                    }
                    @Override
                    public boolean handlerError(RequestExceptionHandler.RequestThrowable requestThrowable) {
                        // Only UNKNOWN errors are sent to the crash reporter. Every error shows
                        // its message and is logged, and true is returned in all cases.
                        if (requestThrowable.code == RequestExceptionHandler.UNKNOWN) {
                            CrashReport.postCatchedException(requestThrowable);
                        }
                        showToast(requestThrowable.message);
                        Logger.e(TAG, requestThrowable);
                        return true;
                    }
                });

            }
        });
    }


    private void startMain() {
        // setResult is called before finish so the result reaches LoginActivity, which then closes
        // itself on RESULT_CODE_ACTIVITY_FINISH.
        UIHelper.startMainActivity(MessageCodeLoginActivity.this);
        setResult(UIHelper.RESULT_CODE_ACTIVITY_FINISH, new Intent());
        finish();
    }

    private void startDownTimer() {
        if (countdownTimer == null) {
            // The countdown lasts 60,000 ms and ticks every 1,000 ms, which gives a countdown of
            // about 60 shown steps.
            countdownTimer = new AdvancedCountdownTimer.Builder().setMillisInFuture(1000 * 60).setCountDownInterval(1000).setCoundDownback(countDownCallback).build();
        }
        // Seeking to 0 before start makes a reused timer run again from the full 60 seconds.
        countdownTimer.seek(0);
        countdownTimer.start();
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    private final AdvancedCountdownTimer.CountDownCallback countDownCallback = new AdvancedCountdownTimer.CountDownCallback() {
        @Override
        public void onTick(long millisUntilFinished, float percent) {
            // Whole seconds are left after integer division. For example, 59,400 ms shows "59" and
            // 999 ms shows "0".
            mGetVerifyCode.setText(String.valueOf(millisUntilFinished / 1000));
            mGetVerifyCode.setEnabled(false);
        }

        @Override
        public void onFinish() {
            // Re-enables the request button and restores its original label once the full minute
            // has passed.
            mGetVerifyCode.setEnabled(true);
            mGetVerifyCode.setText(StringUtils.getString(R.string.get_code));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer may never have been built if no code was requested. When it exists, cancelling
        // it stops callbacks from updating this screen's views after it is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }
}
