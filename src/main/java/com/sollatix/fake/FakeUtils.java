/*
 * Replays recorded sensor data from asset files under "fakedata". The user picks a file from a
 * checkable dialog, which sets fakeDataRun and queues a parser task for that file on one
 * background thread. Each task gets a runnable that queues the same file again and clears
 * RealTimeManager. isFakeDataRun reports replay as active only while the flag is set and the app
 * is in medical dev mode.
 */
package com.sollatix.fake;

import android.app.Activity;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.bluetooth.char3.RealTimeManager;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.bluetooth.char3.RealtimeFakeDataParserImpl;
import com.obdero.custom.utils.ToastUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FakeUtils {

    public static boolean fakeDataRun = false;

    /**
     * One worker thread, so queued replays run one after another and never overlap.
     */
    private static final ExecutorService fakeExecutor = Executors.newSingleThreadExecutor();

    public static void showAssertSelector(Activity activity) {
        showAssertSelector(activity, false);
    }

    public static void showAssertSelector(Activity activity, boolean isFirstConnect) {
        try {
            // Clearing the flag first keeps isFakeDataRun false until the user actually picks an
            // item.
            fakeDataRun = false;
            String[] datas = activity.getAssets().list("fakedata");
            if (datas == null) {
                ToastUtils.makeText(activity, "模拟数据加载失败！");
                return;
            }
            QMUIDialog.CheckableDialogBuilder dialogBuilder = new QMUIDialog.CheckableDialogBuilder(activity)
                    .addItems(datas, (dialog, which) -> {
                        ToastUtils.makeText(activity, "选择了[" + datas[which] + "]");
                        fakeDataRun = true;
                        dialog.cancel();
                        loop(activity, datas[which]);
                    });
            dialogBuilder.create().show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isFakeDataRun() {
        return fakeDataRun && AppMode.isMedicalDevMode(AppContext.mAppContext);
    }

    public static void loop(Activity activity, String fakeName) {
        // The runnable handed to the parser queues this same file again and clears
        // RealTimeManager. Because the private loop check always returns true, it is always
        // passed, so replay repeats for as long as the parser runs it.
        fakeExecutor.submit(RealtimeFakeDataParserImpl.newInstance(activity, fakeName, 0, null, loop(fakeName) ? () -> {
            loop(activity, fakeName);
            RealTimeManager.getInstance().clear(true);
        } : null));
    }

    private static boolean loop(String fileName) {
        return true;
    }
}
