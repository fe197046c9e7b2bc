package cn.cylatro.foolishframework.base;

import java.util.List;

/**
 * 对 FFBaseActivity 的一些规范扩展
 */
public interface FFBaseActivityInterface {

    /**
     * Return 0 to skip setContentView.
     */
    int setLayoutId();

    /**
     * 初始化所需要的数据
     */
    void init();

    /**
     * 初始化/刷新 ui
     */
    void refreshUI();

    /**
     * 状态栏是否沉浸式
     *
     * @return 沉浸式状态栏。反之相反
     */
    boolean immersionStatusBar();

    /**
     * 添加 广播事件
     */
    List<FFBaseBroadcastEntity> setBroadcastAction(List<FFBaseBroadcastEntity> broadcastLists);

    boolean hasBackButton();

    /**
     * Return 0 to keep the default toolbar and status bar colors.
     */
    int setToolbarColor();

    /**
     * Return 0 when the layout has no toolbar.
     */
    int setToolbarId();
}
