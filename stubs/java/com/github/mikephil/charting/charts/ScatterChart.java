// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): ScatterChart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import com.github.mikephil.charting.utils.Utils;

/**
 * Each entry drawn as a shape of its data set's colour; a circle with a hole radius gets its
 * inner part drawn in the hole colour.
 */
public class ScatterChart extends BarLineChartBase<ScatterData> {

    /**
     * This stub has only CIRCLE, whereas the library's enum also offers SQUARE, TRIANGLE, CROSS, X
     * and chevron shapes.
     */
    public enum ScatterShape {
        CIRCLE
    }

    private final Paint mShapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScatterChart(Context context) {
        this(context, null);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScatterChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mShapePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ScatterDataSet set : mData.getDataSets()) {
            float radius = Utils.convertDpToPixel(set.getScatterShapeSize()) / 2f;
            float hole = Utils.convertDpToPixel(set.getScatterShapeHoleRadius());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = getPixelX(e.getX());
                float y = getPixelY(e.getY());
                // CIRCLE is the only shape.
                mShapePaint.setColor(set.getColor(i));
                canvas.drawCircle(x, y, Math.max(radius, hole), mShapePaint);
                if (hole > 0f) {
                    mShapePaint.setColor(set.getScatterShapeHoleColor());
                    canvas.drawCircle(x, y, hole, mShapePaint);
                }
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ScatterDataSet set = mData.getDataSetByIndex(s);
            if (!set.isDrawValuesEnabled()) continue;
            float lift = Utils.convertDpToPixel(set.getScatterShapeSize()) / 2f + Utils.convertDpToPixel(3f);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                String text = formatValue(set, e.getY(), e, s);
                drawValueText(canvas, text, getPixelX(e.getX()), getPixelY(e.getY()) - lift,
                        set.getValueTextColor(), set.getValueTextSize());
            }
        }
    }

    @Override
    protected void drawHighlights(Canvas canvas) {
        drawPointHighlights(canvas);
    }
}
