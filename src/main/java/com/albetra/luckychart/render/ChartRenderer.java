package com.albetra.luckychart.render;

import android.graphics.Canvas;

import com.albetra.luckychart.render.inters.LuckyRenderer;

/**
 * Base of the canvas renderers of the chart views. A renderer draws frames only while it is
 * resumed and visible; each change that alters the picture marks it dirty, so a view that does
 * not animate can skip frames that would look the same.
 */
public abstract class ChartRenderer implements LuckyRenderer {
    private volatile boolean resumed;
    private volatile boolean visible = true;
    private volatile boolean dirty = true;

    public boolean isResumed() {
        return resumed;
    }

    public void onResume() {
        resumed = true;
        dirty = true;
    }

    public void onPause() {
        resumed = false;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Whether a frame drawn now would show something: resumed and visible.
     */
    public boolean canRender() {
        return resumed && visible;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void markDirty() {
        dirty = true;
    }

    @Override
    public void initScene() {
        dirty = true;
    }

    @Override
    public void onVisibleChanged(boolean isVisible) {
        visible = isVisible;
        dirty = true;
    }

    @Override
    public void onChartDataChanged() {
        dirty = true;
    }

    @Override
    public void onChartSizeChanged() {
        dirty = true;
    }

    @Override
    public void onChartlayoutChanged() {
        dirty = true;
    }

    /**
     * Draws one whole frame and clears the dirty mark.
     */
    public final void render(Canvas canvas) {
        dirty = false;
        onDrawFrame(canvas);
    }

    protected abstract void onDrawFrame(Canvas canvas);
}
