/*
 * Wraps XXPermissions so callers get a two-method callback. When permissions are already granted,
 * onGranted(true) is reported at once; otherwise the system request runs and its result is
 * forwarded. Storage requests first show an explanatory prompt whose confirm button triggers the
 * request, and a separate dialog sends the user to the app's permission settings.
 */
package com.sollatix.demo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;

import java.util.List;

public class ZXPermission {

    /**
     * all is true when every requested permission was granted; never is true when at least one was
     * denied permanently, as reported by XXPermissions.
     */
    public interface OnPermissionCallback {
        void onGranted(boolean all);
        void onDenied(boolean never);
    }

    public static final String[] LOCATION_FOREGROUND = {
            Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION};

    /**
     * Background location is requested together with both foreground location permissions.
     */
    public static final String[] LOCATION_BACKGROUND = {
            Permission.ACCESS_FINE_LOCATION, Permission.ACCESS_COARSE_LOCATION, Permission.ACCESS_BACKGROUND_LOCATION};

    public static boolean isStoragePermissionGranted() {
        // Checks the whole storage group against the application context, so no Activity is
        // needed.
        return XXPermissions.isGranted(AppContext.mAppContext, Permission.Group.STORAGE);
    }

    public static void storagePermission(Activity activity, final OnPermissionCallback callback) {
        requestWithTipDialog(activity, StringUtils.getString(R.string.storage_permission), Permission.Group.STORAGE, callback);
    }

    public static void locationPermission(final Context context, final boolean foreground, final OnPermissionCallback callback) {
        if (foreground) {
            // Only the foreground path checks here, but request repeats the check, so both paths
            // skip the system prompt when everything is already granted. The callback must be
            // non-null on this branch.
            if (XXPermissions.isGranted(context, LOCATION_FOREGROUND)) {
                callback.onGranted(true);
            } else {
                request(context, LOCATION_FOREGROUND, callback);
            }
        } else {
            request(context, LOCATION_BACKGROUND, callback);
        }
    }

    /**
     * Install and camera requests go straight to request, without an explanatory dialog.
     */
    public static void installPermission(Context context, final OnPermissionCallback callback) {
        request(context, new String[]{Permission.REQUEST_INSTALL_PACKAGES}, callback);
    }

    public static void cameraPermission(Context context, final OnPermissionCallback callback) {
        request(context, new String[]{Permission.CAMERA}, callback);
    }

    public static void requestWithTipDialog(
            final Activity activity, final String tipInfo,
            final String[] permissions, final OnPermissionCallback callback) {
        // When the permissions are already granted, the callback fires at once and no dialog is
        // shown. Otherwise the dialog has no negative button, and the request starts only from its
        // positive click.
        if (XXPermissions.isGranted(activity, permissions)) {
            if (callback != null) {
                callback.onGranted(true);
            }
            return;
        }
        new PromptDialog.Builder()
                .setContext(activity)
                .setTitleStr(StringUtils.getString(R.string.prompt))
                .setPromptInfoText(tipInfo)
                .setContentGravity(Gravity.START)
                .setNegativeBtnEnable(false)
                .setOnPositiveClickListener(view -> {
                    request(activity, permissions, callback);
                })
                .create()
                .show();
    }

    public static void request(Context context, final String[] permissions, final OnPermissionCallback callback) {
        // callback may be null on every path here; the library's granted and denied results are
        // reduced to their all and never flags.
        if (XXPermissions.isGranted(context, permissions)) {
            if (null != callback) {
                callback.onGranted(true);
            }
        } else {
            XXPermissions.with(context)
                    .permission(permissions)
                    .request(new com.hjq.permissions.OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (null != callback) {
                                callback.onGranted(all);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            if (null != callback) {
                                callback.onDenied(never);
                            }
                        }
                    });
        }
    }

    /**
     * The caller's positive listener runs before the settings page opens; the shown dialog is
     * returned so the caller can keep or dismiss it.
     */
    public static PromptDialog openPermissionSetting(
            final Activity activity, final String[] permissions, DialogInterface.OnPositiveButtonListener positiveButtonListener,
                                                     DialogInterface.OnNegativeButtonListener negativeButtonListener) {
        final PromptDialog dialog = new PromptDialog.Builder()
                .setContext(activity)
                .setTitleStr(StringUtils.getString(R.string.prompt))
                .setContentGravity(Gravity.START)
                .setPromptInfoText(StringUtils.getString(R.string.agree_all_permissions_set))
                .setOnPositiveClickListener(view -> {
                    if (null != positiveButtonListener) {
                        positiveButtonListener.onClickListener(view);
                    }
                    // 跳转到应用设置界面
                    XXPermissions.startPermissionActivity(activity, permissions);
                })
                .setOnNegativeClickListener(negativeButtonListener)
                .create();
        dialog.show();
        return dialog;
    }
}
