/*
 * Routes raw Bluetooth packets onto one worker thread, so parse tasks run one at a time in submit
 * order. Drawing, clearing, noise and configuration calls are forwarded to the shared
 * RealTimeHelper.
 */
package com.sollatix.demo.bluetooth.char3;

import com.albetra.luckychart.charts.RealTime;
import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.AppContext;
import com.sollatix.medical.model.AppMode;
import com.sollatix.redesign.bluetooth.char3.ReadCurAlgIngoTask;
import com.sollatix.redesign.bluetooth.char3.RealTimeHeartbeatParseImpl;
import com.sollatix.redesign.bluetooth.char3.RealtimeDataParserImpl;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RealTimeManager {

    /**
     * Single thread with an unbounded queue: bursts queue up instead of being rejected. The queue
     * is emptied on setCanCached and on mode changes, which drops unparsed packets, though a task
     * already running finishes.
     */
    private final ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(1,1,0, TimeUnit.MILLISECONDS
            ,new LinkedBlockingQueue<>()
            ,r->new Thread(r,"zxyl_realtime_thread"));
    private final RealTimeHelper realTimeHelper = RealTimeHelper.getInstance();
    private RealTime realtime;
    private RealTimeManager() {}

    public static RealTimeManager getInstance() {
        return Factory.INSTANCE;
    }

    private static final class Factory{
        private static final RealTimeManager INSTANCE = new RealTimeManager();
    }

    /**
     * 依赖chart画图模块
     */
    public void setRealtime(RealTime chart){
        this.realtime = chart;
    }

    /**
     * 提交通过蓝牙接收的数据
     */
    public void submit(byte[] value , int deviceModel){
        // Heart mode queues a heartbeat parser. ECG mode in monitor mode always parses. Otherwise
        // it parses only while caching or while a packet callback is set. Any other mode value
        // drops the packet.
        switch (realTimeHelper.realTimeMode){
            case RealTimeHelper.MODE_REALTIME_HEART:
                mThreadPoolExecutor.submit(RealTimeHeartbeatParseImpl.newInstance(AppContext.mAppContext,value,deviceModel));
                break;
            case RealTimeHelper.MODE_REALTIME_ECG:
                if (AppMode.isMonitorMode()){
                    mThreadPoolExecutor.submit(RealtimeDataParserImpl.newInstance(AppContext.mAppContext,value, deviceModel,realtime));
                } else {
                    if (realTimeHelper.canCached || realTimeHelper.isMqttOpened()){
                        mThreadPoolExecutor.submit(RealtimeDataParserImpl.newInstance(AppContext.mAppContext,value, deviceModel,realtime));
                    }
                }
                break;
        }
    }

    public void submit(int code){
        // Only code 1 queues a task; other codes do nothing.
        if (code == 1){
            mThreadPoolExecutor.submit(new ReadCurAlgIngoTask());
        }
    }

    public void setDeviceModel(int deviceModel) {
        realTimeHelper.setDeviceModel(deviceModel);
    }

    public ECGPointValue[] shiftPointToPlot(){
        return realTimeHelper.shiftPointToPlot();
    }


    public void clear(){
        // Non-forced, so it does nothing while a packet callback is set.
        realTimeHelper.clear(false);
    }

    public void clear(boolean forceClear){
        realTimeHelper.clear(forceClear);
    }

    public void setNoiseListener(RealTimeHelper.OnNoiseListener noiseListener){
        realTimeHelper.setNoiseListener(noiseListener);
    }

    /**
     * 设置绘图点的缓存
     * @param pointAddCallback 缓存发生变化的回调
     */
    public void setPointAddCallback(RealTimeHelper.PointAddCallback pointAddCallback,boolean isPacemaker){
        realTimeHelper.setPointAddCallback(pointAddCallback, isPacemaker);
    }

    public void clearNoiseRecord(){
       realTimeHelper.clearNoiseRecord();
    }

    public void setCanCached(boolean flag) {
        // Pending packets are dropped before the flag changes.
        mThreadPoolExecutor.getQueue().clear();
        realTimeHelper.setCanCached(flag);
    }

    public void setFastRecord(boolean flag,String bdacSavedPath){
        realTimeHelper.setFastRecord(flag,bdacSavedPath);
    }

    public void setRealTimeMode(int realTimeMode){
        realTimeHelper.setRealTimeMode(realTimeMode);
        // A mode change forces a full reset and drops packets queued under the old mode.
        clear(true);
        mThreadPoolExecutor.getQueue().clear();
    }

    public int getCacheSize() {
       return realTimeHelper.getCacheSize();
    }
}
