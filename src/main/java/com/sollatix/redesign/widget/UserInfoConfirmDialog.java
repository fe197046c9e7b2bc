/*
 * Shows the entered user's name, phone, age or birth date, and gender for a final check. "Enter
 * again" only closes the dialog. Confirm closes it and then calls the given positive-button
 * listener with the clicked view. In medical mode, a user with an age of 0 shows the birth date
 * instead, and the cell label changes to match.
 */
package com.sollatix.redesign.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.medical.model.AppMode;
import com.obdero.custom.dialog.DialogInterface;
import com.obdero.custom.widget.CellEachView;

public class UserInfoConfirmDialog extends Dialog {
    private TextView nameCell;
    private TextView ageCell;
    private TextView sexCell;
    private TextView telCell;
    private CellEachView confirmAgeCell;

    private User confirmUser;
    private DialogInterface.OnPositiveButtonListener confirmClickListener;

    /**
     * The Activity is passed only to the Dialog. The user must be non-null, because onCreate reads
     * it without a check.
     */
    public UserInfoConfirmDialog(Activity context, User user, DialogInterface.OnPositiveButtonListener confirmClickListener) {
        super(context, R.style.dialogStyle);
        this.confirmUser = user;
        this.confirmClickListener = confirmClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.design_dialog_userinfo_confirm_layout);

        nameCell = (TextView) findViewById(R.id.confirm_name);
        ageCell = (TextView) findViewById(R.id.confirm_age);
        sexCell = (TextView) findViewById(R.id.confirm_sex);
        telCell = (TextView) findViewById(R.id.confirm_tel);
        confirmAgeCell = (CellEachView) findViewById(R.id.confirm_age_cell);

        nameCell.setText(confirmUser.getUserName());
        telCell.setText(confirmUser.getUserTel());
        // Outside medical mode, the age is always computed from the birth date. In medical mode a
        // non-zero age also shows the computed age. An age of 0 relabels the cell as birthday and
        // shows the raw birth date string.
        if(AppMode.isMedical()){
            if(confirmUser.getAge() != 0){
                ageCell.setText(confirmUser.getAgeByBirthDate() + "");
            }else {
                confirmAgeCell.setCoreText(StringUtils.getString(R.string.birthday));
                ageCell.setText(confirmUser.getBirthDate());
            }
        }else {
            ageCell.setText(confirmUser.getAgeByBirthDate() + "");
        }
       
        // Gender code 1 shows the first label, and any other value, including 0, shows the second.
        sexCell.setText(confirmUser.getUserGender() == 1 ? "男" : "女");

        findViewById(R.id.btn_enter_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so the listener should not expect
                // the dialog to be showing. With a null listener, confirm only closes the dialog.
                cancel();
                if (null != confirmClickListener) {
                    confirmClickListener.onClickListener(v);
                }
            }
        });
    }

    private void exchange() {

    }
}
