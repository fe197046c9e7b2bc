/*
 * Collects a person's name, age, sex and phone in a dialog prefilled from the locally stored user.
 * The stored values go in as hints and as the sex radio selection. On confirm, each empty field
 * falls back to its hint, a typed name and phone are validated, and a Bundle keyed by the public
 * constants goes to the registered callback before the dialog closes. Without a callback, confirm
 * builds nothing and the dialog stays open.
 */
package com.belreza;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.XUser;
import com.obdero.custom.utils.ToastUtils;
import com.obdero.custom.utils.Validate;

import java.util.Calendar;

public class PersonInfoEditDialog extends Dialog {

    private EditText nameEdit, ageEdit, telEdit;
    private RadioGroup sexGroup;
    private RadioButton maleBtn, femaleBtn;

    /**
     * Bundle keys for the values passed to the callback.
     */
    public static final String NAME = "person_name";
    public static final String AGE = "person_age";
    public static final String SEX = "person_sex";
    public static final String TEL = "person_tel";

    private PersonInfoCallback infoCallback;

    public PersonInfoEditDialog(Context context) {
        super(context, R.style.dialogStyle);
    }

    public PersonInfoEditDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PersonInfoEditDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.design_dialog_fastrecord_personinfo_edit_layout);

        nameEdit = (EditText) findViewById(R.id.name_edit);
        ageEdit = (EditText) findViewById(R.id.age_edit);
        telEdit = (EditText) findViewById(R.id.tel_edit);
        sexGroup = (RadioGroup) findViewById(R.id.sex_group);
        maleBtn = (RadioButton) findViewById(R.id.male_btn);
        femaleBtn = (RadioButton) findViewById(R.id.female_btn);

        findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        setDefault();
    }

    /**
     * Age is the current year minus the part of birthDate before the first '-'; e.g. a birth year
     * 30 below the current year gives 30. A non-numeric year throws NumberFormatException.
     */
    private void setDefault() {
        User user = XUser.getLocalUser(getContext());
        if (user != null) {
            nameEdit.setHint(user.getUserName());
            int age = Calendar.getInstance().get(Calendar.YEAR)
                    - Integer.parseInt(user.getBirthDate().split("-")[0]);
            ageEdit.setHint(String.valueOf(age));

            telEdit.setHint(user.getUserTel());

            int sex = user.getUserGender();
            // Gender 1 checks male; any other value checks female.
            if (sex == 1) {
                maleBtn.setChecked(true);
                femaleBtn.setChecked(false);
            } else {
                maleBtn.setChecked(false);
                femaleBtn.setChecked(true);
            }
        }
    }

    private void confirm() {

        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            name = nameEdit.getHint().toString();
        } else {
            // A typed name must have a realLength from 4 to 20 inclusive; otherwise a toast shows
            // and the dialog stays open.
            if (StringUtils.realLength(name) < 4 || StringUtils.realLength(name) > 20) {
                ToastUtils.makeText(getContext(), StringUtils.getString(R.string.name_len_low), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        String age = ageEdit.getText().toString();
        if (TextUtils.isEmpty(age)) {
            // Age is not validated, so a typed value passes through as it is.
            age = ageEdit.getHint().toString();
        }

        // Sex is sent as the localized label text and is female whenever male is not checked.
        String sex = StringUtils.getString(maleBtn.isChecked() ? R.string.male : R.string.female);

        String tel = telEdit.getText().toString();
        if (TextUtils.isEmpty(tel)) {
            tel = telEdit.getHint().toString();
        } else if (!Validate.isMobilephone(tel)) {
            ToastUtils.makeText(getContext(), StringUtils.getString(R.string.phoneNum_input_error), Toast.LENGTH_SHORT).show();
            return;
        }

        if (infoCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putString(NAME, name);
            bundle.putString(AGE, age);
            bundle.putString(SEX, sex);
            bundle.putString(TEL, tel);

            infoCallback.callback(bundle);
            // The dialog closes only after the callback has run.
            cancel();
        }
    }

    public void setInfoCallback(PersonInfoCallback infoCallback) {
        this.infoCallback = infoCallback;
    }

    public interface PersonInfoCallback {
        void callback(Bundle bundle);
    }
}
