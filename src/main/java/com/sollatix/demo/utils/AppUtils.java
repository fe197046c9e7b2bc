/*
 * Reads the app's own version name and code, shows a version info dialog, and finds conflicting
 * installs. One of two fixed package names conflicts with the other, and the check scans the
 * installed package list through the application context. It also reports whether the UI language
 * is Chinese. Every method is static and keeps no state between calls.
 */
package com.sollatix.demo.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;

import com.flavors.utils.FlavorConstant;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.R;
import com.sollatix.demo.jni.NativeLibrary;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.dialog.PromptDialog;

import java.util.List;
import java.util.Locale;

public class AppUtils {
	public static final String PACKAGENAME_REDESIGN = "com.zenihealth.sollatix";
	public static final String PACKAGENAME_MARKET = "com.sollatix.market";

	public static String getVersionName(Context ct) {
		// Stays empty if the package manager cannot find this package, so callers get "" rather
		// than null.
		String versionName = "";
		try {
			PackageManager pm = ct.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(ct.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static int getVersionCode(Context ct) {
		// Falls back to 1 when the package lookup fails.
		int versionCode = 1;
		try {
			PackageManager pm = ct.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(ct.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	@Deprecated
	public static void showAppVerInfo(Context context) {
		// Only the positive button is enabled, and its listener has an empty body, so the dialog
		// just displays the assembled lines.
		PromptDialog.Builder builder = new PromptDialog.Builder();
		builder.setContext(context)
				.setTitleStr("App版本信息")
				.setContentGravity(Gravity.START)
				.setPromptInfoText("App名称:" + FlavorConstant.getAppName(context) + "\n"
						+ "App版本号:V" + AppUtils.getVersionName(context) + "\n"
						+ "构建版本号:Build_" + AppUtils.getVersionCode(context) + "\n"
						+ "算法版本号:" + NativeLibrary.getBDACVersion() + "\n"
						+ "内置固件版本号:" + StringUtils.getAssertBinVersion(context) + "\n"
						+ "服务器后台:" + FlavorConstant.BASE_TYPE + "\n"
						+ "后台API版本号:1.0.1" + "\n"
						+ "手机平台:" + "Android")
				.setNegativeBtnEnable(false)
				.setPositiveText("确定")
				.setOnPositiveClickListener(new DialogInterface.OnPositiveButtonListener() {
					@Override
					public void onClickListener(View v) {
					}
				})
				.create()
				.show();
	}

	/**
	 * 检查是否安装了与当前应用冲突的应用
	 *
	 * @return 冲突提示信息，没有冲突时返回null
	 */
	public static String appConflictMsg() {
		// Reads the package name from the application context, so this can be called without
		// passing a Context.
		String packagename = AppContext.mAppContext.getPackageName();
		//当前应用科创版
		if (PACKAGENAME_REDESIGN.equalsIgnoreCase(packagename)) {
			//发现商业版已经安装
			if (isAppExist(PACKAGENAME_MARKET)) {
				return StringUtils.getString(R.string.checked_has_market);
			}
			//当前应用商业版
		} else if (PACKAGENAME_MARKET.equalsIgnoreCase(packagename)) {
			//发现科创版已经安装
			if (isAppExist(PACKAGENAME_REDESIGN)) {
				return StringUtils.getString(R.string.checked_has_dev);
			}
		}
		Logger.d("AppUtils", "[应用冲突]没有发现应用冲突");
		return null;
	}

	public static boolean isAppExist(String packagename) {
		PackageManager pm = AppContext.mAppContext.getPackageManager();
		List<PackageInfo> packages = pm.getInstalledPackages(0);
		if (packages != null) {
			for (int i = 0; i < packages.size(); i++) {
				// Installed names are lower-cased with the English locale but the argument is used
				// as given, so only an all-lowercase packagename can match.
				if ((packages.get(i).packageName).toLowerCase(Locale.ENGLISH).equals(packagename)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 是否设置为中文区	true为中文区
	 */
	public static boolean isZh(Context context) {  
        Locale locale = context.getResources().getConfiguration().locale;  
        String language = locale.getLanguage();  
        // Locale language codes are lower case, so a locale whose language is "zh" gives true
        // whatever its region.
        if (language.endsWith("zh"))  
            return true;  
        else  
            return false;  
    }  

}
