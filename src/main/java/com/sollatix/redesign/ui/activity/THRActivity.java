/*
 * Lets the user set a heart-rate range in one of two modes: standard, where age and resting rate
 * are entered and the range is computed, or custom, where the maximum and minimum are typed
 * directly. The radio group switches mode through standard() and custom(), which relabel and clear
 * the two inputs. Submit validates the inputs and calls setted(), which computes and shows the
 * range, locks the mode buttons and stores thrMax and thrMin. The start button finishes only once
 * setted is true, returning the range with setted=true, while back returns the current values with
 * setted=false. Both paths set RESULT_CANCELED, so the caller tells them apart by the setted
 * extra.
 */
package com.sollatix.redesign.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.BaseActivity;
import com.obdero.custom.utils.SpanUtils;
import com.obdero.custom.utils.ToastUtils;

public class THRActivity extends BaseActivity {

    private ImageView icon1;
    private ImageView icon2;
    private TextView text1;
    private TextView text2;
    private EditText edit1;
    private EditText edit2;
    private Button submit;
    private RadioGroup rg;
    private RadioButton standard;
    private RadioButton custom;

    /**
     * Decides what the two inputs mean; the submit listener reads it for prompts and checks, and
     * setted() reads it to pick the formula.
     */
    private boolean isStandard = true;
    /**
     * Becomes true only in setted() and gates the start button; nothing sets it back to false.
     */
    private boolean setted = false;

    /**
     * These stay 0 until setted() runs, so pressing back before submitting returns 0 for both.
     */
    private int thrMax;
    private int thrMin;


    @Override
    public int setLayoutId() {
        return R.layout.design_activity_thr_layout;
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_white;
    }

