/*
 * Light-themed variant of the common-layout activity. It switches the status bar to light mode
 * before the content layout is set, and uses a white toolbar, a black back arrow and a title
 * coloured by topTitleColor. It adds no content fragment.
 */
package com.sollatix.redesign.base;

import android.support.v4.content.ContextCompat;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;

/**
 * 亮色主题的
 */
public abstract class CommonLightModeActivity extends BaseActivity {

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

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        // Runs in the pre-layout hook, so light mode is applied before the content view exists.
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_black;
    }

    @Override
    public int setToolbarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    /**
     * Overridable; findView reads it to colour the title.
     */
    public int topTitleColor(){
        return ContextCompat.getColor(this,R.color.one_level_color);
    }

    @Override
    public void findView() {
        setTopTitleWithColor(getTopTitle(), topTitleColor());
    }

    @Override
    public void startWork() {

    }
}
