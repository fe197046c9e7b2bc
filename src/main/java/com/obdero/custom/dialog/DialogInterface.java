/*
 * Groups three one-method click listeners, for positive, negative and neutral buttons, each handed
 * the clicked View.
 */
package com.obdero.custom.dialog;

import android.view.View;

public interface DialogInterface {
    interface OnPositiveButtonListener{
        void onClickListener(View v);
    }
    interface OnNegativeButtonListener{
        void onClickListener(View v);
    }
    interface OnNeutralButtonListener{
        void onClickListener(View v);
    }
}
