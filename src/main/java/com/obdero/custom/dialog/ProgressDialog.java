/*
 * Shows a dialog with one text line. When shieldBack is false, the back key cancels the dialog and
 * finishes the owning Activity; when it is true, the key is swallowed.
 */
package com.obdero.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.obdero.custom.R;

public class ProgressDialog extends Dialog implements android.content.DialogInterface.OnKeyListener{
    private TextView progress_tv;
    private Activity activity;
    private boolean shieldBack = false;
    public ProgressDialog(Context context) {
        super(context, R.style.dialogStyle);
        // Both constructors need an Activity context, because the back handler calls finish() on
        // it.
        activity = (Activity) context;
        setOnKeyListener(this);
    }
    public ProgressDialog(Context context,boolean shieldBack) {
        super(context, R.style.dialogStyle);
        activity = (Activity) context;
        this.shieldBack = shieldBack;
        setOnKeyListener(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_layout);
        // progress_tv stays null until this runs, which happens when the dialog is first shown or
        // created.
        progress_tv = findViewById(R.id.progress_tv);

    }

    @Override
    public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only ACTION_UP acts, so one press triggers once; the matching down event returns false
        // and goes to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            //未屏蔽返回键时，关闭对话框并结束所属 Activity
            if(!shieldBack){
                cancel();
                activity.finish();
            }
            return true;
        }
        return false;
    }

    public void setContentText(String text) {
        // Calling this before onCreate hits a null progress_tv and throws NullPointerException.
        progress_tv.setText(text);
    }

}
