/*
 * Runs a SurfaceView chart's drawing on one lazily created HandlerThread. The periodic
 * frameRunnable, active between startLoop and stopLoop, shares that thread with the one-off
 * drawOnceRunnable, which requestFrame posts only while the loop is stopped. UI-thread events such
 * as touches, size changes, surface callbacks and visibility mostly mark the renderer dirty and
 * request a frame; the render thread draws only when isDirty says so. The object's monitor guards
 * the thread, the handler and frame scheduling, while surfaceLock ties each draw to the surface
 * being valid. Subclasses install the renderer from their constructor and may override the
 * onChartSizeChanged and onViewportChangedByUser hooks.
 */
package com.albetra.luckychart.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.albetra.luckychart.computator.ChartComputator;
import com.albetra.luckychart.gesture.ChartTouchHandler;
import com.albetra.luckychart.provider.ChartProvider;
import com.albetra.luckychart.render.ChartRenderer;
import com.albetra.luckychart.strategy.doubletab.DoubleTap;
import com.albetra.luckychart.strategy.press.LongPress;
import com.albetra.luckychart.strategy.scroll.Scroller;

/**
 * A chart drawn on its own surface by a render thread. While the chart is resumed the thread
 * ticks once per display frame: it first calls the FrameRenderCallback (where live charts pull
 * their next points), advances a running scroll glide, and draws a frame when the renderer has
 * something new to show.
 * <p>
 * Lifecycle: the host calls onResume/onPause with its own, and destroy when done. setVisible and
 * onVisibleChanged pause drawing while the chart cannot be seen.
 */
public abstract class AbstractSurfaceChartView extends SurfaceView implements SurfaceHolder.Callback, ChartProvider {
    /**
     * Fallback when the display rate is unknown or below 10 Hz; 16 ms is about one frame at 60 Hz.
     */
    private static final long DEFAULT_FRAME_INTERVAL = 16;

    protected final ChartComputator chartComputator = new ChartComputator();
    protected ChartRenderer renderer;
    protected ChartTouchHandler touchHandler;
    protected Scroller scroller;

    private final Object surfaceLock = new Object();
    private final long frameInterval;
    /**
     * Written by surface callbacks on the UI thread and read by drawFrame on the render thread.
     */
    private volatile boolean surfaceReady;
    private volatile boolean touchable;
    private volatile FrameRenderCallback frameRenderCallback;
    private HandlerThread renderThread;
    private Handler renderHandler;
    /**
     * volatile, so the render thread sees stopLoop at once; frameRunnable checks it on entry and
     * again under the monitor before rescheduling.
     */
    private volatile boolean looping;
    /**
     * 0 means no frame has run since startLoop, so the first frame reports one nominal interval as
     * its duration.
     */
    private long lastFrameTime;
    /** When the next frame is due: frames keep the display's beat, and one that came late is followed at once. */
    private long nextFrameTime;

    public AbstractSurfaceChartView(Context context) {
        this(context, null);
    }

