/*
 * Draws a pie chart with a pseudo-3D side, made by stacking shaded slices under a coloured top.
 * setPercent turns raw values into sweep angles and invalidates. onDraw reads those angles, or
 * draws a plain outlined circle when none are set. onMeasure sets the drawing area from the latest
 * measure specs.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.text.DecimalFormat;

/**
 * 3D 饼图
 */
public class Pie3dChart extends View {

    private Paint mainPaint;
    private final RectF rectF = new RectF(0, 0, 0, 0);
    private final DecimalFormat decimalFormat = new DecimalFormat("#.00");

    private float[] valueAngle;
    int areaX = 0;
    int areaY = 30;//饼图长方形的起始Y坐标
    private int areaWidth = 500;//饼图长方形的宽度
    private int areaHeight = 500;//饼图长方形的高度
    /**
     * colors and shade_colors pair up by slice index. Each holds six entries, reused in turn
     * from the seventh value on.
     */
    private final int[] colors = new int[]{-9294127, -6300899, -8543493, -13331974, -20728, -571595};
    private final int[] shade_colors = new int[]{-11002962, -9265390, -11307837, -14913587, -3700471, -4771034};
    /**
     * Depth in pixels of the side; the shaded layer is drawn thickness+1 times.
     */
    private int thickness = 25;

    public Pie3dChart(Context context) {
        this(context, null);
    }

    public Pie3dChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Pie3dChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();
    }


    private void initPaint() {
        mainPaint = new Paint();
        mainPaint.setStyle(Paint.Style.FILL);
        mainPaint.setAntiAlias(true);// 抗锯齿
    }

    public void setPercent(int[] value){
        // Null or empty input, or a total that is not positive, clears the angles, so onDraw draws
        // the empty outline.
        if (value==null|| value.length<=0){
            valueAngle = null;
        }else{
            int total = 0;
            for (int v:value) {
                total += v;
            }
            if (total > 0) {
                valueAngle = new float[value.length];
                float totalF = total;
                // Degrees per unit of value; for {1,1,1} this is 120.
                float anglePerValue = 360 / totalF;
                float valueTemp = 0;
                float totalAngle = 360;
                float totalTempAngle = 0; // 当前总角度
                float awaitAngle = 0;
                for (int index = 0,size = value.length; index< size;index++){
                    // A zero value gets a zero sweep and does not advance the running sum.
                    if (value[index]==0){
                        valueAngle[index] = 0;
                    }else{
                        valueTemp += value[index];
                        awaitAngle = value[index] * anglePerValue;

                        // The slice whose running sum reaches the total takes 360 minus the angles
                        // so far, which absorbs float rounding. For {1,1,1} the third slice gets
                        // 360−240=120.
                        if (valueTemp < totalF) {
                            valueAngle[index] = awaitAngle;
                            totalTempAngle += awaitAngle;
                        } else if (valueTemp == totalF) {
                            // 最后一块补足剩余角度
                            valueAngle[index] = totalAngle - totalTempAngle;
                        }
                    }
                }
            } else {
                valueAngle = null;
            }
        }
        invalidate(); // 重绘 界面
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("Seeker", "onDraw()called");

        if (valueAngle == null) {
            mainPaint.setColor(Color.BLACK);
            mainPaint.setStyle(Paint.Style.STROKE);
            rectF.set(areaX, areaY, areaX + areaWidth, areaHeight );
            canvas.drawArc(rectF, 0, 360, true, mainPaint);
            return;
        }

        // 起始位置
        float startAngle = 0;
        // The empty branch leaves the shared paint in STROKE, so FILL is set again for every drawn
        // chart.
        mainPaint.setStyle(Paint.Style.FILL);
        // Layers z=0..thickness redraw the shaded slices with the oval's bottom raised one pixel
        // each time. Together they build a band that reads as the side of the pie.
        for (int z = 0; z <= thickness; z++) {
            for (int a = 0; a < valueAngle.length; a++) {
                mainPaint.setColor(shade_colors[a % shade_colors.length]);// 设置颜色
                rectF.set(areaX, areaY, areaX + areaWidth, areaHeight - z);

                canvas.drawArc(rectF, startAngle, valueAngle[a], true, mainPaint);
                // startAngle keeps growing across passes. Each pass adds 360, so the slices land
                // at the same angles mod 360.
                startAngle = startAngle + valueAngle[a];
            }
            if (z == thickness) {
                // After the last side layer, the top face is drawn in the main colours, shifted up
                // by thickness so the shaded band shows below it.
                rectF.set(areaX, areaY - thickness, areaX + areaWidth, areaHeight - thickness);
                for (int a = 0; a < valueAngle.length; a++) {
                    mainPaint.setColor(colors[a % colors.length]);
                    canvas.drawArc(rectF, startAngle, valueAngle[a], true, mainPaint);
                    startAngle = startAngle + valueAngle[a];
                }
            }
        }
        canvas.rotate(90);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Two pixels are taken off the width, and the height becomes the oval's bottom edge.
        areaWidth = MeasureSpec.getSize(widthMeasureSpec) - 2;
        areaHeight = MeasureSpec.getSize(heightMeasureSpec);
        Log.v("Seeker", "onMeasure()called:width = "+areaWidth+",height = "+areaHeight);
    }
}
