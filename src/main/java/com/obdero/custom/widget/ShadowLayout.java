package com.obdero.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 带阴影的容器：在内容四周留出阴影宽度的内边距，并在内容下方画一个带模糊阴影的圆角白底
 */
public class ShadowLayout extends FrameLayout {
    private static final int SHADOW_COLOR = 0x33000000;
    private static final int BACKGROUND_COLOR = 0xFFFFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mShadowRadius;
    private final float mCornerRadius;
    private final float mOffsetY;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mShadowRadius = 4 * density;
        mCornerRadius = 4 * density;
        mOffsetY = 1 * density;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(BACKGROUND_COLOR);
        mPaint.setShadowLayer(mShadowRadius, 0, mOffsetY, SHADOW_COLOR);
        // Blurred shadow layers are drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setWillNotDraw(false);
        int pad = (int) Math.ceil(mShadowRadius);
        setPadding(getPaddingLeft() + pad, getPaddingTop() + pad,
                getPaddingRight() + pad, getPaddingBottom() + pad + (int) Math.ceil(mOffsetY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mRect.set(mShadowRadius, mShadowRadius, getWidth() - mShadowRadius, getHeight() - mShadowRadius - mOffsetY);
        if (mRect.width() > 0 && mRect.height() > 0) {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        }
        super.onDraw(canvas);
    }
}
