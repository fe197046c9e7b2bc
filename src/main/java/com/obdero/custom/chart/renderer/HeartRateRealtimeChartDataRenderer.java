/*
 * Draws a real-time heart-rate line as straight segments between consecutive samples, then a
 * filled dot on each inner sample. With threshold mode on, each segment is coloured by where its
 * two ends lie against the lower and upper limits. A segment that crosses a limit is split at the
 * crossing, so each piece takes the colour of its own band. setTHRLimit creates the reusable
 * points the split path needs, and setTHRLimitEnable only flips the flag, so both must run before
 * a threshold draw, in either order.
 */
package com.obdero.custom.chart.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.obdero.custom.chart.model.Line;
import com.obdero.custom.chart.model.PointValue;
import com.obdero.custom.chart.util.ChartUtils;
import com.obdero.custom.chart.util.VirtualUtil;
import com.obdero.custom.chart.view.HeartRateRealtimeChartView;

/**
 * Implements THR, whose two setters feed the limit fields read by drawNormalPath and
 * drawPointCircle.
 */
public class HeartRateRealtimeChartDataRenderer extends LineChartDataRenderer
        implements THR {

    /**
     * Colour for values within the limits, and for every segment and dot when threshold mode is
     * off.
     */
    private static final int NORMAL_CIRCLE_COLOR = Color.parseColor("#4A6DB5");
    /**
     * Colour for values strictly above thrMax.
     */
    private static final int MAX_CIRCLE_COLOR = Color.parseColor("#FCD4D2");
    /**
     * Colour for values strictly below thrMin.
     */
    private static final int MIN_CIRCLE_COLOR = Color.parseColor("#FBE187");
    private Paint circlePaint;
    /**
     * Dot radius: 3 dp, converted to pixels once at construction.
     */
    private float circleRadius;
    private boolean thrEnable = false;
    /**
     * Split points at the lower and upper limits. Their y is set to the limit's pixel y on each
     * draw, and after VirtualUtil.caculate their coordinates serve as the split ends.
     */
    private PointF thrMinPoint;
    private PointF thrMaxPoint;
    private int thrMin;
    private int thrMax;
    /**
     * Scratch arrays reused for every crossing segment, so no array is allocated per segment. A
     * double crossing needs four points (start, two limits, end) and a single crossing needs
     * three.
     */
    private PointF[] temp4 = new PointF[4];
    private PointF[] temp3 = new PointF[3];
    /**
     * Reusable holders for the segment's start and end pixels, created by setTHRLimit.
     */
    private PointF currentPoint;
    private PointF nextPoint;

    public HeartRateRealtimeChartDataRenderer(Context context, HeartRateRealtimeChartView chart) {
        super(context, chart);

        circleRadius = ChartUtils.dp2px(mDensity, 3);
        init();
    }

    private void init() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void drawNormalPath(Canvas canvas, Line line, boolean drawDash) {
        if (!canDraw(line)) {
            return;
        }
        PointValue[] values = line.getValues();

        prepareLinePaint(line);

        // Limits are converted to pixel y on every draw, using the current dataComputator.
        if (thrEnable) {
            thrMinPoint.y = dataComputator.computeRawY(thrMin);
            thrMaxPoint.y = dataComputator.computeRawY(thrMax);
        }

        int valueSize = values.length;

        // Walks each adjacent pair (i, i+1). n values give n-1 segments, and an array of one or
        // zero values draws no line.
        for (int i = 0; i < valueSize - 1; i++) {
            PointValue a = values[i];
            PointValue b = values[i + 1];

            // A null entry ends the whole pass, so nothing after the first null is drawn. The dot
            // loop below stops at the same place.
            if (null == a || null == b) {
                break;
            }

            // -1 marks a missing sample. Any segment touching it is skipped, leaving a gap, while
            // later pairs still draw.
            if (a.getCoorY() == -1 || b.getCoorY() == -1) {
                continue;
            }

            float aStartX = dataComputator.computeRawX(i);
            float aStartY = dataComputator.computeRawY(a.getCoorY());
            float aEndX = dataComputator.computeRawX(i + 1);
            float aEndY = dataComputator.computeRawY(b.getCoorY());

            if (!thrEnable) {
                linePaint.setColor(NORMAL_CIRCLE_COLOR);
                canvas.drawLine(aStartX, aStartY, aEndX, aEndY, linePaint);
            } else {
                // Comparisons are strict, so a value equal to thrMax or thrMin counts as in range.
                // Example with thrMin 60 and thrMax 100: the pair 120 then 50 takes the
                // above-to-below branch and is drawn as three pieces.
                if (a.getCoorY() > thrMax) { // 上 -> ?
                    if (b.getCoorY() > thrMax) { // 上 -> 上
                        linePaint.setColor(MAX_CIRCLE_COLOR);
                        canvas.drawLine(aStartX, aStartY, aEndX, aEndY, linePaint);
                    } else if (b.getCoorY() < thrMin) { // 上 -> 下
                        // 2点
                        // ----
                        // | /
                        // | /
                        // |/____

                        currentPoint.set(aStartX, aStartY);
                        nextPoint.set(aEndX, aEndY);
                        // Order matters: start, the limit crossed first, the limit crossed second,
                        // end. On a fall the upper limit is crossed first.
                        temp4[0] = currentPoint;
                        temp4[1] = thrMaxPoint;
                        temp4[2] = thrMinPoint;
                        temp4[3] = nextPoint;

                        // 取2个虚拟点 进行插值计算
                        VirtualUtil.caculate(temp4, true);

                        // Start to upper crossing takes the high colour, the run between both
                        // limits takes the normal colour, and lower crossing to end takes the low
                        // colour.
                        linePaint.setColor(MAX_CIRCLE_COLOR);
                        canvas.drawLine(aStartX, aStartY, thrMaxPoint.x, thrMaxPoint.y, linePaint);

                        linePaint.setColor(NORMAL_CIRCLE_COLOR);
                        canvas.drawLine(thrMaxPoint.x, thrMaxPoint.y, thrMinPoint.x, thrMinPoint.y, linePaint);

                        linePaint.setColor(MIN_CIRCLE_COLOR);
                        canvas.drawLine(thrMinPoint.x, thrMinPoint.y, aEndX, aEndY, linePaint);

                    } else { // 上 -> 正常
                        // One crossing: only the upper split point is involved, so the three-point
                        // array is used.
                        currentPoint.set(aStartX, aStartY);
                        nextPoint.set(aEndX, aEndY);
                        temp3[0] = currentPoint;
                        temp3[1] = thrMaxPoint;
                        temp3[2] = nextPoint;

                        // 取1个虚拟点 进行插值计算
                        VirtualUtil.caculate(temp3, true);

                        // The part above the limit takes the high colour and the rest takes the
                        // normal colour.
                        linePaint.setColor(MAX_CIRCLE_COLOR);
                        canvas.drawLine(aStartX, aStartY, thrMaxPoint.x, thrMaxPoint.y, linePaint);

                        linePaint.setColor(NORMAL_CIRCLE_COLOR);
                        canvas.drawLine(thrMaxPoint.x, thrMaxPoint.y, aEndX, aEndY, linePaint);
                    }
                } else if (a.getCoorY() < thrMin) { // 下 -> ?
                    if (b.getCoorY() < thrMin) { // 下 -> 下
                        linePaint.setColor(MIN_CIRCLE_COLOR);
                        canvas.drawLine(aStartX, aStartY, aEndX, aEndY, linePaint);
                    } else if (b.getCoorY() > thrMax) { // 下 -> 上
                        // ____
                        // | /|
                        // | / |
                        // |/

                        currentPoint.set(aStartX, aStartY);
                        nextPoint.set(aEndX, aEndY);
                        // On a rise the lower limit is crossed before the upper one, so the order
                        // is reversed from the falling case.
                        temp4[0] = currentPoint;
                        temp4[1] = thrMinPoint;
                        temp4[2] = thrMaxPoint;
                        temp4[3] = nextPoint;

                        // 取2个虚拟点 进行插值计算
                        VirtualUtil.caculate(temp4, true);

                        linePaint.setColor(MIN_CIRCLE_COLOR);
                        canvas.drawLine(aStartX, aStartY, thrMinPoint.x, thrMinPoint.y, linePaint);

                        linePaint.setColor(NORMAL_CIRCLE_COLOR);
                        canvas.drawLine(thrMinPoint.x, thrMinPoint.y, thrMaxPoint.x, thrMaxPoint.y, linePaint);

                        linePaint.setColor(MAX_CIRCLE_COLOR);
                        canvas.drawLine(thrMaxPoint.x, thrMaxPoint.y, aEndX, aEndY, linePaint);

                    } else { // 下 -> 正常
                        currentPoint.set(aStartX, aStartY);
                        nextPoint.set(aEndX, aEndY);
                        temp3[0] = currentPoint;
                        temp3[1] = thrMinPoint;
                        temp3[2] = nextPoint;

                        // 取1个虚拟点 进行插值计算
                        VirtualUtil.caculate(temp3, true);

                        linePaint.setColor(MIN_CIRCLE_COLOR);
                        canvas.drawLine(aStartX, aStartY, thrMinPoint.x, thrMinPoint.y, linePaint);

                        linePaint.setColor(NORMAL_CIRCLE_COLOR);
                        canvas.drawLine(thrMinPoint.x, thrMinPoint.y, aEndX, aEndY, linePaint);
                    }
                } else { // 正常 ->?
                    if (b.getCoorY() > thrMax) { // 正常 -> 上

                        currentPoint.set(aStartX, aStartY);
                        nextPoint.set(aEndX, aEndY);
                        temp3[0] = currentPoint;
                        temp3[1] = thrMaxPoint;
                        temp3[2] = nextPoint;

                        // 取1个虚拟点 进行插值计算
                        VirtualUtil.caculate(temp3, true);

                        // A normal start always draws its first piece in the normal colour. The
                        // piece beyond the crossed limit takes that band's colour.
                        linePaint.setColor(NORMAL_CIRCLE_COLOR);
                        canvas.drawLine(aStartX, aStartY, thrMaxPoint.x, thrMaxPoint.y, linePaint);

                        linePaint.setColor(MAX_CIRCLE_COLOR);
                        canvas.drawLine(thrMaxPoint.x, thrMaxPoint.y, aEndX, aEndY, linePaint);

                    } else if (b.getCoorY() < thrMin) { // 正常 -> 下

                        currentPoint.set(aStartX, aStartY);
                        nextPoint.set(aEndX, aEndY);
                        temp3[0] = currentPoint;
                        temp3[1] = thrMinPoint;
                        temp3[2] = nextPoint;

                        // 取1个虚拟点 进行插值计算
                        VirtualUtil.caculate(temp3, true);

                        linePaint.setColor(NORMAL_CIRCLE_COLOR);
                        canvas.drawLine(aStartX, aStartY, thrMinPoint.x, thrMinPoint.y, linePaint);

                        linePaint.setColor(MIN_CIRCLE_COLOR);
                        canvas.drawLine(thrMinPoint.x, thrMinPoint.y, aEndX, aEndY, linePaint);

                    } else { // 正常 -> 正常
                        linePaint.setColor(NORMAL_CIRCLE_COLOR);
                        canvas.drawLine(aStartX, aStartY, aEndX, aEndY, linePaint);
                    }
                }
            }
        }

        // 默认实心
        for (int j = 0, valueSizeTemp = values.length; j < valueSizeTemp; j++) {
            // Only inner samples get a dot, because the first and last index are skipped. Missing
            // samples (-1) get none, and a null stops the loop.
            if (j == 0 || j == valueSizeTemp - 1) {
                continue;
            }

            PointValue vSrc = values[j];

            if (null == vSrc) {
                break;
            }

            if (vSrc.getCoorY() == -1) {
                continue;
            }

            // The dot colour follows the same strict limit tests as the segments.
            drawPointCircle(canvas, dataComputator.computeRawX(j), dataComputator.computeRawY(vSrc.getCoorY()),
                    vSrc.getCoorY());
        }
    }

    private void drawPointCircle(Canvas canvas, float cx, float cy, float offsetYValue) {
        // Chooses the fill from the data value, not from the pixel y.
        if (thrEnable) {
            if (offsetYValue > thrMax) {
                circlePaint.setColor(MAX_CIRCLE_COLOR);
            } else if (offsetYValue < thrMin) {
                circlePaint.setColor(MIN_CIRCLE_COLOR);
            } else {
                circlePaint.setColor(NORMAL_CIRCLE_COLOR);
            }
        } else {
            circlePaint.setColor(NORMAL_CIRCLE_COLOR);
        }

        canvas.drawCircle(cx, cy, circleRadius, circlePaint);
    }

    @Override
    public void setTHRLimit(int limitDown, int limitUp) {
        // Each call replaces the point objects. drawNormalPath relies on them existing whenever
        // thrEnable is true.
        this.thrMin = limitDown;
        this.thrMax = limitUp;

        thrMinPoint = new PointF();
        thrMaxPoint = new PointF();

        currentPoint = new PointF();
        nextPoint = new PointF();
    }

    @Override
    public void setTHRLimitEnable(boolean enable) {
        // Only toggles the flag; the limits stay as last set.
        this.thrEnable = enable;
    }
}