    public AbstractSurfaceChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractSurfaceChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        frameInterval = frameIntervalOf(context);
        getHolder().addCallback(this);
        // Created before any subclass constructor body runs, so subclasses can configure gestures
        // from their constructors.
        touchHandler = new ChartTouchHandler(this);
    }

    /**
     * Called on the render thread before each frame.
     */
    public interface FrameRenderCallback {
        /**
         * @param frameDuration milliseconds since the previous frame
         */
        void onPrepareNextFrame(long frameDuration);
    }

    /**
     * The subclass installs its renderer here, from its constructor.
     */
    protected void setChartRenderer(ChartRenderer renderer) {
        this.renderer = renderer;
        chartComputator.setChartRenderer(renderer);
    }

    public void setFrameRenderCallback(FrameRenderCallback callback) {
        this.frameRenderCallback = callback;
    }

    @Override
    public Context getContexter() {
        return getContext();
    }

    @Override
    public ChartComputator getChartComputator() {
        return chartComputator;
    }

    @Override
    public Scroller getScrollImpl() {
        return scroller;
    }

    @Override
    public LongPress getLongpresser() {
        return null;
    }

    @Override
    public DoubleTap getDoubleTab() {
        return null;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public boolean isTouchable() {
        return touchable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not touchable, the base View handling applies and gestures never reach the chart.
        if (!touchable) {
            return super.onTouchEvent(event);
        }
        if (touchHandler.handleTouchEvent(event)) {
            onViewportChangedByUser();
            applyRenderUpdate();
        }
        // Consumes every event while touchable, so the rest of the gesture keeps arriving at this
        // view.
        return true;
    }

    /**
     * Hook for subclasses: the visible range was moved by a gesture.
     */
    protected void onViewportChangedByUser() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The computator gets the new size first, so the subclass hook and the renderer work from
        // the updated content rect.
        chartComputator.setContentRect(w, h, getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        onChartSizeChanged(w, h);
        if (renderer != null) {
            renderer.onChartSizeChanged();
        }
        requestFrame();
    }

    /**
     * Hook for subclasses, after the computator got the new size.
     */
    protected void onChartSizeChanged(int w, int h) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && renderer != null) {
            renderer.onChartlayoutChanged();
        }
    }

    public void onResume() {
        if (renderer != null) {
            renderer.onResume();
        }
        startLoop();
    }

    public void onPause() {
        if (renderer != null) {
            renderer.onPause();
        }
        stopLoop();
    }

    public void setVisible(boolean visible) {
        onVisibleChanged(visible);
    }

    public void onVisibleChanged(boolean visible) {
        if (renderer != null) {
            renderer.onVisibleChanged(visible);
        }
        requestFrame();
    }

    /**
     * Draws the current state at the next frame.
     */
    public void applyRenderUpdate() {
        if (renderer != null) {
            renderer.markDirty();
        }
        requestFrame();
    }

    /**
     * Stops the render thread for good; the chart draws nothing afterwards.
     */
    public synchronized void destroy() {
        // The loop is stopped before the thread quits, so no further frame is scheduled;
        // quitSafely still lets messages that are already due run.
        stopLoop();
        if (renderer != null) {
            renderer.onPause();
        }
        if (renderThread != null) {
            renderThread.quitSafely();
            renderThread = null;
            renderHandler = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Set before initScene and requestFrame, so the frame requested here can actually draw.
        surfaceReady = true;
        if (renderer != null) {
            renderer.initScene();
        }
        requestFrame();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        applyRenderUpdate();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Taking surfaceLock waits for any drawFrame in progress; afterwards drawFrame returns
        // early instead of locking a canvas on a surface that is going away.
        synchronized (surfaceLock) {
            surfaceReady = false;
        }
    }

    /**
     * Starts the render thread on first use; synchronized, so concurrent callers share one thread
     * and one handler.
     */
    private synchronized Handler renderHandler() {
        if (renderThread == null) {
            renderThread = new HandlerThread("LuckyChartRender");
            renderThread.start();
            renderHandler = new Handler(renderThread.getLooper());
        }
        return renderHandler;
    }

    private synchronized void startLoop() {
        if (looping) {
            return;
        }
        looping = true;
        // Both timers restart, so the first frame after a pause neither reports the paused gap as
        // its duration nor tries to catch up on missed frames.
        lastFrameTime = 0;
        nextFrameTime = 0;
        renderHandler().post(frameRunnable);
    }

    private synchronized void stopLoop() {
        looping = false;
        if (renderHandler != null) {
            renderHandler.removeCallbacks(frameRunnable);
        }
    }

    /**
     * Asks for one frame outside the loop, e.g. for a paused chart whose data changed.
     */
    private void requestFrame() {
        // While looping, frameRunnable already draws dirty frames; without a renderer able to
        // render, there is nothing to post.
        if (!looping && renderer != null && renderer.canRender()) {
            renderHandler().post(drawOnceRunnable);
        }
    }

    private final Runnable drawOnceRunnable = new Runnable() {
        @Override
        public void run() {
            // Draws only when something changed, so repeated requests for an unchanged state cost
            // nothing.
            if (renderer != null && renderer.isDirty()) {
                drawFrame();
            }
        }
    };

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            if (!looping) {
                return;
            }
            long begin = SystemClock.uptimeMillis();
            // e.g. frames starting at 1000 and 1017 ms report 17; the first frame after startLoop
            // reports frameInterval.
            long duration = lastFrameTime == 0 ? frameInterval : begin - lastFrameTime;
            lastFrameTime = begin;
            if (renderer != null && renderer.canRender()) {
                FrameRenderCallback callback = frameRenderCallback;
                if (callback != null) {
                    callback.onPrepareNextFrame(duration);
                }
                // A step of a running glide counts as a user viewport change, so subclasses are
                // told just as for a drag.
                if (touchHandler.computeScroll()) {
                    onViewportChangedByUser();
                    renderer.markDirty();
                }
                if (renderer.isDirty()) {
                    drawFrame();
                }
            }
            // Rescheduling under the monitor cannot interleave with stopLoop or destroy: after
            // either of them, looping is false or the handler is gone, and no new frame is posted.
            synchronized (AbstractSurfaceChartView.this) {
                Handler handler = renderHandler;
                if (looping && handler != null) {
                    // Removes any copy posted in the meantime, so at most one frame is pending.
                    handler.removeCallbacks(this);
                    // Due times follow a fixed grid from the first frame: with 16 ms starting at
                    // 1000, frames are due at 1016, 1032 and so on even if one runs late; a due
                    // time already past runs immediately.
                    nextFrameTime = (nextFrameTime == 0 ? begin : nextFrameTime) + frameInterval;
                    handler.postAtTime(this, nextFrameTime);
                }
            }
        }
    };

    private void drawFrame() {
        synchronized (surfaceLock) {
            if (!surfaceReady || renderer == null) {
                return;
            }
            SurfaceHolder holder = getHolder();
            Canvas canvas = null;
            try {
                // lockCanvas may return null when no surface is available, in which case this
                // frame is skipped.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    renderer.render(canvas);
                }
            } finally {
                if (canvas != null) {
                    // In finally, so a canvas that was locked is always posted back, even if
                    // render throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    private static long frameIntervalOf(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm == null ? null : wm.getDefaultDisplay();
            // Rate is in Hz: 60 gives 1000 / 60 = 16.67, truncated to 16 ms, and 120 gives 8 ms;
            // rates under 10, including 0 when no display is found, use the default.
            float rate = display == null ? 0 : display.getRefreshRate();
            if (rate >= 10) {
                return (long) (1000f / rate);
            }
        } catch (RuntimeException ignored) {
        }
        return DEFAULT_FRAME_INTERVAL;
    }
}
