/*
 * Activity with the shared common layout, a back button and a toolbar title from getTopTitle,
 * which fills common_container with the fragment from getContentFragment.
 */
package com.sollatix.redesign.base;

import android.support.v4.app.Fragment;

import com.sollatix.demo.R;

/**
 * 可替换Fragment的Activity
 */
public abstract class CommonActivity extends BaseActivity {

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_common_layout;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    // 获取到顶部的Title
    public abstract String getTopTitle();

    // 设置占位的Fragment
    public abstract Fragment getContentFragment();

    @Override
    public void findView() {
        setTopTitle(getTopTitle());
        // findView adds a fragment from getContentFragment when the container holds none. The layout must contain
        // common_container.
        if (getSupportFragmentManager().findFragmentById(R.id.common_container) == null) {
            // The null check avoids a second copy when the fragment manager has already restored a
            // fragment into the container after recreation; in that case getContentFragment is not
            // called.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.common_container, getContentFragment())
                    .commit();
        }
    }

    @Override
    public void startWork() {

    }
}
