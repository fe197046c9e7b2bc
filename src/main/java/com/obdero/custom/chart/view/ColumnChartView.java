/*
 * Builds a column chart on the shared chart base class by wiring in a data computator, a column
 * data renderer, a coordinate axis renderer and a multi-touch handler. Touched values are passed
 * on to an optional select listener. While the view is interactive, fling and scroll animation is
 * kept going from computeScroll.
 */
package com.obdero.custom.chart.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;

import com.obdero.custom.chart.computator.ChartDataComputator;
import com.obdero.custom.chart.gesture.ChartTouchHandlerr;
import com.obdero.custom.chart.model.SelectedValue;
import com.obdero.custom.chart.model.column.ColumnChartData;
import com.obdero.custom.chart.renderer.ColumnChartDataRenderer;
import com.obdero.custom.chart.renderer.CoordinateAxisRenderer;

public class ColumnChartView extends VSAbstractChartView<ColumnChartData> {

    private OnSelectListener mSelectListener;
    private static final String TAG = "ColumnChartView";

    public ColumnChartView(Context context) {
        this(context, null);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Drawing for this view is forced onto a software layer rather than a hardware one.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setDataComputator(new ChartDataComputator(this));
        setChartDataRenderer(new ColumnChartDataRenderer(context, this));
        setChartAxesRenderer(new CoordinateAxisRenderer(context, this));
        // The touch handler is created last, after the computator and renderers are set on the
        // view it receives.
        touchHandler = new ChartTouchHandlerr(context, this, ChartTouchHandlerr.TOUCH_MODE_MULTI);
    }


    @Override
    public void callTouchedValueCallback(SelectedValue value) {
        Log.d(TAG, "callTouchedValueCallback() called with: " + "selectedValue = [" + value + "]");
        // Only a selection that is set reaches the listener. From this path isScrollStop is always
        // false.
        if (value.isSet()) {
            if (mSelectListener != null) {
                mSelectListener.onSelect(value.getContainerIndex(),
                        value.getValueIndex(), false);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the handler reports scroll motion, another animation frame is posted, so
        // computeScroll keeps being called until the motion ends.
        if (isInteractive()) {
            if (touchHandler.computeScroll()) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    @Override
    public void setChartData(ColumnChartData data) {
        // The column count goes to the computator before the data is handed to the base class. A
        // null data argument throws NullPointerException here.
        computator.setNumColumns(data.getCount());
        super.setChartData(data);
    }

    public OnSelectListener getSelectListener() {
        return mSelectListener;
    }

    public void setSelectListener(OnSelectListener mSelectListener) {
        this.mSelectListener = mSelectListener;
    }

    public interface OnSelectListener {
        void onSelect(int columnIndex, int subColumnIndex, boolean isScrollStop);
    }
}
