/*
 * Owns a single ECG analysis task and the thread that runs it, and coordinates with that task
 * through ProcessLock's shared lock and condition. startAnalyze runs the current task on a new
 * thread. stopAnalyze sets the task's stop flag and signals the condition so a waiting task can
 * see the flag. wakeUpAnalyzedThread starts a fresh task when no thread is alive; otherwise it
 * signals a waiting task. setNeedWakeUpWhenAppIsAppForeground(true) schedules such a wake-up 30
 * seconds later on the app's global handler.
 */
package com.sollatix.redesign.bluetooth.char4.alganalyze;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.ProcessLock;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 算法分析管理器
 */
public class ALGAnalyzedManager {

    private static final String TAG = "ALGAnalyzedManager";
    /**
     * volatile makes the fully constructed instance visible to threads that take the
     * unsynchronized first null check.
     */
    private static volatile ALGAnalyzedManager instance;
    /**
     * Set to true by the setter and cleared by the delayed runnable when it fires.
     */
    private boolean needWakeUpWhenAppIsAppForeground = false;

    private ALGAnalyzedTask analyzedTask;
    private Thread analyzedThread;


    private ALGAnalyzedManager() {
        initTask();
    }

    public static ALGAnalyzedManager getInstance() {
        if(instance == null){
            synchronized (ALGAnalyzedManager.class) {
                if(instance == null){
                    instance = new ALGAnalyzedManager();
                }
            }
        }
        return instance;
    }

    private void initTask(){
        analyzedTask = ALGAnalyzedTask.newInstance();
    }

    public void startAnalyze(){
        Logger.d(TAG,"[ECG数据分析]startAnalyze() called...");

        if(analyzedTask == null){
            Logger.e(TAG,"[ECG数据分析]数据分析任务还未实例化，请先执行 initTask() 函数...");
            return ;
        }

        // Each call creates a new Thread, because a Java thread cannot be started twice.
        analyzedThread = new Thread(analyzedTask, "ALGAnalyzing—Thread");
        analyzedThread.start();
    }

    public void stopAnalyze(){
        final ReentrantLock analyzed_lock = ProcessLock.ALGANALYZE_LOCK;
        final Condition analyzed_condition = ProcessLock.ALGANALYZE_CONDITION;

        try{
            analyzed_lock.lock();
            if(analyzedTask != null){
                analyzedTask.setStop(true);
                // hasWaiters must be called while holding the lock; the signal is sent only when
                // the task is actually waiting.
                if(analyzed_lock.hasWaiters(analyzed_condition)){
                    analyzed_condition.signal();
                }
            }
        }finally {
            analyzed_lock.unlock();
        }
    }

    public void wakeUpAnalyzedThread(){
        // A thread that was never started or has finished cannot be resumed, so the task is
        // replaced and started on a new thread.
        if(analyzedThread == null || !analyzedThread.isAlive()){
            Logger.d(TAG,"[ECG数据分析]wakeUpAnalyzedThread() called: analyzedThread == null || !analyzedThread.isAlive()");
            initTask();
            startAnalyze();
            return;
        }

        final ReentrantLock analyzed_lock = ProcessLock.ALGANALYZE_LOCK;
        final Condition analyzed_condition = ProcessLock.ALGANALYZE_CONDITION;

        Logger.d(TAG,"[ECG数据分析]wakeUpAnalyzedThread() called: analyzed_lock.isLocked = " +  analyzed_lock.isLocked());
        // If any thread holds the lock, the method returns without signalling.
        if(analyzed_lock.isLocked()){
            return;
        }

        try{
            analyzed_lock.lock();
            if(analyzed_lock.hasWaiters(analyzed_condition)){
                analyzed_condition.signal();
                Logger.d(TAG,"[ECG数据分析]唤醒休眠状态下的数据算法分析线程...");
            }
        }
        finally {
            analyzed_lock.unlock();
        }

    }

    public boolean isNeedWakeUpWhenAppIsAppForeground(){
        return needWakeUpWhenAppIsAppForeground;
    }

    /**
     * 设置是否需要唤醒分析线程；为true时，30秒后自动清除标记并唤醒分析线程
     */
    public void setNeedWakeUpWhenAppIsAppForeground(boolean need){
        needWakeUpWhenAppIsAppForeground = need;
        if(need){
            // Passing false later does not remove a runnable already posted, so that wake-up still
            // runs after the 30000 ms delay.
            AppContext.mAppContext.globalHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    needWakeUpWhenAppIsAppForeground = false;
                    Logger.w(TAG,"[ECG数据分析]setNeedWakeUpWhenAppIsAppForeground()called to wakeUpAnalyzedThread...");
                    wakeUpAnalyzedThread();
                }
            }, 30000);
        }
    }

}
