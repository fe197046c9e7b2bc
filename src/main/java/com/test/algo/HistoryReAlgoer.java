/*
 * Reruns the heart-rate analysis algorithm over a recording's per-minute raw sample files on a
 * worker thread. The factories choose the source folder either from a database entity, unzipping
 * its archive when the folder is empty, or from a given path, optionally with rename mode, which
 * takes the start time from the folder name. run sorts the sample files, clears leftover outputs,
 * then feeds each decoded file to the algorithm, saves minute data, runs event processing and
 * optionally renames files, reporting progress and a final average bpm through OnDetecCallback.
 * The algorithm instance is created in the constructor and released at the end of run.
 */
package com.test.algo;

import com.sollatix.demo.entity.ecgEntity.ECGData;
import com.sollatix.demo.jni.model.MinuteInfo;
import com.sollatix.demo.proxy.ZipFileReaderProxy;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.file.FileUtils;
import com.sollatix.demo.utils.file.ZipFileAccessImpl2;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.bluetooth.char4.BLEProcessHelper;
import com.sollatix.redesign.bluetooth.char4.Indexer;
import com.sollatix.redesign.bluetooth.char4.aievent.AIEventManager;
import com.sollatix.redesign.bluetooth.char4.alganalyze.Alg;
import com.sollatix.redesign.bluetooth.char4.alganalyze.AlgImpl2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

public class HistoryReAlgoer implements Runnable {
    private static final String TAG = "HistoryReAlgoer";

    /**
     * Set only by the entity constructor; run unzips an archive only when it is present.
     */
    private ECGData dbData;
    private OnDetecCallback mCallback;
    private String mDir;
    private Alg alg;
    //是否重新命名
    private boolean rename = false;

    /**
     * The folder is derived from the entity's device serial and start timestamp.
     */
    private HistoryReAlgoer(ECGData dbData, OnDetecCallback mCallback) {
        this.dbData = dbData;
        this.mCallback = mCallback;
        alg = AlgImpl2.newInstance("", 0);
        alg.onCreate();
        mDir = FileUtils.getEcgdataCacheOriginalDir(dbData.getDeviceSn(), "" + dbData.getStartTimestamp());
    }

    private HistoryReAlgoer(String Dir,boolean rename, OnDetecCallback mCallback) {
        this.mCallback = mCallback;
        alg = AlgImpl2.newInstance("", 0);
        alg.onCreate();
        mDir = Dir;
        this.rename = rename;
    }

    /**
     * 传入数据库存储的 ECGData 实体类
     */
    public static HistoryReAlgoer newInstance(ECGData dbData, OnDetecCallback mCallback) {
        return new HistoryReAlgoer(dbData, mCallback);
    }

    /**
     * 重新解析 cache/origin 目前下的生成的文件(未重命名)
     */
    public static HistoryReAlgoer newInstance(String Dir, OnDetecCallback mCallback) {
        return new HistoryReAlgoer(Dir, false, mCallback);
    }

    /**
     * 是否重命名 命令规则为  设备号SN+"-"+开始时间
     */
    public static HistoryReAlgoer newInstance(String Dir, boolean rename,OnDetecCallback mCallback) {
        return new HistoryReAlgoer(Dir,rename, mCallback);
    }

    /**
     * Each call starts a new thread running run.
     */
    public void startTest() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        Logger.d(TAG, "run: start test algo....");
        File root = new File(mDir);
        File[] existing = root.listFiles();
        // Unzipping happens only when the folder is missing or empty and an entity is known; the
        // archive is named serial-timestamp.zip. A failed unzip is logged and run continues,
        // stopping at the empty check below.
        if ((existing == null || existing.length <= 0) && dbData != null) {//初始化,未有文件解压缩
            Logger.d(TAG, "run: 只有文件压缩包，现在开始解压缩...");
            String zipDir = dbData.getDeviceSn() + "-" + dbData.getStartTimestamp() + ".zip";
            File file = FileUtils.getEcgdataCacheZipFilePath(dbData.getDeviceSn(), zipDir);
            try {
                ZipFileReaderProxy.create(ZipFileAccessImpl2.class).onUnzip(file, mDir, null);
            } catch (ZipException e) {
                e.printStackTrace();
                Logger.e(TAG, "run: 文件解压失败...", e);
            }
        }
        //获取 原始数据文件 列表目录
        File[] files = root.listFiles(FileUtils.filter());

        // With no sample files the algorithm is released and run returns without calling
        // onAlgComplete.
        if(files == null || files.length ==0){
            alg.onFinalizer();
            alg.onDelete();
            return;
        }
        List<File> fileList = new ArrayList<>();
        Collections.addAll(fileList, files);
        // Sorting puts the minute files in order, which the rename timestamps depend on since they
        // are computed from the loop index.
        Collections.sort(fileList, FileUtils.comparator());


        int count = fileList.size();
        int newStartTime = -1;
        if(rename){
            // The folder name's second dash-separated part is the start time in seconds, so
            // "SN-1000" gives 1000; without rename newStartTime stays -1.
            String[] split = root.getName().split("-");
            newStartTime = Integer.parseInt(split[1]);
        }
        Logger.d(TAG, "run: 文件总个数:" + count+",newStartTime = "+ FFDateUtils.format(new Date(newStartTime*1000L),"yyyyMMdd_HHmmss"));

