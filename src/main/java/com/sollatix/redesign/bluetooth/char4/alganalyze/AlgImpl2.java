/*
 * Filters ECG wave segments with one filter per segment and sends the major lead's filtered
 * samples to a native analyser. The constructor fixes state paths under "objects/" and sizes the
 * filter array from the device model. onCreate must run before any analysis, because it creates
 * the native handle and the filters. onCache writes each filter's unfinished state and the native
 * state to files, and onRecover loads them back. onFinalizer releases the native handle and drops
 * the filters. Each analysed file also gets a comma-separated text file of filtered voltages.
 */
package com.sollatix.redesign.bluetooth.char4.alganalyze;

import com.google.gson.JsonSyntaxException;
import com.sollatix.demo.algorithm.ECGFilter;
import com.sollatix.demo.jni.NativeLibrary;
import com.sollatix.demo.jni.model.MinuteInfo;
import com.sollatix.demo.utils.BasicObjectConver;
import com.sollatix.demo.utils.CardioguardDeviceUtils;
import com.sollatix.demo.utils.file.FileAccessImpl;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.Indexer;
import com.sollatix.redesign.bluetooth.char4.aievent.AIEventManager;
import com.sollatix.redesign.bluetooth.char4.reader.FileLoader;
import com.obdero.custom.basiclist.ShortList;

import java.io.File;
import java.io.IOException;

import ndk.ECGUtils;

/**
 * 算法封装实现类
 *
 * 作用：分段读取波形文件，每个分段使用各自的滤波器滤波，主导联数据交给算法分析
 */
public class AlgImpl2 implements Alg{

    private final static String TAG = "AlgImpl2";

    private String downloadObjectDir;
    private String beyondBDACabsPath;
    private String ecgFilterAbsPath;
    /**
     * Long.MIN_VALUE means no native instance exists; onFinalizer releases a handle only when the
     * value differs.
     */
    private long beyondBDACadress = Long.MIN_VALUE;
    /**
     * Indexed by Indexer.toArrayIndex of a segment file name; entries stay null until onCreate,
     * and the array itself is null after onFinalizer.
     */
    private ECGFilter[] segmentECGFilter;
    private boolean isMultiLead;

    private AlgImpl2(String downloadObjectDir, int deviceModel) {
        // Paths are built by plain string concatenation, so downloadObjectDir must already end
        // with a path separator.
        this.downloadObjectDir = downloadObjectDir + "objects/";
        this.beyondBDACabsPath = downloadObjectDir + "objects/download_beyondBDAC.dat";
        this.ecgFilterAbsPath = downloadObjectDir + "objects/download_ecgFilter.dat";
        this.isMultiLead = CardioguardDeviceUtils.isMultiLead(deviceModel);
        int segmentedCount = CardioguardDeviceUtils.getCount(deviceModel);
        segmentECGFilter = new ECGFilter[segmentedCount];
    }


    public static AlgImpl2 newInstance(String downloadObjectDir, int deviceModel){
        return new AlgImpl2(downloadObjectDir, deviceModel);
    }

    @Override
    public void onCreate() {
         // Every later native call uses this handle, including analysis, save, restore and the
         // analysed-file name.
         beyondBDACadress = NativeLibrary.instantiateBeyondBDAC(1, 3);

        for(int i = 0 ,size = segmentECGFilter.length ; i < size; i++){
            this.segmentECGFilter[i] = new ECGFilter(true,true);
        }
        Logger.d(TAG,"[ECG数据分析]alg 创建");
    }

    @Override
    public void onFinalizer() {
        if (beyondBDACadress != Long.MIN_VALUE)
            NativeLibrary.finalizer(beyondBDACadress, 0);
        if (segmentECGFilter != null){
            for (ECGFilter ecgFilter : segmentECGFilter) {
                if(ecgFilter != null){
                    ecgFilter.reset();
                }
            }

            // Once the array is null, the methods that index it cannot run, so a finalized
            // instance is not reused.
            segmentECGFilter = null;
        }
        Logger.d(TAG,"[ECG数据分析]alg 释放");
    }

    @Override
    public void onDelete() {
        // Removes the whole objects/ directory, including the cached filter and native state
        // files.
        boolean result = FileUtils.deleteFile(downloadObjectDir);
        Logger.d(TAG,"[ECG数据分析]alg 删除"+",result = " + result);
    }

