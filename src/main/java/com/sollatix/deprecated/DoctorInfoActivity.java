/*
 * Shows a read-only profile screen for one doctor passed in through the launching intent. Small
 * overrides give the base class its layout, toolbar and back-button settings. init reads the
 * entity once, then binds the avatar, name, title, department and two counters, and renders the
 * profile HTML in a WebView. The activity is its own click listener, and only the pay button is
 * wired to it.
 */
package com.sollatix.deprecated;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.cylatro.foolishframework.base.FFBaseActivity;
import cn.cylatro.foolishframework.base.FFBaseBroadcastEntity;

import com.bumptech.glide.Glide;
import com.sollatix.demo.R;
import com.sollatix.demo.entity.DoctorEntity1;
import com.sollatix.demo.utils.GlideRequestOptions;
import com.sollatix.deprecated.fragments.inquiry.widget.DoctorSubItem;

import java.util.List;

@Deprecated
public class DoctorInfoActivity extends FFBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the launcher must put a serializable DoctorEntity1; init casts
     * whatever is stored under it.
     */
    public static final String DOCTOR = "doctor";

    private TextView doctorHospital;
    private TextView doctorName;
    private TextView doctorLevel;
    private DoctorSubItem admissions;
    private DoctorSubItem evaluates;
    private ImageView doctorIcon;
    private WebView doctorProfile;

    private DoctorEntity1 doctorEntity;

    @Override
    public int setLayoutId() {
        return R.layout.deprecated_activity_doctorinfo_layout;
    }

    @Override
    public int setToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    public boolean immersionStatusBar() {
        return false;
    }

    @Override
    public void init() {
        // Must run before the bindings below; a missing extra gives null here, and each following
        // doctorEntity call would then throw a NullPointerException.
        doctorEntity = (DoctorEntity1) getIntent().getSerializableExtra(DOCTOR);

        doctorIcon = findViewById(R.id.doctor_icon_img);
        doctorName = findViewById(R.id.doctor_name_tv);
        doctorLevel = findViewById(R.id.doctor_level_tv);
        doctorHospital = findViewById(R.id.doctor_hospital_tv);
        admissions = findViewById(R.id.doctor_admissions_view);
        evaluates = findViewById(R.id.doctor_evaluate_view);
        doctorProfile = findViewById(R.id.doctor_profile_tv);

        Glide.with(this).load(doctorEntity.getAvatarAddr()).apply(GlideRequestOptions.AVATAR_OPTIONS).into(doctorIcon);
        doctorName.setText(doctorEntity.getUserName());

        doctorLevel.setText(doctorEntity.getUserLevelDes());//medical level title
        doctorHospital.setText(doctorEntity.getDepartmentName());

        admissions.setSubContentText(String.valueOf(doctorEntity.getAdmissions()));
        // A count of 0 yields "0" from either branch, so the shown text is always the plain
        // decimal count, e.g. 12 becomes "12".
        String evaText = doctorEntity.getEvaluateCount() == 0 ? "0" : String.valueOf(doctorEntity.getEvaluateCount());
        evaluates.setSubContentText(evaText);

        // Registers this activity as the listener for the pay button only; onClick checks for this
        // same id.
        findViewById(R.id.payMoney_btn).setOnClickListener(this);

        final WebSettings ws = doctorProfile.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDefaultTextEncodingName("UTF-8");
        // The profile HTML is loaded with a null base URL, so it is passed as plain text and not
        // URL-decoded. The UTF-8 encoding argument is what keeps non-ASCII text readable.
        doctorProfile.loadDataWithBaseURL(null, doctorEntity.getProfile(), "text/html", "UTF-8", null);//这种写法可以正确解码
    }

    @Override
    public void refreshUI() {

    }

    @Override
    public List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastEntityList) {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Views other than the pay button are ignored, and the button itself only shows a toast
        // message without starting any payment.
        if (v.getId() == R.id.payMoney_btn) {
            showToast("本功能暂未开放");
        }
    }
}
