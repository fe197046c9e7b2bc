package com.obdero.custom.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * 应用信息、安装等工具
 */
public class AppUtils {

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return versionName of this app, or "" when it cannot be read
     */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * @return versionCode of this app, or 0 when it cannot be read
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Reads one snapshot of {@code top} and returns the CPU share of the process named
     * packageName as a whole percentage with a trailing "%", e.g. "12%". Returns "" when top gives
     * no line for the package. This blocks, so call it off the main thread.
     */
    public static String getAppCpuUtilization(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        java.lang.Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"top", "-n", "1"});
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int cpuColumn = -1;
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty()) {
                    continue;
                }
                String[] columns = trimmed.split("\\s+");
                if (cpuColumn < 0) {
                    for (int i = 0; i < columns.length; i++) {
                        String c = columns[i].replaceAll("\\x1b\\[[0-9;]*m", "");
                        if (c.equals("%CPU") || c.equals("CPU%") || c.equals("[%CPU]")) {
                            cpuColumn = i;
                            break;
                        }
                        // Newer top prints the state and CPU headers as one token, but the rows
                        // carry them as two columns, so the CPU value is one column further.
                        if (c.equals("S[%CPU]")) {
                            cpuColumn = i + 1;
                            break;
                        }
                    }
                    continue;
                }
                String last = columns[columns.length - 1];
                if (!last.equals(packageName) && !last.startsWith(packageName + ":")) {
                    continue;
                }
                if (cpuColumn >= columns.length) {
                    continue;
                }
                String value = columns[cpuColumn].replace("%", "");
                try {
                    return Math.round(Float.parseFloat(value)) + "%";
                } catch (NumberFormatException e) {
                    return "";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return "";
    }

    /**
     * Opens the system installer for the APK at apkPath. From Android 7 the file is handed over
     * through the app's FileProvider (authority "&lt;package&gt;.fileprovider").
     */
    public static void startInstallAPK(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }
        File apk = new File(apkPath);
        if (!apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
