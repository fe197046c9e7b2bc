/*
 * Base class for one drawable series: it holds an array of values and the styling used to draw
 * them. The styling covers stroke width and color, an optional PathEffect and Shader, a baseline
 * constant from Baseline and a two-color gradient. clear drops the values and isSet reports
 * whether any are present.
 */
package com.obdero.custom.chart.model;

import android.graphics.Color;
import android.graphics.PathEffect;
import android.graphics.Shader;

import com.obdero.custom.chart.annotation.Baseline;

/**
 * 表示一条线
 *
 * @param <Value>一条线的点值 ，例如{@link PointValue}
 */
public abstract class AbsValueContainer<Value> {


    // 笔画宽度
    private float strokeWidth = DEFAULT_LINE_STROKE_WIDTH_DP;
    //笔画颜色
    protected int strokeColor = Color.BLACK;
    private PathEffect pathEffect;
    private Shader shader;
    /**
     * 内容基线
     */
    private int baseline = Baseline.MIDDLE;
    /**
     * Static constant read by the strokeWidth initializer above; being a compile-time constant, it
     * is already set when that initializer runs.
     */
    private static final float DEFAULT_LINE_STROKE_WIDTH_DP = 1f;

    /**
     * Protected so subclasses can fill it directly; while null or empty, isSet() returns false.
     */
    protected Value[] values;

    /**
     * Default two-color gradient; the array is stored and returned as is, so edits by callers
     * change this container's gradient.
     */
    private int[] gradientColor = new int[]{0xaa63ddff, 0xff76a5e3};

    public AbsValueContainer() {
    }

    public AbsValueContainer(Value[] values) {
        this.values = values;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int lineColor) {
        this.strokeColor = lineColor;
    }


    public PathEffect getPathEffect() {
        return pathEffect;
    }

    public void setPathEffect(PathEffect pathEffect) {
        this.pathEffect = pathEffect;
    }

    public int getBaseline() {
        return baseline;
    }

    public void setBaseline(int baseline) {
        this.baseline = baseline;
    }

    public Value[] getValues() {
        return values;
    }

    public void setValues(Value[] pointValues) {
        this.values = pointValues;
    }

    public Shader getShader() {
        return shader;
    }

    public void setShader(Shader shader) {
        this.shader = shader;
    }

    /**
     * Drops the reference instead of emptying the array, so isSet() turns false while arrays held
     * elsewhere keep their contents.
     */
    public void clear() {
        if (values != null) {
            values = null;
        }
    }

    /**
     * True only for a non-null array with at least one element; an array that holds only null
     * entries still counts as set.
     */
    public boolean isSet() {
        return values != null && values.length > 0;
    }

    public int[] getGradientColor() {
        return gradientColor;
    }

    public void setGradientColor(int[] gradientColor) {
        this.gradientColor = gradientColor;
    }
}
