/*
 * Shows the order records screen: a ViewPager holding three record fragments and a tab strip whose
 * titles come from the recorder string array. startWork builds the pager first and then the
 * indicator. The indicator is bound to that pager, so swipes move the highlight and tapping a
 * title moves the pager. Both steps use the views found in findView, so findView must have run
 * first. Tab and page indexes are matched one to one, so the array must list its titles in the
 * same order and number as the fragments.
 */
package com.sollatix.redesign.ui.order.recorder;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.redesign.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class RecorderActivity extends BaseActivity {
    private MagicIndicator magicIndicator;
    private ViewPager container;

    @Override
    public void findView() {
        setTopTitleColor(ContextCompat.getColor(this, R.color.one_level_color));
        setTopTitle(getString(R.string.order_recorder));
        magicIndicator  = findViewById(R.id.magicIndicator);
        container = findViewById(R.id.container);
    }

    @Override
    public void startWork() {
        initPager();
        initMagicIndicator();
    }

    /**
     * The order here is all, unpaid, then paid, and it decides which page each tab index opens.
     */
    private void initPager(){
        List<Fragment> list = new ArrayList<>();
        list.add(new RecorderAllFragment());
        list.add(new RecorderUnPaiedFragment());
        list.add(new RecorderPaiedFragmetn());
        TabAdpter adapter = new TabAdpter(getSupportFragmentManager(), list);
        container.setAdapter(adapter);
        // A limit equal to the page count keeps every other page alive, so switching tabs does not
        // rebuild them.
        container.setOffscreenPageLimit(list.size());
    }

    /**
     * Filled in initMagicIndicator before the navigator adapter reads it; getCount treats null as
     * zero tabs.
     */
    private String[] recorder;
    private void initMagicIndicator(){
        recorder = getResources().getStringArray(R.array.recorder);
        // Converts 1.5 dp to pixels, so on a density of 2 the line is 3 px high.
        final float lineHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, getResources().getDisplayMetrics());
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return recorder == null ? 0 : recorder.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setBackgroundColor(0xFFFFFFFF);
                titleView.setNormalColor(0xFF54585B);
                titleView.setSelectedColor(0xFF4886FF);
                titleView.setTextSize(16);
                titleView.setText(recorder[index]);
                // Tapping a title selects the page at the same index.
                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        container.setCurrentItem(index);
                    }
                });
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(lineHeight);
                indicator.setColors(0xFF4886FF);
                // The underline takes the width of the title content rather than the whole tab.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Keeps the indicator in step with page scrolling and selection.
        ViewPagerHelper.bind(magicIndicator, container);
    }

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        // Light mode gives the status bar dark icons to suit the white toolbar.
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    public int setToolbarColor() {
        return ContextCompat.getColor(this, R.color.white);
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_black;
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_order_recorder_layout;
    }

    /**
     * Returns the prebuilt fragment instances by position instead of creating them on demand.
     */
    private static final class TabAdpter extends FragmentStatePagerAdapter{
        private List<Fragment> mFragments;
        public TabAdpter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            mFragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
