/*
 * Shows a dialog with a cancel button that the back key cannot dismiss, built either directly or
 * through Builder. Builder carries the context and an optional negative listener into the
 * constructor. The click handler set in onCreate notifies that listener and then cancels the
 * dialog.
 */
package com.obdero.custom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.obdero.custom.R;

public class ProgressCancelDialog extends Dialog implements android.content.DialogInterface.OnKeyListener{
    private DialogInterface.OnNegativeButtonListener mNegativeListener;
    private Activity activity;

    public ProgressCancelDialog(Context context) {
        super(context, R.style.dialogStyle);
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        activity = (Activity) context;
        setOnKeyListener(this);
    }
    public ProgressCancelDialog(Builder builder){
        // The listener is copied after delegation, so the Builder's context goes through the same
        // cast and key-listener setup as direct construction.
        this(builder.context);
        mNegativeListener = builder.mNegativeListener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_cancel_layout);

        findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before cancel(), so the dialog is still showing during the
                // callback; with no listener the button only cancels.
                if(mNegativeListener!=null){
                    mNegativeListener.onClickListener(v);
                }
                cancel();
            }
        });
    }

    @Override
    public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event) {
        // A plain back press has repeat count zero on both its down and up events, so both are
        // consumed; long-press repeats return false and fall to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //拦截返回键，对话框不随返回键关闭
            return true;
        }
        return false;
    }


    public static class Builder{
        private DialogInterface.OnNegativeButtonListener mNegativeListener;
        private Context context;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }
        public Builder setOnNegativeClickListener(DialogInterface.OnNegativeButtonListener listener) {
            this.mNegativeListener = listener;
            return this;
        }

        public ProgressCancelDialog create(){
            return new ProgressCancelDialog(this);
        }
    }
}
