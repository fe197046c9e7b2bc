/*
 * Changes the logged-in user's password. submit reads the three trimmed fields and the stored
 * user's phone, and checkValid runs the checks in a fixed order. Only when every check passes does
 * it call ResetPwdPresenterImpl.resetPassword. The presenter reports back through this view.
 * onResetPwd writes the new password into the stored local user and closes the screen, while
 * onError logs the message and shows it as a toast.
 */
package com.sollatix.demo.ui.activity.account;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sollatix.demo.R;
import com.sollatix.demo.contract.account.IResetPwdContract;
import com.sollatix.demo.contract.account.ResetPwdPresenterImpl;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.base.BaseActivity;
import com.obdero.custom.utils.ToastUtils;

public class ModifyPasswordActivity extends BaseActivity implements IResetPwdContract.IResetPwdView{

  private static final String TAG = "ModifyPasswordActivity";
  private Button mCompleteBtn;
  private ResetPwdPresenterImpl mResetPwdPresenter;
  /**
   * Keeps the submitted new password between submit and the asynchronous onResetPwd callback,
   * which saves it locally.
   */
  private String mNewPassword;
  private EditText mPasswordEt;
  private EditText mNewPasswordEt;
  private EditText mConfirmPasswordEt;

  @Override
  public int setLayoutId() {
    return R.layout.activity_modify_password;
  }

  @Override
  public void startWork() {
  }

  @Override
  public boolean hasBackButton() {
    return true;
  }

  @Override
  public void findView() {
    setTopTitle(StringUtils.getString(R.string.modify_password));


    mCompleteBtn = (Button) findViewById(R.id.btn_complete);
    mPasswordEt = (EditText) findViewById(R.id.et_password);
    mNewPasswordEt = (EditText) findViewById(R.id.et_new_password);
    mConfirmPasswordEt = (EditText) findViewById(R.id.et_confirm_password);

    mCompleteBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submit();
      }
    });

    // Created last in findView. Its callbacks arrive through the IResetPwdView methods below.
    mResetPwdPresenter = ResetPwdPresenterImpl.newInstance(this);
  }

  private void submit(){
    String oldPassword = mPasswordEt.getText().toString().trim();
    String newPassword = mNewPasswordEt.getText().toString().trim();
    String newConfirmPwd = mConfirmPasswordEt.getText().toString().trim();

    User u = XUser.getLocalUser(ModifyPasswordActivity.this);
    // The phone number for the reset comes from the stored user, not from any input field.
    String phone = u.getUserTel();

    if (!checkValid(oldPassword,newPassword,newConfirmPwd)){
      return;
    }else {
      Logger.v(TAG, "[修改密码]正在设置密码：phone=" + phone);
      mNewPassword = newPassword;
      mResetPwdPresenter.resetPassword(phone,newPassword);
    }

  }

  /**
   * Checks run in this order and stop at the first failure, which shows a toast and returns false:
   * old password empty, old password not equal to the stored one, new password empty, new length
   * outside 6 to 12 inclusive, confirmation empty, confirmation different, and new equal to old.
   */
  private boolean checkValid(String oldPassword,String newPassword,String newConfirmPwd) {

    if (TextUtils.isEmpty(oldPassword)) {//判空
      ToastUtils.makeText(ModifyPasswordActivity.this, StringUtils.getString(R.string.old_password_noEmpty), Toast.LENGTH_SHORT).show();
      return false;
    } else if (!XUser.getLocalUser(this).getPassword().equals(oldPassword)) {//判旧密码是否正确
      ToastUtils.makeText(ModifyPasswordActivity.this, StringUtils.getString(R.string.old_password_error), Toast.LENGTH_SHORT).show();
      return false;
    } else if (TextUtils.isEmpty(newPassword)) {//判新密码判空
      ToastUtils.makeText(ModifyPasswordActivity.this, StringUtils.getString(R.string.new_password_noEmpty), Toast.LENGTH_SHORT).show();
      return false;
    } else if (newPassword.length()<6||newPassword.length()>12){//限定长度6-12位
      ToastUtils.makeText(ModifyPasswordActivity.this, StringUtils.getString(R.string.password_valid_len), Toast.LENGTH_SHORT).show();
      return false;
    } else if (TextUtils.isEmpty(newConfirmPwd)){
      ToastUtils.makeText(ModifyPasswordActivity.this,StringUtils.getString(R.string.makeSure_password),Toast.LENGTH_SHORT).show();
      return false;
    } else if (!newConfirmPwd.equals(newPassword)){
      ToastUtils.makeText(this,StringUtils.getString(R.string.input_no_same),Toast.LENGTH_SHORT).show();
      return false;
    } else if (newPassword.equals(oldPassword)){
      ToastUtils.makeText(this,StringUtils.getString(R.string.new_old_no_same),Toast.LENGTH_SHORT).show();
      return false;
    } else {
      return true;
    }
  }


  @Override
  public void onBegin() {

  }

  @Override
  public void onError(String error) {
    Logger.e(TAG,"[修改密码]" + "设置密码发生错误：" + error);
    showToast(error);
  }

  @Override
  public void onComplete() {

  }

  @Override
  public void onResetPwd() {

    // Updating the stored password keeps the old-password check in checkValid matching the new
    // password on the next change.
    User u = XUser.getLocalUser(ModifyPasswordActivity.this);
    u.setPassword(mNewPassword);
    XUser.setLocalUser(ModifyPasswordActivity.this,u);

    ToastUtils.makeText(this,StringUtils.getString(R.string.modify_password_success),Toast.LENGTH_SHORT).show();
    finish();
  }

  @Override
  public void onGetVerifyCode() {

  }

  @Override
  public void onCheckVerifyCode() {

  }
}
