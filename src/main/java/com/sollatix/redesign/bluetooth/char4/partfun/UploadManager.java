package com.sollatix.redesign.bluetooth.char4.partfun;

/**
 * Description : 上传管理器
 * 1.接收上传任务，并执行任务；
 * 2.开启/暂停执行任务；
 * 3.扫描本地记录并上传
 */
public interface UploadManager<Task extends Runnable> {

    /**
     * 提交上传任务
     */
    void submit(Task uploadTask);

    /**
     * 执行任务
     * @param uploadTask 上传任务
     */
    void excuteTask(Task uploadTask);

    /**
     * 暂停上传
     */
    void pause();

    /**
     * 清空任务列表
     */
    void clearTask();

    /**
     * 重新开始
     */
    void reStart();

    /**
     * 是否为空
     * @return 任务是否为空
     */
    boolean isEmpty();

    /**
     * 执行本地的扫描任务，上传已存在的数据
     */
    void scanLocalRecordToUpload();

}
