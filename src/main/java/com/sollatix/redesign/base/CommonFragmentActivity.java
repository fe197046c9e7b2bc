package com.sollatix.redesign.base;

import com.sollatix.demo.R;

/**
 * 可替换Fragment的Activity
 */
public abstract class CommonFragmentActivity<
        Fragment extends BaseContractFragment> extends BaseActivity {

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
        // Adds a fresh fragment to common_container unless one is already there. getContentFragment
        // must return a new, unattached instance.
        if (getSupportFragmentManager().findFragmentById(R.id.common_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.common_container, getContentFragment())
                    .commit();
        }
    }

    @Override
    public void startWork() {

    }
}
