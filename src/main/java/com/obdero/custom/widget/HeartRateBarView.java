/*
 * Draws a horizontal heart-rate scale: a full-width rounded red bar with orange, yellow and green
 * ranges painted over it in that order, and a white vertical cursor labelled with the current
 * value. Every position maps values from 0 to 200 linearly onto the view width, and all sizes are
 * recomputed from getWidth and getHeight on each draw. setHeartRate only stores the value and does
 * not request a redraw.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.obdero.custom.utils.DisplayUtils;

public class HeartRateBarView extends View {

    /**
     * Stored as given; the cursor position is clamped but the label shows this raw value.
     */
    private int mHeartRate;
    private int mRedColor;
    private int mOrangeColor;
    private int mYellowColor;
    private int mGreenColor;
    private int mWidth;
    private int mHeight;
    private int mBarWidth;
    private Paint mBarPaint;
    private Paint mCursorPaint;
    private Paint mTextPaint;
    /**
     * Later ranges are painted over earlier ones, so green 50–100 sits on yellow 40–120, which
     * sits on orange 35–150, leaving red visible below 35 and above 150.
     */
    public static final int MAX = 200;
    public static final int MIN = 0;
    public static final int YELLOW_MAX = 120;
    public static final int ORANGE_MAX = 150;
    public static final int GREEN_MAX = 100;

    public static final int GREEN_MIN = 50;
    public static final int ORANGE_MIN = 35;
    public static final int YELLOW_MIN = 40;

    public HeartRateBarView(Context context) {
        super(context);
        init();
    }

    public HeartRateBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mRedColor = Color.parseColor("#e94743");
        mOrangeColor = Color.parseColor("#ee7827");
        mYellowColor = Color.parseColor("#f6b753");
        mGreenColor = Color.parseColor("#6ec2a9");
        mBarPaint = new Paint();
        mBarPaint.setAntiAlias(true);

        mCursorPaint = new Paint();
        mCursorPaint.setAntiAlias(true);
        mCursorPaint.setColor(Color.WHITE);
        mCursorPaint.setStrokeWidth(DisplayUtils.dpToPx(1));

        mTextPaint = new Paint();
        // Text size is 20 raw pixels, not converted from dp.
        mTextPaint.setTextSize(20);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mHeight = getHeight();
        mWidth = getWidth();
        // Bars are one third of the height thick and start at mid-height; the cursor runs from one
        // third of the height to the bottom.
        mBarWidth = mHeight/3;
        drawRedBar(canvas);
        drawOrangeBar(canvas);
        drawYellowBar(canvas);
        drawGreenBar(canvas);
        drawCursorAndHeartRate(canvas);
    }

    private void drawRedBar(Canvas canvas) {
        float startX = 0;
        float stopX = mWidth;
        float startY = mHeight / 2;
        float stopY = mHeight / 2 + mBarWidth;
        mBarPaint.setColor(mRedColor);
        // Only the red bar is rounded; a corner radius of half the thickness gives pill-shaped
        // ends.
        canvas.drawRoundRect(startX, startY, stopX, stopY, mBarWidth / 2, mBarWidth / 2, mBarPaint);
    }

    private void drawOrangeBar(Canvas canvas) {
        // Example: on a 400 px wide view the orange range runs from x 70 to x 300.
        float startX = mWidth * ((float) ORANGE_MIN / MAX);
        float stopX = mWidth * ((float) ORANGE_MAX / MAX);
        float startY = mHeight / 2;
        float stopY = mHeight / 2 + mBarWidth;
        mBarPaint.setColor(mOrangeColor);
        canvas.drawRect(startX, startY, stopX, stopY, mBarPaint);
    }

    private void drawYellowBar(Canvas canvas) {
        float startX = mWidth * ((float) YELLOW_MIN / MAX);
        float stopX = mWidth * ((float) YELLOW_MAX / MAX);
        float startY = mHeight / 2;
        float stopY = mHeight / 2 + mBarWidth;
        mBarPaint.setColor(mYellowColor);
        canvas.drawRect(startX, startY, stopX, stopY, mBarPaint);
    }

    private void drawGreenBar(Canvas canvas) {
        float startX = mWidth * ((float) GREEN_MIN / MAX);
        float stopX = mWidth * ((float) GREEN_MAX / MAX);
        float startY = mHeight / 2;
        float stopY = mHeight / 2 + mBarWidth;
        mBarPaint.setColor(mGreenColor);
        canvas.drawRect(startX, startY, stopX, stopY, mBarPaint);
    }

    private void drawCursorAndHeartRate(Canvas canvas) {
        // Clamping keeps the cursor inside the view, e.g. 250 is drawn at the right edge while the
        // label still reads 250.
        int pulse = Math.min(MAX, Math.max(mHeartRate,MIN));
        float cursorX = mWidth * ((1f * pulse) / MAX);
        float startY = mHeight / 3;
        float stopY = mHeight;
        // The label sits 2 dp above the cursor top and is centred on it by Align.CENTER.
        float textY = startY - DisplayUtils.dpToPx(2);

        canvas.drawLine(cursorX, startY, cursorX, stopY, mCursorPaint);
        canvas.drawText(mHeartRate + "", cursorX, textY, mTextPaint);
    }

    public void setHeartRate(int heartRate) {
        this.mHeartRate = heartRate;
    }
}
