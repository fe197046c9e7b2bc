/*
 * Holds the process-wide real-time ECG state and turns incoming points into two outputs. One is a
 * draw buffer that a plotting thread drains a few points at a time. The other is comma-joined text
 * packets handed to a PointAddCallback once enough points have gathered. Producers call
 * addPointToBuffer and addPointToMqttBuffer, and the plotter calls shiftPointToPlot, which paces
 * its output from the backlog or, in wave mode 1, from elapsed time. setDeviceModel fixes channel
 * count, packet size and filters, and clear resets the buffer, noise counters, native computor,
 * filters and packet state together.
 */
package com.sollatix.demo.bluetooth.char3;

import android.text.TextUtils;

import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.algorithm.ECGFilter;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.jni.RealtimeDataComputor;
import com.sollatix.demo.jni.model.ECGInfo;
import com.sollatix.demo.jni.model.Record;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.file.FileAccessImpl;
import com.obdero.custom.chart.recycle.ECGPointValuePools;

import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Process-wide holder of real-time ECG state: the draw buffer, MQTT packet assembly, noise
 * counters and channel filters. Only bufferPoints access, MQTT packet assembly and clearImpl run
 * under LOCK; the other fields take no lock here.
 */
public final class RealTimeHelper {

    private RealTimeHelper(){}

