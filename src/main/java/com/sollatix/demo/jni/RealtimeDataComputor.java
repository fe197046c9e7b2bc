/*
 * Owns one pair of native analysis objects, a BDAC algorithm object and an ECG info object, and
 * serializes calls on them with a lock. The constructor calls reset, which frees any existing
 * pair, creates a new one and caches the pre-watch length. address holds the two handles in the
 * order [BDAC, ECG info] and is what dataAnalysis receives. Samples go in through
 * getPremiseECGInfoWithJavaObject, while the alarm, breathing-rate, state-save and state-restore
 * calls act on the BDAC handle alone. A handle of -1 marks an object that is not allocated.
 */
package com.sollatix.demo.jni;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.jni.model.AlgInfo;
import com.sollatix.demo.jni.model.ECGInfo;
import com.sollatix.demo.jni.model.Record;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.log.Logger;

public class RealtimeDataComputor{
    private long beyondBDACadress=-1;//算法对象的地址
    private long ecginfoAddress=-1;//算法的结果地址
    /**
     * Stays -1 until reset reads it from the new BDAC object.
     */
    private int preWatchLength = -1;//缓存提前显示的原始数据的帧数
    private final Object lock=new Object();//线程锁
    /**
     * Reused on every call and passed to dataAnalysis as [BDAC handle, ECG info handle]; reset
     * rewrites both slots.
     */
    private final long[] address=new long[2];
    /**
     * Shared input buffer for dataAnalysis, laid out as [sample, time, delay]; because it is
     * shared, it is only written inside the lock.
     */
    private final double []dataIn=new double[3];
    /**
     * Set by setShowEdrBr and read back only by isNeedBdrBr in this class.
     */
    private boolean needBdrBr=false;
    public static RealtimeDataComputor newInstance(){
        return new RealtimeDataComputor();}
    /**
     * Private so instances come only from newInstance; reset allocates the native objects right
     * away, so a new computor can take samples at once.
     */
    private RealtimeDataComputor(){
        reset();
    }

    /**
     * Frees each allocated native object, passing type 0 for the BDAC object and 1 for the ECG
     * info object. Each handle is then set back to -1, so a second call frees nothing twice. Only
     * reset calls it, while holding the lock.
     */
    private void delete(){
        if(beyondBDACadress!=-1){
            NativeLibrary.finalizer(beyondBDACadress, 0);
            beyondBDACadress = -1;
        }
        if(ecginfoAddress!=-1){
            NativeLibrary.finalizer(ecginfoAddress, 1);
            ecginfoAddress = -1;
        }
    }

    /**
     * Rebuilds the analysis state: the old objects are freed first, then a new BDAC object and a
     * new ECG info object are created. preWatchLength is then read from the new BDAC object, and
     * address is refreshed last so it holds the new handles. All of this runs under the lock, so
     * no other locked method can run partway through a reset.
     */
    public void reset(){
        synchronized(lock){
            delete();
            beyondBDACadress = NativeLibrary.instantiateBeyondBDAC(1, 3);
            ecginfoAddress = NativeLibrary.instantiateEcgInfo();
            this.preWatchLength = NativeLibrary.getPreWatchLength(beyondBDACadress);
            address[0] = beyondBDACadress;
            address[1] = ecginfoAddress;
            Logger.d("RealtimeDataComputor","[医疗版_WEB端消息][应用日志]算法重置! 当前时间: "+ FFDateUtils.getCurrentTime());
        }
    }

    public void setShowEdrBr(boolean flag){
        needBdrBr = flag;
    }
    public boolean isNeedBdrBr() {
        return needBdrBr;
    }

    /**
     * Feeds one sample to native analysis. It packs value, time and delay into dataIn, then
     * returns dataAnalysis's int result, with ecgInfo and record passed along with both handles. A
     * NaN time becomes 0, so data_time = NaN gives dataIn[1] = 0.0; the int sample is widened to
     * double.
     */
    public int getPremiseECGInfoWithJavaObject(int data_zip, double data_time,int delay, ECGInfo ecgInfo, Record record) {
        synchronized(lock){
            dataIn[0] = data_zip;
            dataIn[1] = Double.isNaN(data_time)?0:data_time;
            dataIn[2] =  delay;
            return NativeLibrary.dataAnalysis(address, ecgInfo, record, dataIn);
        }
    }


    /**
     * Reads the long-pause setting from the preference cache before taking the lock, then passes
     * beat fields from ecgInfo to the native alarm check on the BDAC object; ecgInfo must not be
     * null.
     */
    public int getAlarmEvent(ECGInfo ecgInfo){
        int rrLongPause = SpCacheManager.getWebRRLongPause(AppContext.mAppContext);
        synchronized(lock){
            return NativeLibrary.getAlarmEvent(
                    beyondBDACadress,
                    ecgInfo.R,
                    ecgInfo.type,
                    ecgInfo.rrAbnormalState,
                    ecgInfo.rrAbnormalStatePos,
                    ecgInfo.bitrigeminy,
                    ecgInfo.VFFlag,
                    rrLongPause);
        }
    }

    /**
     * Returns getEdrBr's result for the current BDAC object.
     */
    public int getEDRBR(int noise){
        //noise:0代表无噪声,非0 是噪声
        synchronized(lock){
            return NativeLibrary.getEdrBr(beyondBDACadress, noise);
        }
    }

    //实时存储算法缓冲区参数，供冲突恢复使用
    public void saveRealTimeBeyondBDAC(String absPath){
        synchronized(lock){
            NativeLibrary.saveRealTimeBeyondBDAC(beyondBDACadress,absPath);
        }
    }
    /**
     * Loads BDAC buffer state from the file at absPath into the current object; the native int
     * result is not returned.
     */
    public void setRealTimeBeyondBDAC(String absPath){
        synchronized(lock){
            NativeLibrary.setRealTimeBeyondBDAC(beyondBDACadress,absPath);
        }
    }
    //获取需要预先显示多长时间的原始数据才能正常显示
    public int getPreWatchLength(){
        // Returns the value cached by reset, and asks native code directly only while the cache is
        // still -1; unlike most methods here, it does not take the lock.
        if(preWatchLength==-1)
            return NativeLibrary.getPreWatchLength(beyondBDACadress);
        else
            return preWatchLength;
    }

    //获取当前算法信息
    public AlgInfo getCurAlgIngo(){
        synchronized(lock){
            return NativeLibrary.getCurAlgInfo(beyondBDACadress);
        }
    }

    /**
     * Returns the live field, not a copy, so its contents change whenever reset runs.
     */
    public long[] getAddress() {
        return address;
    }
}
