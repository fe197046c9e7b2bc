/*
 * Draws three dots in a row that act as a loading indicator while running, brightening one dot at
 * a time. onLayout works out the radius, gap and vertical centre from the view bounds, and onDraw
 * places the dots from them. start resets the alphas and requests a frame. Each running onDraw
 * then advances the alphas and requests the next frame, until stop clears mRunning.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 连接状态视图：三个圆点，运行时依次渐亮
 */

public class LinkStateView extends View {

    private Paint mFillPaint;
    private Paint mStrokePaint;
    /**
     * Gap in raw pixels between dots, used when the width is what limits the radius.
     */
    private static final int MIN_D = 8;

    private int gap =0 ;
    private int radius = 0;
    private int centerY = 0;

    private boolean mRunning =false;


    int alpha1 = 50;
    int alpha2 = 50;
    int alpha3 = 50;

    public LinkStateView(Context context) {
        super(context);
        init();
    }

    public LinkStateView(Context context,AttributeSet attrs){
        super(context,attrs);
        init();
    }
    private void init() {
        mFillPaint = new Paint();
        mFillPaint.setAntiAlias(true);
        mFillPaint.setColor(Color.WHITE);
        mFillPaint.setStyle(Paint.Style.FILL);

        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(dip2px(getContext(),1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if(mRunning){
            // Each dot needs 41 steps of 5 to climb from 50 to 255, so one full cycle is 123
            // frames before all three drop back to 50.
            if(alpha1 >= 255 && alpha2 >= 255 && alpha3 >= 255){
                alpha1 = 50;
                alpha2 = 50;
                alpha3 = 50;
            } else{
                if(alpha1 < 255){
                    alpha1 +=5;
                }else if(alpha2 <255){
                    alpha2 +=5;
                }else if (alpha3 <255){
                    alpha3 +=5;
                }
            }
            mFillPaint.setAlpha(alpha1);
            canvas.drawCircle(radius, centerY, radius, mFillPaint);
            mFillPaint.setAlpha(alpha2);
            canvas.drawCircle(radius * 3 + gap, centerY, radius, mFillPaint);
            mFillPaint.setAlpha(alpha3);
            canvas.drawCircle(radius * 5 + gap * 2, centerY, radius, mFillPaint);
            // Asking for a redraw from inside onDraw keeps the animation going. After stop, the
            // static branch runs and no further frame is requested.
            postInvalidate();
        }else{

            mFillPaint.setAlpha(255);
            canvas.drawCircle(radius, centerY, radius, mFillPaint);
            canvas.drawCircle(radius * 3 + gap, centerY, radius, mFillPaint);
            canvas.drawCircle(radius * 5 + gap * 2, centerY, radius, mFillPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        int height = getHeight();

        int w = width/6;
        int h = height/2;

        // Dots and gaps span 6·radius + 2·gap, close to the width. At 120×100, w=20 ≤ h=50, so
        // gap=8 and radius=(120−16)/6=17. At 300×40, radius=20 and gap=(300−120)/2=90.
        if(w <= h){
            //根据宽度计算
            gap = MIN_D;
            radius = (width-(gap*2))/6;
        }else{
            //根据控制的高度计算
            radius = h;
            gap = (width - (radius*6))/2;
        }
        centerY = h;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }

    public void stop() {

        mRunning = false;
        mFillPaint.setColor(Color.WHITE);

    }

    public void start() {

        mRunning =true;
        alpha1 = 50;
        alpha2 = 50;
        alpha3 = 50;
        mFillPaint.setColor(Color.YELLOW);
        postInvalidate();
    }

    public boolean isRunning(){
        return mRunning;
    }
}
