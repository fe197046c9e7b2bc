/*
 * Keeps the logged-in user's profile and bound Bluetooth device in a SharedPreferences bean cache
 * and derives identifiers from it. Each getter reads the cached User afresh and falls back to
 * null, an empty string, -1 or 0 when none is stored. The device setters read, modify and write
 * back the whole User. Two static fields hold the user's own relationship record, built lazily,
 * and the currently selected relative; logout resets both along with the rest of the session.
 */
package com.sollatix.demo.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.cylatro.foolishframework.FFAppManager;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.LoginHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.BleDevice;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.partfun.ECGPartDataUploadManager;
import com.sollatix.redesign.entity.KinBindInfo;

import java.util.Calendar;

public class XUser {

    private static final String TAG = "XUser";

    // 自己的亲友关系
    private static KinBindInfo selfKinBindInfo;

    // 当前选中的亲友关系
    private static KinBindInfo currentSelectedKin;


    /**
     * Falls back to the user's own relationship when nothing is selected, so it returns null only
     * when no user is cached and no self record was built yet.
     */
    public static KinBindInfo getCurrentSelectedKin() {
        if (currentSelectedKin == null) {
            return toKinBindInfo(AppContext.mAppContext);
        }
        return currentSelectedKin;
    }

    public static void setCurrentSelectedKin(KinBindInfo selectedKin) {
        currentSelectedKin = selectedKin;
    }

    /**
     * The device is stored inside the User bean, so this is null when either no user or no device
     * is cached.
     */
    public static BleDevice getLocalDevice(Context context) {
        final User user = getLocalUser(context);
        if (user == null) {
            return null;
        }
        return user.getBleDevice();
    }

    public static KinBindInfo toKinBindInfo(Context context) {
        // Built once and cached until logout clears it, so profile changes made after the first
        // call are not reflected.
        if (selfKinBindInfo != null) {
            return selfKinBindInfo;
        }
        final User user = getLocalUser(context);
        if (user == null) {
            return null;
        }
        selfKinBindInfo = new KinBindInfo();
        selfKinBindInfo.setRelationship(StringUtils.getString(R.string.self));
        selfKinBindInfo.setFrUserName(user.getUserName());
        selfKinBindInfo.setFrUserId(user.getUserId());
        selfKinBindInfo.setUserId(user.getUserId());
        selfKinBindInfo.setUserTel(user.getUserTel());
        selfKinBindInfo.setUserGender(user.getUserGender());
        final int nowYear = Calendar.getInstance().get(Calendar.YEAR);
        // Age is the current calendar year minus the first dash-separated field of birthDate,
        // ignoring month and day. A null birth date or a non-numeric year field throws instead.
        final String[] strings = user.getBirthDate().split("-");
        final int year2 = Integer.parseInt(strings[0]);
        selfKinBindInfo.setAge(nowYear - year2);
        return selfKinBindInfo;
    }


    public static String getUserTel(Context context) {
        final User user = getLocalUser(context);
        if (user == null) {
            return "";
        }
        return user.getUserTel();
    }

    public static String getUserName(Context context) {
        final User user = getLocalUser(context);
        if (user == null) {
            return "";
        }
        return user.getUserName();
    }


    /**
     * @return true：该手机是user自己
     */
    public static boolean isSelf(final String phone) {
        final String userTel = getUserTel(AppContext.mAppContext);
        // No cached user or an empty phone number gives false, and a null phone never equals a
        // non-empty one.
        if (TextUtils.isEmpty(userTel)) {
            return false;
        }
        return userTel.equals(phone);
    }

    public static long getUserId(Context context) {
        final User user = getLocalUser(context);
        if (user == null) {
            // -1 marks a missing user; getUserKey checks for it.
            return -1;
        }
        return user.getUserId();
    }

    public static String getDeviceMac() {
        final BleDevice bleDevice = getLocalDevice(AppContext.mAppContext);
        if (bleDevice == null) {
            return "";
        }
        return bleDevice.getMacAddress();
    }

    public static String getDeviceSn() {
        final BleDevice bleDevice = getLocalDevice(AppContext.mAppContext);
        if (bleDevice == null) {
            return "";
        }
        return bleDevice.getSn();
    }

    /**
     * 生成Key userId_deviceSn
     */
    public static String getUserKey() {
        // Returns null when either part is missing; user 42 with serial A1 gives 42_A1.
        final long userId = getUserId(AppContext.mAppContext);
        if (userId == -1) {
            Logger.w(TAG, "getUserKey()called: userId == -1");
            return null;
        }
        final String deviceSn = getDeviceSn();
        if (TextUtils.isEmpty(deviceSn)) {
            Logger.w(TAG, "getUserKey()called: deviceSn isEmpty");
            return null;
        }
        return userId + "_" + deviceSn;
    }

    /**
     * 取手机号的最后4位数字
     */
    public static long getPhoneLast4Nums(Context context) {
        final User user = getLocalUser(context);
        if (user == null) {
            return 0;
        }
        final String userTel = user.getUserTel();
        if (!TextUtils.isEmpty(userTel)) {
            int length = userTel.length();
            // Takes the last four characters as a number: a tel ending in 1234 gives 1234, and one
            // ending in 0056 gives 56. Non-digits there throw NumberFormatException.
            if (length >= 4) {
                return Long.parseLong(userTel.substring(length - 4, length));
            }
        }
        return 0;
    }


    public static boolean setLocalDevice(Context context, BleDevice device) {
        final User user = getLocalUser(context);
        if (user == null) {
            return false;
        }
        // Read-modify-write of the whole cached User; with no user nothing is stored and false is
        // returned.
        user.setBleDevice(device);
        setLocalUser(context, user);
        return true;
    }

    public static boolean unBindLocalDevice(Context context) {
        final User user = getLocalUser(context);
        if (user == null) {
            return false;
        }
        user.setBleDevice(null);
        setLocalUser(context, user);
        // Disconnects the peripheral only after the cleared device has been persisted.
        ServiceUtils.disConnectPeripheral(AppContext.mAppContext);
        return true;
    }



    ///////////////////////////////////////////////////////////////////////////
    // 本地缓存操作
    ///////////////////////////////////////////////////////////////////////////
    public static User getLocalUser(Context context) {
        // All user state, including the bound device, comes from this one cache entry looked up by
        // the User class.
        return SpCacheManager.findBeanCacheInSharedPreferences(context, User.class);
    }

    public static void clearLocalUser(Context context) {
        SpCacheManager.clearBeanCacheInSharedPreferences(context, User.class);
    }

    public static void setLocalUser(Context context, User user) {
        SpCacheManager.updateBeanCacheInSharedPreferences(context, user);
    }

    /**
     * 注销
     */
    public static void logout(Context context) {
        // Reset so the next account rebuilds its own relationship in toKinBindInfo, and starts on itself.
        selfKinBindInfo = null;
        currentSelectedKin = null;
        // Services and activities are finished first. Then the network instance, Bluetooth link,
        // upload tasks and login state are reset, and the cached user is removed last.
        FFAppManager.getAppManager().finishAllService();
        FFAppManager.getAppManager().finishAllActivity();
        RetrofitManger.setInstanceNull();
        ServiceUtils.disConnectPeripheral(context);
        final ECGPartDataUploadManager ecgPartDataUploadManager = ECGPartDataUploadManager.getInstance();
        ecgPartDataUploadManager.clearTask();
        ecgPartDataUploadManager.zeroInit();
        LoginHelper.getInstance().loginState = 0;
        SpCacheManager.clearBeanCacheInSharedPreferences(context, User.class);
        Logger.d(TAG, "logout()called end...");
    }
}
