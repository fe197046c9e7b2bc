// Stand-in for Banner 1.4 (com.youth.banner): transformer.DefaultTransformer.
package com.youth.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/** The plain slide: pages move side by side, fully opaque and unscaled. */
public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(1f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setTranslationX(0f);
        page.setRotation(0f);
    }
}
