// Stand-in for XXPermissions 12.x-13.x (com.hjq.permissions.XXPermissions): asks Android for the permissions for
// real. Granted ones answer at once; the rest are requested through a small headless fragment on the activity
// (runtime permissions with ActivityCompat-style requestPermissions, background location after the foreground
// ones, the install-packages permission on its settings page) and the callback gets the actual results.
package com.hjq.permissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class XXPermissions {

    private final Context mContext;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Context context) {
        mContext = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (permission != null && !mPermissions.contains(permission)) {
                    mPermissions.add(permission);
                }
            }
        }
        return this;
    }

    /** Requests the permissions; the callback runs on the main thread. */
    public void request(OnPermissionCallback callback) {
        // This stub does not check that each permission is declared in the app manifest, whereas
        // XXPermissions in its debug mode throws for an undeclared one.
        List<String> permissions = new ArrayList<>(mPermissions);
        Activity activity = findActivity(mContext);
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(mContext, permission)) {
                missing.add(permission);
            }
        }
        // When no activity is found, or no permission was given, this stub still calls back once
        // with the current state (an empty list reaches onGranted with all true); the
        // XXPermissions library instead returns without calling back, and throws in its debug
        // mode.
        if (missing.isEmpty() || activity == null || activity.isFinishing()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Nothing to ask, or no screen to ask on: answer with the current state.
            deliver(mContext, activity, permissions, callback);
            return;
        }
        PermissionFragment.start(activity, permissions, missing, callback);
    }

    public static boolean isGranted(Context context, String... permissions) {
        if (permissions == null) {
            return true; // nothing asked for: nothing missing
        }
        for (String permission : permissions) {
            if (!isGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /** Opens the system page where the given permissions can be switched on for this app. */
    public static void startPermissionActivity(Activity activity, String... permissions) {
        Intent intent = null;
        if (permissions != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && Arrays.asList(permissions).contains(Permission.REQUEST_INSTALL_PACKAGES)
                && !isGranted(activity, Permission.REQUEST_INSTALL_PACKAGES)) {
            intent = installSettingsIntent(activity);
        }
        if (intent == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    // ------------------------------------------------------------------------------------------

    private static boolean isGranted(Context context, String permission) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.M) {
            return true; // granted at install time
        }
        int target = context.getApplicationInfo().targetSdkVersion;
        if (Permission.REQUEST_INSTALL_PACKAGES.equals(permission)) {
            return sdk < Build.VERSION_CODES.O || canRequestPackageInstalls(context);
        }
        if (Permission.ACCESS_BACKGROUND_LOCATION.equals(permission) && sdk < Build.VERSION_CODES.Q) {
            // Before Android 10 location access is not split; the foreground grant covers it.
            permission = Manifest.permission.ACCESS_FINE_LOCATION;
        }
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                && sdk >= Build.VERSION_CODES.R && target >= Build.VERSION_CODES.R) {
            // From Android 11 this permission gives nothing more; the read permission stands for storage.
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                && sdk >= 33 && target >= 33) {
            // From Android 13 the platform no longer grants it; app files need no permission.
            return true;
        }
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static boolean canRequestPackageInstalls(Context context) {
        return context.getPackageManager().canRequestPackageInstalls();
    }

    private static Intent installSettingsIntent(Context context) {
        return new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                Uri.parse("package:" + context.getPackageName()));
    }

    private static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }

    /** Reports the present state of the permissions: the granted ones, then the denied ones. */
    static void deliver(Context context, Activity activity, List<String> permissions, OnPermissionCallback callback) {
        if (callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            if (isGranted(context, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !Permission.REQUEST_INSTALL_PACKAGES.equals(permission)
                        && !activity.shouldShowRequestPermissionRationale(permission)) {
                    // Denied and the system will no longer show its dialog for it.
                    never = true;
                }
            }
        }
        if (!granted.isEmpty() || denied.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }

    /** Headless fragment that runs one request on its activity and then removes itself. */
    public static final class PermissionFragment extends Fragment {

        private static final int REQUEST_RUNTIME = 1021;
        private static final int REQUEST_BACKGROUND = 1022;
        private static final int REQUEST_INSTALL = 1023;

        private List<String> mAll;
        private List<String> mMissing;
        private OnPermissionCallback mCallback;
        private boolean mStarted;

        static void start(Activity activity, List<String> all, List<String> missing, OnPermissionCallback callback) {
            PermissionFragment fragment = new PermissionFragment();
            fragment.mAll = all;
            fragment.mMissing = missing;
            fragment.mCallback = callback;
            fragment.setRetainInstance(true);
            FragmentManager fm = activity.getFragmentManager();
            fm.beginTransaction().add(fragment, "XXPermissions" + fragment.hashCode()).commitAllowingStateLoss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mAll == null) {
                // Re-created by the system without a pending request.
                finish();
                return;
            }
            if (!mStarted) {
                mStarted = true;
                requestRuntime();
            }
        }

        private void requestRuntime() {
            List<String> runtime = new ArrayList<>();
            for (String permission : mMissing) {
                if (!Permission.REQUEST_INSTALL_PACKAGES.equals(permission)
                        && !Permission.ACCESS_BACKGROUND_LOCATION.equals(permission)) {
                    runtime.add(permission);
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && mMissing.contains(Permission.ACCESS_BACKGROUND_LOCATION)) {
                // Background location needs a foreground location grant to be asked for.
                if (!isGranted(getActivity(), Permission.ACCESS_FINE_LOCATION)
                        && !isGranted(getActivity(), Permission.ACCESS_COARSE_LOCATION)) {
                    for (String foreground : Permission.Group.LOCATION) {
                        if (!runtime.contains(foreground)) {
                            runtime.add(foreground);
                        }
                    }
                }
            }
            if (runtime.isEmpty()) {
                requestBackground();
            } else {
                requestPermissions(runtime.toArray(new String[0]), REQUEST_RUNTIME);
            }
        }

        private void requestBackground() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && mMissing.contains(Permission.ACCESS_BACKGROUND_LOCATION)
                    && !isGranted(getActivity(), Permission.ACCESS_BACKGROUND_LOCATION)
                    && (isGranted(getActivity(), Permission.ACCESS_FINE_LOCATION)
                    || isGranted(getActivity(), Permission.ACCESS_COARSE_LOCATION))) {
                requestPermissions(new String[]{Permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_BACKGROUND);
            } else {
                requestInstall();
            }
        }

        private void requestInstall() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && mMissing.contains(Permission.REQUEST_INSTALL_PACKAGES)
                    && !isGranted(getActivity(), Permission.REQUEST_INSTALL_PACKAGES)) {
                Intent intent = installSettingsIntent(getActivity());
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivityForResult(intent, REQUEST_INSTALL);
                    return;
                }
            }
            finish();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == REQUEST_RUNTIME) {
                requestBackground();
            } else if (requestCode == REQUEST_BACKGROUND) {
                requestInstall();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_INSTALL) {
                finish();
            }
        }

        private void finish() {
            Activity activity = getActivity();
            OnPermissionCallback callback = mCallback;
            List<String> all = mAll;
            mCallback = null;
            if (activity != null) {
                activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                if (callback != null && all != null) {
                    Set<String> unique = new LinkedHashSet<>(all);
                    deliver(activity, activity, new ArrayList<>(unique), callback);
                }
            }
        }
    }
}
