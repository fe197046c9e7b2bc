/*
 * Surface-backed chart base that paints axes and data through pluggable renderers onto a canvas
 * locked from its SurfaceHolder. One frame is drawn when the surface is created. start() spins up
 * a HandlerThread whose drawRunnable draws a frame and reposts itself about every refreshRate
 * milliseconds while isDrawing stays true. pause and surfaceDestroyed only clear that flag;
 * stopNow also drops pending frames and quits the thread, and start calls stopNow before making a
 * fresh one. realDraw and draw share the canvas field.
 */
package com.obdero.custom.chart.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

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
 * 使用 SurfaceView 来显示图表
 *      在独立的 HandlerThread 中循环绘制。
 */
public abstract class SAbstractChartView<Data extends ChartData, DataComputator extends AbsVisiblePortComputator> extends SurfaceView
  implements IChart<Data, DataComputator>,SurfaceHolder.Callback, Runnable
{

    private static final String TAG = "SAbstractChartView";
    /**
     * Default frame interval in milliseconds: 50 ms, or 20 frames per second. It is used unless
     * real mode takes the display rate.
     */
    public static final long TIME_IN_FRAME = 50;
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

    /**
     * Holds the canvas locked by the current realDraw. draw reads it, so draw must only run inside
     * realDraw.
     */
    protected Canvas canvas;

    private final SurfaceHolder surfaceHolder;
    /**
     * Volatile because the UI thread clears it while the draw thread reads it to decide whether to
     * schedule another frame.
     */
    private volatile boolean isDrawing = false;
    private long refreshRate = TIME_IN_FRAME;
    private Handler drawHandler;
    private HandlerThread handlerThread;

    public SAbstractChartView(Context context) {
        this(context, null);
    }

    public SAbstractChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SAbstractChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // In real mode the interval follows the display: 60 Hz gives 1000/60 = 16.67, truncated to
        // 16 ms. isRealMode runs inside this constructor, so an override must not rely on subclass
        // fields.
        if ( isRealMode() ){
            refreshRate = (long) (1000f / getDefaultFPS(context));
        }

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);

        computator = new ChartComputator();
        // Reads hasAxes from the ChartView styleable, defaulting to true when unset.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ChartView, defStyle, 0);
        if (a != null) {
            hasAxes = a.getBoolean(R.styleable.ChartView_hasAxes,true);
            a.recycle();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Draws one frame as soon as a surface exists, so the chart shows even if the loop was
        // never started.
        realDraw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // This only stops further frames from being scheduled; the handler thread stays alive
        // until stopNow.
        isDrawing = false;
    }

    @Override
    public void run() {
        while (isDrawing){
            realDraw();
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Renderers are ensured first so the size notifications below cannot hit null. The content
        // rect comes from the measured size minus padding, and the axis renderer is told only when
        // axes are enabled.
        checkRenderer();
        // 初始化绘制 区域
        computator.setContentRect(getMeasuredWidth(),getMeasuredHeight(),getPaddingLeft(),getPaddingTop(),
          getPaddingRight(),getPaddingBottom());
        // 通知 renderer 数据的改变
        dataRenderer.onChartSizeChanged();
        if ( hasAxes ){
            axesRenderer.onChartSizeChanged();
        }
    }

    /**
     * Paints in layers: axes background, data clipped to the content rect minus all margins, data
     * outside the clip, then axes foreground. A disabled view is filled with the default color.
     */
    protected void draw(){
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

    private void realDraw(){
        // Locking on the holder keeps the surfaceCreated frame on the UI thread from overlapping a
        // draw-thread frame. White is painted first because a locked surface canvas need not keep
        // earlier pixels. Drawing exceptions are printed, not thrown, so the loop survives a bad
        // frame.
        synchronized (surfaceHolder) {
            try {
                canvas = surfaceHolder.lockCanvas();
                if (canvas != null){
                    canvas.drawColor(Color.WHITE);
                    draw();
                }
            } catch (Exception e){
                e.printStackTrace();
            }finally {

                // The canvas is posted only while the surface is still valid, for example not
                // after it was destroyed mid-frame; unlock failures are logged.
                try {
                    // 把数据投递 surface， 并释放 canvas
                    if (surfaceHolder.getSurface().isValid()) {
                        surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }catch ( Exception e ){
                    Log.e(TAG, "realDraw: unlockCanvas exception:",e );
                }
            }
        }
    }

    /**
     * 监听 View 的触摸事件的分发。
     * @param event The motion event being dispatched down the hierarchy.
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The touch handler receives every event, with the parent, before normal dispatch; its
        // result does not affect the return value.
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
    public void setChartData(final Data data) {
        // The field changes at once, but renderer notification is posted to the UI thread. Until
        // that runs, getChartData already returns the new data before the renderers have been
        // told.
        chartData = data;
        // 在 UI 线程中通知 renderer 数据已改变。
        post(new Runnable() {
            @Override
            public void run() {
                checkRenderer();// 判断 dataRenderer 与 axesRenderer 是否为空
                // 设置 ChartComputator 的绘制区域变量
                computator.resetContentRect();
                // 设置 DataRenderer 是否需要刷新
                dataRenderer.onChartDataChanged();
                if ( hasAxes ){
                    // 设置 axesRenderer 是否需要刷新
                    axesRenderer.onChartDataChanged();
                }
                // 通知进行重新绘制。
                ViewCompat.postInvalidateOnAnimation(SAbstractChartView.this);
            }
        });
    }

    /**
     * 清空 View 的数据。
     */
    @Override
    public void clearData() {
        if ( chartData != null ){
            // Empties the data object and drops the reference without notifying the renderers. A
            // null chartData makes this a no-op.
            chartData.clear();
            chartData = null;
        }
    }

    /**
     * 返回 ChartComputator
     * @return
     */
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

    @Override
    public void setCurrentCoorport(Coordinateport coorport) {
    }

    /**
     * 设置数据渲染器
     * @param renderer 数据渲染器
     */
    @Override
    public void setChartDataRenderer(AbstractChartDataRenderer renderer) {
        dataRenderer = renderer;
        // A null renderer is swapped for a dummy by checkRenderer, so resetRenderer is never
        // called on null.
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
        // The axis renderer is stored either way but reset only when axes are enabled.
        if ( hasAxes ) {
            axesRenderer.resetRenderer();
        }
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
     * 返回 如果 axesRenderer 与 dataRenderer 为空，就会创建对应的空 Renderer
     */
    private void checkRenderer(){

        // Each dummy is created only when its field is null, so renderers set earlier are kept.
        if (axesRenderer == null){
            axesRenderer = new DummyChartAxesRenderer(true);
        }

        if ( dataRenderer == null ){
            dataRenderer = new DummyChartDataRenderer(true);
        }
    }

    /**
     * Returns false here, so the interval stays at TIME_IN_FRAME unless a subclass overrides this.
     */
    public boolean isRealMode(){
        return false;
    }

    public void pause(){
        // The draw thread finishes its current frame and then stops reposting.
        isDrawing = false;

    }

    public void stopNow(){
        pause();
        try {
            if ( drawHandler != null ){
                // Pending frames are dropped before the thread quits. The fields are nulled so
                // drawRunnable, which reads drawHandler into a local, stops rescheduling.
                drawHandler.removeCallbacksAndMessages(null);
                drawHandler = null;
            }

            if ( handlerThread != null && handlerThread.isAlive() ){
                handlerThread.quitSafely(); // 停止线程消息队列
                handlerThread.interrupt();//中断线程
                handlerThread = null;
            }

        }catch ( Exception e ){
            e.printStackTrace();
        }
    }

    public void start(){
        Log.d(TAG, "start: isDrawing = " + isDrawing);
        // A second start while drawing is ignored. After a pause, stopNow tears down the old
        // thread so only one draw thread remains.
        if ( isDrawing ){
            return;
        }

        stopNow();
        isDrawing = true;
        handlerThread = new HandlerThread("drawHandlerThread");
        handlerThread.start();
        drawHandler = new Handler(handlerThread.getLooper());
        drawHandler.post(drawRunnable);
    }

    private Runnable drawRunnable = new Runnable() {
        @Override
        public void run() {
            long renderBegin = System.currentTimeMillis();// 记载绘制前的时间
            realDraw();
            // drawHandler is copied to a local so a concurrent stopNow that nulls the field cannot
            // break the post after the check.
            Handler handler = drawHandler;
            if ( isDrawing && handler != null ){
                long renderEnd = System.currentTimeMillis();// 记载绘制结束的时间
                // The next frame is delayed by the interval minus this frame's render time,
                // floored at zero. With 50 ms and a 12 ms render it waits 38 ms; with a 70 ms
                // render it posts at once.
                handler.postDelayed(drawRunnable,Math.max(0,refreshRate - (renderEnd - renderBegin)));
            }
        }
    };

    // 根据当前设备的刷新率，来设置 绘制频率
    private float getDefaultFPS(Context context){
        // Returns the default display's refresh rate in frames per second.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getRefreshRate();
    }

}
