package cn.cylatro.foolishframework.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 常用对话框
 */
public class DialogUtils {

    public interface OnListChooseListener {
        /**
         * @param selectPosition index of the tapped entry in the items array
         */
        void onListChoose(int selectPosition);
    }

    /**
     * Shows a list of items under a title. Tapping an entry dismisses the dialog and reports
     * its index; back or an outside tap dismisses it without a report.
     */
    public static void selectListDialog(Context context, String title, String[] items, final OnListChooseListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onListChoose(which);
                        }
                    }
                })
                .create()
                .show();
    }
}
