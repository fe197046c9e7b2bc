/*
 * Renders a heart-rate chart in two layers: the data lines and a progress marker. When a software
 * bitmap exists, onDataDraw draws every HeartRateLine into it through drawSmoothLine and then
 * clears the render flag, so later frames reuse the cached image until the flag is raised again.
 * Without a bitmap, the lines are drawn straight onto the canvas on every frame in which render is
 * set. The marker is drawn on top every frame: the chart, acting as TrackPosCallback, supplies a
 * sample index, find picks a usable sample near it, and drawHeartRate draws a dot with the value
 * as text.
 */
package com.obdero.custom.chart.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import com.obdero.custom.chart.deprecated.HeartRateComputator;
import com.obdero.custom.chart.deprecated.HeartRateLine;
import com.obdero.custom.chart.model.EcgChartData;
import com.obdero.custom.chart.model.HeartRateValue;
import com.obdero.custom.chart.util.ChartUtils;
import com.obdero.custom.chart.view.HeartRateChartView;

public class HeartRateRenderer extends AbstractChartDataRenderer {

    private static final String TAG = "HeartRateRenderer";
    /**
     * Search window, in samples, that find scans on each side of an invalid position.
     */
    private static final int OFFSET = 150;
    /**
     * Sample value meaning no heart rate at this point. Lines bridge over it.
     */
    private static final int BPMUNVALID = -1;
    /**
     * Sample value meaning noise. It breaks lines and stops find's search.
     */
    private static final int NOISEBPM = -2;
    /**
     * Marker radius in dp. drawHeartRate converts it to pixels for the dot, while the text box
     * uses the raw 8 as its half-height.
     */
    private static final float CIRCLE_RADIUS = 8.0f;
    private HeartRateComputator dataComputator;
    private HeartRateChartView chartView;
    private TrackPosCallback trackCallback;
    /**
     * Sample index of the marker, refreshed from trackCallback every frame. Integer.MIN_VALUE
     * means no marker.
     */
    private int currentProgressPos = Integer.MIN_VALUE;
    private Paint trackPaint = new Paint();
    private Paint textPaint = new Paint();

    public HeartRateRenderer(Context context, HeartRateChartView chart) {
        super(context, chart);
        chartView = chart;
        // The chart itself serves as the position source.
        trackCallback = chart;
        dataComputator = chart.getDataComputator();
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        trackPaint.setColor(Color.parseColor("#ff9000"));
        trackPaint.setAntiAlias(true);
        textPaint.setTextSize(ChartUtils.dp2px(mDensity, 9));
        textPaint.setColor(Color.WHITE);
    }

    @Override
    public void onChartSizeChanged() {
        super.onChartSizeChanged();
    }

    @Override
    public void onChartDataChanged() {
        // A data change is forwarded to reRender with true.
        reRender(true);
    }

    @Override
    public void onUnclippedDraw(Canvas canvas) {

    }

    @Override
    public void onDataDraw(Canvas canvas) {
        if (render) {
            // Draw target is the offscreen canvas when a bitmap exists, otherwise the frame's
            // canvas.
            Canvas tempCanvas = softwareBitmap != null ? softwareCanvas : canvas;
            if (softwareBitmap != null) {
                // CLEAR mode wipes the bitmap to transparent regardless of the colour passed, so
                // old lines do not show through.
                tempCanvas.drawColor(Color.parseColor("#f4f4f4"), PorterDuff.Mode.CLEAR);
            }

            @SuppressWarnings("unchecked")
            EcgChartData<HeartRateLine> chartData = chartView.getChartData();

            if (chartData != null) {
                for (HeartRateLine heartRateLine : chartData.getValueContainers()) {
                    drawSmoothLine(tempCanvas, heartRateLine);
                }
                // The bitmap now holds the lines, so rendering stops until the flag is raised
                // again. With no bitmap the flag stays set and the lines are redrawn each frame.
                if (softwareBitmap != null) {
                    render = false;
                }
            }
        }

        // Sets anti-aliasing and bitmap filtering on every later draw to this canvas, including
        // the cached bitmap.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (softwareBitmap != null) {
            canvas.drawBitmap(softwareBitmap, 0, 0, null);
        }