    @Override
    public boolean immersionStatusBar() {
        return true;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    public void findView() {
        Toolbar toolbar = (Toolbar) findViewById(setToolbarId());
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.setBackgroundColor(Color.TRANSPARENT);
        setTopTitleColor(Color.WHITE);
        setTopTitle(StringUtils.getString(R.string.kangfu_sport));

        icon1 = (ImageView) findViewById(R.id.thr_set_icon1);
        icon2 = (ImageView) findViewById(R.id.thr_set_icon2);
        text1 = (TextView) findViewById(R.id.thr_set_text1);
        text2 = (TextView) findViewById(R.id.thr_set_text2);
        edit1 = (EditText) findViewById(R.id.thr_set_edit1);
        edit2 = (EditText) findViewById(R.id.thr_set_edit2);
        submit = (Button) findViewById(R.id.submit);
        rg = (RadioGroup) findViewById(R.id.thr_rg);
        standard = (RadioButton) findViewById(R.id.standard_btn);
        custom = (RadioButton) findViewById(R.id.custom_btn);

        edit1.requestFocus();

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.standard_btn:
                        standard();
                        break;
                    case R.id.custom_btn:
                        custom();
                        break;
                    default:
                        break;
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty checks run in both modes; only the prompt differs, for example asking for
                // an age rather than a maximum.
                if (TextUtils.isEmpty(edit1.getText().toString())) {
                    ToastUtils.makeText(THRActivity.this, StringUtils
                            .getString(isStandard ? R.string.input_age : R.string.input_thr_max), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(edit2.getText().toString())) {
                    ToastUtils.makeText(THRActivity.this, StringUtils.
                            getString(isStandard ? R.string.input_quiet_heartbeat : R.string.input_thr_min), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Range checks apply only to custom entries; standard entries go straight to the
                // formula in setted().
                if (!isStandard) {
                    if (Integer.parseInt(edit1.getText().toString()) > 200) {
                        ToastUtils.makeText(THRActivity.this, StringUtils.getString(R.string.thr_no_more_200), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (Integer.parseInt(edit2.getText().toString()) < 40) {
                        ToastUtils.makeText(THRActivity.this, StringUtils.getString(R.string.thr_no_less_40), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Equal values pass; only a minimum above the maximum is refused, for example
                    // 160 against 150.
                    if (Integer.parseInt(edit2.getText().toString()) > Integer.parseInt(edit1.getText().toString())) {
                        ToastUtils.makeText(THRActivity.this, StringUtils.getString(R.string.thr_no_min_bigger_max), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                setted();
                // Hiding submit after setted() leaves no way to submit again on this screen.
                v.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.startSport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setted) {
                    Intent intent = new Intent();
                    intent.putExtra("thrMax", thrMax);
                    intent.putExtra("thrMin", thrMin);
                    intent.putExtra("setted", true);
                    // Uses RESULT_CANCELED like the back path; the setted extra set to true is
                    // what marks a completed setting.
                    setResult(Activity.RESULT_CANCELED, intent);
                    finish();
                } else {
                    ToastUtils.makeText(THRActivity.this, StringUtils.getString(R.string.set_thr), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Clearing both inputs on each mode switch keeps values typed for one mode from being read
     * with the other mode's meaning.
     */
    private void standard() {
        isStandard = true;
        icon1.setBackgroundResource(R.mipmap.design_ic_thr_age);
        icon2.setBackgroundResource(R.mipmap.design_ic_thr_heartbeat);
        text1.setText(StringUtils.getString(R.string.age));
        text2.setText(StringUtils.getString(R.string.quiet_heartbeat));
        edit1.setText("");
        edit2.setText("");
        edit1.requestFocus();
    }

    private void custom() {
        isStandard = false;
        icon1.setBackgroundResource(R.mipmap.design_ic_thr_heartbeat);
        icon2.setBackgroundResource(R.mipmap.design_ic_thr_heartbeat);
        text1.setText(StringUtils.getString(R.string.thr_max));
        text2.setText(StringUtils.getString(R.string.thr_min));
        edit1.setText("");
        edit2.setText("");
        edit1.requestFocus();
    }

    /**
     * Runs only after the submit checks pass; it hides the inputs and replaces the labels with the
     * resulting range.
     */
    private void setted() {
        edit1.setVisibility(View.INVISIBLE);
        edit2.setVisibility(View.INVISIBLE);
        icon1.setBackgroundResource(R.mipmap.design_ic_thr_heartbeat);
        icon2.setBackgroundResource(R.mipmap.design_ic_thr_heartbeat);

        String max = edit1.getText().toString();
        String min = edit2.getText().toString();

        // Worked example: age 30 and resting 60 give r = 220 - 30 - 60 = 130, max = 0.4*130 + 60 =
        // 112 and min = 0.2*130 + 60 = 86; the int cast drops any fraction.
        if (isStandard) {
            int age = Integer.parseInt(max);
            int quiet = Integer.parseInt(min);
            double r = 220 - age - quiet;
            max = ((int) (.4 * r + quiet)) + "";
            min = ((int) (.2 * r + quiet)) + "";
        }

        text1.setText(new SpanUtils(this)
                .append(StringUtils.getString(R.string.thr_max) + "  " + max).append(StringUtils.getString(R.string.times_per_minute)).setForegroundColor(Color.parseColor("#979797")).setFontSize(10, true)
                .create());
        text2.setText(new SpanUtils(this)
                .append(StringUtils.getString(R.string.thr_min) + "  " + min).append(StringUtils.getString(R.string.times_per_minute)).setForegroundColor(Color.parseColor("#979797")).setFontSize(10, true)
                .create());

        // Making the mode buttons unclickable keeps isStandard fixed once values are stored.
        rg.setClickable(false);
        standard.setClickable(false);
        custom.setClickable(false);

        // In standard mode these parse the computed strings, so thrMax and thrMin hold the same
        // numbers shown in the labels.
        thrMax = Integer.parseInt(max);
        thrMin = Integer.parseInt(min);
        setted = true;
    }

    @Override
    public void onBackPressed() {
        // Returns whatever thrMax and thrMin hold, which is 0 if nothing was submitted, with
        // setted false.
        Intent intent = new Intent();
        intent.putExtra("thrMax", thrMax);
        intent.putExtra("thrMin", thrMin);
        intent.putExtra("setted", false);
        setResult(Activity.RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    public void startWork() {

    }
}
