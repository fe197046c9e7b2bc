/*
 * Start/stop contract shared by each watcher and the factory.
 */
package com.sollatix.redesign.watch;

/**
 * 监听器总接口
 */

public interface Watcher {
    void startWatching();

    void stopWatching();
}
