/*
 * An upload task reports its outcome through this callback as one of five status codes plus a
 * message.
 */
package com.sollatix.redesign.bluetooth.char4.partfun;

/**
 * Description : 上传任务回调
 */
public interface UploadCallback<Task extends Runnable> {
    final int CODE_SUCCESS = 0;
    final int CODE_FAILE = 1;
    final int CODE_NOFILE = 2;
    final int CODE_ANALYSING = 3;
    final int CODE_UNBINDED = 4;//解绑/已删除的账号


    void callback(Task task, int code, String msg);
}
