/*
 * Shows the doctor list by giving CommonActivity a new DoctorsFragment as its content and the
 * doctors string resource as its title.
 */
package com.sollatix.redesign.ui.activity;

import android.support.v4.app.Fragment;

import com.sollatix.demo.R;
import com.sollatix.redesign.base.CommonActivity;
import com.sollatix.redesign.ui.doctor.DoctorsFragment;

public class DoctorListActivity extends CommonActivity {
    @Override public Fragment getContentFragment() {
        return new DoctorsFragment();
    }

    @Override public String getTopTitle() {
        return getResources().getString(R.string.doctors);
    }
}
