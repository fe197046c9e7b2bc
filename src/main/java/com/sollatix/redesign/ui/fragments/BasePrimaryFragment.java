/*
 * Hosts a set of child fragments in a pager under a shared title bar, scaled by AutoSize against a
 * 360 dp design width. Subclasses supply a title array resource and the page fragments. onCreate
 * reads the titles, and onbind then wires the title views, the pager, the indicator and the
 * add-report button. setMagicIndicator uses mViewPager, so it must run after the pager is found
 * and given its adapter. The title, subtitle and back-area hooks do nothing unless a subclass
 * overrides them.
 */
package com.sollatix.redesign.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollatix.demo.OnMultiClickListener;
import com.sollatix.demo.R;
import com.sollatix.redesign.base.AbsFragment;
import com.sollatix.redesign.ui.fragments.report.ExamplePdfReportUtils;

import java.util.List;

import me.jessyan.autosize.internal.CustomAdapt;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 健康本  主页面container
 * <p>
 * 本页面已经屏幕适配，以宽度作为基础，宽度360dp
 */
public abstract class BasePrimaryFragment extends AbsFragment implements  CustomAdapt{
    /**
     * Public and assigned in onbind; it is null before then.
     */
    public ViewPager  mViewPager ;
    private MagicIndicator magicIndicator;
    private TextView titleTv;
    private FrameLayout backImgContainer;
    /**
     * Its length sets the indicator's tab count, so it needs one entry for every page index the
     * indicator asks for.
     */
    private String[] titileArray ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded in onCreate, which runs before onbind builds the tabs that read it.
        titileArray = getResources().getStringArray(getTitleArrayId());
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_fragment_baseprimary;
    }


    @Override
    public void onLoad() {

    }

    @Override
    public void unbind() {

    }

    @Override
    public void onbind(View rootView) {
        magicIndicator = rootView.findViewById(R.id.magicIndicator);
        mViewPager = rootView.findViewById(R.id.view_pager);
        titleTv = rootView.findViewById(R.id.kbTitle_tv);
        // getTitle gives the default text; setMajorTitle runs afterwards and may replace it.
        titleTv.setText(getTitle());
        backImgContainer = rootView.findViewById(R.id.backImg_container);
        setMajorTitle(titleTv);
        TextView rightSubTitle = rootView.findViewById(R.id.kboverflow_tv);
        setRightSubTitle(rightSubTitle);
        setViewPager();
        setMagicIndicator();
        setBackImgContainer(backImgContainer);

        // A subclass hides the add-report button by overriding isAddReportImgBtnVisible to return
        // false.
        if(isAddReportImgBtnVisible()) {
            rootView.findViewById(R.id.iv_add_analysis_order).setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    ExamplePdfReportUtils.toAddReport(mActivity);
                }
            });
        }else{
            rootView.findViewById(R.id.iv_add_analysis_order).setVisibility(View.GONE);
        }
    }

    private void setMagicIndicator(){
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        // Adjust mode spreads the titles evenly across the bar instead of letting it scroll.
        commonNavigator.setAdjustMode(true) ;
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null title array gives no tabs.
                return titileArray==null?0:titileArray.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                // Unselected titles use the lighter colour and the selected title the darker one;
                // the view blends between them while the pager scrolls.
                colorTransitionPagerTitleView.setNormalColor(0xff9f9f9f);
                colorTransitionPagerTitleView.setSelectedColor(0xff333333);
                colorTransitionPagerTitleView.setTextSize(16);
                colorTransitionPagerTitleView.setText(titileArray[index]);
                // A tap moves the pager to the same index, so the title order must match the order
                // of getSubPagers.
                colorTransitionPagerTitleView.setOnClickListener(view -> mViewPager.setCurrentItem(index));
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context) ;
                indicator.setColors(0xfff5a623);
                // WRAP_CONTENT makes the underline as wide as the title text rather than the whole
                // tab.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator so that both stay in
        // step.
        ViewPagerHelper.bind(magicIndicator,mViewPager);
        if(titileArray==null||titileArray.length==1){
            magicIndicator.setVisibility(View.GONE);
        }

        magicIndicator.setVisibility(View.GONE);
    }

    /**
     * Resource id of a string array holding one title per page.
     */
    public abstract int getTitleArrayId() ;

    /**
     * Serves the subclass's list by position. The pager's offscreen limit keeps every page
     * created, so pages are not torn down as the user switches tabs.
     */
    private static final class TabAdapter extends FragmentStatePagerAdapter {
        private List<AbsFragment> mFragments ;
        public TabAdapter(FragmentManager fm,List<AbsFragment> fragments) {
            super(fm);
            mFragments = fragments ;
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

    public boolean isAddReportImgBtnVisible(){
        return true ;
    }

    private void setViewPager() {
        List<AbsFragment> fragments = getSubPagers();
        mViewPager.setAdapter(new TabAdapter(getChildFragmentManager(), fragments));
        // Worked example: with 3 pages the limit is 3, so all three stay created whichever one is
        // shown; a count of 0 is raised to ViewPager's default of 1.
        mViewPager.setOffscreenPageLimit(fragments.size());
    }

    /**
     * 最主要的标题，通常是fragment标签栏的标题
     */
    public void setMajorTitle(TextView majorTitleView) {
    }

    /**
     * 子标题
     */
    public void setRightSubTitle(TextView rightSubTitle) {
    }

    /**
     * 自定义后退按钮区域的View
     * {@link R.layout#common_fragment_baseprimary}
     */
    public void setBackImgContainer(FrameLayout backImgContainer) {
    }

    @Deprecated
    public String getTitle() {
        return getString(R.string.health_book);
    }

    /**
     * 返回各页对应的Fragment实例
     */
    public abstract List<AbsFragment> getSubPagers() ;

    @Override
    public boolean isBaseOnWidth() {
        return true;
    }

    @Override
    public float getSizeInDp() {
        // Worked example: on a 1080 px wide screen, 1 dp in these layouts becomes 1080 / 360 = 3
        // px.
        return 360;
    }
}