    @Override
    public void onCache() {
        Logger.d(TAG,"[ECG数据分析]alg 保存");
        try {
            // Each filter's state goes to the base path plus its name index; an exception skips
            // the remaining writes and the native save.
            for(int i = 0 ,size = segmentECGFilter.length ; i < size; i++){
                FileAccessImpl.getInstance().write(getEcgFilterAbsPath(i), segmentECGFilter[i].getUnfinishedValue(), false);
            }
            NativeLibrary.saveRealTimeBeyondBDAC(beyondBDACadress, beyondBDACabsPath);

        } catch (Exception e){
            Logger.e(TAG, "算法分析过程中，分析过程保存失败:",e);
        }
    }

    @Override
    public boolean onRecover() {
        // Recovery runs only when the native state file and the unsuffixed filter path both exist;
        // otherwise the method returns true without restoring anything.
        boolean isBeyondBDACFileExist = FileUtils.isExists(beyondBDACabsPath);
        boolean isEcgFilterFileExist = FileUtils.isExists(ecgFilterAbsPath);
        Logger.d(TAG,"[ECG数据分析]alg 恢复"+",isBeyondBDACFileExist = " + isBeyondBDACFileExist + ",isEcgFilterFileExist = " + isEcgFilterFileExist);

        if(isBeyondBDACFileExist && isEcgFilterFileExist){
            try {

                for(int i = 0 ,size = segmentECGFilter.length ; i < size; i++){
                    segmentECGFilter[i].reset(FileAccessImpl.getInstance().read(getEcgFilterAbsPath(i)));
                }
                NativeLibrary.setRealTimeBeyondBDAC(beyondBDACadress, beyondBDACabsPath);

            }catch(Exception e){
                // A JSON parse failure logs the raw content of the unsuffixed filter file; a
                // failure to read it for this log is ignored.
                if(e instanceof JsonSyntaxException){
                    try{
                        Logger.e(TAG,"滤波器恢复出错:"+ FileAccessImpl.getInstance().read(ecgFilterAbsPath));
                    }catch (IOException e1){}
                }

                Logger.e(TAG, "算法分析过程恢复失败:",e);
            }

            // Even after a restore error, only a zero analysed-file name makes the method return
            // false, which tells the caller to segment immediately.
            if(getAnaliedFileName() == 0){
                //恢复后未记录已分析的文件，需立即分段处理
                Logger.w(TAG,"[ECG数据分析]alg恢复出错:立即分段处理");
                return false;
            }

        }

        return true;
    }

    @Override
    public String getVersion() {
        return NativeLibrary.getBDACVersion();
    }

    @Override
    public void onSaveAnaliedFile(int uploadedFileName_new) {
        // Kept in the native state, so onCache persists it and onRecover restores it.
        NativeLibrary.setAnaliedFileName(beyondBDACadress, uploadedFileName_new);
    }

    @Override
    public int getAnaliedFileName() {
        return NativeLibrary.getAnaliedFileName(beyondBDACadress);
    }

    @Override
    public MinuteInfo analyzeData(short[] ecgDatas, String filterDataAbsPath) {
        Logger.v(TAG,"analyzeData()called:"+ecgDatas.length);

        // This overload always filters with segmentECGFilter[0], whatever lead the samples belong
        // to.
        double[] segmentVoltages = new double[ecgDatas.length];
        StringBuilder ecgFilterData_str = new StringBuilder();
        for(int i = 0, size = ecgDatas.length; i < size; i++){
            short radValue = ecgDatas[i];
            double ecgFilterData = segmentECGFilter[0].historyFilter(radValue);

            // NaN becomes 0 so the text output and the native input stay numeric.
            if (Double.isNaN(ecgFilterData)) {
                ecgFilterData = 0;
            }
            double voltage = ECGUtils.data2Voltage(ecgFilterData);

            if (i != 0) {
                ecgFilterData_str.append(",");
            }
            ecgFilterData_str
                    .append(BasicObjectConver.cut(voltage));

            // The native analyser receives the filtered values, while the text file holds their
            // converted voltages.
            segmentVoltages[i] = ecgFilterData;
        }
        try{
            // A write failure is only logged; the analysis still runs.
            FileAccessImpl.getInstance().write(filterDataAbsPath,ecgFilterData_str.toString(), false);
        }catch(IOException ioe){
            Logger.e(TAG, "滤波数据写入文件失败:[" + filterDataAbsPath + "]:\n", ioe);
        }

        MinuteInfo minuteInfo = NativeLibrary.analyseData(beyondBDACadress, ecgDatas, segmentVoltages,AIEventManager.getInstance().getRRDuration());

        return minuteInfo;
    }

