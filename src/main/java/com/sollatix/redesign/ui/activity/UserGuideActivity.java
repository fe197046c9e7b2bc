/*
 * Walks the user through three guide pages in a ViewPager, with a TextSwitcher tip above them.
 * currentPos tracks the page: swipes set it in onPageSelected, which also picks the tip text. The
 * iKonw button steps forward and finishes after the last page, and back steps backward and
 * finishes on the first page. startWork inflates the three pages and hands them to
 * ViewPagerAdatper, which uses each page View as its own key.
 */
package com.sollatix.redesign.ui.activity;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.sollatix.demo.R;
import com.sollatix.demo.utils.AppUtils;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.redesign.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class UserGuideActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private List<View> views = new ArrayList<>();

    /**
     * Zero-based page index from 0 to 2; iKonw advancing it to 3 ends the activity.
     */
    private int currentPos = 0;
    private TextSwitcher userguide_pager_tips_switcher;


    @Override
    public int setLayoutId() {
        return R.layout.deprecated_design_activity_userguide_layout;
    }

    @Override
    public boolean hasBackButton() {
        return false;
    }

    @Override
    public boolean immersionStatusBar() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The light status bar mode is applied on every resume, not only at creation.
        QMUIStatusBarHelper.setStatusBarLightMode(this);
    }

    @Override
    public void findView() {
        userguide_pager_tips_switcher = (TextSwitcher) findViewById(R.id.userguide_pager_tips_switcher);
        // The factory builds each TextView the switcher alternates between: size 35 when
        // AppUtils.isZh is true and 20 otherwise, on a single line with an ellipsis at the end.
        userguide_pager_tips_switcher.setFactory(new ViewSwitcher.ViewFactory() {
            public View makeView() {
                TextView tv = new TextView(mContext);
                tv.setSingleLine();
                if (AppUtils.isZh(mContext)) {
                    tv.setTextSize(35);
                } else {
                    tv.setTextSize(20);
                }
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(Color.parseColor("#333333"));
                tv.setEllipsize(TextUtils.TruncateAt.END);
                FrameLayout.LayoutParams tvParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                tvParams.gravity = Gravity.CENTER_HORIZONTAL;
                tv.setLayoutParams(tvParams);
                return tv;
            }
        });
        findViewById(R.id.iKonw).setOnClickListener(this);
        findViewById(R.id.backImg).setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPos in step with swipes, so the button and back handling continue
                // from the visible page.
                currentPos = position;
                // Only indexes 0 to 2 have tips, matching the three pages added in startWork.
                switch (currentPos) {
                    case 0:
                        userguide_pager_tips_switcher.setText(StringUtils.getString(R.string.turn_on_cardGuard));
                        break;
                    case 1:
                        userguide_pager_tips_switcher.setText(StringUtils.getString(R.string.cardGuard_with_tie));
                        break;
                    case 2:
                        userguide_pager_tips_switcher.setText(StringUtils.getString(R.string.cardGuard_attached_to_chest));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


    }

    @Override
    public void startWork() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        views.add(layoutInflater.inflate(R.layout.deprecated_design_userguide_pager1, null));
        views.add(layoutInflater.inflate(R.layout.deprecated_design_userguide_pager2, null));
        views.add(layoutInflater.inflate(R.layout.deprecated_design_userguide_pager3, null));

        viewPager.setAdapter(new ViewPagerAdatper(views));

        viewPager.setCurrentItem(0);

        // Sets the first tip directly, because page 0 is already the current page when the adapter
        // is set.
        userguide_pager_tips_switcher.setText(StringUtils.getString(R.string.turn_on_cardGuard));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iKonw:
                // For example, from page 2 the index becomes 3 and the activity finishes; from 0
                // or 1 it scrolls one page forward.
                currentPos = currentPos + 1;
                if (currentPos >= 3) {
                    finish();
                } else {
                    viewPager.setCurrentItem(currentPos, true);
                }
                break;
            case R.id.backImg:
                onBackPressed();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // On a later page, back moves one page left instead of leaving, for example from 2 to 1.
        if (currentPos == 0) {
            finish();
        } else {
            --currentPos;
            viewPager.setCurrentItem(currentPos, true);
        }
    }

    /**
     * Holds the page Views directly, so the object for each position is the View it adds to the
     * container.
     */
    final class ViewPagerAdatper extends PagerAdapter {

        private List<View> mViewList;//view数组

        public ViewPagerAdatper(List<View> views) {
            mViewList = views;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // The identity check works because instantiateItem returns the View itself.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page View from the container so it can be added again when the page
            // comes back.
            container.removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

    }

}
