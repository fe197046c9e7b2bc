/*
 * Shows a dialog with the dialog_warn_layout content in the dialogStyle theme, and listens to its
 * own key events so that presses of the back key are swallowed instead of closing it.
 */
package cn.cylatro.foolishframework.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.cylatro.foolishframework.R;

/**
 * 警告Dialog
 */
public class WarnDialog extends Dialog implements DialogInterface.OnKeyListener {
    public WarnDialog(Context context) {
        super(context,R.style.dialogStyle);
        this.setOnKeyListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_warn_layout);
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // The key-down and key-up of a single back press both have a repeat count of 0, so both
        // are consumed here and never reach the dialog's own back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
            return true;
        return false;
    }
}
