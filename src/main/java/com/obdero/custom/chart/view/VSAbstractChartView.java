/*
 * Fixes the data computator type to ChartDataComputator. It adds touch routing and a forced
 * re-render on top of the plain-View chart base.
 */
package com.obdero.custom.chart.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obdero.custom.chart.computator.ChartDataComputator;
import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.provider.ChartData;

public abstract class VSAbstractChartView<Data extends ChartData> extends VAbstractChartView<Data, ChartDataComputator> {

    public VSAbstractChartView(Context context) {
        super(context);
    }

    public VSAbstractChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VSAbstractChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 拦截开发者的触摸事件，然后传递给 touchHandler 进行手势分类。
     * @param event The motion event.
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When interactive, every event is consumed and handed to touchHandler, which must then be
        // set; a redraw is requested only when the handler reports a change. Non-interactive views
        // return false after default handling.
        super.onTouchEvent(event);
        if ( isInteractive() ){
            if ( touchHandler.handleTouchEvent(event,getParent()) ){
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // 不可以交互
            return false;
        }

        return true;
    }

    @Override
    public void setCurrentCoorport(Coordinateport coorport){
        // Replaces the visible port, then re-renders so axes and data follow it.
        dataComputator.setVisibleCoorport(coorport);
        startInvalidate();
    }


    @Override
    public void setDataComputator(ChartDataComputator dataComputator) {
        super.setDataComputator(dataComputator);
    }

    @Override
    public ChartDataComputator getDataComputator() {
        return super.getDataComputator();
    }

    protected void startInvalidate(){
        // Calls reRender(true) on both the axis and data renderers before posting the redraw.
        // LineChartView calls this after each data animation step and when it finishes.
        getChartAxesRenderer().reRender(true);
        getChartDataRenderer().reRender(true);
        ViewCompat.postInvalidateOnAnimation(this);
    }

}
