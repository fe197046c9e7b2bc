/*
 * Shows a two-page tabbed list: a ViewPager holding two KinListFragment pages, created with
 * LOAD_ACTIVE and LOAD_PASSIVE, under a MagicIndicator tab strip whose titles come from a string
 * array resource. findView binds the views and points the overflow button at the kin link screen.
 * startWork builds the pager first and then the indicator, which ViewPagerHelper.bind ties to the
 * pager so that swipes and tab taps stay in step. The number of titles comes from the array and
 * the number of pages from the fragment list, so the two must agree for each tab to map to a page.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.CommonLightModeActivity;
import com.sollatix.redesign.base.container.CMFragmentActivity;
import com.sollatix.redesign.base.container.FragmentEntity;
import com.sollatix.redesign.ui.fragments.kins.KinLinkFragment_one;
import com.sollatix.redesign.ui.fragments.kins.KinListFragment;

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

/**
 * 家人列表界面
 */
public class KinListActivity extends CommonLightModeActivity {

    private MagicIndicator kinIndicator;
    private ViewPager mViewPager;
    /**
     * Tab titles, loaded in initKinIndicator; getCount treats a null array as zero tabs.
     */
    private String[] kinShip;

    @Override
    public void findView() {
        super.findView();
        kinIndicator = findViewById(R.id.kinIndicator);
        mViewPager = findViewById(R.id.view_pager);
        // The overflow button opens KinLinkFragment_one as a fragment hosted by
        // CMFragmentActivity, titled with the kin_link string.
        setOverflowBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentEntity entity = FragmentEntity.newInstance(StringUtils.getString(R.string.kin_link),KinLinkFragment_one.class);
                CMFragmentActivity.addFragmentToActivity(KinListActivity.this,entity,true);

            }
        });

    }

    @Override
    public void startWork() {
        setViewPager();
        initKinIndicator();
    }

    @Override
    public String getTopTitle() {
        return StringUtils.getString(R.string.kin_list);
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_kinlist_layout;
    }

    private void initKinIndicator(){
        kinShip = getResources().getStringArray(R.array.kin_attentaion);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // Adjust mode shares the strip width among the titles instead of letting them scroll.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return kinShip == null ? 0 : kinShip.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                // ARGB colours: unselected titles are light grey and the selected one dark grey,
                // and the view blends between the two as the page scrolls.
                colorTransitionPagerTitleView.setNormalColor(0xff9f9f9f);
                colorTransitionPagerTitleView.setSelectedColor(0xff333333);
                colorTransitionPagerTitleView.setTextSize(16);
                // index runs from 0 to getCount() - 1, so it always falls within kinShip.
                colorTransitionPagerTitleView.setText(kinShip[index]);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // index is final so the listener can capture it, and tapping a title jumps
                        // to the page at that position.
                        mViewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(0xFFF5A623);
                // MODE_WRAP_CONTENT sizes the orange underline to the title text rather than to
                // the whole tab.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                return indicator;
            }
        });
        kinIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator so that the underline
        // and title colours follow swipes.
        ViewPagerHelper.bind(kinIndicator,mViewPager);
    }

    private void setViewPager(){
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(KinListFragment.newInstance(KinListFragment.LOAD_ACTIVE));
        fragments.add(KinListFragment.newInstance(KinListFragment.LOAD_PASSIVE));
        TabAdpter adpter = new TabAdpter(getSupportFragmentManager(),fragments);
        mViewPager.setAdapter(adpter);
        // A limit equal to the page count (2) keeps both list fragments alive, so switching tabs
        // does not rebuild either page.
        mViewPager.setOffscreenPageLimit(fragments.size());
    }

    /**
     * Serves pages from a prebuilt fragment list: getItem hands back the same instance for a
     * position each time rather than creating a new one.
     */
    private static final class TabAdpter extends FragmentStatePagerAdapter{
        private List<Fragment> mFragments;
        TabAdpter(FragmentManager fm,List<Fragment> fragments) {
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
