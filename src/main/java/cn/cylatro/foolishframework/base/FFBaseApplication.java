/*
 * Application base that installs the FFExceptionHandler singleton with the subclass's log file
 * path and the app's package info. It also passes a callback that shows the subclass's exit text
 * as a long toast, then runs the subclass init().
 */
package cn.cylatro.foolishframework.base;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import cn.cylatro.foolishframework.FFExceptionHandler;

/**
 * 程序入口基类，将一些基本的初始化及操作抽离，并封装成简单接口供外部调用
 */
public abstract class FFBaseApplication extends Application implements FFBaseApplicationInterface {

    @Override
    public void onCreate() {
        super.onCreate();
        // 获取PackageManager的实例
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = null;
        // 获取当前应用的包信息
        try {
            // If the lookup fails, the stack trace is printed and a null PackageInfo is passed on.
            packInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        FFExceptionHandler.getInstance().init(FFBaseApplication.this, setLogFilePath(), packInfo, new FFExceptionHandler.ExceptionHandleCallback() {
            @Override
            public void onHandleException(Throwable ex) {
                Toast.makeText(FFBaseApplication.this, setExitAppTint(), Toast.LENGTH_LONG)
                        .show();
            }
        });

        init();
    }
}
