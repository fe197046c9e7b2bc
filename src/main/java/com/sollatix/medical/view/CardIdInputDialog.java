/*
 * Shows a card-ID entry dialog whose confirm and cancel buttons forward their clicks to listeners
 * given at construction. The caller reads the trimmed input through getText. The views are looked
 * up only in onCreate, so getText returns an empty string until the dialog has been created.
 */
package com.sollatix.medical.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.sollatix.demo.R;
import com.obdero.custom.dialog.DialogInterface;

public class CardIdInputDialog extends Dialog {

    private EditText mCardIdEt;
    private ImageButton mCancelBtn;
    private Button mConfirmBtn;
    DialogInterface.OnPositiveButtonListener posiListener;
    DialogInterface.OnNegativeButtonListener negaListener;

    public CardIdInputDialog(Context context, DialogInterface.OnPositiveButtonListener posiListener, DialogInterface.OnNegativeButtonListener negaListener) {
        super(context);
        // A null listener leaves its field null. The click handlers below check for null, so a
        // button without a listener does nothing when clicked.
        if (posiListener != null)
            this.posiListener = posiListener;

        if (negaListener != null)
            this.negaListener = negaListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_card_id_input);
        mCardIdEt = (EditText) findViewById(R.id.et_card_id);
        mCancelBtn = (ImageButton) findViewById(R.id.btn_cancel);
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is passed on to the listener. Nothing here calls dismiss, so
                // closing the dialog is up to the listener.
                if (posiListener != null) posiListener.onClickListener(v);
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negaListener != null) negaListener.onClickListener(v);
            }
        });
    }

    public String getText() {
        // Before onCreate has run, the EditText is not bound yet, so an empty string is returned
        // instead of failing.
        if (mCardIdEt == null) return "";
        // Leading and trailing whitespace is removed, so an input of "  123 " yields "123".
        return mCardIdEt.getText().toString().trim();
    }
}
