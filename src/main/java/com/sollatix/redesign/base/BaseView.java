/*
 * Callbacks a presenter uses to report a task, identified by an int tag, as started, completed or
 * failed.
 */
package com.sollatix.redesign.base;

public interface BaseView {

    /**
     * 任务开始
     */
    void doStart(int TAG);

    /**
     * 任务完成
     */
    void doComplete(int TAG);

    /**
     * 任务失败
     */
    void doError(int TAG, CharSequence info);
}
