/*
 * Callbacks a renderer implements to set up its scene and react to chart changes.
 */
package com.albetra.luckychart.render.inters;

/**
 * 渲染引擎顶级
 * 接口化，提供统一渲染处理
 */
public interface LuckyRenderer {
    void initScene();

    void onVisibleChanged(boolean isVisible);

    void onChartDataChanged();

    void onChartSizeChanged();

    void onChartlayoutChanged();
}
