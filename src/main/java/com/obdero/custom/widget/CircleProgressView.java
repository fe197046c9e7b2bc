/*
 * Custom view that draws a circular gauge inside a square whose side is the shorter view side
 * minus 8 dp of padding on each side. onDraw paints four layers in order. First comes a
 * translucent outer ring with a gap at the top, then an icon bitmap placed in that gap. Next is a
 * ring of 120 tick marks, and last a blue progress arc whose sweep follows the value passed to
 * setProgress. The bitmap and paints are created once in init; only the progress arc's stroke
 * width is recomputed on each draw.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.obdero.custom.R;
import com.obdero.custom.utils.DisplayUtils;

public class CircleProgressView extends View {

    private Resources mResources;

    Paint mGraduationPaint;

    Paint mOutCirclePaint;

    /**
     * 圆弧的宽度
     */
    public final static int GraduationPaintWidth = 6;
    /**
     * Stroke width in pixels of the outer ring. drawOutCircle subtracts it from the diameter so
     * the stroke stays inside the square.
     */
    public final static int OutCirclePaintWidth = 4;


    /**
     * 中心图形图标
     */
    private Bitmap mIconBitmap;
    Paint mProgressPaint;

    /**
     * Fraction of a full turn. drawProgressArc multiplies it by 360, so 0.25 sweeps 90 degrees.
     */
    private float progress;
    private int mPadding;


    public CircleProgressView(Context context) {
        super(context);
        progress = 0;
        mPadding = DisplayUtils.dpToPx(8);
        init();
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = 0;
        mPadding = DisplayUtils.dpToPx(8);
        init();
    }

    private void init() {

        mResources = getResources();
        mIconBitmap = ((BitmapDrawable) mResources.getDrawable(R.mipmap.ic_ppg_heart)).getBitmap();

        mOutCirclePaint = new Paint();
        mOutCirclePaint.setColor(Color.parseColor("#99ffffff"));
        mOutCirclePaint.setStyle(Paint.Style.STROKE);
        mOutCirclePaint.setStrokeWidth(OutCirclePaintWidth);
        mOutCirclePaint.setAntiAlias(true);

        mGraduationPaint = new Paint();
        mGraduationPaint.setColor(Color.parseColor("#99ffffff"));
        mGraduationPaint.setStrokeWidth(GraduationPaintWidth);
        mGraduationPaint.setAntiAlias(true);


        mProgressPaint = new Paint();

        mProgressPaint.setColor(Color.parseColor("#4C89FF"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        int w = getWidth();
        // Side of the centred square that every drawing step works in. For example, a 400 by 300
        // px view with 24 px of padding gives 300 - 48 = 252.
        int min = Math.min(w, h) - 2 * mPadding;
        /** 1.画外部圆弧 */
        drawOutCircle(canvas, h, w, min);
        /** 2.画icon */
        drawIcon(canvas, h, w, min);
        /**  3.画刻度 */
        drawGraduation(canvas, h, w, min);
        /**  4.画圆弧*/
        drawProgressArc(canvas, h, w, min);
    }

    private void drawIcon(Canvas canvas, int height, int width, int min) {
        Paint paint = new Paint();
        // Centres the bitmap horizontally with its top edge at y 0, which places it in the gap
        // left in the outer ring.
        float i = (width / 2) - ((float) mIconBitmap.getWidth() / 2);
        float j = 0;
        canvas.drawBitmap(mIconBitmap, i, j, paint);
    }

    private void drawGraduation(Canvas canvas, int height, int width, int min) {

        int line_space = (min) / 15;
        int start_x = width / 2;
        // Ticks start min/10 below the square's top and are min/15 long. With min 300, they run
        // from 30 to 50 px inside the square.
        int start_y = (height - min) / 2 + (min) / 10;

        int stop_x = start_x;
        int stop_y = start_y + line_space;
        canvas.save();
        // Each tick is drawn at the same spot, and the canvas is then rotated 3 degrees about the
        // view centre, so 120 steps cover exactly 360 degrees. restore then undoes the accumulated
        // rotation.
        for (int i = 0; i < 120; i++) {
            canvas.drawLine(start_x, start_y, stop_x, stop_y, mGraduationPaint);
            canvas.rotate(3, start_x, height / 2);
        }
        canvas.restore();
    }

    private void drawOutCircle(Canvas canvas, int height, int width, int minL) {
        float r = (minL - OutCirclePaintWidth) / 2;
        float center_x = width / 2;
        float center_y = height / 2;
        // Starting at -80 degrees and sweeping 340 leaves a 20 degree gap from -100 to -80,
        // centred on the top of the circle.
        canvas.drawArc(center_x - r, center_y - r, center_x + r, center_y + r, -80, 340, false, mOutCirclePaint);
    }

    /**
     * 画进度圆弧圆
     *
     * @param canvas
     */
    private void drawProgressArc(Canvas canvas, int height, int width, int minL) {
        float padding_left = (width - minL) / 2;
        float padding_top = (height - minL) / 2;
        // Stroke width and inset scale with min. For min 280, the stroke is 20 px and the arc's
        // centre line sits 28 + 10 - 2 = 36 px inside the square. The arc starts at the top and
        // runs clockwise.
        float sw = minL / 14;
        float radius = minL / 10 + sw / 2 - 2;
        float sweep = progress * 360;
        mProgressPaint.setStrokeWidth(sw);
        canvas.drawArc(new RectF(padding_left + radius, padding_top + radius, padding_left + minL - radius, minL + padding_top - radius), -90, sweep, false, mProgressPaint);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // postInvalidate schedules the redraw on the UI thread, so progress may be set from
        // another thread.
        postInvalidate();
    }

}