    @Override
    public MinuteInfo analyzeData(File[] segmentFile) {
        MinuteInfo minuteInfo = null;
        try{
            for (File file : segmentFile){
                int fileIndex = Indexer.toArrayIndex(file.getName(), isMultiLead);
                // Files whose index has no filter are skipped.
                if(fileIndex >= segmentECGFilter.length){
                    continue;
                }

                short[] ecgDatas = read(file);
                // read returns null on a failed load, and that file is skipped.
                if(ecgDatas == null){
                    continue;
                }


                ECGFilter filter = segmentECGFilter[fileIndex];

                String oriRootDir = file.getParent();

                StringBuilder fileName_filterData = new StringBuilder(file.getName());
                // The filter suffix goes just before the last connector, so a name "A<connector>B"
                // becomes "A<suffix><connector>B"; if no connector is found, or it is at position
                // 0, the suffix is appended instead.
                int index = fileName_filterData.lastIndexOf(Indexer.connector());
                if(index > 0){
                    fileName_filterData.insert(index, Indexer.getFilterSuffix());
                }else {
                    fileName_filterData.append(Indexer.getFilterSuffix());
                }
                String filterFilePath = FileUtils.filePath(fileName_filterData.toString(),oriRootDir);


                double[] segmentVoltages = null;
                StringBuilder ecgFilterData_str = new StringBuilder();
                //主导联需要保存滤波结果，供算法分析
                if(fileIndex == Indexer.majorLeadIndex(isMultiLead)){
                    segmentVoltages = new double[ecgDatas.length];
                }
                for(int i = 0, size = ecgDatas.length; i < size; i++){
                    short radValue = ecgDatas[i];
                    double ecgFilterData = filter.historyFilter(radValue);

                    if (Double.isNaN(ecgFilterData)) {
                        ecgFilterData = 0;
                    }
                    double voltage = ECGUtils.data2Voltage(ecgFilterData);

                    if (i != 0) {
                        ecgFilterData_str.append(",");
                    }
                    ecgFilterData_str
                            .append(BasicObjectConver.cut(voltage));
                    if(segmentVoltages != null){
                        segmentVoltages[i] = ecgFilterData;
                    }

                }
                try{
                    FileAccessImpl.getInstance().write(filterFilePath,ecgFilterData_str.toString(), false);
                }catch(IOException ioe){
                    Logger.e(TAG, "滤波数据写入文件失败:[" + filterFilePath + "]:\n", ioe);
                }

                //主导联数据交给算法分析
                if(segmentVoltages != null){
                    // With several files, the result comes from the last major-lead file; with no
                    // major-lead file it stays null.
                    minuteInfo = NativeLibrary.analyseData(beyondBDACadress, ecgDatas, segmentVoltages,AIEventManager.getInstance().getRRDuration());
                }
            }
        }catch(Exception e){
            // An exception stops the loop, so later files go unprocessed and any earlier result is
            // still returned.
            Logger.e(TAG,"analyzeData()called error:",e);
        }


        return minuteInfo;
    }

    private String getEcgFilterAbsPath(final int index){
        return ecgFilterAbsPath + Indexer.toNameIndex(index, isMultiLead);
    }

    private short[] read(final File file){
        try{
            ShortList ecgTmp = FileLoader.getInstance().read(file);
            // 15000 samples is the expected length; other lengths are only logged and still
            // returned.
            if(ecgTmp.size() != 15000){
                Logger.w(TAG,"[ECG数据分析]文件["+file.getAbsolutePath()+"]读取数据长度:"+ecgTmp.size());
            }
            return ecgTmp.getValues();
        }catch(Exception e){
            Logger.e(TAG,"[ECG数据分析]文件["+file.getAbsolutePath()+"]"+"读取失败，3秒之后重试", e);
            return null;
        }

    }

    @Override
    public boolean isTopSpeedMode() {
        // Always true, so callers always take the per-file segment analysis path.
        return true;
    }
}
