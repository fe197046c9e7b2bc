/*
 * Shows a dialog with one text field, checks the field against an expected password after every
 * edit, and reports the result through Callback. An exact match sets isRight and dismisses.
 * onDismiss then clears the field and reports isRight, so a success reaches the callback through
 * the dismissal. A mismatch at least as long as the expected text reports false at once and leaves
 * the dialog open. onShow resets isRight, so each showing starts as not passed.
 */
package com.sollatix.redesign.zxLab;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.sollatix.demo.R;

public class InputDialog extends Dialog implements TextWatcher , DialogInterface.OnDismissListener , DialogInterface.OnShowListener{

    private EditText input;
    private static final String PASSWORD = "zxyl";
    private String pwd;
    private Context context;
    private int passLength;
    private boolean isRight=false;
    private Callback mCallback;

    public InputDialog(Context context){
        this(context ,PASSWORD);
    }

    public InputDialog(Context context , String pwd){
        super(context , R.style.dialogStyle);
        this.context = context;
        this.pwd = pwd;
        // A null or empty password gives length 0, so any non-empty mismatching text reports false
        // at once.
        this.passLength = !TextUtils.isEmpty(pwd) ? pwd.length() : 0;
        setCanceledOnTouchOutside(true);
        setOnDismissListener(this);
        setOnShowListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_layout);
        input = (EditText) findViewById(R.id.input);
        input.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = input.getText().toString();
        if(!TextUtils.isEmpty(text)) {
            if(text.equals(pwd)){
                isRight = true;
                dismiss();
            }else {
                isRight = false;
                // With a 4-character password, typing "ab" reports nothing, "abcd" reports false,
                // and each later wrong character reports false again.
                if(text.length() >= passLength && mCallback!=null)
                    mCallback.onVerificationPassed(isRight);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The resulting empty-text change is ignored by the isEmpty check in afterTextChanged.
        input.setText("");
        if(mCallback != null)
            mCallback.onVerificationPassed(isRight);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        isRight = false;
    }

    public void setCallback(Callback callback){
        this.mCallback = callback;
    }

    public interface Callback{
        void onVerificationPassed(boolean passed);
    }
}
