/*
 * Line chart view built on the plain-View chart base. Its constructor installs the data
 * computator, the line and axis renderers, a select-mode touch handler and two animators, all
 * bound to this view. callTouchedValueCallback looks up the touched line and point, passes them to
 * the optional callback and, for touch-selectable lines, erases the highlight after a delay.
 * animationDataUpdate and animationDataFinished step the chart data by a scale or finish it, each
 * forcing a full re-render.
 */
package com.obdero.custom.chart.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.obdero.custom.chart.animation.ChartAnimationListener;
import com.obdero.custom.chart.animation.ChartCoordinateportAnimatorImpl;
import com.obdero.custom.chart.animation.ChartDataAnimator;
import com.obdero.custom.chart.animation.ChartDataAnimatorImpl;
import com.obdero.custom.chart.computator.ChartDataComputator;
import com.obdero.custom.chart.gesture.ChartTouchHandlerr;
import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.model.Line;
import com.obdero.custom.chart.model.LineChartData;
import com.obdero.custom.chart.model.PointValue;
import com.obdero.custom.chart.model.SelectedValue;
import com.obdero.custom.chart.renderer.CoordinateAxisRenderer;
import com.obdero.custom.chart.renderer.LineChartDataRenderer;
import com.obdero.custom.chart.view.inters.ILineChart;

public class LineChartView extends VSAbstractChartView<LineChartData> implements ILineChart
{

    private static final String TAG = "LineChartView";
    private OnValueSelectedCallback selectedCallback;

    // View 的数据动画
    private ChartDataAnimator dataAnimator;
    // View 的坐标系动画
    private ChartCoordinateportAnimatorImpl coordinateportAnimator;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        // The data computator is set before the renderers are built. setChartDataRenderer runs
        // while no axis renderer exists yet, so a dummy axis renderer sits in place until
        // setChartAxesRenderer replaces it on the next line.
        setDataComputator(new ChartDataComputator(this)); // 可见坐标端口值计算器
        setChartDataRenderer(new LineChartDataRenderer(context, this)); // 数据渲染器; 曲线数据渲染器
        setChartAxesRenderer(new CoordinateAxisRenderer(context, this)); // 坐标系的渲染
        // The touch handler is created only here, so it is null while the base constructors run,
        // and setIsLongpressEnabled does nothing before this line.
        touchHandler = new ChartTouchHandlerr(context, this, ChartTouchHandlerr.TOUCH_MODE_SELECT); // 手势
        dataAnimator = new ChartDataAnimatorImpl(this); // 数据动画
        coordinateportAnimator = new ChartCoordinateportAnimatorImpl(this); // 坐标的动画
    }

    @Override
    public void setCurrentViewportWithAnimation(Coordinateport targetport, long duration) {
        if (targetport == null) {
            return;
        }

        // Any running port animation is cancelled first, so the new one starts from the port
        // visible right now. A null target returns early and leaves a current animation running.
        coordinateportAnimator.cancelAnimation();
        coordinateportAnimator.startAnimation(dataComputator.getVisibleCoorport(), targetport, duration);
    }

    /**
     * 调用被选中的折线，你可以获取折线的值，还可以对折线元素，做处理。
     */
    @Override
    public void callTouchedValueCallback(SelectedValue selectedValue) {

        if (!selectedValue.isSet()) {
            return;
        }

        // The container index picks the line in the chart data and the value index picks its
        // point, so chartData must be set and both indices must be in range. The line lookup
        // happens even when no callback is registered.
        final Line line = chartData.getValueContainers().get(selectedValue.getContainerIndex()); // 被点击的线
        if (selectedCallback != null) {
            PointValue pointValue = line.getValues()[selectedValue.getValueIndex()]; // 被点击的点
            selectedCallback.callback(selectedValue, line, pointValue);
        }
        // The callback above fires for any line. Only lines that allow touch selection have their
        // highlight erased, 500 ms later on the UI thread, followed by a redraw.
        if (!line.isCanTouchSelected()) {
            return;
        }

        // 延时 500 擦出
        postDelayed(new Runnable() {
            @Override
            public void run() {
                //删除高亮点
                dataRenderer.eraseSelectedValueTrace();
                ViewCompat.postInvalidateOnAnimation(LineChartView.this);
            }
        }, 500);

    }

    /**
     * 更新动画
     *
     * @param scale 放大比例
     */
    @Override
    public void animationDataUpdate(float scale) {
        // The scale goes to the data's update step, then startInvalidate forces both renderers to
        // re-render before the redraw.
        chartData.update(scale);
        startInvalidate();
    }

    /**
     * 动画结束
     */
    @Override
    public void animationDataFinished() {
        chartData.finish();
        startInvalidate();
    }

    /**
     * 开始动画
     *
     * @param time  时间
     */
    @Override
    public void startDataAnimation(long time) {
        dataAnimator.startAnimation(time);
    }

    /**
     * 取消数据动画
     */
    @Override
    public void cancelDataAnimation() {
        dataAnimator.cancelAnimation();
    }


    /**
     * 数据动画 监听
     *
     * @param animationListener 数据动画 监听
     */
    @Override
    public void setDataAnimationListener(ChartAnimationListener animationListener) {
        dataAnimator.setChartAnimationListener(animationListener);
    }

    /**
     * 值单击事件回调。
     */
    public interface OnValueSelectedCallback
    {
        void callback(SelectedValue selectedValue, Line line, PointValue pointValue);
    }

    /**
     * 设置 点击事件的回调。
     */
    public void setOnValueSelectedCallback(OnValueSelectedCallback callback) {
        this.selectedCallback = callback;
    }

    /**
     * This is a no-op if the touch handler has not been created yet.
     */
    public void setIsLongpressEnabled(boolean enable){
        if ( touchHandler != null ){
            touchHandler.setIsLongpressEnabled(enable);
        }
    }
}
