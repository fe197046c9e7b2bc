/*
 * Plain-View chart base that draws axes and data through pluggable renderers in onDraw on the UI
 * thread. It keeps the same layer order as the surface-backed base. The generic DataComputator is
 * only stored and returned here; subclasses supply it along with the renderers and touchHandler.
 * Size and data changes reset the content rect in ChartComputator and notify both renderers
 * synchronously, with dummy renderers standing in for missing ones.
 */
package com.obdero.custom.chart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obdero.custom.R;
import com.obdero.custom.chart.computator.AbsVisiblePortComputator;
import com.obdero.custom.chart.computator.ChartComputator;
import com.obdero.custom.chart.gesture.AbstractTouchHandler;
import com.obdero.custom.chart.model.Coordinateport;
import com.obdero.custom.chart.model.SelectedValue;
import com.obdero.custom.chart.provider.ChartData;
import com.obdero.custom.chart.renderer.AbstractChartAxesRenderer;
import com.obdero.custom.chart.renderer.AbstractChartDataRenderer;
import com.obdero.custom.chart.renderer.DummyChartAxesRenderer;
import com.obdero.custom.chart.renderer.DummyChartDataRenderer;
import com.obdero.custom.chart.util.ChartUtils;
import com.obdero.custom.chart.view.inters.IChart;

/**
 *
 * 实现的 AbsChartView 基础功能
 * @param <Data> 数据类型
 * @param <DataComputator>
 */
public abstract class VAbstractChartView<Data extends ChartData, DataComputator extends AbsVisiblePortComputator> extends View implements IChart<Data,DataComputator> {

    protected Data chartData;
    // 坐标转换器
    protected ChartComputator computator;
    // X,Y 可见坐标系转换器
    protected DataComputator dataComputator;
    // 坐标轴的渲染器
    protected AbstractChartAxesRenderer axesRenderer;
    // 数据渲染器
    protected AbstractChartDataRenderer dataRenderer;
    // 手势处理匣
    protected AbstractTouchHandler touchHandler;
    // 是否可以交互
    protected boolean isInteractive = true;
    // 是否可以滚动
    protected boolean isScrollEnabled = true;
    private boolean hasAxes = true;

