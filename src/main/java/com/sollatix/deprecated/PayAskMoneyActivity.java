/*
 * Shows a screen with the local user's name, gender, height, weight and SMS reminder phone, plus
 * two payment checkboxes that act as a pair, only one of which can be checked at a time. In init
 * it keeps the "doctor" intent extra and attaches click and check listeners. It then fills the
 * text views from XUser.getLocalUser.
 */
package com.sollatix.deprecated;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;

import com.sollatix.demo.R;
import com.sollatix.demo.entity.DoctorEntity1;
import com.sollatix.demo.entity.User;
import com.sollatix.demo.utils.XUser;

import java.util.List;

@Deprecated
public class PayAskMoneyActivity extends FFBaseActivity implements View.OnClickListener
{

    private TextView name_tv;
    private TextView sex_tv;
    private TextView stature_tv;
    private TextView weight_tv;
    private TextView age_tv;
    private TextView msg_phone_tv;


    private CheckBox wchat_cb;
    private CheckBox zhifubao_cb;

    private DoctorEntity1 doctorEntity;

    @Override
    public int setLayoutId()
    {
        return R.layout.deprecated_activity_payaskmoney_layout;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public boolean immersionStatusBar()
    {
        return false;
    }

    @Override
    public int setToolbarId()
    {
        return R.id.toolbar;
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }

    @Override
    public void init()
    {

        // getSerializableExtra returns null when the intent has no "doctor" extra, and casting
        // null succeeds, so doctorEntity can be null after this line.
        doctorEntity = (DoctorEntity1) getIntent().getSerializableExtra("doctor");


        wchat_cb = (CheckBox) findViewById(R.id.wchat_cb);
        zhifubao_cb = (CheckBox) findViewById(R.id.zhifubao_cb);
        findViewById(R.id.goAsk_btn).setOnClickListener(this);

        // Each checkbox unchecks the other when it becomes checked, so at most one is checked.
        // Unchecking one leaves the other as it is, so both can be unchecked. When this calls
        // setChecked(false), the other listener fires with isChecked false and does nothing, so
        // the two listeners do not loop.
        wchat_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
               if(isChecked)
               {
                   zhifubao_cb.setChecked(false);
               }
            }
        });

        zhifubao_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if(isChecked)
                {
                    wchat_cb.setChecked(false);
                }
            }
        });
        //加载用户信息
        name_tv = (TextView) findViewById(R.id.name_tv);
        age_tv = (TextView) findViewById(R.id.age_tv);
        sex_tv = (TextView) findViewById(R.id.sex_tv);
        stature_tv = (TextView) findViewById(R.id.stature_tv);
        weight_tv = (TextView) findViewById(R.id.weight_tv);
        msg_phone_tv = (TextView) findViewById(R.id.msg_phone_tv);

        User localUser = XUser.getLocalUser(this);
        name_tv.setText("姓名:"+localUser.getUserName());
        // Only gender value 1 shows "男". Any other value, such as 0 or 2, shows "女".
        sex_tv.setText("性别:"+(localUser.getUserGender() == 1 ? "男" : "女"));
        // Height and weight are concatenated as they are returned, with "cm" and "kg" appended.
        // For example, a height of 170 becomes "身高:170cm".
        stature_tv.setText("身高:"+ localUser.getHeight() +"cm");
        weight_tv.setText("体重:"+ localUser.getWeight() +"kg");
        msg_phone_tv.setText("短信提醒手机号:"+localUser.getUserTel());

    }

    @Override
    public void onClick(View view)
    {

    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        return null;
    }

    @Override
    public void refreshUI() {

    }


}
