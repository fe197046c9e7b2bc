// Stand-in for MagicIndicator 1.6 (net.lucode.hackware.magicindicator): ViewPagerHelper.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

/** Ties an indicator to a ViewPager so that it follows the pager's paging. */
public class ViewPagerHelper {

    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // Starts on the pager's current page.
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
