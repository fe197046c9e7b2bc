/*
 * Walks the user through five guide pages in a ViewPager, with a next button, a back-key handler
 * and a toolbar link that opens the guide video screen. findView must run before startWork,
 * because startWork inflates the pages against the viewPager that findView looks up and installs
 * the adapter on it. currentPos is the shared page index. The page-change listener overwrites it
 * after swipes, while onClick and onBackPressed step it by one and then move the pager, so the
 * button, the back key and swiping stay in agreement.
 */
package com.sollatix.redesign.ui.activity;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.BaseActivity;
import com.obdero.custom.widget.SelectorButton;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the five page views, each inflated once in startWork. The adapter shares this same
     * list, and its size is the bound onClick checks before finishing.
     */
    private List<View> views = new ArrayList<>();
    private int currentPos = 0;
    private ViewPager  viewPager;
    private SelectorButton mNextBtn;

    @Override
    protected void onResume() {
        super.onResume();
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    public void findView() {
        setTopTitleWithColor(StringUtils.getString(R.string.use_guard),ContextCompat.getColor(this,R.color.one_level_color));
        setOverflow(StringUtils.getString(R.string.watch_video),0xFF9F9F9F, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserGuideActivity2.this,UserGuideVideoActivity.class));
            }
        });

        mNextBtn = (SelectorButton) findViewById(R.id.next);
        mNextBtn.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                currentPos = pos;
                // Index 4 is the fifth and last page inflated in startWork, so the button reads as
                // completed there. Reaching any other page, including by swiping back from the
                // last one, restores the next-step label.
                if(pos == 4){
                    mNextBtn.setText(R.string.completed);
                }else {
                    mNextBtn.setText(R.string.next_step);
                }
            }

        });

    }

    @Override
    public void startWork() {
        LayoutInflater lf = LayoutInflater.from(this);
        // Passing viewPager with attachToRoot false gives each page layout params from the pager
        // without adding it; the adapter adds and removes the views itself.
        views.add(lf.inflate(R.layout.design_userguide_pager1, viewPager, false));
        views.add(lf.inflate(R.layout.design_userguide_pager2, viewPager, false));
        views.add(lf.inflate(R.layout.design_userguide_pager3, viewPager, false));
        views.add(lf.inflate(R.layout.design_userguide_pager4, viewPager, false));
        views.add(lf.inflate(R.layout.design_userguide_pager5, viewPager, false));
        viewPager.setAdapter(new ViewPagerAdatper(views));
        viewPager.setCurrentItem(0);
    }

    /**
     * Serves the fixed, pre-inflated views. instantiateItem attaches the view for a position and
     * returns that same view as the page key, so isViewFromObject can match by identity.
     * destroyItem only detaches the view, so the pager can re-add it later.
     */
    final class ViewPagerAdatper extends PagerAdapter {
        private List<View> mViewList;

        public ViewPagerAdatper(List<View> mViewList) {
            this.mViewList = mViewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

    }

    @Override
    public int setToolbarColor() {
        return ContextCompat.getColor(this,R.color.white);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            /*
            下一步点击事件
             */
            case R.id.next :
                // Example: on the last page currentPos is 4 and becomes 5, which equals the five
                // pages, so the activity finishes instead of paging.
                currentPos += 1;
                if (currentPos >= views.size()){
                    finish();
                    return;
                }
                viewPager.setCurrentItem(currentPos, true);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On the first page the back key leaves the screen. On any later page it only moves the
        // pager back one page, and that page's selection callback then resets the button text.
        if (currentPos == 0){
            finish();
            return;
        }
        currentPos -= 1;
        viewPager.setCurrentItem(currentPos, true);
    }

    @Override
    public int setLayoutId() {
        return R.layout.design_activity_userguide_layout2;
    }

    @Override
    public boolean hasBackButton() {
        return true;
    }

    @Override
    protected int setBackButtonDrawableId() {
        return R.drawable.abc_ic_ab_back_material_black;
    }
}
