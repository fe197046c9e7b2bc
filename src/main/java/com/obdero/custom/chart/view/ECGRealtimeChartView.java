/*
 * Live ECG view built on ECGChartView. Touch is turned off, and a realtime computator holds the
 * plotting buffer, whose capacity follows the number of points the axes can draw. While
 * invalidation is on, each finished draw asks the callback for the next data and sets it.
 * startInvalidate and stopInvalidate switch that loop and, after 50 ms, call start or pause.
 * Zooming resets the buffer because the points per screen change.
 */
package com.obdero.custom.chart.view;

import android.content.Context;
import android.util.AttributeSet;

import com.albetra.luckychart.charts.RealTime;
import com.albetra.luckychart.model.ECGPointValue;
import com.obdero.custom.chart.computator.ECGRealtimeComputator;
import com.obdero.custom.chart.model.EcgChartData;

import java.util.List;

public class ECGRealtimeChartView extends ECGChartView implements RealTime {
    private static final String TAG = "ECGRealtimeChartView";
    /**
     * Holds the points being plotted. Its capacity is set from axesValue after measuring and after
     * zooming.
     */
    private ECGRealtimeComputator realComputator;
    /**
     * While true, each draw pulls the next chart data from mCallback.
     */
    private boolean needInvalidate = false;
    private OnInvalidateCallback mCallback;

    public ECGRealtimeChartView(Context context) {
        this(context, null);
    }

    public ECGRealtimeChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ECGRealtimeChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Shading is on by default and can be changed through setShader.
        axesValue.setShader(true);
        realComputator = new ECGRealtimeComputator();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after the parent has fixed the grid, so getCanDrawPoints reflects the measured
        // size.
        realComputator.setPlotMaxPointCount(axesValue.getCanDrawPoints());
    }

    @Override
    protected void draw() {
        // The parent draws and notifies its listener before the next data is fetched. Nothing is
        // fetched when no callback is set or invalidation is off.
        super.draw();
        // once drawing is done, fetch the next data from the callback
        if (mCallback != null && needInvalidate)
            setChartData(mCallback.onCallback());
    }

    @Override
    public boolean isInteractive() {
        // Returning false makes the inherited touch and computeScroll paths skip scrolling.
        return false;
    }

    @Override
    public boolean isRealMode() {
        return true;
    }

    @Override
    public boolean zoomIn() {
        // After a successful zoom the buffer is cleared and its capacity matched to the new points
        // per screen. A refused zoom leaves both unchanged.
        if (super.zoomIn()) {
            realComputator.reset();
            realComputator.setPlotMaxPointCount(axesValue.getCanDrawPoints());
            return true;
        }
        return false;
    }

    @Override
    public boolean zoomOut() {
        if (super.zoomOut()) {
            realComputator.reset();
            realComputator.setPlotMaxPointCount(axesValue.getCanDrawPoints());
            return true;
        }
        return false;
    }

    public void startInvalidate() {
        // The flag is set and the buffer cleared before the redraw, so the first draw already
        // pulls callback data. start runs 50 ms later.
        needInvalidate = true;
        realComputator.reset();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                start();
            }
        },50);
        invalidate();
    }

    /**
     * Passing false also clears the buffer. Passing true keeps the last trace for the paused frame
     * that invalidate draws, and pause runs 50 ms later.
     */
    public void stopInvalidate(boolean shader) {
        needInvalidate = false;
        if (!shader) {
            realComputator.reset();
        }
        invalidate();// draw to pause
        postDelayed(new Runnable() {
            @Override
            public void run() {
                pause();
            }
        },50);
    }

    public void reset() {
        // This only clears the realtime buffer and does not redraw.
        if (realComputator != null)
            realComputator.reset();
    }

    public void setOnInvalidateCallback(final OnInvalidateCallback callback) {
        this.mCallback = callback;
    }

    public void setMode(int mode) {
        realComputator.setMode(mode);
    }

    /**
     * Converts points to plot data through the realtime buffer. The result is usually passed to
     * setChartData, for example from the callback.
     */
    public EcgChartData shiftPointToPlot(List<ECGPointValue> points) {
      return  realComputator.shiftPointToPlot(points);
    }

    public EcgChartData shiftPointToPlot(ECGPointValue... pointValues) {
        return realComputator.shiftPointToPlot(pointValues);
    }

    public void setDrawNoise(final boolean isNoise) {
        realComputator.setDrawNoise(isNoise);
    }

    public void setDrawRPeak(final boolean drawRPeak) {
        realComputator.setDrawRPeak(drawRPeak);
    }

    @Override
    public void repairPointRPeak(int position, int rIndicator, String typeAnno, boolean repair) {
        realComputator.repairPointRPeak(position, rIndicator, typeAnno, repair);
    }

    public void setShader(boolean shader) {
        axesValue.setShader(shader);
    }

    public interface OnInvalidateCallback {
        EcgChartData onCallback();
    }

    @Override
    public int getEcgLineCount() {
        // This view reports zero ECG lines.
        return 0;
    }
}