        //删除其他文件
        File[] others = root.listFiles(FileUtils.filterOther());
        // Outputs of earlier runs are removed before analysis writes new ones; the sample list was
        // captured before these deletions.
        for (File other : others) {
            FileUtils.deleteFile(other);
            Logger.d(TAG, "run: 删除 " + other.getName());
        }
        //删除滤波文件
        File[] list = root.listFiles(FileUtils.filterEnd_filtered());
        for (File value : list) {
            FileUtils.deleteFile(value);
            Logger.d(TAG, "run: 删除 " + value.getName());
        }

        int avgBpm = 0;
        int parsedCount = 0;
        for (int index = 0, c = fileList.size(); index < c; index++) {
            File file = fileList.get(index);
            short[] array = parseFile(file);
            if (array != null) {//成功读取数据
                MinuteInfo minuteInfo = alg.analyzeData(array, file.getAbsolutePath() + Indexer.getFilterSuffix());
                //保存分钟数据信息
                BLEProcessHelper.saveMinuteInfo(mDir, minuteInfo);
                //更新总数据起始位置+偏移量(时间戳)
                int relativeTimestamp = 0;
                if(rename){
                    // Each minute file is offset 60 seconds from the previous one, so start 1000
                    // and index 2 give 1120; otherwise the file's own name must parse as its
                    // timestamp.
                    relativeTimestamp = index * 60 + newStartTime;
                }else{
                    relativeTimestamp = Integer.parseInt(file.getName());
                }
                //事件处理
                AIEventManager.getInstance().process(1000L, relativeTimestamp, minuteInfo);
                // Renaming comes after analysis, which wrote the filtered file under the old name
                // plus the filter suffix, so both files are moved together.
                if(rename){
                    //原始文件重命名
                    FileUtils.reFileName(file.getAbsolutePath(), String.valueOf(relativeTimestamp));
                    //滤波文件重命名
                    FileUtils.reFileName(file.getAbsolutePath() + Indexer.getFilterSuffix(), relativeTimestamp + Indexer.getFilterSuffix());
                }
                int bpm = minuteInfo.bpm;
                // Samples counted for this minute, taken as the running total minus its daily
                // offset.
                int minuteCount = minuteInfo.totalBpmInfo.dataNumberTotal - minuteInfo.totalBpmInfo.dataNumberDailyOffset;
                // Only parsed files count towards the average, and it uses integer
                // division. For example, 60 + 61 over 2 gives 60.
                avgBpm += bpm;
                parsedCount++;
                //保存分钟数据部分信息
                BLEProcessHelper.saveSectionOtherData(mDir, relativeTimestamp, bpm, minuteCount, minuteInfo.noiseRate);
                Logger.d(TAG, "run: 文件 [" + file.getName() + "] 解析完成 ,index = " + index + ",noiseRate = " + minuteInfo.noiseRate + ",bpm = " + minuteInfo.bpm);
            } else {
                Logger.w(TAG, "分析：[" + file.getAbsolutePath() + "]未获取数据....");
            }
            // Reports the zero-based index even for files that failed to parse.
            if (mCallback != null) mCallback.onProgress(count, index);
        }
        alg.onFinalizer();
        alg.onDelete();
        // count includes unparsed files, while the average uses only parsed ones and is 0 when
        // none parsed.
        if (mCallback != null) mCallback.onAlgComplete(parsedCount > 0 ? avgBpm / parsedCount : 0, count);
        Logger.d(TAG, "Seeker,run: end test algo....");
    }

    /**
     * Sizes the array from available() at open, decodes sample pairs and returns null on any
     * exception. The low byte is masked while the high byte keeps its sign, so bytes 0xFF, 0xFF
     * give -1 and 0x34, 0x12 give 0x1234.
     */
    private short[] parseFile(File file) {

        short[] array = null;
        BufferedInputStream inputStream = null;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(file));
            int count = 0;
            int position = 0;
            array = new short[inputStream.available() / 2];
            byte[] bytes = new byte[8192];
            // 两个字节一个采样点，小端序
            while ((count = inputStream.read(bytes)) != -1) {
                for (int i = 0; i < count; i += 2) {
                    if (i + 1 >= count) break;
                    int integer = (bytes[i] & 0xff) | (bytes[i + 1] << 8);
                    array[position] = (short) integer;
                    position++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            array = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    public interface onParseDurationCallback {
        void onParseDuration(long duration, long parseFileSpent, long detecAlgoSpent, long createFileSpent);
    }

    /**
     * Both methods are invoked on the worker thread that runs run.
     */
    public interface OnDetecCallback {
        /**
         * 检测进度
         *
         * @param sumCount    总个数
         * @param detecedCount 当前处理的文件序号
         */
        void onProgress(final int sumCount, final int detecedCount);

        void onAlgComplete(int avgBpm, int sumCount);
    }
}
