/*
 * Shows the user's vouchers in a ViewPager topped by a MagicIndicator tab bar and offers a hidden
 * purchase record link in the toolbar. findView first builds the three tab titles, then calls
 * initTitle, initPager and initMagicIndicator in that order, because the indicator reads the
 * titles and binds to the pager created before it. The pager holds a single VoucherListFragment of
 * type 1, and the tab bar is hidden afterwards. startWork does nothing, so any loading happens
 * inside the fragment.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.BaseActivity;
import com.sollatix.redesign.ui.fragments.VoucherListFragment;
import com.sollatix.redesign.ui.order.recorder.RecorderActivity;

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
 * 我的优惠券
 */

public class MyVoucherActivity extends BaseActivity {

    private ViewPager container;
    private MagicIndicator magicIndicator;
    /**
     * Tab titles, all, unused and used, in tab order; the navigator adapter reads its length and
     * entries.
     */
    private String[] recorder;

    @Override
    protected void onBeforeSetContentLayout() {
        super.onBeforeSetContentLayout();
        //状态栏使用深色图标
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    public int setToolbarColor() {
        return ContextCompat.getColor(this, R.color.colorPrimary);
    }

    @Override
    public void findView() {

        // Must be filled before initMagicIndicator, whose getCount reads this array.
        recorder = new String[]{StringUtils.getString(R.string.all),
                                StringUtils.getString(R.string.unused),
                                StringUtils.getString(R.string.used)};

        magicIndicator = (MagicIndicator) findViewById(R.id.magicIndicator);
        container = (ViewPager) findViewById(R.id.container);

        initTitle();
        initPager();
        initMagicIndicator();

        //目前只有一个页面，隐藏标签栏
        magicIndicator.setVisibility(View.GONE);
    }

    private void initTitle(){
        setTopTitleColor(ContextCompat.getColor(this,R.color.white));
        setTopTitle(StringUtils.getString(R.string.my_voucher));
        // kboverflow_tv is the toolbar's extra text view, reused here as the purchase record
        // entry.
        TextView recorderTv = (TextView) findViewById(R.id.kboverflow_tv);
        recorderTv.setText(StringUtils.getString(R.string.buy_record));
        recorderTv.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.mipmap.ic_record_white),
                null,
                null,
                null);
        recorderTv.setTextColor(ContextCompat.getColor(this,R.color.white));
        // Hidden, so the listener below only takes effect once the view is made visible.
        recorderTv.setVisibility(View.GONE);

        recorderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the purchase record list on top of this screen.
                startActivity(new Intent(MyVoucherActivity.this, RecorderActivity.class));
            }
        });
    }

    private void initPager(){

        // Each fragment gets a type number and its own title bar turned off, since the toolbar
        // already carries the title.
        VoucherListFragment fragment1 = new VoucherListFragment();
        fragment1.setType(1);
        fragment1.showTitle(false);

        VoucherListFragment fragment2 = new VoucherListFragment();
        fragment2.setType(2);
        fragment2.showTitle(false);

        VoucherListFragment fragment3 = new VoucherListFragment();
        fragment3.setType(3);
        fragment3.showTitle(false);

        List<Fragment> fragments =new ArrayList<>();

        // Only fragment1, type 1, goes into the pager list.
        fragments.add(fragment1);

        container.setAdapter(new TabAdpter(getSupportFragmentManager(),fragments));
        // Keeps every page alive off screen; with one page the limit is 1.
        container.setOffscreenPageLimit(fragments.size());
    }

    private void initMagicIndicator(){
        magicIndicator = (MagicIndicator) findViewById(R.id.magicIndicator);
        // The indicator line is 1.5 dp converted to pixels for this screen, e.g. 3 px at a density
        // of 2.0.
        final float height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                1.5f,getResources().getDisplayMetrics());
        CommonNavigator navigator = new CommonNavigator(this);
        // Adjust mode makes the titles share the full bar width instead of scrolling.
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Guards against titles not yet built; a null array gives zero tabs.
                return recorder == null ? 0 : recorder.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(0xFF54585B);
                colorTransitionPagerTitleView.setSelectedColor(0xFF4886FF);
                colorTransitionPagerTitleView.setTextSize(16);
                colorTransitionPagerTitleView.setText(recorder[index]);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a title switches the pager to the page with that index.
                        container.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setLineHeight(height);
                indicator.setColors(0xFF4886FF);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                return indicator;
            }
        });
        magicIndicator.setNavigator(navigator);
        // Links the indicator to the pager so swipes move the tab selection and line.
        ViewPagerHelper.bind(magicIndicator, container);
    }


    @Override
    public void startWork() {

    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.mipmap.ic_arrow_left;
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_my_voucher;
    }

    /**
     * Static, so it keeps no reference to the activity; it serves pages straight from the list
     * handed to it, which it stores without copying.
     */
    private static final class TabAdpter extends FragmentStatePagerAdapter {

        private List<Fragment> mFragments;

        public TabAdpter(FragmentManager fm,List<Fragment> fragments) {
            super(fm);
            mFragments= fragments;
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
