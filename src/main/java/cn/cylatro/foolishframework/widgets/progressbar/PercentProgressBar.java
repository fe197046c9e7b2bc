/*
 * Custom View that draws a rounded horizontal bar: a track in one colour across the padded area
 * and, on top of it, a fill in another colour whose length is proportional to an integer
 * percentage. setProgress clamps the value and invalidates only when it changes. onMeasure
 * supplies a default height, and onDraw computes the geometry from the current size and padding.
 */
package cn.cylatro.foolishframework.widgets.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 百分比进度条：圆角底条上按 progress/100 的比例画出已完成部分
 */
public class PercentProgressBar extends View {
    private static final int MAX = 100;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private int mProgress;

    public PercentProgressBar(Context context) {
        this(context, null);
    }

    public PercentProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PercentProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackPaint.setStyle(Paint.Style.FILL);
        mTrackPaint.setColor(Color.parseColor("#E5E5E5"));
        mProgressPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setColor(Color.parseColor("#4CD964"));
    }

    /**
     * @param progress percentage; values outside 0..100 are clamped
     */
    public void setProgress(int progress) {
        // e.g. 150 becomes 100 and -5 becomes 0.
        progress = Math.max(0, Math.min(MAX, progress));
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 6 dp in pixels, rounded to nearest: density 2.75 gives 16.5 + 0.5 = 17 px; vertical
        // padding is added on top.
        int defaultHeight = (int) (6 * getResources().getDisplayMetrics().density + 0.5f);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(defaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Nothing is drawn when the padding leaves no room.
        if (right <= left || bottom <= top) {
            return;
        }
        // A radius of half the height makes both ends full semicircles.
        float radius = (bottom - top) / 2f;
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mTrackPaint);
        if (mProgress > 0) {
            // e.g. left 10, right 210, progress 25: 10 + 200 * 25 / 100 = 60.
            float progressRight = left + (right - left) * mProgress / MAX;
            // The fill is at least one full circle wide (2 * radius), so a small percentage still
            // shows as a round dot and not a squashed shape.
            mRect.set(left, top, Math.max(progressRight, left + 2 * radius), bottom);
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
    }
}
