/*
 * Asks the user to type the phone number again and accepts it only when it exactly equals the
 * number given in the constructor. A mismatch shows an error hint and keeps the dialog open. A
 * match closes the dialog and runs the confirm listener. show() widens the window to 95% of the
 * screen width.
 */
package com.sollatix.redesign.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.sollatix.demo.R;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.widget.CellEachView;

/**
 * 确认用户手机号
 */
public class UserTelConfirmDialog extends Dialog {
    private final String tel;
    private CellEachView confirmTelCell;
    private TextView telDiffTv;

    private final DialogInterface.OnPositiveButtonListener confirmClickListener;

    public UserTelConfirmDialog(Activity context, String tel, DialogInterface.OnPositiveButtonListener confirmClickListener) {
        super(context, R.style.dialogStyle);
        this.tel = tel;
        this.confirmClickListener = confirmClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.design_dialog_usertel_confirm_layout);

        confirmTelCell = (CellEachView) findViewById(R.id.confirmTelCell);
        telDiffTv = (TextView) findViewById(R.id.telDiffTv);

        findViewById(R.id.btn_enter_again).setOnClickListener(v -> cancel());

        findViewById(R.id.btn_confirm).setOnClickListener(v -> {
            String editTextContent = confirmTelCell.getEditTextContent();
            // The comparison is exact, so extra spaces or a country prefix count as a difference,
            // and an empty entry is always rejected. Once shown, the hint stays visible.
            if (TextUtils.isEmpty(editTextContent) || !editTextContent.equals(tel)) {
                telDiffTv.setVisibility(View.VISIBLE);
            } else {
                cancel();
                if (null != confirmClickListener) {
                    confirmClickListener.onClickListener(v);
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if(null != window){
            WindowManager.LayoutParams params = window.getAttributes();
            // Set after super.show(), so it applies to the window being shown. For example, a
            // 1080-pixel screen gives 1026 pixels, rounded down by the int cast.
            params.width = (int) (QMUIDisplayHelper.getScreenWidth(getContext()) * 0.95);
            window.setAttributes(params);
        }
    }
}
