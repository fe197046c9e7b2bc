/*
 * Singleton that measures heart rate from the camera with the torch on, using the smallest preview
 * size. Every other frame is turned into a hue value, filtered and passed to a native analyzer
 * that reports beat events. start resets all state, creates two native handles and opens the
 * camera. The first detected beat starts two timers. One averages heart rate per twelfth of the
 * duration. The other reports progress every 50 ms and finishes the run just over one second after
 * the duration has passed. interrupt and finishPPG both end in reset, which releases the camera,
 * stops the timers and rebuilds the lists.
 */
package com.sollatix.redesign.zxLab;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.os.PowerManager;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.jni.NativeLibrary;
import com.sollatix.demo.jni.model.ECGInfo;
import com.sollatix.demo.jni.model.Record;
import com.sollatix.demo.jni.model.StatisticResult;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.zxLab.model.PPGRecordEntity;
import com.sollatix.redesign.zxLab.utils.ImageProcesser;
import com.sollatix.redesign.zxLab.utils.PPGFilter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class PPG {

    public static final String TAG = "PPG";

    /**
     * volatile is needed for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private static volatile PPG sInstance;

    private PPG() {
    }

    public static PPG getInstance(){
        if(sInstance == null){
            synchronized (PPG.class) {
                if(sInstance == null)
                    sInstance = new PPG();
            }
        }
        return sInstance;
    }

    private Camera mCamera;
    private Callback mCallback;
    private Disposable mTimeDisposable;
    private Disposable mHeartRateDisposable;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Starts true, so frames are dropped until reset, called from start, sets it false.
     */
    private AtomicBoolean processing = new AtomicBoolean(true);
    private SurfaceTexture mSurfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

    private PPGFilter mFilter;
    /**
     * The previous filtered value, which check uses to detect jumps.
     */
    double lastFilterResult = 0;
    int frameIndex = 0;
    private int errorCount = 0;
    private long mStartTime;
    private long mDuration;

    private Record mRecord;
    private ECGInfo mECGInfo;

    private List<Integer> mHeartRate;
    private List<Integer> mHeartRateList;
    List<Integer> mSectionHeartRateList;
    private List<Integer> mRRList;
    private int mAbnormalHeartBeat;//异位心跳次数
    private int mAbnormalSegment;//异常段次数

    /**
     * Long.MIN_VALUE marks that no native instance has been created yet.
     */
    private long mECGInfoAddress = Long.MIN_VALUE;
    private long mPPGAddress = Long.MIN_VALUE;
    /**
     * Passed to ppgDataAnalysis with the PPG handle in slot 0 and the ECG info handle in slot 1.
     */
    private final long address[] = new long[2];

    private byte[] mPreviewBuffer;
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // With setPreviewCallbackWithBuffer only queued buffers are filled, so the buffer is
            // queued again at once to keep frames coming.
            camera.addCallbackBuffer(mPreviewBuffer);
            frameIndex ++;
            // frameIndex is incremented before the test, so frames 1, 3, 5 and so on are
            // processed.
            if(frameIndex%2 == 0)//隔帧取图片
                return;
            if(!processing.compareAndSet(false,true)) return;//原子操作 保证只运行一个线程
            processData(data, camera);
            processing.set(false);
        }
    };

    /**
     * Duration is in milliseconds. reset must run before the native handles are created, because
     * it sets the handle fields back to Long.MIN_VALUE.
     */
    public void start(long duraion){
        Logger.v(TAG,"[PPG]---1.PPG start---");
        reset();
        mDuration = duraion;
        mPPGAddress = NativeLibrary.instantiatePPG();
        mECGInfoAddress = NativeLibrary.instantiatePPGEcgInfo();
        Logger.v(TAG,"[PPG]mPPGAddress="+mPPGAddress+" mECGInfoAddress="+mECGInfoAddress);
        address[0] = mPPGAddress;
        address[1] = mECGInfoAddress;
        openCamera();
    }

    private void openCamera() {
        // Created once and kept until onPause releases it and sets it to null.
        if(mWakeLock == null) {
            PowerManager powerManager = (PowerManager) AppContext.mAppContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        }
        if(!mWakeLock.isHeld())
            mWakeLock.acquire();

        // reset sets mCamera to null, so after start this always opens a new camera.
        if(mCamera == null)
            mCamera = Camera.open();
        mCamera.setDisplayOrientation(90);
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        final Camera.Size previewSize = getSmallestPreviewSize(parameters);
        if(previewSize != null)
            parameters.setPreviewSize(previewSize.width, previewSize.height);
        try {
            mCamera.setPreviewTexture(mSurfaceTexture);
            // NV21 uses 12 bits per pixel, so a 176x144 preview needs 176*144*12/8 = 38016 bytes.
            mPreviewBuffer = new byte[previewSize.width * previewSize.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8];
            mCamera.addCallbackBuffer(mPreviewBuffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Logger.v(TAG,"[PPG]---2.camera startPreview---");
        mCamera.setParameters(parameters);
        mCamera.setPreviewCallbackWithBuffer(mPreviewCallback);
        mCamera.startPreview();
    }

    /**
     * Picks the size with the smallest width*height. On ties the first one listed is kept, and an
     * empty list returns null.
     */
    private Camera.Size getSmallestPreviewSize(Camera.Parameters parameters) {
        Camera.Size result = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (result == null){
                result = size;
            }else{
                int resultArea = result.width * result.height;
                int newArea = size.width * size.height;
                if(newArea < resultArea)
                    result = size;
            }
        }
        return result;
    }

    /**
     * Called by start, interrupt and finishPPG. It stops both timers, releases the camera and
     * gives the filter, counters, lists and native handle fields fresh values.
     */
    public void reset(){
        Logger.v(TAG,"reset");
        // Opens the gate in the preview callback so the next frame of a new run is accepted.
        processing.set(false);
        stopTime();
        if(mCamera != null){
            try {
                mCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mFilter = new PPGFilter(true,true);
        mFilter.reset();
        errorCount = 0;
        frameIndex = 0;
        lastFilterResult = 0;
        mAbnormalHeartBeat = 0;
        mAbnormalSegment = 0;
        mStartTime = 0;
        mRecord = new Record();
        mECGInfo = new ECGInfo();
        mHeartRate = new ArrayList<>();
        mHeartRateList = new ArrayList<>();
        mSectionHeartRateList = new ArrayList<>();
        mRRList = new ArrayList<>();
        mPPGAddress = Long.MIN_VALUE;
        mECGInfoAddress = Long.MIN_VALUE;
        address[0] = Long.MIN_VALUE;
        address[1] = Long.MIN_VALUE;
    }

    public void onResume() {
    }

    public void onPause() {
        if(mWakeLock!=null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        // A null camera means no run is active, so no interrupt is reported.
        if(mCamera == null) return;
        interrupt();
    }

    private void processData(byte[] data, Camera camera){
        long dataTime = System.currentTimeMillis();
        Camera.Parameters parameters = camera.getParameters();
        double h = ImageProcesser.getHFromYuv420spImage(data, parameters.getPreviewSize().height, parameters.getPreviewSize().width);
        // Only consecutive bad frames count, because any valid frame sets errorCount back to 0.
        // After 13 in a row among processed frames, the run is interrupted.
        if(Math.abs(h)>= 18){//去除异常色相值
            errorCount++;
            Logger.v(TAG,"[PPG]色相值h="+h+"超范围：累计次数="+errorCount);
            if(errorCount >= 13)
                interrupt();
            return;
        }
        errorCount = 0;
        double filterResult;
        // The filter gets the hue scaled by 100 and truncated, for example 1.237 becomes 123. On
        // NaN the callback gets 0 so the plotted stream keeps advancing.
        if(Double.isNaN((filterResult = mFilter.filter((int) (h * 100))))) {
            Logger.v(TAG,"[PPG]---NaN");
            if(mCallback!=null)
                mCallback.newData(0d);
            return;
        }
        // A jump is still shown to the callback but is not analyzed.
        if(check(filterResult)){
            Logger.v(TAG,"[PPG]---checkError filterResult="+filterResult);
            if(mCallback!=null)
                mCallback.newData(filterResult);
            return;
        }
        // The filtered value is scaled by 10 for the native analyzer, which fills mECGInfo and
        // mRecord. A return of -1 or 0 means no beat event, 1 or 2 counts as a beat, and any other
        // value is only logged.
        int heartBeat = NativeLibrary.ppgDataAnalysis(filterResult*10, address, mECGInfo, mRecord);
        if(mCallback!=null)
            mCallback.newData(filterResult);
        if(heartBeat == -1 || heartBeat == 0) return;
        // A start time of 0 means no beat yet. The timers and the recorded start time begin at the
        // first beat, not at start().
        if(mStartTime == 0){
            mStartTime = dataTime;
            startTime();
        }
        Logger.v(TAG,"[PPG]mECGInfo="+mECGInfo);
        if(heartBeat==1 || heartBeat==2) {//心跳计数
            // RR values of 0 or less, and values equal to 250, are not stored.
            if (mECGInfo.RR > 0 && mECGInfo.RR != 250) {
                mRRList.add((int) mECGInfo.RR);
            }
            int hr = caculateHeartRate();//计算实时心率
            Logger.v(TAG,"[PPG]---心博+1"+" hr="+hr);
            if (hr > 0) {
                mHeartRateList.add(hr);
                mSectionHeartRateList.add(hr);
                if (mCallback != null)
                    mCallback.onCurrentHeartRate(hr);
            }

            if(mECGInfo.type == 5|| mECGInfo.type == 41) {//异位心跳计数
                Logger.v(TAG,"[PPG]---异位+1");
                mAbnormalHeartBeat ++;
            }
            StatisticResult result = NativeLibrary.getPPGStatisticResult(mPPGAddress, mECGInfo.R,
                    mECGInfo.type, mECGInfo.rrAbnormalState, mECGInfo.bitrigeminy,
                mECGInfo.VFFlag);//判段异常段，1为发生异常，0正常
            if(result.afibRslt.segFlag == 1 || result.vfRslt.segFlag == 1){//异常段计数
                mAbnormalSegment ++;
                Logger.v(TAG,"[PPG]---段异常+1");
            }
        }else
            Logger.e(TAG,"[PPG]heartBeat="+heartBeat);
    }

    /**
     * lastFilterResult is updated even on a jump, so the next frame is compared to the jumped
     * value. For example, last 3.0 and new 15.5 differ by 12.5, which is more than 10, so this
     * returns true.
     */
    private boolean check(double filterResult) {
        boolean check = Math.abs(filterResult - lastFilterResult) > 10 ;
        lastFilterResult = filterResult;
        return check;
    }

    public void setCallback(Callback callback){
        mCallback = callback;
    }

    private void startTime(){
        // For example, 60000 ms gives a 5000 ms section, about 12 section averages per run.
        final long sectionInterval = mDuration / 12 ;//每段统计一次心率
        mHeartRateDisposable = Observable.interval(sectionInterval ,sectionInterval , TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // The list is cleared after averaging, so each section uses only the rates
                        // added since the previous tick.
                        int sectionHeartRate = caculateSectionHeartRate();
                        mSectionHeartRateList.clear();
                        Logger.v(TAG,"[PPG]sectionHeartRate="+sectionHeartRate);
                        mHeartRate.add(sectionHeartRate);
                    }
                });
        final long interval = 50;
        mTimeDisposable = Observable.interval(0 ,interval , TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        if(mCallback != null) {
                            // Tick 600 at 50 ms with a 60000 ms duration gives 0.5. The value
                            // passes 1 during the last second.
                            float progress = aLong * (float) interval / mDuration;
                            mCallback.onProgress(progress);
                        }
                        // With 60000 ms, tick 1220 gives 61000, which is not greater, so the run
                        // finishes at tick 1221. finishPPG calls reset, which disposes this timer.
                        if(aLong * interval > mDuration + 1000){
                            finishPPG();
                        }
                    }
                });
    }

    private void stopTime(){
        if(mTimeDisposable != null){
            mTimeDisposable.dispose();
            mTimeDisposable = null;
        }
        if(mHeartRateDisposable != null){
            mHeartRateDisposable.dispose();
            mHeartRateDisposable = null;
        }
    }

    /**
     * Copies the section heart rates. The end time is derived as start plus duration, and the beat
     * count is the number of valid instant rates. Abnormal count packs segments*10000 + beats, so
     * 2 segments and 7 beats give 20007.
     */
    private PPGRecordEntity newPPGRecord(){
        PPGRecordEntity entity = new PPGRecordEntity();
        entity.setHeartRate(new ArrayList<>(mHeartRate));
        entity.setStartTime(mStartTime);
        entity.setEndTime(mStartTime+mDuration);
        entity.setHeartBeatCount(mHeartRateList.size());
        entity.setAbnormalCount(mAbnormalSegment * 10000+mAbnormalHeartBeat);
        return entity;
    }

    /**
     * The callback is told before reset clears the state.
     */
    private void interrupt(){
        if(mCallback!=null)
            mCallback.onInterrupt();
        reset();
    }

    /**
     * The record must be built before reset replaces the lists it reads.
     */
    private void finishPPG(){
        PPGRecordEntity record = newPPGRecord();
        if(mCallback!=null)
            mCallback.onFinish(record);
        reset();
    }

    /**
     * Averages 60/(rr/12) over every stored RR except index 0, because the loop stops at i>0. At
     * least two values are needed, and the result is truncated to an int. For example, RR values
     * 10 and 10 use only the last one: 60/(10/12) = 72.
     */
    private int caculateHeartRate(){
        int size = mRRList.size();
        int hr = 0;
        if(size > 1){
            float RR = 12;
            List<Integer> rrList = new ArrayList<Integer>(mRRList);
            int tempHr;
            int heartRates = 0;
            int usedCount = 0;
            int ii = 0;
            for(int i=rrList.size()-1; i>ii; i--){
                if( (tempHr = (int) (60f / (rrList.get(i)/RR)) ) > 0) {
                    heartRates += tempHr;
                    usedCount++;
                }
            }
            if(usedCount>0)
                hr = heartRates/usedCount;
        }
        return hr;
    }

    /**
     * Integer mean of the rates in the current section, so 70, 71 and 73 give 214/3 = 71. An empty
     * section gives 0.
     */
    public int caculateSectionHeartRate(){
        int size = mSectionHeartRateList.size();
        int sectionHeartRate = 0;
        if(size == 0)
            return sectionHeartRate;
        for(Integer rate : mSectionHeartRateList){
            sectionHeartRate += rate;
        }
        return sectionHeartRate / size;
    }

    /**
     * newData and onCurrentHeartRate are called from processData in the preview callback.
     * onProgress and onFinish are called on the main thread. onInterrupt can come from either,
     * through processData or onPause.
     */
    public interface Callback{
        void onProgress(float progress);
        void onFinish(PPGRecordEntity record);
        void onInterrupt();
        void newData(double data);
        void onCurrentHeartRate(int hr);
    }
}
