/*
 * Starts and stops the app's background services, choosing the start call by platform version.
 * isBluetoothForwardServiceRunning scans ActivityManager's running services for a class-name
 * match. startConnectPeripheral and safeStopService combine that scan with
 * BluetoothForwardService.isServiceRunning before acting. Both start paths first require a stored
 * device from XUser, and startWakeUpJobService also requires a logged-in user.
 */
package com.sollatix.demo.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.delegate.BluetoothForwardService;
import com.sollatix.demo.daemon.WakeUpJobService;
import com.sollatix.demo.utils.log.Logger;

import java.util.List;

public class ServiceUtils {


    /**
     * Works for any service class, matched by fully qualified name against at most 100 running
     * services; when no ActivityManager is available it reports true, so callers that skip work on
     * running will skip it.
     */
    public static boolean isBluetoothForwardServiceRunning(@SuppressWarnings("rawtypes") Class serviceClass) {
        ActivityManager manager = (ActivityManager)AppContext.mAppContext
                .getSystemService(Context.ACTIVITY_SERVICE);

        if(manager != null){
            List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(100);
            if(serviceList != null){
                for (ActivityManager.RunningServiceInfo info : serviceList) {
                    if(info.service.getClassName().equals(serviceClass.getName())){
                        return true;
                    }
                }
            }
            return false;
        }
        //无法获取ActivityManager时视为正在运行
        return true;
    }

    public static void startWakeUpJobService(Context context){
        // Requires both a logged-in user and a bound device, otherwise it only logs; below
        // Lollipop nothing is started even when both exist.
        if(XUser.getLocalUser(AppContext.mAppContext) == null){
            Logger.w("ServiceUtils","[应用日志]当前没有账号处于登录状态，将不开启周期性唤起服务");
            return;
        }
        if(XUser.getLocalDevice(AppContext.mAppContext) == null){
            Logger.w("ServiceUtils","[应用日志]当前账号未绑定设备，将不开启周期性唤起服务");
            return;
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ServiceUtils.safeStartService(context,WakeUpJobService.class,true);
        }
    }

    public static void startConnectPeripheral(Context context,long delay){
        // The checks run when the delayed task fires on the app's global handler, not at call
        // time, so a change during the delay is seen. The start is skipped only when both the
        // running-services scan and the static flag report running.
        AppContext.mAppContext.globalHandler.postDelayed(()->{
            if(isBluetoothForwardServiceRunning(BluetoothForwardService.class)
                    && BluetoothForwardService.isServiceRunning) {
                //服务已经在运行
                return;
            }

            if (XUser.getLocalDevice(context) == null) {
                Logger.w("ServiceUtils","[蓝牙连接流程]startConnectPeripheral()called:bledevice == null");
                return;
            }
            ServiceUtils.safeStartService(context,BluetoothForwardService.class,true);
        },delay);
    }

    public static void disConnectPeripheral(Context context){
        ServiceUtils.safeStopService(context,BluetoothForwardService.class);
    }




    public static void safeStartService(Context context,Class<?> clazz,boolean fromActivity){
        Intent intent = new Intent(context, clazz);
        // On O and later with fromActivity set, startForegroundService is used, which obliges the
        // started service to call startForeground soon after; otherwise plain startService. Every
        // call in this file passes true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && fromActivity) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void safeStopService(Context context,Class<?> clazz){
        // Stops when either check reports running; the static flag read is
        // BluetoothForwardService's even when clazz is another service.
        boolean isRunning = isBluetoothForwardServiceRunning(clazz);
        Logger.d("ServiceUtils","safeStopService()called:isRunning = " + isRunning + ",isServiceRunning = " + BluetoothForwardService.isServiceRunning);
        if(isRunning || BluetoothForwardService.isServiceRunning){
            context.stopService(new Intent(context,clazz));
        }
    }




}
