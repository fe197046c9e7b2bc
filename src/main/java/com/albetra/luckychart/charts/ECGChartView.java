/*
 * Draws ECG traces on millimetre grid paper, with each lead in its own horizontal block laid out
 * by an ECGRenderStrategy. The realtime flag picks the source. In live mode ECGRealtimeComputator
 * holds the plotted points and the renderer reads them once per frame; in recording mode the
 * points come from chartData's container, and the visible index range in chartComputator decides
 * which of them are drawn. layoutChart, updateValueRange and updateMaxPort keep the computator's
 * visible and maximum ranges in step with the strategy's cell size and gain, with x in point
 * indices and y in millivolts. Range changes reach the listener on the main thread, with repeats
 * dropped unless a drag caused them. ECGRenderer runs on the base class's render thread and
 * batches line segments by colour.
 */
package com.albetra.luckychart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.albetra.luckychart.model.Coordinateport;
import com.albetra.luckychart.model.ECGPointValue;
import com.albetra.luckychart.model.chartdata.ECGChartData;
import com.albetra.luckychart.model.container.ECGPointContainer;
import com.albetra.luckychart.render.ChartRenderer;
import com.albetra.luckychart.strategy.ecgrender.ECGRenderStrategy;
import com.albetra.luckychart.strategy.scroll.ECGScrollImpl;
import com.albetra.luckychart.strategy.scroll.Scroller;
import com.obdero.custom.chart.computator.ECGRealtimeComputator;

/**
 * ECG chart on grid paper, one block per lead (see {@link ECGRenderStrategy}).
 * <p>
 * Two uses:
 * <ul>
 * <li>Live: initDefaultChartData, then each frame's FrameRenderCallback hands the next points to
 * updatePointsToRender. setMode picks translation (1) or sweep (2) plotting.</li>
 * <li>Recording: setChartData with the whole recording; the user drags through it (when
 * touchable) or the host moves it with setProgress. OnVisibleCoorPortChangedListener reports the
 * visible range, in point indices, against the whole range.</li>
 * </ul>
 * Segments are drawn in the line colour, except that with drawNoise a noise point uses its own
 * colour and with drawRPeak a non-noise point does; R peaks get their annotation above the trace
 * in the point's colour when drawRPeak is on.
 */
public class ECGChartView extends AbstractSurfaceChartView implements RealTime {
    public static final int MODE_TRANSLATION = ECGRealtimeComputator.MODE_TRANSLATION;
    public static final int MODE_SWEEP = ECGRealtimeComputator.MODE_SWEEP;
    private static final int BACKGROUND_COLOR = Color.WHITE;
    private static final int GRID_COLOR = 0xFF57C2FB;
    private static final int LINE_COLOR = 0xFF021F52;

    private final ECGRenderStrategy strategy = new ECGRenderStrategy();
    private final ECGRealtimeComputator realtimeComputator = new ECGRealtimeComputator();
    /**
     * Physical pixels per real millimetre, so one grid cell on screen matches a millimetre of
     * paper.
     */
    private final float pixelPerRealMM;
    private final float density;
    /**
     * volatile because it is set on the caller's thread and read by the renderer on the render
     * thread; the same holds for chartData and visibleListener.
     */
    private volatile boolean realtime;
    private volatile ECGChartData chartData;
    private volatile OnVisibleCoorPortChangedListener visibleListener;
    /**
     * The last ranges sent to the listener, used to drop repeats; both are guarded by
     * synchronizing on notifiedPort.
     */
    private final Coordinateport notifiedPort = new Coordinateport();
    private final Coordinateport notifiedMax = new Coordinateport();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private float lineStrokeWidth;

    public ECGChartView(Context context) {
        this(context, null);
    }

