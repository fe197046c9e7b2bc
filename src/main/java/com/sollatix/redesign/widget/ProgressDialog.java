package com.sollatix.redesign.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.sollatix.demo.R;

/**
 * The waiting spinner shown while a request or a drawing runs. Back closes it (cancel, so the
 * cancel and dismiss listeners run); a touch outside does not.
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context) {
        super(context, R.style.dialogStyle);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_layout);
    }
}
