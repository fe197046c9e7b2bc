// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): ScatterDataSet.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;

import java.util.List;

/** Points drawn as a shape of the set's colour, optionally with a hole of another colour. */
public class ScatterDataSet extends DataSet<Entry> {

    private ScatterChart.ScatterShape mShape = ScatterChart.ScatterShape.CIRCLE;
    /** dp */
    private float mShapeSize = 15f;
    /** dp; 0 means no hole. */
    private float mHoleRadius = 0f;
    private Integer mHoleColor;

    public ScatterDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setScatterShape(ScatterChart.ScatterShape shape) {
        if (shape != null) {
            mShape = shape;
        }
    }

    public ScatterChart.ScatterShape getScatterShape() {
        return mShape;
    }

    public void setScatterShapeSize(float size) {
        mShapeSize = size;
    }

    public float getScatterShapeSize() {
        return mShapeSize;
    }

    public void setScatterShapeHoleRadius(float radius) {
        mHoleRadius = radius;
    }

    public float getScatterShapeHoleRadius() {
        return mHoleRadius;
    }

    public void setScatterShapeHoleColor(int color) {
        mHoleColor = color;
    }

    /** The hole colour; without one set, the hole shows the set's own colour. */
    public int getScatterShapeHoleColor() {
        return mHoleColor != null ? mHoleColor : getColor();
    }
}
