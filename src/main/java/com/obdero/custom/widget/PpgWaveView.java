/*
 * Plots a scrolling waveform from samples pushed in through addPoint. Each sample joins a sliding
 * window sized to the view width, and the vertical scale is adjusted to the window's range. The
 * samples are then laid out as points spaced mSpace apart around their mean. measurePath rebuilds
 * a smoothed cubic Bézier path through those points. onDraw only strokes that cached path, so all
 * the work happens on insertion.
 */
package com.obdero.custom.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * PPG 波形自定义视图
 */
public class PpgWaveView extends View {

    /**
     * Horizontal spacing in pixels between samples; it also sets how many samples fit in the
     * window.
     */
    private float mSpace = 12;
    private Paint mPaint;
    private List<Point> mPointList;
    /**
     * The share of the neighbouring-point span used to offset each control point; 0 gives straight
     * segments.
     */
    private float lineSmoothness = 0.2f;
    private Path mPath;
    private float mScale = 1f;
    private LinkedList<Double> mLinkedPathList;

    public PpgWaveView(final Context context) {
        super(context);
        init();
    }

    public PpgWaveView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mLinkedPathList = new LinkedList<Double>();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
        mPaint.setPathEffect(new CornerPathEffect(60));
        mPath = new Path();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath,mPaint);
    }

    /**外部添加点*/
    public void addPoint(double data){
        mLinkedPathList.add(data);
        int width = getWidth();
        // At most one sample is removed per call. At 300px, a 25th sample evicts the oldest and
        // leaves 24. Before layout the width is 0, so each new sample is dropped at once and the
        // path stays empty.
        if(mLinkedPathList.size() * mSpace >= width){
            //把list 头部的点删除
            mLinkedPathList.removeFirst();
        }
        adjustScale();
        //重新分配x y
        List<Point> pointList = new ArrayList<Point>();
        double mean = 0;
        for (Double value : mLinkedPathList) {
            mean += value / mLinkedPathList.size();
        }
        for(int i=0,length= mLinkedPathList.size(); i<length;i++){
            Point pt = new Point();
            pt.x = (int)(i*mSpace);
            // The sample less the mean, scaled by mScale, is offset to the vertical middle. Canvas y grows
            // downward, so larger values plot lower.
            pt.y = (int)((mLinkedPathList.get(i) - mean)*mScale + getHeight()/2);
            pointList.add(pt);
        }
        mPointList = pointList;

        measurePath();
        postInvalidate();//界面重绘

    }


    /**实时画曲线*/
    private void measurePath() {
        mPath.reset();

        // 绘制贝塞尔曲线
        float x1 = Float.NaN; // 绘制点
        float y1 = Float.NaN;
        float x2 = Float.NaN; // x1坐上一个
        float y2 = Float.NaN;
        float x3 = Float.NaN; // x2坐标上一个
        float y3 = Float.NaN;
        float x4 = Float.NaN; // 下一个点
        float y4 = Float.NaN;
        int size = mPointList.size();
        // x1/y1 is the point being reached, x2/y2 and x3/y3 are the one and two before it, and
        // x4/y4 is the next one. The shift at the end of each pass feeds them forward, so the NaN
        // checks fire only on the first pass.
        for (int i = 0; i < size; i++) {
            if (Float.isNaN(x1)) {
                Point point = mPointList.get(i);
                x1 = point.x;
                y1 = point.y;
            }
            if (Float.isNaN(x2)) { // 上一个点
                if (i > 0) {
                    Point point = mPointList.get(i - 1);
                    x2 = point.x;
                    y2 = point.y;
                } else {
                    x2 = x1;
                    y2 = y1;
                }
            }
            if (Float.isNaN(x3)) {
                if (i > 1) {
                    Point point = mPointList.get(i - 2);
                    x3 = point.x;
                    y3 = point.y;
                } else {
                    x3 = x2;
                    y3 = y2;
                }
            }
            // The last point uses itself as its next point, which draws its second control point
            // towards it.
            if (i < size - 1) {
                // 存在下一个点
                Point point = mPointList.get(i + 1);
                x4 = point.x;
                y4 = point.y;
            } else {
                x4 = x1;
                y4 = y1;
            }

            // From the second point on, the first control point extends from the previous point
            // along the slope from two back to the current point. The second control point is
            // pulled back from the current point along the slope from previous to next. Both
            // offsets are scaled by lineSmoothness.
            if (i == 0) { // 第一个点
                mPath.moveTo(x1, y1);
            } else {
                // 三阶贝塞尔曲线
                mPath.cubicTo(
                        x2 + (x1 - x3) * lineSmoothness,
                        y2 + (y1 - y3) * lineSmoothness,
                        x1 - (x4 - x2) * lineSmoothness,
                        y1 - (y4 - y2) * lineSmoothness,
                        x1,
                        y1
                );
            }
            // 更新数据
            x3 = x2;
            y3 = y2;
            x2 = x1;
            y2 = y1;
            x1 = x4;
            y1 = y4;
        }
    }




    /**调整缩放比例*/
    public void adjustScale() {
        Double max = Double.NaN;
        Double min = Double.NaN;
        Iterator<Double> iterator = mLinkedPathList.iterator();
        while (iterator.hasNext()) {
            Double value = iterator.next();
            if (max.isNaN()) {
                max = value;
            }
            if (min.isNaN()) {
                min = value;
            }
            // 获取整个曲线的数据截取位置
            max = Math.max(max, value);
            min = Math.min(min, value);
        }

        // 画Y轴调整校整比例
        double scale = mScale;
        double max_min = (max - min) * scale;
        int height = getHeight();

        // The scale is changed only when the scaled span falls outside a third to 0.6 of the
        // height, and then it targets 0.4 of the height. For height 300 and samples 100..150 at
        // scale 1, the span of 50 is below 100, so scale = 120/50 = 2.4. An empty window gives
        // NaN, which fails both tests and keeps the old scale.
        if (max_min < height / 3 || max_min > height * 0.6) {
            // 获取比例
            if (max - min != 0) {
                scale = (height * 0.4) / (max - min);
            }
        }
        mScale = (float) scale;
    }


    public void reset(){
        // Fresh, empty collections make measurePath clear the path, so the redraw shows a blank
        // view.
        mLinkedPathList = new LinkedList<>();
        mPointList = new ArrayList<Point>();
        measurePath();
        postInvalidate();
    }
}
