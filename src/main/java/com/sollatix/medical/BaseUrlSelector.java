/*
 * Password-gated picker for the medical run mode. checkAuth shows an InputDialog and opens the
 * mode list only when its callback reports a correct entry; otherwise it shows a toast. The list
 * preselects the mode stored in SpCacheManager and passes the tapped index to the caller's
 * listener. Array positions 0, 1 and 2 match the MEDICAL_MODE_DEV, BETA and PRODUCTION values, so
 * which can be compared with them directly.
 */
package com.sollatix.medical;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.redesign.zxLab.InputDialog;
import com.obdero.custom.utils.ToastUtils;

public class BaseUrlSelector {

    public final static int MEDICAL_MODE_DEV = 0;
    public final static int MEDICAL_MODE_BETA = 1;
    public final static int MEDICAL_MODE_PRODUCTION = 2;

    private final static String[] BASEURLS = new String[]{
            "开发模式",
            "正式模式",
            "生产模式",
    };

    public static void checkAuth(final Context context, final DialogInterface.OnClickListener callback) {
        InputDialog inputDialog = new InputDialog(context, "zxyl");
        inputDialog.setCallback(right -> {
            if (right) {
                showBaseUrlList(context, callback);
            } else {
                ToastUtils.makeText(context, "密码错误");
            }
        });
        inputDialog.show();
    }

    private static void showBaseUrlList(final Context context,
                                        final DialogInterface.OnClickListener callback) {
        // Values of 3 or more fall back to 0, so the list never preselects past its end; for
        // example, a stored 5 checks the first item.
        int idx = SpCacheManager.getMedicalRunMode(context);
        if (idx >= BASEURLS.length) {
            idx = 0;
        }
        QMUIDialog.CheckableDialogBuilder dialogBuilder = new QMUIDialog.CheckableDialogBuilder(context)
                .setCheckedIndex(idx)
                .addItems(BASEURLS, (dialog, which) -> {
                    Toast.makeText(context, "你选择了 " + BASEURLS[which], Toast.LENGTH_SHORT).show();
                    // Saving the choice is left to the callback; this class only reports the
                    // index, and a null callback just shows the toast.
                    if (callback != null) callback.onClick(dialog, which);
                });
        dialogBuilder.create(R.style.QMUI_Dialog).show();
    }
}
