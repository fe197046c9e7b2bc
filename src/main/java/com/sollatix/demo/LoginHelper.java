package com.sollatix.demo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obdero.extern.network.ApiException;
import com.obdero.extern.network.RequestExceptionHandler;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.ServiceUtils;
import com.sollatix.demo.utils.XUser;
import com.sollatix.demo.utils.log.BussinessType;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.observers.HttpResObserver;

/**
 * Login state of the account and the automatic login with the stored credentials.
 * <p>
 * loginState: -1 while not yet known (automatic login still running), 0 when the user has to log
 * in, 1 when logged in. Each result of the automatic login is broadcast with the action
 * {@link #ACTION_AUTO_LOGIN_STATE}, the state in the int extra of the same name; the splash
 * screens wait for it.
 */
public class LoginHelper {

    private static final String TAG = "LoginHelper";

    public static final String ACTION_AUTO_LOGIN_STATE = "com.sollatix.autologin.state";

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_LOGOUT = 0;
    public static final int STATE_LOGINED = 1;

    private static volatile LoginHelper sInstance;

    public volatile int loginState = STATE_UNKNOWN;

    private LoginHelper() {
    }

    public static LoginHelper getInstance() {
        if (sInstance == null) {
            synchronized (LoginHelper.class) {
                if (sInstance == null) {
                    sInstance = new LoginHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Logs in again with the credentials of the stored user: the password when there is one,
     * otherwise the last verification code. Without a stored user or credentials the state
     * becomes 0 at once. When the server cannot be reached the stored account stays logged in, so
     * the device keeps working offline; a refusal by the server logs out.
     */
    public void autoLogin(final Context context) {
        final User user = XUser.getLocalUser(context);
        if (user == null || TextUtils.isEmpty(user.getUserTel())) {
            Logger.d(TAG, BussinessType.AUTO_LOGIN + "no local user");
            setStateAndNotify(context, STATE_LOGOUT);
            return;
        }
        final String password = user.getPassword();
        final String code = user.getMsgCode();
        final int method;
        final String credential;
        if (!TextUtils.isEmpty(password)) {
            method = 0;
            credential = password;
        } else if (!TextUtils.isEmpty(code)) {
            method = 1;
            credential = code;
        } else {
            Logger.d(TAG, BussinessType.AUTO_LOGIN + "no stored credential");
            setStateAndNotify(context, STATE_LOGOUT);
            return;
        }
        Logger.d(TAG, BussinessType.AUTO_LOGIN + "start, method = " + method);
        RetrofitManger.login(context, user.getUserTel(), credential, method, new HttpResObserver<Boolean>() {
            @Override
            public void onRequestResult(Boolean result) {
                Logger.d(TAG, BussinessType.AUTO_LOGIN + "result = " + result);
                if (result != null && result) {
                    initLoginedState(context);
                    notifyState(context, STATE_LOGINED);
                } else {
                    setStateAndNotify(context, STATE_LOGOUT);
                }
            }

            @Override
            public boolean handlerError(RequestExceptionHandler.RequestThrowable ex) {
                Logger.e(TAG, BussinessType.AUTO_LOGIN + "error: code = " + ex.code + ", msg = " + ex.message);
                // A server answer refuses the account; a network failure keeps the stored login.
                if (ex.source instanceof ApiException) {
                    setStateAndNotify(context, STATE_LOGOUT);
                } else {
                    initLoginedState(context);
                    notifyState(context, STATE_LOGINED);
                }
                return true;
            }
        });
    }

    /**
     * Marks the account logged in and starts the device connection when a device is bound.
     */
    public void initLoginedState(Context context) {
        loginState = STATE_LOGINED;
        ServiceUtils.startConnectPeripheral(context, 0);
        ServiceUtils.startWakeUpJobService(context);
    }

    private void setStateAndNotify(Context context, int state) {
        loginState = state;
        notifyState(context, state);
    }

    private void notifyState(Context context, int state) {
        Intent intent = new Intent(ACTION_AUTO_LOGIN_STATE);
        intent.putExtra(ACTION_AUTO_LOGIN_STATE, state);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
