/*
 * Shows the locally stored user's profile in cells: name, gender, city, height, weight and
 * birthday, plus an avatar loaded with Glide. If no local user is found, it shows a toast, opens
 * the login screen and fills no views.
 */
package com.sollatix.redesign.ui.activity;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.utils.GlideRequestOptions;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.UIHelper;
import com.sollatix.demo.utils.XUser;
import com.sollatix.redesign.base.BaseActivity;
import com.obdero.custom.widget.CellEachView;

/**
 * 账户信息编辑
 */
public class AccountEditActivity extends BaseActivity {

    private ImageView avatar;
    private CellEachView avatar_cell;
    private CellEachView name;
    private CellEachView sex;
    private CellEachView city;
    private CellEachView height;
    private CellEachView weight;
    private CellEachView birthday;


    @Override
    public int setLayoutId() {
        return R.layout.design_activity_accountedit_layout;
    }

    @Override
    public void findView() {
        setTopTitle(getString(R.string.account_edit));
        avatar_cell = findViewById(R.id.cell_avatar);
        name = findViewById(R.id.cell_name);
        sex = findViewById(R.id.cell_sex);
        city = findViewById(R.id.cell_city);
        height = findViewById(R.id.cell_height);
        weight = findViewById(R.id.cell_weight);
        birthday = findViewById(R.id.cell_birthday);

        avatar = findViewById(R.id.avatar);
    }

    @Override
    public void startWork() {
        User user = XUser.getLocalUser(this);
        // Returning here keeps the code below from reading fields of a null user.
        if (user == null) {
            showToast(StringUtils.getString(R.string.login_account_error));
            UIHelper.startLoginActivity(this);
            return;
        }

        name.setSubText(user.getUserName());
        // A gender of 1 shows male. Any other value, including 0, shows female.
        sex.setSubText(getString(user.getUserGender() == 1 ? R.string.male : R.string.female));
        city.setSubText(user.getAddress());
        // Units are appended to the raw numbers, so a height of 175 shows as "175cm" and a weight
        // of 60 as "60kg".
        height.setSubText(user.getHeight() + "cm");
        weight.setSubText(user.getWeight() + "kg");
        birthday.setSubText(user.getBirthDate());

        //用户头像
        Glide.with(this)
                .load(user.getUserAvatar())
                .apply(GlideRequestOptions.AVATAR_OPTIONS)
                .into(avatar);
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

}