        // The assignment stores the fresh index in currentProgressPos, which find and
        // drawHeartRate read. Integer.MIN_VALUE skips the marker.
        if (trackCallback != null && (currentProgressPos = trackCallback.callback()) != Integer.MIN_VALUE) {
            @SuppressWarnings("unchecked")
            EcgChartData<HeartRateLine> chartData = chartView.getChartData();
            if (chartData != null) {
                for (HeartRateLine heartRateLine : chartData.getValueContainers()) {
                    drawForeTrack(canvas, heartRateLine);
                }
            }
        }
    }


    private void drawForeTrack(Canvas canvas, HeartRateLine line) {
        if (!canDraw(line)) {
            return;
        }
        HeartRateValue[] values = line.getValues();
        int valueSize = values.length;
        // Called with this line's value count before any x is computed from an index.
        dataComputator.setPerCoordinate(mComputator, valueSize);

        // Out-of-range indices draw nothing, which also guards the array access in find.
        if (currentProgressPos >= 0 && currentProgressPos < valueSize) {
            HeartRateValue v = find(values);
            if (v != null) drawHeartRate(canvas, v);
        }
    }

    private HeartRateValue find(HeartRateValue[] values) {

        HeartRateValue v = values[currentProgressPos];
        // A null slot or noise at the marker yields no marker.
        if (v == null || v.getCoorY() == NOISEBPM) {
            return null;
        }

        // An invalid sample borrows the nearest valid one. The backward scan covers up to 150
        // earlier indices and the forward scan up to 149 later ones. Both scans skip null slots,
        // pass over other invalid samples and stop at noise.
        if (v.getCoorY() == BPMUNVALID) {
            // 往前取150个点，遇到噪声即停止
            int startPos = Math.max(0, currentProgressPos - OFFSET);

            int prePos = Integer.MIN_VALUE;
            for (int i = currentProgressPos - 1; i >= startPos; i--) {
                HeartRateValue temp = values[i];
                if (temp == null) continue;
                if (temp.getCoorY() == NOISEBPM) {
                    break;
                }
                if (temp.getCoorY() != BPMUNVALID) {
                    prePos = i;
                    break;
                }
            }

            // 往后取150个点，遇到噪声即停止
            int endPos = Math.min(currentProgressPos + OFFSET, values.length);
            int nextPos = Integer.MIN_VALUE;
            for (int i = currentProgressPos + 1; i < endPos; i++) {
                HeartRateValue temp = values[i];
                if (temp == null) continue;
                if (temp.getCoorY() == NOISEBPM) {
                    break;
                }
                if (temp.getCoorY() != BPMUNVALID) {
                    nextPos = i;
                    break;
                }
            }

            if (prePos == Integer.MIN_VALUE && nextPos == Integer.MIN_VALUE) {
                return null;
            }

            if (prePos == Integer.MIN_VALUE && nextPos != Integer.MIN_VALUE) {
                return values[nextPos];
            }

            if (prePos != Integer.MIN_VALUE && nextPos == Integer.MIN_VALUE) {
                return values[prePos];
            }

            if (prePos != Integer.MIN_VALUE && nextPos != Integer.MIN_VALUE) {
                // Ties go to the later sample. Example: marker at 10 with valid samples at 7 and
                // 13 gives 3 >= 3, so values[13] is returned; with 8 and 13 it gives 2 < 3, so
                // values[8] is returned.
                if ((currentProgressPos - prePos) >= (nextPos - currentProgressPos)) {
                    return values[nextPos];
                } else {
                    return values[prePos];
                }
            }

        } else {
            return v;
        }

        return null;
    }

    private void drawHeartRate(Canvas canvas, HeartRateValue v) {
        // The dot sits at the marker's x even when find borrowed a neighbour's value. Only the y
        // and the text come from that value.
        float startX = dataComputator.computeRawX(currentProgressPos);
        float startY = dataComputator.computeRawY(mComputator, v.getCoorY());

        final float circleRadius = ChartUtils.dp2px(mDensity, CIRCLE_RADIUS);

        // 确保实心点不越界
        float maxRight = dataComputator.getChartComputator().getContentRectMinusAllMargins().right;
        float maxLeft = dataComputator.getChartComputator().getContentRectMinusAllMargins().left;
        // Shifts the dot so the whole circle stays inside the content rect. Only x is clamped; y
        // is left as computed.
        if (startX + circleRadius > maxRight) {
            startX = maxRight - circleRadius;
        } else if (startX - circleRadius < maxLeft) {
            startX = maxLeft + circleRadius;
        }

        canvas.drawCircle(startX, startY, circleRadius, trackPaint);

        // The value is truncated to an int for display.
        String text = String.valueOf((int) v.getCoorY());
        float textSize = 0;
        Paint.FontMetrics fm = null;

        {
            fm = textPaint.getFontMetrics();
            textSize = textPaint.measureText(text);
        }

        RectF oval = new RectF();

        // The box is centred on the dot, as wide as the text and 2 × CIRCLE_RADIUS tall.
        oval.left = startX - textSize / 2.0f;
        oval.top = startY - CIRCLE_RADIUS;
        oval.right = startX + textSize / 2.0f;
        oval.bottom = startY + CIRCLE_RADIUS;

        // The baseline centres the text vertically in the box: box centre minus the midpoint of
        // the font's top and bottom offsets. For example, a box from 92 to 108 with top -10 and
        // bottom 3 gives (200 + 7) / 2, which is 103 after truncation.
        int baseline = (int) ((oval.bottom + oval.top - fm.bottom - fm.top) / 2);

        canvas.save();
        // Translating and then drawing at 0,0 places the text at the box's left edge and baseline.
        // save and restore keep the translation from affecting later draws.
        canvas.translate(oval.left, baseline);
        canvas.drawText(text, 0, 0, textPaint);
        canvas.restore();

    }

    /**
     * Joins valid samples in index order with straight segments and bridges invalid samples. Noise
     * or a null slot ends a run, and a run that had joined samples gets a flat tail from its last
     * sample to the break index.
     */
    private void drawSmoothLine(Canvas canvas, final HeartRateLine line) {
        if (!canDraw(line)) {
            return;
        }

        prepareLinePaint(line);

        HeartRateValue[] values = line.getValues();
        int valueSize = values.length;
        dataComputator.setPerCoordinate(mComputator, valueSize);

        float previousPointX = Float.NaN;
        float previousPointY = Float.NaN;
        float currentPointX = Float.NaN;
        float currentPointY = Float.NaN;

        // True at the start and right after a break. The next valid sample then only clears it and
        // is not joined.
        boolean pointSancusoidalIsNul = true;
        // Index of the last sample joined into the current run, or Integer.MIN_VALUE when the run
        // has none.
        int previousPointSantusoidalIndex = Integer.MIN_VALUE;

        HeartRateValue v = null;
        // Example: values 70, 72, -1, 75, -2. Index 0 only clears the flag, index 1 draws a
        // zero-length segment, and index 2 (invalid) redraws that same segment. Index 3 joins 1 to
        // 3, and index 4 (noise) draws a flat piece from 3 to the x of 4 at 75's level.
        for (int i = 0; i < valueSize; i++) {
            v = values[i];
            if (v == null || v.getCoorY() == NOISEBPM) {
                if (previousPointSantusoidalIndex != Integer.MIN_VALUE) {
                    // The end x is the break index, since i always exceeds an index recorded
                    // earlier. The y stays at the last sample's level, giving a flat tail before
                    // the state is reset.
                    int sanuosidalIndex = Math.max(previousPointSantusoidalIndex, i);
                    currentPointX = dataComputator.computeRawX(sanuosidalIndex);
                    currentPointY = dataComputator.computeRawY(mComputator, values[previousPointSantusoidalIndex].getCoorY());

                    previousPointX = dataComputator.computeRawX(previousPointSantusoidalIndex);
                    previousPointY = dataComputator.computeRawY(mComputator,
                            values[previousPointSantusoidalIndex].getCoorY());

                    // 把上一结果清空
                    pointSancusoidalIsNul = true;
                    previousPointSantusoidalIndex = Integer.MIN_VALUE;
                } else {
                    pointSancusoidalIsNul = true;
                    continue;
                }
            } else if (v.getCoorY() != BPMUNVALID) {
                if (pointSancusoidalIsNul) {
                    // 断开后的第一个有效点只做标记
                    pointSancusoidalIsNul = false;
                    continue;
                } else {
                    // The first joined sample of a run uses itself as the previous point, so its
                    // segment has zero length. Each later valid sample is joined to the one before
                    // it.
                    if (previousPointSantusoidalIndex == Integer.MIN_VALUE) {
                        previousPointSantusoidalIndex = i;
                    }
                    currentPointX = dataComputator.computeRawX(i);
                    currentPointY = dataComputator.computeRawY(mComputator, values[i].getCoorY());

                    previousPointX = dataComputator.computeRawX(previousPointSantusoidalIndex);
                    previousPointY = dataComputator.computeRawY(mComputator,
                            values[previousPointSantusoidalIndex].getCoorY());

                    previousPointSantusoidalIndex = i;
                }
            }

            // Also reached for invalid samples, which leave the coordinates untouched, so the
            // previous segment is drawn again.
            linePaint.setColor(line.getStrokeColor());
            canvas.drawLine(previousPointX, previousPointY, currentPointX, currentPointY, linePaint);

            // An abnormal sample adds a vertical line from 0 to the content height at the current
            // x, in the sample's own colour.
            if (v != null && v.isAbnormal()) {
                linePaint.setColor(v.getColor());
                canvas.drawLine(currentPointX, 0, currentPointX, mComputator.getContentRectMinusAllMargins().height(),
                        linePaint);
            }
        }

    }

    /**
     * Supplies the marker's sample index each frame; Integer.MIN_VALUE hides the marker.
     */
    public interface TrackPosCallback {
        int callback();
    }
}
