// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): LineChart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

/**
 * Lines through the entries of each data set, straight or as a smooth cubic curve, with
 * optional circles at the points and an optional fill down to the bottom of the axis range.
 */
public class LineChart extends BarLineChartBase<LineData> {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mLinePaint.setStrokeJoin(Paint.Join.ROUND);
        mFillPaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setStyle(Paint.Style.FILL);
    }

    private Path buildPath(LineDataSet set) {
        Path path = new Path();
        List<Entry> values = set.getValues();
        int n = values.size();
        if (n == 0) return path;
        Entry first = values.get(0);
        path.moveTo(getPixelX(first.getX()), getPixelY(first.getY()));
        if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER && n > 1) {
            float intensity = set.getCubicIntensity();
            for (int j = 1; j < n; j++) {
                Entry prevPrev = values.get(Math.max(j - 2, 0));
                Entry prev = values.get(j - 1);
                Entry cur = values.get(j);
                Entry next = values.get(Math.min(j + 1, n - 1));
                float prevDx = (getPixelX(cur.getX()) - getPixelX(prevPrev.getX())) * intensity;
                float prevDy = (getPixelY(cur.getY()) - getPixelY(prevPrev.getY())) * intensity;
                float curDx = (getPixelX(next.getX()) - getPixelX(prev.getX())) * intensity;
                float curDy = (getPixelY(next.getY()) - getPixelY(prev.getY())) * intensity;
                path.cubicTo(getPixelX(prev.getX()) + prevDx, getPixelY(prev.getY()) + prevDy,
                        getPixelX(cur.getX()) - curDx, getPixelY(cur.getY()) - curDy,
                        getPixelX(cur.getX()), getPixelY(cur.getY()));
            }
        } else {
            // Every mode except cubic Bézier is drawn as straight segments in this stub. That
            // includes stepped and horizontal Bézier. The library draws those two as steps and as
            // horizontally eased curves.
            for (int j = 1; j < n; j++) {
                Entry e = values.get(j);
                path.lineTo(getPixelX(e.getX()), getPixelY(e.getY()));
            }
        }
        return path;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (LineDataSet set : mData.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            Path path = buildPath(set);
            if (set.isDrawFilledEnabled() && set.getEntryCount() > 1) {
                Path fill = new Path(path);
                // The fill always closes down to the left axis minimum here. The library's default
                // fill formatter instead fills to zero when a set has both positive and negative
                // values.
                float bottom = getPixelY(mAxisLeft.mAxisMinimum);
                List<Entry> values = set.getValues();
                fill.lineTo(getPixelX(values.get(values.size() - 1).getX()), bottom);
                fill.lineTo(getPixelX(values.get(0).getX()), bottom);
                fill.close();
                // The fill takes the line colour in this stub. The library paints it with the data
                // set's separate fill colour.
                mFillPaint.setColor(set.getColor());
                mFillPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mFillPaint);
            }
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            canvas.drawPath(path, mLinePaint);
        }
        drawCircles(canvas);
    }

    private void drawCircles(Canvas canvas) {
        for (LineDataSet set : mData.getDataSets()) {
            if (!set.isDrawCirclesEnabled()) continue;
            float radius = Utils.convertDpToPixel(set.getCircleRadius());
            float holeRadius = Utils.convertDpToPixel(set.getCircleHoleRadius());
            boolean hole = set.isDrawCircleHoleEnabled() && holeRadius < radius;
            for (Entry e : set.getValues()) {
                float x = getPixelX(e.getX());
                float y = getPixelY(e.getY());
                mCirclePaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, mCirclePaint);
                if (hole) {
                    mCirclePaint.setColor(set.getCircleHoleColor());
                    canvas.drawCircle(x, y, holeRadius, mCirclePaint);
                }
            }
        }
    }

    @Override
    protected void drawValues(Canvas canvas) {
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            LineDataSet set = mData.getDataSetByIndex(s);
            if (!set.isDrawValuesEnabled()) continue;
            float lift = Utils.convertDpToPixel(set.isDrawCirclesEnabled() ? set.getCircleRadius() : 0f)
                    + Utils.convertDpToPixel(3f);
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