    /**
     * Shared by buffer access, packet assembly, disConnect and clearImpl. clearImpl calls
     * disConnect while already holding it, and shiftPointToPlot can reach clearImpl under it,
     * which works only because the lock is reentrant.
     */
    private static final ReentrantLock LOCK = new ReentrantLock(true);
    private static volatile RealTimeHelper instance;
    //开始绘制前需缓存的点数
    private static final int FIRST_BUFFER_LENGTH = 250;
    /**
     * Double-checked creation: the volatile field plus the class lock make every caller get the
     * same single instance.
     */
    public static RealTimeHelper getInstance(){
        if (instance == null){
            synchronized (RealTimeHelper.class){
                if (instance == null){
                    instance = new RealTimeHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Marker annotation for ints meant to be MODE_REALTIME_HEART (1) or MODE_REALTIME_ECG (2); it
     * declares no members or retention, so nothing checks the value.
     */
    @interface RealTimeMode{
    }

    /** 实时心率 */
    public static final int MODE_REALTIME_HEART = 0x1;
    /** 实时ECG */
    public static final int MODE_REALTIME_ECG = MODE_REALTIME_HEART<<1;
    @RealTimeMode
    public int realTimeMode = MODE_REALTIME_ECG;

    public static final String REALTIME_HEARTRATE = "realTime_heartRate";
    public static final String EDR_BR = "realTime_edrbr";

    /**
     * In wave mode 1, a backlog that reaches this size is thrown away by a forced clear rather
     * than drawn faster.
     */
    public static final int MAX_CACHE_COUNT = 500;

    //控制是否从0开始画点
    private boolean mBufferFlag = true;
    /** 实时绘制点缓冲数据 */
    private final LinkedList<ECGPointValue> bufferPoints = new LinkedList<ECGPointValue>();
    //上次取点的时间
    private long mPreTime;
    //接收到的数据是否可放进缓存中
    boolean canCached = true;
    private int deviceModel = -1;
    private String deviceModelText = "S1";
    /**
     * Twelve slots, zeroed by clearImpl through resetBpmCache.
     */
    public int[] bpmCache = new int[12];
    //快速记录格式的文件数据包
    public short[] fastRecordDatas;
    //是否是快速记录模式
    public boolean isFastRecord = false;

    private boolean isMultiLead;

    /**
     * Native-backed computor: supplies alarm events, ECG info and the pre-watch length, and is
     * reset on every clear.
     */
    public RealtimeDataComputor dataComputor = RealtimeDataComputor.newInstance();
    private int waveMode = 0;
    public ECGInfo ecgInfo = new ECGInfo();
    public Record record = new Record();
    //每个mqtt包的点数
    private int maxMqttBufferCount = 50;
    public final static int UNVALID_NOISE = -12;
    /**
     * A beat equal to this (or -2) on the point that closes a packet makes the packet's edr field
     * -1.
     */
    public final static int UNVALID_HEARTBEAT = -1;

    private PointAddCallback pointAddCallback;
    private OnNoiseListener noiseListener;
    /** 实时绘制点缓冲池 */
    public ECGPointValuePools ecgPointValuePools = ECGPointValuePools.newInstance();

    //噪音包的个数
    int noiseCount = 0;
    //正常包的个数
    int normalCount = 0;


    //mqtt噪音点的个数
    int mqttNoiseCount = 0;
    //mqtt点的总数
    int mqttTotalCount = 0;

    //上次噪音检测的时间(秒)
    private long lastCheckTime = -1;
    //上一包数据是否是噪音包
    private boolean preRecordIsNoise = false;
    
    public ECGFilter[] mECGFilter;

    /**
     * Points written into the packet being built; reaching maxMqttBufferCount closes the packet.
     */
    private int mqttBufferCount = 0;
    /**
     * Sequence number written before the first point of each packet; starts at 1 and is reset by
     * disConnect.
     */
    private long mqttCount = 1;
    private final StringBuilder mqttBufferData = new StringBuilder();
    /**
     * Last accepted edr value, written into each packet trailer; 0 after disConnect.
     */
    private int edr = 0;

    private int filterInitCount = 0;

    // 心率汇报区的上一个心跳，现在是否要汇报
    private boolean ignoreNextBPM = false;
    private int afterLearnBeats = 0;

    void setRealTimeMode(@RealTimeMode int realTimeMode){
        this.realTimeMode = realTimeMode;
    }

    public boolean isIgnoreNextBPM() {
        return ignoreNextBPM;
    }

    public void setIgnoreNextBPM(boolean ignoreNextBPM) {
        this.ignoreNextBPM = ignoreNextBPM;
    }

    public int getAfterLearnBeats() {
        return afterLearnBeats;
    }

    public void setAfterLearnBeats(int afterLearnBeats) {
        this.afterLearnBeats = afterLearnBeats;
    }

    private void resetBpmCache(){
        Arrays.fill(bpmCache, 0);
    }

    public void setWaveMode(int modelMode){
        waveMode = modelMode;
    }

    public boolean isPreRecordIsNoise() {
        return preRecordIsNoise;
    }


    /**发布edr，超出范围的值忽略*/
    public void publishEDR(int edr) {
        // Only 6 to 39 are accepted; 5 or 40 leave the previous value in place.
        if (edr>5 && edr<40) {
            this.edr = edr;
        }
    }

    public void addPointToMqttBuffer(ECGPointValue ecgPointValue,int beat,boolean inVF){
        try {
        LOCK.lock();
        if (pointAddCallback != null){
            mqttBufferData.append(mqttBufferCount == 0 ? (mqttCount+"@"):",");

            if(isMultiLead) {
                // A fixed locale keeps the decimal separator a '.' whatever the device locale is.
                mqttBufferData.append(String.format(Locale.CHINA, "%.2f+%.2f", ecgPointValue.getValue(0), ecgPointValue.getValue(1)));
            } else {
                mqttBufferData.append(String.format(Locale.CHINA, "%.2f", ecgPointValue.getValue(0)));
            }

            mqttTotalCount++;
            if (beat >0){
                // The beat written is the point's own getBeat(), not the beat argument;
                // Integer.MAX_VALUE is written as -1.
                mqttBufferData.append("#").append(ecgPointValue.getBeat()== Integer.MAX_VALUE?-1:ecgPointValue.getBeat());
                //室扑室颤附加编码
                if (inVF){
                    mqttBufferData.append("&").append(202);
                } else {
                    //具体的报警信息
                    int alarmEvent = getAlarmEvent();
                    if (alarmEvent != -1){
                        mqttBufferData.append("&").append(alarmEvent);
                    }
                }
            } else if (beat == -1){
                mqttNoiseCount++;
                //若收到的点大于750个，进行噪音率检测
                if (mqttTotalCount >= 250*3){
                    float noiseRate = 1.0f*mqttNoiseCount/mqttTotalCount;
                    //噪音率超过90%，输出强噪音标志
                    if (noiseRate>=0.9f){
                        mqttBufferData.append("#Z");
                    }
                    mqttTotalCount = 0;
                    mqttNoiseCount = 0;
                }
            }

            // 断联标志
            if(beat == -2){
                mqttBufferData.append("#L");
            }

            if (beat == -940) {
                mqttBufferData.append("#W");
            }

            mqttBufferCount++;
            // Closes the packet at 50 points, or 25 for multi-lead. The trailer is
            // "@<edr>@3@<model text>", for example "...@12@3@S1", and the text is then handed to
            // the callback. The builder and count restart for the next packet.
            if (mqttBufferCount >= maxMqttBufferCount){
                mqttBufferData.append('@').append((beat == UNVALID_HEARTBEAT || beat == -2) ? -1: edr);//edr
                mqttBufferData.append('@').append("3");
                mqttBufferData.append('@').append(deviceModelText);
                pointAddCallback.onAddCallback(mqttBufferData.toString());
                mqttBufferData.setLength(0);
                mqttBufferCount = 0;
                ++mqttCount;
                // Sequence wraps back to 1 before it can overflow.
                if (mqttCount >= (Long.MAX_VALUE - 10)){
                    mqttCount = 1;
                }
            }
        }
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 实时绘制 添加波形到画图的缓存中
     */
    public void addPointToBuffer(ECGPointValue point){
        // While canCached is false the point is dropped, not held for later.
        if(canCached) {
            try {
                LOCK.lock();
                bufferPoints.add(point);
            } finally {
                LOCK.unlock();
            }
        }
    }

    public ECGPointValue getBufferPoint(int index){
        try {
            LOCK.lock();
           // An index outside the buffer throws from LinkedList.get.
           return bufferPoints.get(index);

        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 实时波形绘制缓存点的线程在读取数据
     */
    ECGPointValue[] shiftPointToPlot(){
        // In normal mode, the count never exceeds the buffer size, so each remove(0) finds a
        // point. In wave mode 1, the time-based count can exceed the backlog, and the slots past
        // the buffered points are filled with points whose Y is INVALID_Y. While the first fill is
        // still pending, the count is 0 and the result is empty.
        try {
            LOCK.lock();
            ECGPointValue[] ecgPointListToDraw;

            if(waveMode != 1) {
                int canAddedCount = caculateNormalCanAddedCountFromCache();
                ecgPointListToDraw = new ECGPointValue[canAddedCount];

                for (int i = 0; i < ecgPointListToDraw.length; i++) {
                    ecgPointListToDraw[i] = bufferPoints.remove(0);
                }
            }  else {
                int canAddedCount = caculateTestModelCanAddedCountFromCache();
                ecgPointListToDraw = new ECGPointValue[canAddedCount];

                int minCount = Math.min(bufferPoints.size(), canAddedCount);
                for (int i = 0; i < minCount; i++) {
                    ecgPointListToDraw[i] = bufferPoints.remove(0);
                }
                if(!mBufferFlag) {
                    for (int i = minCount; i < canAddedCount; i++) {
                        ECGPointValue emptyPoint = new ECGPointValue();
                        emptyPoint.setCoorY(ECGPointValue.INVALID_Y);
                        ecgPointListToDraw[i] = emptyPoint;
                    }
                }
            }

            return ecgPointListToDraw;
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * 正常绘制线程读取数据
     */
    private int caculateNormalCanAddedCountFromCache(){
        // Draws nothing until 250 points have gathered once, then paces from the backlog. Above
        // 260 it draws 5; below 240 it draws at most 3 (a backlog of 2 gives 2); from 240 to 260
        // it draws 4. This holds the backlog near 250.
        int canAddedCount = 0;
        int cacheValueCount = bufferPoints.size();
        if (!mBufferFlag || (mBufferFlag && cacheValueCount>=FIRST_BUFFER_LENGTH)){
            mBufferFlag = false;
            if (cacheValueCount > (FIRST_BUFFER_LENGTH + 10)){
                //缓存堆积超过260个点，则加速绘制5个点
                canAddedCount = 5;
            } else if (cacheValueCount < (FIRST_BUFFER_LENGTH - 10)){
                //缓存少于240个点，最多画3个点
                canAddedCount = cacheValueCount;
                if (canAddedCount > 3) {
                    canAddedCount = 3;
                }
            } else {
                canAddedCount = 4;
            }
        }
        return canAddedCount;
    }



    /**
     * 测试模式的时候，读取数据
     */
    private int caculateTestModelCanAddedCountFromCache(){
        // Draws one point per 4 ms since the previous call: 20 ms gives 5, plus 2 if the backlog
        // is over 200, or plus 1 if it is over 150. The first call after a reset (mPreTime 0) or a
        // backwards clock step only records the time and returns 0.
        int canAddedCount = 0;
        long system = System.currentTimeMillis();
        long diff = system - mPreTime;
        canAddedCount = (int)(diff/4);
        if(mPreTime == 0){
            mPreTime = system;
            return 0;
        } else if (canAddedCount < 0){
            mPreTime = system;
            return 0;
        }
        mPreTime = system;

        int cacheValueCount = bufferPoints.size();

        /** 已拿到250个数据或初次绘图已结束 */
        if (!mBufferFlag || (mBufferFlag && bufferPoints.size()>=FIRST_BUFFER_LENGTH)){
            mBufferFlag = false;
            /** 缓存未满*/
            if (cacheValueCount < MAX_CACHE_COUNT){
                /** 堆积200-500个点，则加速绘制2个点 */
                if (cacheValueCount>200){
                    canAddedCount += 2;
                /** 堆积150-200个点，则加速绘制1个点*/
                }else if(cacheValueCount>150){
                    canAddedCount += 1;
                }
            /** 缓存崩溃 清除缓存 cacheValueCount >= MAX_CACHE_COUNT */
            } else {
                // A forced clear resets everything, including packet state, and sets mBufferFlag
                // again, so drawing waits for a fresh 250 points.
                clear(true);
                canAddedCount = 0;
            }
        } else {
            canAddedCount = 0;
        }
        if(canAddedCount < 0){
            canAddedCount = 0;
        }
        return canAddedCount;
    }

    /**
     * While a packet callback is set, only a forced clear resets anything, so ordinary clears
     * leave the packet stream running.
     */
    public void clear(boolean forceClear){
        if(isMqttOpened()){
            if(forceClear){
                clearImpl();
            }
        } else {
            clearImpl();
        }
    }

    /**
     * Returns buffer, timing, noise tracking, point pool, filters, native computor and heartbeat
     * flags to their start state, then ends packet state through disConnect. ecgInfo and record
     * are replaced by new objects, so callers holding the old ones keep the old state.
     */
    private void clearImpl(){
        try {
            LOCK.lock();
            bufferPoints.clear();
            mPreTime = 0;
            mBufferFlag = true;
            noiseCount = 0;
            normalCount= 0;
            lastCheckTime = -1;
            preRecordIsNoise = false;
            ecgPointValuePools.init();
            if(mECGFilter != null) {
                for (ECGFilter eCGFilter : mECGFilter) {
                    eCGFilter.reset();
                }
            }
            dataComputor.reset();
            ecgInfo = new ECGInfo();
            record = new Record();
            resetBpmCache();
            ignoreNextBPM = false;
            afterLearnBeats = 0;
            filterInitCount = 0;
            disConnect();
        } finally {
            LOCK.unlock();
        }
    }

    public long[] getAddress() {
        return dataComputor.getAddress();
    }

    void setCanCached(boolean canCached) {
        this.canCached = canCached;
    }

    public void checkReceiveNull(){
        if(ecgInfo == null){
            ecgInfo = new ECGInfo();
        }
        if(record == null){
            record = new Record();
        }
    }

    /**
     * 是否是快速记录模式
     * @param flag true为是快速记录模式
     */
    void setFastRecord(boolean flag,String bdacSavedPath) {

        this.isFastRecord = flag;

        if (isFastRecord && !TextUtils.isEmpty(bdacSavedPath) && dataComputor != null){
            dataComputor.saveRealTimeBeyondBDAC(bdacSavedPath);
            String filterFilePath = bdacSavedPath.replace(".bdac",".filter");

            try {
                FileAccessImpl.getInstance().write(filterFilePath, mECGFilter[0].getUnfinishedValue(), false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public int getCacheSize() {
        return bufferPoints.size();
    }

    /**
     * Counts points over a window of getNoiseCount × 250. With a setting of 4, after 1000 points
     * the noise share is passed to setCurDataNoise and both counts restart.
     */
    public void setPoint(boolean isNosie) {
        if (isNosie)
            noiseCount++;
        else
            normalCount++;
        if ((normalCount+noiseCount) >= (SpCacheManager.getNoiseCount(AppContext.mAppContext) * 250)){
            setCurDataNoise(noiseCount*1.0f/(noiseCount+normalCount));
            normalCount = 0;
            noiseCount = 0;
        }
    }

    void clearNoiseRecord(){
        normalCount = 0;
        noiseCount = 0;
    }

    void setNoiseListener(OnNoiseListener noiseListener){
        this.noiseListener = noiseListener;
    }

    /**
     * Acts only when the model changes. Multi-lead packets carry 25 points of two values each
     * instead of 50 single values.
     */
    public void setDeviceModel(int deviceModel) {

        if(this.deviceModel != deviceModel) {
            this.deviceModel = deviceModel;
            this.deviceModelText = CardioguardDeviceUtils.getDeviceModelText(this.deviceModel);

            isMultiLead = CardioguardDeviceUtils.isMultiLead(this.deviceModel);
            maxMqttBufferCount = isMultiLead?25:50;

            initECGFilter();
        }
    }

    /**
     * Rebuilds the filters only when the channel count changes, so filter state survives
     * otherwise; the point pool's channel count is kept in step.
     */
    private void initECGFilter() {
        int count = CardioguardDeviceUtils.getCount(deviceModel);
        if(mECGFilter ==  null || mECGFilter.length != count){
            mECGFilter = ECGFilter.createArray(count);
            ecgPointValuePools.setChannelCount(count);
        }
    }

    /**
     * The duration passed on is the seconds since the previous check, and only when the noise
     * state flips; otherwise it is 0. The first call sets lastCheckTime to now, so it reports 0.
     * For example, a check at second 100 and a flip at second 130 reports 30.
     */
    private void setCurDataNoise(float rate) {
        if (lastCheckTime == -1)
            lastCheckTime = System.currentTimeMillis()/1000;
        long currentCheckTime = System.currentTimeMillis()/1000;
        long noiseContinueTime = 0;
        boolean currentIsNoise = rate >= SpCacheManager.getNoiseRate(AppContext.mAppContext);

        if (currentIsNoise != preRecordIsNoise){
            noiseContinueTime = currentCheckTime - lastCheckTime;
        }
        lastCheckTime = currentCheckTime;
        preRecordIsNoise = currentIsNoise;

        if (noiseListener != null){
            noiseListener.onNoise(noiseContinueTime,rate,currentIsNoise);
        }
    }


    public interface PointAddCallback{
        void onAddCallback(String pointData);
    }

    public interface OnNoiseListener{
        void onNoise(long continueNoiseTime,float noiseRate,boolean isNoiseNow);
    }


    /**
     * Setting a non-null callback is what counts as MQTT open, both for packet building and for
     * clear.
     */
    public void setPointAddCallback(PointAddCallback pointAddCallback, boolean isPacemaker) {
        this.pointAddCallback = pointAddCallback;
        this.isPacemaker = isPacemaker;
    }

    public void setPacemaker(boolean pacemaker) {
        isPacemaker = pacemaker;
    }

    public boolean isMqttOpened(){
        return pointAddCallback != null;
    }

    public int getPreWatchLength() {
        return dataComputor.getPreWatchLength();
    }

    public int getAlarmEvent() {
        return dataComputor.getAlarmEvent(ecgInfo);
    }

    public int getFilterInitCount() {
        return filterInitCount;
    }

    public void setFilterInitCount(int filterInitCount) {
        this.filterInitCount = filterInitCount;
    }

    /**
     * Discards any half-built packet and restarts numbering at 1, so the next packet starts with
     * "1@".
     */
    public void disConnect() {

        try {
            LOCK.lock();
            mqttCount = 1;
            mqttBufferCount = 0;
            mqttBufferData.setLength(0);
            mqttTotalCount = 0;
            mqttNoiseCount = 0;
            edr = 0;
        } finally {
            LOCK.unlock();
        }
    }

    int filterMode = ECGFilter.MODE_ALL;
    private boolean isPacemaker;

    /**
     * Makes sure the filters match the current device model before filtering; index picks the
     * channel.
     */
    public double realTimeFilter(int index, int value) {
        initECGFilter();
        return mECGFilter[index].realTimeFilter(value,filterMode,isPacemaker);
    }

    public double realTimeFilter(int value) {
        return realTimeFilter(0, value);
    }

    public int getPremiseECGInfoWithJavaObject(int count, double lsb) {
        return dataComputor.getPremiseECGInfoWithJavaObject(count, lsb, 884, ecgInfo, record);
    }

    public void setFilterMode(int mode) {
        this.filterMode = mode;
    }

    /**
     * Ensures the pool's channel count is set before a point is taken from it.
     */
    public ECGPointValue obtainIdel() {
        initECGFilter();
        return ecgPointValuePools.obtainIdel();
    }
}
