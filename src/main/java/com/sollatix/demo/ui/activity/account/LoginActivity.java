/*
 * Drives the phone-and-password login screen and its extra medical-mode controls. findView wires
 * every button, fills both fields from the stored local user, and shows the mode menu, version
 * label and bottom-group layout only when AppMode.isMedical() is true. A successful login clears
 * any previous local user, resets BLEDownloadProcessManager when the new user has a rec,
 * initializes the logged-in state and opens the main page. The message-code login screen is
 * started for a result, and onActivityResult closes this screen too when that screen reports
 * RESULT_CODE_ACTIVITY_FINISH. The dev-mode label is refreshed in onResume and again after a run
 * mode is chosen from the menu.
 */
package com.sollatix.demo.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.cylatro.foolishframework.FFAppManager;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tencent.bugly.crashreport.CrashReport;
import com.sollatix.demo.LoginHelper;
import com.sollatix.demo.OnMultiClickListener;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.AppUtils;
import com.sollatix.demo.utils.PopuWindowHelper;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.deprecated.char4.download.BLEDownloadProcessManager;
import com.sollatix.medical.BaseUrlSelector;
import com.sollatix.medical.activity.NetworkCheckerActivity;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.observers.HttpResObserver;
import com.sollatix.redesign.ui.activity.AboutActivity;
import com.obdero.custom.utils.DisplayUtils;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.extern.network.RequestExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {

  private final static String TAG = "LoginActivity";

  /**
   * Password visibility state: 0 means hidden and 1 means shown. Only showPassword and
   * hidePassword change it, and the toggle listener reads it, so it starts at 0 and the first tap
   * shows the password.
   */
  public int mHiddenPassword = 0;

  private EditText etPassword;
  private ImageView passwordHiddenSwitch;
  private ImageView clearPhoneNumber;
  private EditText phoneNumber;
  private TextView curVersion;

  @Override
  public int setLayoutId() {
    return R.layout.activity_login;
  }

  @Override
  protected void onBeforeSetContentLayout() {
    super.onBeforeSetContentLayout();
    QMUIStatusBarHelper.setStatusBarLightMode(this); //设置黑色状态栏 字体
    // Runs before the layout is set, so the light status bar and the closing of leftover
    // activities happen before this screen appears.
    FFAppManager.getAppManager().finishBackgroundActivity();//结束前面残余的后台Activity
  }

  @Override
  public boolean hasBackButton() {
    return false;
  }

  @Override
  public void startWork() {
  }

  @Override
  public void findView() {
    //keep the status bar visible
    getWindow().setFlags(
      WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
      WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

    etPassword = (EditText) findViewById(R.id.password);

    phoneNumber = (EditText) findViewById(R.id.phone_number);
    clearPhoneNumber = (ImageView) findViewById(R.id.clear_phone_number);
    clearPhoneNumber.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        phoneNumber.setText("");
      }
    });

    passwordHiddenSwitch = (ImageView) findViewById(R.id.password_hidden_switch);
    passwordHiddenSwitch.setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        // Any value other than 0 or 1 would make a tap do nothing, because neither branch runs.
        if(mHiddenPassword == 0){showPassword();}
        else if(mHiddenPassword == 1){hidePassword();}
        // Changing the input type can move the caret, so it is put back after the last character
        // of the current text.
        String pwd = etPassword.getText().toString();
        etPassword.setSelection(pwd.length());
      }
    });
    //点击登录按钮
    findViewById(R.id.login).setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        String u = phoneNumber.getText().toString();
        String p = etPassword.getText().toString();
        // The texts are not trimmed, so a value made only of spaces passes this check and is sent
        // to the server.
        if (u.isEmpty() || p.isEmpty()) {
          ToastUtils.makeText(mContext, StringUtils.getString(R.string.username_or_password_empty), Toast.LENGTH_SHORT).show();
          return;
        }
        // Any user already stored locally is logged out first, so the login below starts without a
        // previous user's local data.
        if (null != XUser.getLocalUser(mContext)) {
          XUser.logout(mContext);
        }
        //网络请求登录接口(以手机号和密码登录)
        RetrofitManger.login(mContext, u, p, 0, new HttpResObserver<Boolean>(LoginActivity.this,true) {
          @Override
          public void onRequestResult(Boolean o) {
            // A false result only shows a failure toast, and the user stays on this screen.
            if (!o) {
              showToast(StringUtils.getString(R.string.login_fail));
              return;
            }
            // Reads the local user right after success. This depends on the login call having
            // stored that user before this result callback runs.
            if (XUser.getLocalUser(mContext).isHasRec()) {
              BLEDownloadProcessManager.getInstance().reset();
            }
            //登录成功...
            LoginHelper.getInstance().initLoginedState(mContext);
            UIHelper.startMainActivity(mContext); //登录成功后启动主页面

          }

          @Override
          public boolean handlerError(RequestExceptionHandler.RequestThrowable requestThrowable) {
            if (requestThrowable.code == RequestExceptionHandler.UNKNOWN) {
              CrashReport.postCatchedException(requestThrowable);
            }
            showToast(requestThrowable.message);
            Logger.e(TAG, requestThrowable.source);
            return true;
          }
        });
      }
    });

    // Both fields are filled only when the stored user has both a phone number and a password.
    // Otherwise they keep their layout defaults.
    User u = XUser.getLocalUser(mContext);
    if (u != null) {
      String localTel = u.getUserTel();
      String password = u.getPassword();
      if (localTel != null && password != null) {
        etPassword.setText(password);
        phoneNumber.setText(localTel);
      }
    }
    findViewById(R.id.sign_in).setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        UIHelper.startSignInActivity(LoginActivity.this);//启动注册页面
      }
    });
    findViewById(R.id.reset_password).setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        UIHelper.startVerifyCodeActivity(mContext);//启动重置密码页面
      }
    });
    //短信验证码登录
    findViewById(R.id.msgcode_login).setOnClickListener(new OnMultiClickListener() {
      @Override
      public void onMultiClick(View v) {
        Intent intent = new Intent(mContext, MessageCodeLoginActivity.class);
        // Started for a result so that onActivityResult can close this screen as well when
        // MessageCodeLoginActivity finishes after a successful login.
        startActivityForResult(intent, UIHelper.REQUESET_CODE_MSGCODE_LOGIN);
      }
    });

    // The menu entry is hidden outside medical mode, and its click listener is attached only
    // inside it.
    View cb = findViewById(R.id.mode_change);
    cb.setVisibility(AppMode.isMedical() ? View.VISIBLE : View.GONE);
    if (AppMode.isMedical()) {
      cb.setVisibility(View.VISIBLE);
      cb.setOnClickListener(new OnMultiClickListener() {
                              @Override
                              public void onMultiClick(View v) {
                                // The popup is anchored on mode_change_icon and lists the modes
                                // entries as they are, through the identity popuFormatter.
                                PopuWindowHelper.showPopupWindow(
                                        LoginActivity.this, getWindow(),
                                        findViewById(R.id.mode_change_icon),
                                        popuFormatter,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ContextCompat.getDrawable(LoginActivity.this, R.drawable.bg_white_corner),
                                        modes, new PopuWindowHelper.OnSelectedItemListener<String>() {
                                          @Override
                                          public void onSelectedItem(int position, String data) {
                                            // Positions follow the insertion order of modes: 0
                                            // opens About, 1 asks BaseUrlSelector for
                                            // authorization before letting a run mode be chosen, 2
                                            // restarts the app, and 3 opens the network checker.
                                            if (position == 0) {
                                            startActivity(new Intent(LoginActivity.this, AboutActivity.class));
                                          } else if (position == 1) {
                                              BaseUrlSelector.checkAuth(mContext, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                  // The chosen index `which` is stored as the medical
                                                  // run mode only after the RetrofitManger instance
                                                  // has been cleared. The dialog is then closed and
                                                  // the dev-mode label is redrawn so it shows the new
                                                  // mode at once.
                                                  RetrofitManger.setInstanceNull();
                                                  SpCacheManager.setMedicalRunMode(mContext, which);
                                                  dialog.dismiss();
                                                  setDevModeVisibility();
                                                }
                                              });
                                           } else if (position == 2) {
                                              UIHelper.appRestart();
                                            } else if (position == 3) {
                                              startActivity(new Intent(LoginActivity.this, NetworkCheckerActivity.class));
                                            }
                                          }
                                        });
                              }
                            }

      );
    }

    curVersion = (TextView) findViewById(R.id.curVersion);
    if (AppMode.isMedical()) {
      curVersion.setVisibility(View.VISIBLE);
      // The version label appears only in medical mode and shows the installed version name.
      curVersion.setText("版本号：" + AppUtils.getVersionName(this));
    } else {
      curVersion.setVisibility(View.GONE);
    }

    adaptMedical();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Refreshing here keeps the label correct after returning from another screen, such as the
    // network checker or About.
    setDevModeVisibility();
  }

  //动态处理显示
  private void setDevModeVisibility() {
    Logger.d(TAG,"[应用日志]setDevModeVisibility（）called,appMode = 1");
    TextView devMode = (TextView) findViewById(R.id.dev_mode);
    if (AppMode.isMedical()) {
      int medicalMode = SpCacheManager.getMedicalRunMode(this);
      Logger.d(TAG,"[应用日志]setDevModeVisibility（）called,medicalMode = "+medicalMode);
      if (medicalMode == BaseUrlSelector.MEDICAL_MODE_DEV) {
        devMode.setText("开发模式");
        devMode.setVisibility(View.VISIBLE);
      } else if (medicalMode == BaseUrlSelector.MEDICAL_MODE_PRODUCTION) {
        devMode.setText("生产模式");
        devMode.setVisibility(View.VISIBLE);
      }
      else {
        devMode.setVisibility(View.GONE);
      }
    } else {
      devMode.setVisibility(View.GONE);
    }
  }

  private void showPassword() {
    // The visible-password variation shows the text as typed, and the switch icon is tinted with
    // the primary color to mark this state.
    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    passwordHiddenSwitch.setColorFilter(mContext.getResources().getColor(R.color.colorPrimary));
    mHiddenPassword = 1;
  }

  private void hidePassword() {
    // Restores the masked password input, and clearing the tint marks the hidden state.
    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    passwordHiddenSwitch.clearColorFilter();// 清除过滤效果
    mHiddenPassword = 0;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.v(TAG, "onActivityResult()called:"+"resultCode = " + resultCode + ",requestCode = " + requestCode);
    if (resultCode == UIHelper.RESULT_CODE_ACTIVITY_FINISH) {
      setResult(UIHelper.RESULT_CODE_ACTIVITY_FINISH, new Intent());
      finish();
    }
  }

  @Override
  public void onBackPressed() {
    Logger.v(TAG, "onBackPressed()called:"+"IS_MEDICAL = " + AppMode.isMedical());
    // In medical mode the back key is ignored, so this screen can only be left by logging in or by
    // the menu actions.
    if (AppMode.isMedical()) {
      return;
    }
    super.onBackPressed();
  }

  @Override
  public int setToolbarColor() {
    return 0;
  }

  @Override
  public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
    // Returns null instead of a list, so this screen registers no broadcast actions of its own.
    return null;
  }

  @Override
  public int setToolbarId() {
    return 0;
  }

  @Override
  public boolean immersionStatusBar() {
    return true;
  }

  private void adaptMedical() {
    if (AppMode.isMedical()) {
      LinearLayout llBottom = (LinearLayout) findViewById(R.id.bottomBtnGroup);
      llBottom.setGravity(Gravity.CENTER_HORIZONTAL);
      // 80 is in dp and is converted to pixels for this device before it is used as the top
      // padding.
      llBottom.setPadding(0,DisplayUtils.dp2px(mContext,80),0,0);
    }
  }

  /**
   * The order of these labels sets the positions handled in the popup selection listener.
   * Reordering or inserting labels changes which action each entry runs.
   */
  private static final List<String> modes = new ArrayList<>();

  static {
    modes.add("应用版本");
    modes.add("模式选择");
    modes.add("应用重启");
    modes.add("网络检测");
  }

  /**
   * Returns each label unchanged, so the popup shows the modes strings as stored.
   */
  private PopuWindowHelper.PopuTextFormatter<String> popuFormatter = new PopuWindowHelper.PopuTextFormatter<String>() {
    @Override
    public String format(String text) {
      return text;
    }
  };


}
