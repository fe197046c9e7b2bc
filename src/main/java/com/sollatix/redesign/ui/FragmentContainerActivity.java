/*
 * Hosts one fragment chosen by the caller. start() stores the fragment class's name in the intent.
 * startWork() creates that class by reflection and adds it to the fragment_container view, unless
 * a fragment is already there. The toolbar id and colour are both 0 and no back button is shown.
 */
package com.sollatix.redesign.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.sollatix.demo.R;
import com.sollatix.redesign.base.BaseActivity;

/**
 * Des: 嵌套Fragment的容器
 */
public class FragmentContainerActivity extends BaseActivity {

    public static final String FRAGMENT_PATH = "fragmentPath";

    /**
     * The class must be a Fragment subclass that can be created through a no-argument constructor,
     * or the container stays empty.
     */
    public static void start(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra(FRAGMENT_PATH, clazz.getName());
        context.startActivity(intent);
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_fragment_container_layout;
    }

    @Override
    public int setToolbarId() {
        return 0;
    }

    @Override
    public int setToolbarColor() {
        return 0;
    }

    @Override
    public void findView() {

    }

    @Override
    public void startWork() {
        // A recreated activity gets its fragment back from the saved state.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null) return;
        String clazzName = getIntent().getStringExtra(FRAGMENT_PATH);
        try {
            // Class.forName takes the full name written by start(). A missing extra, an unknown
            // class or a non-Fragment all end in the catch block below.
            Fragment fragment = (Fragment) Class.forName(clazzName).newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment);
            // This variant lets the commit go ahead even if the activity has already saved its
            // instance state.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            // failures to create or attach the fragment are ignored
        }
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public boolean immersionStatusBar() {
        return true;
    }
}
