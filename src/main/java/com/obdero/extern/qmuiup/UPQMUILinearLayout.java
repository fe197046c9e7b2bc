package com.obdero.extern.qmuiup;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

/**
 * 可设置圆角和阴影的 LinearLayout（Android 5.0 及以上生效，更低版本保持直角无阴影）
 */
public class UPQMUILinearLayout extends LinearLayout {
    private int mRadius;
    private float mShadowAlpha = 1f;

    public UPQMUILinearLayout(Context context) {
        this(context, null);
    }

    public UPQMUILinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UPQMUILinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param radius          corner radius in px; a negative value rounds the shorter side fully
     *                        (half of it becomes the radius)
     * @param shadowElevation elevation of the shadow in px
     * @param shadowAlpha     opacity of the shadow, clamped to 0..1
     */
    public void setRadiusAndShadow(int radius, int shadowElevation, float shadowAlpha) {
        mRadius = radius;
        mShadowAlpha = Math.max(0f, Math.min(1f, shadowAlpha));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyOutline(shadowElevation);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyOutline(int shadowElevation) {
        setElevation(shadowElevation);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();
                if (w <= 0 || h <= 0) {
                    return;
                }
                float radius = mRadius < 0 ? Math.min(w, h) / 2f : mRadius;
                outline.setRoundRect(0, 0, w, h, radius);
                outline.setAlpha(mShadowAlpha);
            }
        });
        setClipToOutline(mRadius != 0);
        invalidateOutline();
    }
}
