/*
 * Hooks that FFBaseApplication reads in onCreate: log path, exit toast text and init.
 */
package cn.cylatro.foolishframework.base;

/**
 * 对 FFBaseApplication 的一些规范扩展
 */
public interface FFBaseApplicationInterface {
    String setLogFilePath();

    String setExitAppTint();

    void init();
}