    public ECGChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ECGChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        // xdpi is pixels per inch and an inch is 25.4 mm.
        float xdpi = metrics.xdpi > 0 ? metrics.xdpi : 160f * density;
        // e.g. xdpi 403 gives 403 / 25.4 ≈ 15.9 px per mm; without xdpi, 160 dpi per density unit
        // is Android's baseline.
        pixelPerRealMM = xdpi / 25.4f;
        // The default trace width is 1 dp in pixels.
        lineStrokeWidth = density;
        // Fills the base class's scroller, which getScrollImpl hands to the gesture code.
        scroller = new Scroller(ECGScrollImpl.create(this));
        setChartRenderer(new ECGRenderer());
    }

    public interface FrameRenderCallback extends AbstractSurfaceChartView.FrameRenderCallback {
        /**
         * @param renderTimes milliseconds since the previous frame
         */
        void onFrameRender(long renderTimes);

        @Override
        default void onPrepareNextFrame(long frameDuration) {
            onFrameRender(frameDuration);
        }
    }

    public interface OnVisibleCoorPortChangedListener {
        /**
         * @param visiblePort the range on screen, in point indices
         * @param maxPort     the whole recording
         * @param fromUser    true when a drag moved it
         */
        void onChanged(Coordinateport visiblePort, Coordinateport maxPort, boolean fromUser);
    }

    // ---------------------------------------------------------------- live

    /**
     * Switches the chart to live plotting with an empty trace.
     */
    public void initDefaultChartData(boolean drawRPeak, boolean drawNoise) {
        realtime = true;
        // Dropping recording data keeps notifyVisiblePort silent and makes drawLead read the live
        // points instead.
        chartData = null;
        realtimeComputator.setDrawRPeak(drawRPeak);
        realtimeComputator.setDrawNoise(drawNoise);
        // Clears any earlier live trace, so plotting starts empty under the flags just set.
        realtimeComputator.reset();
        applyRenderUpdate();
    }

    /**
     * Plots the next live points; null entries are gaps.
     */
    public void updatePointsToRender(ECGPointValue[] points) {
        if (points == null || points.length == 0) {
            return;
        }
        realtimeComputator.shiftPointToPlot(points);
        // Only marks dirty: when called from the frame callback, frameRunnable checks isDirty
        // right after onPrepareNextFrame returns and draws in that same frame.
        renderer.markDirty();
    }

    /**
     * 1 translation (the trace moves left), 2 sweep (a cursor writes over the old trace).
     */
    public void setMode(int mode) {
        realtimeComputator.setMode(mode);
        applyRenderUpdate();
    }

    public void setDrawNoise(boolean drawNoise) {
        realtimeComputator.setDrawNoise(drawNoise);
        applyRenderUpdate();
    }

    public void setDrawRPeak(boolean drawRPeak) {
        realtimeComputator.setDrawRPeak(drawRPeak);
        applyRenderUpdate();
    }

    /**
     * Clears the live trace.
     */
    public void reset() {
        realtimeComputator.reset();
        applyRenderUpdate();
    }

    @Override
    public void repairPointRPeak(int position, int rIndicator, String typeAnno, boolean repair) {
        realtimeComputator.repairPointRPeak(position, rIndicator, typeAnno, repair);
        // Marked dirty in the same way as updatePointsToRender, so the corrected annotation
        // appears at the next frame.
        renderer.markDirty();
    }

    @Override
    public int getEcgLineCount() {
        return strategy.getEcgLineCount();
    }

    /**
     * @param lineCount      number of leads shown
     * @param yCellCounts    big cells per lead block
     * @param ecgPortSpace   pixels between lead blocks
     * @param majorLeadIndex channel shown when lineCount is 1
     */
    public void setEcgLineCount(int lineCount, int yCellCounts, int ecgPortSpace, int majorLeadIndex) {
        strategy.setEcgLineCount(lineCount, yCellCounts, ecgPortSpace, majorLeadIndex);
        // Lead count and block size change the cell layout and the number of visible points, so
        // everything is laid out again.
        layoutChart();
        applyRenderUpdate();
    }

    /**
     * Trace width in dp.
     */
    public void setLineStrokeWidth(float widthDp) {
        // e.g. 1.5 dp at density 3 gives 4.5 px.
        lineStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, getResources().getDisplayMetrics());
        applyRenderUpdate();
    }

    // ---------------------------------------------------------------- recording

    public ECGChartData getChartData() {
        return chartData;
    }

    /**
     * Shows a recording. The visible start is kept where it was, within the new range.
     */
    public void setChartData(ECGChartData data) {
        realtime = false;
        chartData = data;
        // The max range is updated before the listener is notified, so the first report already
        // reflects the new recording.
        updateMaxPort();
        notifyVisiblePort(false);
        if (renderer != null) {
            renderer.onChartDataChanged();
        }
        applyRenderUpdate();
    }

    /**
     * Moves the visible range to the given fraction (0..1) of the scrollable range. Ignored while
     * the user is dragging, so a seek bar that follows the chart cannot pull it back.
     */
    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    /**
     * @param force true moves the chart even while the user is dragging it
     */
    public void setProgress(float progress, boolean force) {
        // isUserScrolling reads the pressed state that onTouchEvent sets while a finger is down on
        // a touchable chart.
        if (!force && isUserScrolling()) {
            return;
        }
        Coordinateport max = chartComputator.getMaxCoorport();
        Coordinateport visible = chartComputator.getVisibleCoorport();
        // e.g. max.width 999 and visible.width 249 give scrollable 750, so progress 0.5 puts the
        // left edge at max.left + 375; progress outside 0..1 is clamped first.
        float p = Math.max(0f, Math.min(1f, progress));
        float scrollable = Math.max(0f, max.width() - visible.width());
        chartComputator.setViewportTopLeft(max.left + p * scrollable, visible.top);
        notifyVisiblePort(false);
        applyRenderUpdate();
    }

    /**
     * Higher gain: more mm per mV.
     */
    public void scaleUp() {
        // When gainUp reports no change, for example at a limit, nothing is recomputed, reported
        // or redrawn.
        if (strategy.gainUp()) {
            updateValueRange();
            notifyVisiblePort(false);
            applyRenderUpdate();
        }
    }

    /**
     * Lower gain: fewer mm per mV.
     */
    public void scaleDown() {
        if (strategy.gainDown()) {
            updateValueRange();
            notifyVisiblePort(false);
            applyRenderUpdate();
        }
    }

    public ECGRenderStrategy getECGRenderStrategy() {
        return strategy;
    }

    public void setOnVisibleCoorPortChangedListener(OnVisibleCoorPortChangedListener listener) {
        this.visibleListener = listener;
    }

    @Override
    protected void onViewportChangedByUser() {
        notifyVisiblePort(true);
    }

    private boolean isUserScrolling() {
        // The pressed state counts only while touchable, so a pressed but untouchable chart still
        // follows setProgress.
        return isTouchable() && isPressed();
    }

    @Override
    public void setTouchable(boolean touchable) {
        super.setTouchable(touchable);
        // The scroller follows touchability, so no glide runs on a chart the user cannot drag.
        scroller.setEnabled(touchable);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (isTouchable()) {
            int action = event.getActionMasked();
            if (action == android.view.MotionEvent.ACTION_DOWN) {
                // The pressed state marks a drag for setProgress. Disallowing interception keeps a
                // scrolling parent from taking over the horizontal drag.
                setPressed(true);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            } else if (action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL) {
                // CANCEL clears the state too; otherwise setProgress would stay ignored after a
                // parent took the gesture.
                setPressed(false);
            }
        }
        // The base class does the actual gesture handling when touchable, and the default View
        // handling otherwise.
        return super.onTouchEvent(event);
    }

    // ---------------------------------------------------------------- layout

    @Override
    protected void onChartSizeChanged(int w, int h) {
        layoutChart();
    }

    /**
     * Sizes the cells for the current area and lead count, then the number of points in view.
     */
    private void layoutChart() {
        Rect rect = chartComputator.getDataContentRect();
        // Cell and block sizes come from real millimetres and the height available for all lead
        // blocks.
        strategy.layout(pixelPerRealMM, rect.height());
        chartComputator.setSingleEcgChartHeight(strategy.getSingleChartHeight());
        // Number of points that fit across the width at the strategy's scale; it sizes both the
        // live plot and the recording viewport.
        int count = strategy.visiblePointCount(rect.width());
        if (count != realtimeComputator.getPlotMaxPointCount()) {
            realtimeComputator.setPlotMaxPointCount(count);
        }
        Coordinateport visible = chartComputator.getVisibleCoorport();
        float left = visible.left;
        // Covers count points by index: left 0 with 500 points gives 0..499, and a count of 0
        // gives an empty width rather than a negative one.
        visible.set(left, visible.top, left + Math.max(0, count - 1), visible.bottom);
        // The y range is set first and the max range last, so the viewport is re-applied against
        // both final ranges.
        updateValueRange();
        updateMaxPort();
    }

    /**
     * The y range of one lead block in mV, centred on 0.
     */
    private void updateValueRange() {
        float pixelPerMv = strategy.getPixelPerMv();
        // e.g. block height 300 px at 100 px per mV gives half = 1.5, so a block spans +1.5 mV at
        // the top to -1.5 mV at the bottom; an unset gain gives 0.
        float half = pixelPerMv > 0 ? strategy.getSingleChartHeight() / 2f / pixelPerMv : 0;
        Coordinateport visible = chartComputator.getVisibleCoorport();
        visible.set(visible.left, half, visible.right, -half);
        Coordinateport max = chartComputator.getMaxCoorport();
        max.set(max.left, half, max.right, -half);
    }

    private void updateMaxPort() {
        ECGChartData data = chartData;
        ECGPointContainer container = data == null ? null : data.getDataContainer();
        int size = container == null ? 0 : container.size();
        Coordinateport max = chartComputator.getMaxCoorport();
        // x spans point indices 0..size-1, and missing or empty data gives 0..0; the y values from
        // updateValueRange are kept.
        max.set(0, max.top, Math.max(0, size - 1), max.bottom);
        Coordinateport visible = chartComputator.getVisibleCoorport();
        // Re-applies the current top-left, so the computator places the viewport again against the
        // new max range.
        chartComputator.setViewportTopLeft(visible.left, visible.top);
    }

    private void notifyVisiblePort(final boolean fromUser) {
        final OnVisibleCoorPortChangedListener listener = visibleListener;
        // Silent in live mode, where chartData is null, and when no one listens.
        if (listener == null || chartData == null) {
            return;
        }
        // Snapshots are taken here because the posted runnable runs later, while the computator's
        // ranges may keep changing.
        final Coordinateport visible = new Coordinateport(chartComputator.getVisibleCoorport());
        final Coordinateport max = new Coordinateport(chartComputator.getMaxCoorport());
        synchronized (notifiedPort) {
            // Drag steps are always reported; programmatic changes that leave both ranges as last
            // sent are dropped.
            if (!fromUser && visible.equals(notifiedPort) && max.equals(notifiedMax)) {
                return;
            }
            notifiedPort.set(visible);
            notifiedMax.set(max);
        }
        // Delivered on the main thread, also while the view is not attached yet.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onChanged(visible, max, fromUser);
            }
        });
    }

    // ---------------------------------------------------------------- drawing

    private final class ECGRenderer extends ChartRenderer {
        private final Paint smallGridPaint = new Paint();
        private final Paint bigGridPaint = new Paint();
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint annoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect textBounds = new Rect();
        /**
         * Reused across frames and leads and only ever grown, at four floats per segment.
         */
        private float[] segments = new float[0];

        ECGRenderer() {
            smallGridPaint.setColor(GRID_COLOR);
            smallGridPaint.setAlpha(70);
            // Width 0 draws one-pixel hairlines at any scale.
            smallGridPaint.setStrokeWidth(0);
            bigGridPaint.setColor(GRID_COLOR);
            bigGridPaint.setAlpha(150);
            bigGridPaint.setStrokeWidth(density);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeCap(Paint.Cap.ROUND);
            annoPaint.setTextSize(12 * density);
        }

        @Override
        protected void onDrawFrame(Canvas canvas) {
            canvas.drawColor(BACKGROUND_COLOR);
            Rect rect = chartComputator.getDataContentRect();
            // Only the background is drawn until layout has produced a content area and a cell
            // size.
            if (rect.isEmpty() || strategy.getCellWidth() <= 0) {
                return;
            }
            drawGrid(canvas, rect);
            linePaint.setStrokeWidth(lineStrokeWidth);
            int rows = strategy.getEcgLineCount();
            float blockHeight = strategy.getSingleChartHeight();
            // One copy of the live plot per frame, shared by all leads.
            ECGPointValue[] livePoints = realtime ? realtimeComputator.getPlotPoints() : null;
            for (int row = 0; row < rows; row++) {
                // Blocks are stacked downward with ecgPortSpace between them, e.g. height 200 and
                // space 10 put row 2 at rect.top + 420.
                float blockTop = rect.top + row * (blockHeight + strategy.getEcgPortSpace());
                drawLead(canvas, rect, livePoints, strategy.getChannel(row), blockTop, blockHeight);
            }
        }

        private void drawGrid(Canvas canvas, Rect rect) {
            float mm = strategy.getPixelPerMM();
            if (mm <= 0) {
                return;
            }
            // One line per millimetre; every SMALL_CELLS_PER_CELL-th line, counted from the
            // top-left, uses the stronger big-grid paint.
            int columns = (int) (rect.width() / mm);
            for (int i = 0; i <= columns; i++) {
                float x = rect.left + i * mm;
                canvas.drawLine(x, rect.top, x, rect.bottom, i % ECGRenderStrategy.SMALL_CELLS_PER_CELL == 0 ? bigGridPaint : smallGridPaint);
            }
            int rows = (int) (rect.height() / mm);
            for (int i = 0; i <= rows; i++) {
                float y = rect.top + i * mm;
                canvas.drawLine(rect.left, y, rect.right, y, i % ECGRenderStrategy.SMALL_CELLS_PER_CELL == 0 ? bigGridPaint : smallGridPaint);
            }
        }

        private void drawLead(Canvas canvas, Rect rect, ECGPointValue[] livePoints, int channel, float blockTop, float blockHeight) {
            ECGPointValue[] points;
            int start;
            int end;
            boolean drawNoise;
            boolean drawRPeak;
            float firstX;
            float pixelPerPoint = strategy.getPixelPerPoint();
            if (livePoints != null) {
                points = livePoints;
                start = 0;
                // Live points fill the block from its left edge at the strategy's pixels per
                // point.
                end = points.length - 1;
                drawNoise = realtimeComputator.isDrawNoise();
                drawRPeak = realtimeComputator.isDrawRPeak();
                firstX = rect.left;
            } else {
                ECGChartData data = chartData;
                ECGPointContainer container = data == null ? null : data.getDataContainer();
                points = container == null ? null : container.getValues();
                if (points == null || points.length == 0) {
                    return;
                }
                Coordinateport visible = chartComputator.getVisibleCoorport();
                // floor and ceil include points that are only partly in view at either edge,
                // clamped to the array bounds.
                start = Math.max(0, (int) Math.floor(visible.left));
                end = Math.min(points.length - 1, (int) Math.ceil(visible.right));
                drawNoise = container.isDrawNoise();
                drawRPeak = container.isDrawRpeak();
                // Screen x of the first drawn point, which may lie left of rect when visible.left
                // is fractional; the clip below hides the overhang.
                firstX = chartComputator.computeRawX(start);
                if (visible.width() > 0) {
                    // Same scale as computeRawX, so drags and drawing agree.
                    pixelPerPoint = rect.width() / visible.width();
                }
            }
            // At least two points are needed to draw a segment.
            if (points == null || end <= start) {
                return;
            }
            float baseline = blockTop + blockHeight / 2f;
            float pixelPerMv = strategy.getPixelPerMv();
            // Four floats (x0, y0, x1, y1) for each of at most end - start segments.
            int needed = (end - start) * 4;
            if (segments.length < needed) {
                segments = new float[needed];
            }
            int count = 0;
            int runColor = LINE_COLOR;
            canvas.save();
            // Clipping to the block keeps large amplitudes out of neighbouring leads and the
            // annotation row.
            canvas.clipRect(rect.left, blockTop, rect.right, blockTop + blockHeight);
            for (int i = start + 1; i <= end; i++) {
                ECGPointValue previous = points[i - 1];
                ECGPointValue point = points[i];
                // A null point is a gap: both segments that touch it are skipped, which breaks the
                // line.
                if (previous == null || point == null) {
                    continue;
                }
                float y0 = previous.getValue(channel);
                float y1 = point.getValue(channel);
                if (Float.isNaN(y0) || Float.isNaN(y1)) {
                    continue;
                }
                // Each segment takes the colour of its end point under the noise and R-peak rules,
                // or the line colour otherwise.
                int color = (drawNoise && point.isNoise()) || (drawRPeak && !point.isNoise()) ? point.getDrawColor() : LINE_COLOR;
                // Same-colour runs go out in one drawLines call; a colour change first flushes the
                // batch built so far in the old colour.
                if (color != runColor && count > 0) {
                    linePaint.setColor(runColor);
                    canvas.drawLines(segments, 0, count, linePaint);
                    count = 0;
                }
                runColor = color;
                // e.g. start 100, i 103, firstX 12 and 2 px per point give x1 = 18, and the
                // segment runs from x 16 to x 18.
                float x1 = firstX + (i - start) * pixelPerPoint;
                segments[count++] = x1 - pixelPerPoint;
                // Screen y grows downward, so positive millivolts are drawn above the block's
                // middle line.
                segments[count++] = baseline - y0 * pixelPerMv;
                segments[count++] = x1;
                segments[count++] = baseline - y1 * pixelPerMv;
            }
            if (count > 0) {
                linePaint.setColor(runColor);
                canvas.drawLines(segments, 0, count, linePaint);
            }
            if (drawRPeak) {
                for (int i = start; i <= end; i++) {
                    ECGPointValue point = points[i];
                    if (point == null || !point.isRPeak() || TextUtils.isEmpty(point.getTypeAnno())) {
                        continue;
                    }
                    String anno = point.getTypeAnno();
                    float x = firstX + (i - start) * pixelPerPoint;
                    annoPaint.setColor(point.getDrawColor());
                    annoPaint.getTextBounds(anno, 0, anno.length(), textBounds);
                    // The label is centred on the peak's x, and its baseline sits one text height
                    // plus 4 dp below the block top.
                    canvas.drawText(anno, x - textBounds.width() / 2f, blockTop + textBounds.height() + 4 * density, annoPaint);
                }
            }
            canvas.restore();
        }
    }
}
