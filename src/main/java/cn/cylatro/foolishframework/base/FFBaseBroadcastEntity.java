/*
 * Immutable pair of a broadcast action and the task that FFBaseActivity's receiver runs with the
 * matching Intent.
 */
package cn.cylatro.foolishframework.base;

import cn.cylatro.foolishframework.model.FFIntentTask;

/**
 * 基础广播 实体类
 */
public class FFBaseBroadcastEntity {
    private String mAction;
    private FFIntentTask mTask;

    public FFBaseBroadcastEntity(String action, FFIntentTask task) {
        mAction = action;
        mTask = task;
    }

    public String getAction() {
        return mAction;
    }

    public FFIntentTask getTask() {
        return mTask;
    }
}
