/*
 * Extends the library Banner so that it keeps the HealthyEntity list it shows. updateData builds
 * image URL and title lists from that list for Banner.update, and the constructor's banner
 * listener turns a clicked index back into the entity for OnBannerItemListener.
 */
package com.sollatix.redesign.ui.fragments.knowledge.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.sollatix.demo.entity.HealthyEntity;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class CustomBanner extends Banner {

    private List<HealthyEntity> bannerEntiys;
    private OnBannerItemListener mListener;

    public CustomBanner(@NonNull Context context) {
        this(context, null);
    }

    public CustomBanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Clicks are dropped until both updateData and setOnBannerItemListener have run.
                if (bannerEntiys != null && mListener != null) {
                    mListener.OnBannerItemClick(bannerEntiys.get(position));
                }
            }
        });
    }

    /**
     * The list is stored as given and must not be null, since the loop iterates it.
     */
    public void updateData(List<HealthyEntity> entiys) {
        this.bannerEntiys = entiys;
        List<String> bannerImgUrls = new ArrayList<>();
        List<String> bannerTitles = new ArrayList<>();
        // Both lists follow the entity order, so click index 2 maps to the third entity.
        for (HealthyEntity entity : entiys) {
            bannerImgUrls.add(entity.getLogoAddr1());
            bannerTitles.add(entity.getKbTitle());
        }
        update(bannerImgUrls, bannerTitles);
    }

    public boolean canStart() {
        // False before any data or for an empty list, which keeps autoplay from starting with
        // nothing to show.
        return bannerEntiys != null && bannerEntiys.size() > 0;
    }

    public void setOnBannerItemListener(OnBannerItemListener listener) {
        mListener = listener;
    }

    public interface OnBannerItemListener {
        void OnBannerItemClick(HealthyEntity entiy);
    }
}
