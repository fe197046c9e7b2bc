/*
 * Hosts a KinRealtimeEcgFragment in fragment_container and passes on the KinBindInfo extra from
 * the launching intent as the fragment's argument.
 */
package com.sollatix.redesign.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.CommonLightModeActivity;
import com.sollatix.redesign.entity.KinBindInfo;
import com.sollatix.redesign.ui.fragments.kins.KinRealtimeEcgFragment;

public class KinRealtimeEcgActivity extends CommonLightModeActivity {

    @Override
    public void startWork() {
        FragmentManager manager = getSupportFragmentManager();
        // A recreated activity gets its fragment back from the saved state.
        if (manager.findFragmentById(R.id.fragment_container) != null) return;
        FragmentTransaction transaction = manager.beginTransaction();
        KinRealtimeEcgFragment realtimeEcgFragment = new KinRealtimeEcgFragment();
        Bundle bundle = new Bundle();
        // The extra and the argument share one key, KinBindInfo's simple class name, so the
        // fragment reads the value back under that key; a missing extra is stored as null.
        bundle.putSerializable(KinBindInfo.class.getSimpleName(),getIntent().getSerializableExtra(KinBindInfo.class.getSimpleName()));
        realtimeEcgFragment.setArguments(bundle);
        transaction.add(R.id.fragment_container,realtimeEcgFragment);
        // The commit goes ahead even after state has been saved, but then the added fragment is
        // not kept in the saved state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public String getTopTitle() {
        return StringUtils.getString(R.string.realtime_ecg);
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_kin_realtime_ecg_layout;
    }
}
