/*
 * For any broadcast it receives, without checking the action, it builds an Observable that calls
 * Logger.upload(2) and then Logger.createLogFile(), composed with the shared scheduler
 * transformer. In medical app mode it also starts the medical upgrade service with true.
 */
package com.sollatix.demo.utils.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sollatix.medical.MedicalAppUpgradeService;
import com.sollatix.medical.model.AppMode;
import com.obdero.extern.network.TransformerFactory;

import io.reactivex.Observable;

public class DateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Observable.create(emitter -> {
            //先上传，然后更新日志文件
            Logger.upload(2);
            Logger.createLogFile();
        }).compose(TransformerFactory.applySchedulers())
                .subscribe(o -> Log.v("Seeker", "o = " + o));


        if(AppMode.isMedical()){
            //启动升级服务
            MedicalAppUpgradeService.start(true);
        }
    }
}
