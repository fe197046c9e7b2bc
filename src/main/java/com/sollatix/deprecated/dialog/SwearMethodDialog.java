/*
 * Shows a three-choice picker dialog in which the three option buttons and the confirm button
 * share one click handler. Tapping an option first unchecks all six views through toggleChecked.
 * It then checks the image button and text of the tapped pair and records that pair's label in
 * selected. Confirm closes the dialog with cancel() and hands the last recorded label to the
 * callback, if one was set. The callback therefore has to be registered before confirm is tapped
 * to receive anything.
 */
package com.sollatix.deprecated.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CheckableImageButton;
import android.view.View;
import android.widget.CheckedTextView;

import com.sollatix.demo.R;

@Deprecated
public class SwearMethodDialog extends Dialog implements View.OnClickListener {

    /**
     * Only the image buttons get click listeners; each text view is checked and unchecked in step
     * with its image button, never on its own.
     */
    private CheckableImageButton cib_h,cib_v,cib_s;
    private CheckedTextView ctv_h,ctv_v,ctv_s;
    /**
     * Label of the last option tapped; it stays null until an option is chosen, so confirming
     * right away passes null to the callback.
     */
    private String selected;

    public interface OnMethodSelectedCallback {
        void onSelectedMethod(String selected);
    }

    private OnMethodSelectedCallback mCallback;

    public SwearMethodDialog(Context context) {
        this(context, R.style.dialogStyle);
    }

    public SwearMethodDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.abandon_dialog_swearmethod_layout);

        cib_h = findViewById(R.id.swearMethod_h_cimg);
        ctv_h = findViewById(R.id.swearMethod_h_ctv);
        cib_v = findViewById(R.id.swearMethod_v_cimg);
        ctv_v = findViewById(R.id.swearMethod_v_ctv);
        cib_s = findViewById(R.id.swearMethod_s_cimg);
        ctv_s = findViewById(R.id.swearMethod_s_ctv);

        cib_h.setOnClickListener(this);
        cib_v.setOnClickListener(this);
        cib_s.setOnClickListener(this);

        findViewById(R.id.confirm_swearMethod_btn).setOnClickListener(this);
    }

    public void setOnMethodSelectedCallback(OnMethodSelectedCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        // Clearing first keeps at most one pair checked: tapping the v button after the h button
        // leaves only cib_v and ctv_v checked. This also runs on confirm, so every view is
        // unchecked just before the dialog closes.
        toggleChecked();

        switch (v.getId()) {
            case R.id.swearMethod_h_cimg:
                cib_h.setChecked(true);
                ctv_h.setChecked(true);
                selected = "横向";
                break;
            case R.id.swearMethod_v_cimg:
                cib_v.setChecked(true);
                ctv_v.setChecked(true);
                selected = "竖向";
                break;
            case R.id.swearMethod_s_cimg:
                cib_s.setChecked(true);
                ctv_s.setChecked(true);
                selected = "斜向";
                break;
            case R.id.confirm_swearMethod_btn:
                cancel();

                if (mCallback != null) {
                    mCallback.onSelectedMethod(selected);
                }
                break;
        }
    }

    private void toggleChecked() {
        cib_h.setChecked(false);
        cib_v.setChecked(false);
        cib_s.setChecked(false);

        ctv_h.setChecked(false);
        ctv_v.setChecked(false);
        ctv_s.setChecked(false);
    }
}
