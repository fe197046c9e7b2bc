/*
 * Extends the Banner carousel to show HealthyEntity items. updateData pulls each entity's logo URL
 * and title into the banner and keeps the list, so a click at a banner position can be mapped back
 * to its entity and passed to an OnBannerItemListener. canStart tells callers whether there is
 * anything to auto-play.
 */
package com.sollatix.deprecated.fragments.heart.banner;

import android.content.Context;
import android.util.AttributeSet;

import com.sollatix.demo.entity.HealthyEntity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CustomBanner extends Banner {

    private List<HealthyEntity> bannerEntiys;
    private OnBannerItemListener mListener;

    public interface OnBannerItemListener {
        void OnBannerItemClick(HealthyEntity entiy);
    }

    public CustomBanner(Context context) {
        this(context, null);
    }

    public CustomBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Clicks that arrive before updateData has supplied a list are dropped.
                if (bannerEntiys == null) {
                    return;
                }
                if (mListener != null) {
                    // The click position is used directly as an index into the list passed to
                    // updateData.
                    mListener.OnBannerItemClick(bannerEntiys.get(position));
                }
            }
        });
    }

    public void updateData(List<HealthyEntity> entiys) {
        bannerEntiys = entiys;
        List<Object> imgUrls = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Both lists are built in one pass, so each index matches the same entity in the stored
        // list.
        for (HealthyEntity entiy : entiys) {
            imgUrls.add(entiy.getLogoAddr1());
            titles.add(entiy.getKbTitle());
        }
        update(imgUrls, titles);
    }

    public boolean canStart() {
        if (bannerEntiys != null && bannerEntiys.size() > 0) {
            return true;
        }
        return false;
    }

    public void setOnBannerItemListener(OnBannerItemListener listener) {
        mListener = listener;
    }

}
