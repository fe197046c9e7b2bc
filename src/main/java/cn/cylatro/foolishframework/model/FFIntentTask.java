package cn.cylatro.foolishframework.model;

import android.content.Intent;

/**
 * 收到广播后要执行的任务，与 action 一起组成 FFBaseBroadcastEntity
 */
public interface FFIntentTask {
    void execute(Intent intent);
}