    public VAbstractChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        computator = new ChartComputator();
        // hasAxes comes from the ChartView styleable and is true when absent. It gates only
        // drawing, not the axis renderer's notifications or reset.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ChartView, defStyle, 0);
        if (a != null) {
            hasAxes = a.getBoolean(R.styleable.ChartView_hasAxes,true);
            a.recycle();
        }
    }

    public VAbstractChartView(Context context) {
        this(context, null);
    }

    public VAbstractChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Fallback renderers are ensured before notification. The content rect is built from the
        // new width and height minus padding, and both renderers hear of the change whatever
        // hasAxes is.
        checkRenderer();
        // 初始化绘制 区域
        computator.setContentRect(w,h,getPaddingLeft(),getPaddingTop(),
          getPaddingRight(),getPaddingBottom());
        // 通知 renderer 数据的改变
        dataRenderer.onChartSizeChanged();
        axesRenderer.onChartSizeChanged();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 可用
        if ( isEnabled() ) {
            checkRenderer();

            if ( hasAxes ){
                // 绘制 坐标轴内容。
                axesRenderer.drawInBackground(canvas);
            }

            // 保存 当前的 canvas 图层。
            int clipRestoreCount = canvas.save();
            // 设置裁剪的区域（之后的绘制有裁剪限制）
            canvas.clipRect(computator.getContentRectMinusAllMargins());
            // 绘制 数据内容
            dataRenderer.onDataDraw(canvas);
            // 恢复图层
            canvas.restoreToCount(clipRestoreCount);
            // 绘制数据内容裁剪区域之外的内容
            dataRenderer.onUnclippedDraw(canvas);
            // 绘制 坐标轴的 外部 内容
            if ( hasAxes ){
                axesRenderer.drawInForeground(canvas);
            }

        } else {
            // 不可用 进行绘制
            canvas.drawColor(ChartUtils.DEFAULT_COLOR);
        }
    }

    /**
     * 监听 View 的触摸事件的分发。
     * @param event The motion event being dispatched down the hierarchy.
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The touch handler sees every event before normal dispatch, including ones children or
        // onTouchEvent later consume; its result is not returned.
        if (touchHandler != null ) {
            touchHandler.dispatchTouchEvent(event, getParent());
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * 选中的 callback
     * @param selectedValue 选中的值
     */
    @Override
    public void callTouchedValueCallback(SelectedValue selectedValue) {
    }

    /**
     * 返回当前 View 对应的数据。
     * @return
     */
    @Override
    public Data getChartData() {
        return chartData;
    }

    /**
     * 设置当前 View 的相关数据
     * @param data 数据
     */
    @Override
    public void setChartData(Data data) {
        chartData = data;
        // Runs synchronously. Renderers are ensured, and the content rect is reset before the
        // renderers are told the data changed, then a redraw is requested.
        checkRenderer();// 判断 dataRenderer 与 axesRenderer 是否为空
        // 设置 ChartComputator 的绘制区域变量
        computator.resetContentRect();
        // 设置 DataRenderer 是否需要刷新
        dataRenderer.onChartDataChanged();
        // 设置 axesRenderer 是否需要刷新
        axesRenderer.onChartDataChanged();
        // 通知进行重新绘制。
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * 清空 View 的数据。
     */
    @Override
    public void clearData() {
        if ( chartData != null ){
            // Clears the data in place and drops the reference without telling the renderers;
            // nothing happens when no data is set.
            chartData.clear();
            chartData = null;
        }
    }

    @Override
    public ChartComputator getChartComputator() {
        return computator;
    }

    /**
     * 返回 X,Y 坐标转换器
     */
    @Override
    public DataComputator getDataComputator() {
        return dataComputator;
    }

    /**
     * 设置坐标端口值计算器
     * @param dataComputator 计算器
     */
    @Override
    public void setDataComputator(DataComputator dataComputator) {
        this.dataComputator = dataComputator;
    }

    /**
     * 设置数据渲染器
     * @param renderer 数据渲染器
     */
    @Override
    public void setChartDataRenderer(AbstractChartDataRenderer renderer) {
        dataRenderer = renderer;
        // checkRenderer turns a null argument into a dummy renderer before resetRenderer is
        // called.
        checkRenderer();
        dataRenderer.resetRenderer();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * 返回数据渲染器
     * @return
     */
    @Override
    public AbstractChartDataRenderer getChartDataRenderer() {
        return dataRenderer;
    }

    /**
     * 设置坐标绘制器
     * @param renderer 绘制器
     */
    @Override
    public void setChartAxesRenderer(AbstractChartAxesRenderer renderer) {
        axesRenderer = renderer;
        checkRenderer();
        // The axis renderer is reset here regardless of hasAxes.
        axesRenderer.resetRenderer();
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * 返回坐标绘制器
     * @return
     */
    @Override
    public AbstractChartAxesRenderer getChartAxesRenderer() {
        return axesRenderer;
    }

    /**
     * 判断是否支持交互，
     * @return true:支持交互。 false:不支持交互。
     */
    @Override
    public boolean isInteractive() {
        return isInteractive;
    }

    /**
     * 设置 View 是否支持交互
     * @param isInteractive true:支持交互。 false:不支持交互。
     */
    @Override
    public void setInteractive(boolean isInteractive) {
        this.isInteractive = isInteractive;
    }


    /**
     * 判断 View 是否支持滑动
     * @return true:支持。  false:不支持。
     */
    @Override
    public boolean isScrollEnabled() {
        return isScrollEnabled;
    }

    /**
     * 设置 View 是否支持滑动
     * @param isScrollEnabled
     */
    @Override
    public void setScrollEnabled(boolean isScrollEnabled) {
        this.isScrollEnabled = isScrollEnabled;
    }

    /**
     * 设置当前可视可见的坐标系
     * @param coorport 可视可见的坐标系
     */
    @Override
    public void setCurrentCoorport(Coordinateport coorport) {
    }

    /**
     * 返回 如果 axesRenderer 与 dataRenderer 为空，就会创建对应的空 Renderer
     */
    private void checkRenderer(){

        // Each fallback is created only when its field is null, so renderers set earlier are kept.
        if (axesRenderer == null){
            axesRenderer = new DummyChartAxesRenderer(true);
        }

        if ( dataRenderer == null ){
            dataRenderer = new DummyChartDataRenderer(true);
        }
    }

}
