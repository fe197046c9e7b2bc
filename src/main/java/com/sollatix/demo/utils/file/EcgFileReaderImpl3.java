/*
 * Reads a run of consecutive raw ECG sample files, filters each little-endian 16-bit sample into a
 * waveform point, overlays noise spans and beat annotations from side files, and derives a
 * per-point heart-rate series. onReader drives the flow: it finds the absolute sample numbers
 * bounding the run from a JSON index of per-file end indices, parses the files in order, applies
 * readNoise and then readAnnotations, computes heart rate, and trims the leading offset from both
 * outputs. The instance keeps shared state across these steps: the point list, the start and end
 * sample numbers, and a startIndex that advances per file. getAbnormalCount separately tallies
 * annotation types for each window of the JSON index.
 */
package com.sollatix.demo.utils.file;

import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.R;
import com.sollatix.demo.algorithm.ECGFilter;
import com.sollatix.demo.db.local.common.DBColums;
import com.sollatix.demo.entity.AbnormalCountContainer;
import com.sollatix.demo.entity.ecgEntity.ECGSegmentData;
import com.sollatix.demo.entity.result.FuncResult2;
import com.sollatix.demo.utils.BasicObjectConver;
import com.sollatix.demo.utils.StringUtils;
import com.sollatix.demo.utils.file.IFiles.IECGReader;
import com.sollatix.demo.utils.file.other.OtherFactory;
import com.sollatix.demo.utils.file.other.OtherFileAccess;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.custom.chart.model.HeartRateValue;
import com.obdero.custom.chart.util.AbnormalTypeHolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ndk.ECGUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 读取心电文件，并结合噪声文件与心博标注文件生成波形点和心率数据
 */

public class EcgFileReaderImpl3 implements IECGReader<File, HeartRateValue[], ECGPointValue[]> {
    private static final String TAG = "EcgFileReader";
    /**
     * Static read chunk reused by every parseInputStream call; each read fills at most 8192 bytes,
     * or 4096 samples.
     */
    private static final byte[] buffer = new byte[8192];
    /**
     * Number of leading points dropped from both outputs when reading starts at index 0.
     */
    private static final int OFFSET = 150;
    /**
     * Heart-rate Y marker for a non-peak point that follows a known beat.
     */
    public final static int BPM_MIDDLE = -1;
    /**
     * Heart-rate Y marker for noise points and for points before the first beat after noise or at
     * the start.
     */
    public final static int BPM_NOISE = -2;
    public final static int LOAD_ERROR = -1;

    /**
     * Filled by parseInputStream, marked by readNoise and readAnnotations, read by
     * caculateHeartBeat, and cleared at the end of onReader.
     */
    private final List<ECGPointValue> ecgPoints = new ArrayList<>();
    private int offset = 0;
    /**
     * Absolute sample number of the first parsed point; subtracting it maps an annotation or noise
     * index to a position in ecgPoints.
     */
    private int currentFileStartdataNumber = 0;
    /**
     * Absolute sample number past which annotation and noise records are no longer applied.
     */
    private int currentFileEnddataNumber = 0;
    private int algrighmBlank = 0;

    private int startIndex;
    private int waveFilter;
    private int annoIndexBased;

    /**
     * Filtered integer samples of every parsed file, grown by each parseInputStream call.
     */
    private int[] rateArray;
    private ECGFilter mECGFilter;
    private DataAccessImpl dataAccess;
    private String dirPath;
    private String version;
    /**
     * Array of objects carrying "fileName" and "endIndex"; stays null if the read fails, which
     * makes parseOtherData fall back to its defaults and getAbnormalCount return null.
     */
    private JSONArray otherDataJSON;

    private EcgFileReaderImpl3(int startIndex, ECGSegmentData ecgSegmentData, int waveFilter, int annoIndexBased) {
        this.startIndex = startIndex;
        // Both values depend on the constructor's startIndex, before onReader advances it.
        this.offset = startIndex == 0 ? OFFSET : 0;
        this.algrighmBlank = startIndex == 0 ? 0 : 884;
        this.waveFilter = waveFilter;
        this.annoIndexBased = annoIndexBased;

        mECGFilter = new ECGFilter(true, true);
        dataAccess = new DataAccessImpl();

        // Side files are opened as dirPath plus a bare name, so dirPath is expected to end with a
        // separator.
        if (ecgSegmentData.getSegmentStatus() == DBColums.LocalECGDataColum.SEGMENT_STATUS_UPLOAD_FINISH) {
            dirPath = ecgSegmentData.getCacheOriginDir();
        } else {
            dirPath = ecgSegmentData.getPeripheralOriginDir();
        }
        version = ecgSegmentData.getAppVer();
        Logger.v(TAG, "EcgFileReaderImpl3: dirPath = " + dirPath);
        try {
            otherDataJSON = FileUtils.readFileToJson(dirPath);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public static EcgFileReaderImpl3 newInstance(int startIndex, ECGSegmentData ecgSegmentData, int waveFilter, int annoIndexBased) {
        return new EcgFileReaderImpl3(startIndex, ecgSegmentData, waveFilter, annoIndexBased);
    }

    /**
     * Returns the endIndex of the entry whose fileName equals the numeric file name, trying
     * position index first and then scanning the whole array. An index outside the array returns
     * the default without scanning, as do a null JSON, no match, or any parse error such as a
     * non-numeric file name.
     */
    private int parseOtherData(int index, String fileName, int defaultEndIndex) {
        int result = defaultEndIndex;
        try {
            if (otherDataJSON != null) {
                int length = otherDataJSON.length();
                if (index >= 0 && index < length) {
                    int fileNumber = Integer.parseInt(fileName);
                    JSONObject jsonObject1 = otherDataJSON.getJSONObject(index);
                    int tempFileNumber = jsonObject1.getInt("fileName");
                    if (fileNumber != tempFileNumber) {
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = otherDataJSON.getJSONObject(i);
                            int tempFileName = jsonObject.getInt("fileName");
                            if (fileNumber == tempFileName) {
                                result = jsonObject.getInt("endIndex");
                                break;
                            }
                        }
                    } else {
                        result = jsonObject1.getInt("endIndex");
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return result;
    }

    private void caculateFirstDataNum(File preFile) {
        // The run starts where the previous file ended, so the lookup uses startIndex - 1; for
        // startIndex 3 it checks entry 2 with a default of 45000.
        currentFileStartdataNumber = parseOtherData(startIndex - 1, preFile.getName(), 15000 * startIndex);
        Logger.v(TAG, "caculateFirstDataNum()called:currentFileStartdataNumber = "
                + currentFileStartdataNumber + ",preFile = " + preFile.getAbsolutePath());
    }

    private void caculateLastDataNum(File lastFile) {
        // Called after startIndex has advanced once per earlier file, so with startIndex 3 and two
        // files it checks entry 4 with a default of 75000.
        currentFileEnddataNumber = parseOtherData(startIndex, lastFile.getName(), 15000 * (startIndex + 1));
        Logger.v(TAG, "caculateLastDataNum()called:currentFileEnddataNumber = "
                + currentFileEnddataNumber + ",lastFile = " + lastFile.getAbsolutePath());
    }

    @Override
    public FuncResult2<HeartRateValue[], ECGPointValue[]> onReader(List<File> data) throws IOException {
        Logger.v(TAG, "onReader: start parsing files....");
        // The first requested file anchors the directory scan; an empty list throws here.
        File file = data.get(0);
        File directory = file.getParentFile();
        if (!directory.exists()) {
            throw new NullPointerException(StringUtils.getString(R.string.file_deleted));
        }
        File[] listFiles = directory.listFiles(FileUtils.filter());
        List<File> asList = new ArrayList<>();
        Collections.addAll(asList, listFiles);
        Collections.sort(asList, FileUtils.comparator());
        File preFile = null;
        // Finds the file sorted immediately before the first requested one; if the first requested
        // file is also first in the directory, preFile stays null and the start sample number
        // stays 0.
        for (int i = 0; i < asList.size(); i++) {
            int nextIndex = i + 1;
            if (nextIndex >= asList.size()) {
                break;
            }
            File nextFile = asList.get(nextIndex);
            if (nextFile.getName().equals(file.getName())) {
                preFile = asList.get(i);
                break;
            }
        }

        if (preFile != null && preFile.exists()) {
            dataAccess.accessInit(preFile, mECGFilter, waveFilter, true, false);
            caculateFirstDataNum(preFile);
        } else {
            dataAccess.accessInit(file, mECGFilter, waveFilter, true, false);
        }

        long startTime = System.currentTimeMillis();

        int size = data.size();
        // Files are parsed in list order, so points and rateArray follow the order the caller
        // gives.
        for (int i = 0; i < size; i++) {
            File f1 = data.get(i);
            if (i == size - 1) {
                caculateLastDataNum(f1);
            }
            parseInputStream(f1);
            startIndex++;
        }

        Logger.v(TAG, "parseFile: time = " + (System.currentTimeMillis() - startTime)
                + ",algrighmBlank = " + algrighmBlank);

        // Shifts only the side-file lookup, after parsing: with an initial startIndex of 0 it
        // subtracts 884, otherwise algrighmBlank is 884 and the value is unchanged.
        if (annoIndexBased == 1) {
            currentFileStartdataNumber = currentFileStartdataNumber - 884 + algrighmBlank;
        }

        // Noise is applied before annotations, so colours set around abnormal beats override the
        // noise colour in their window.
        readNoise();
        readAnnotations();

        HeartRateValue[] heartRateValues = caculateHeartBeat();


        // Dropping the same offset as caculateHeartBeat keeps the waveform and heart-rate arrays
        // aligned index for index.
        ECGPointValue[] subECGData = new ECGPointValue[ecgPoints.size() - offset];
        ECGPointValue[] array = new ECGPointValue[ecgPoints.size()];
        System.arraycopy(ecgPoints.toArray(array), offset, subECGData, 0, subECGData.length);

        Logger.v(TAG, "onReader: end parsing files -----> " + (System.currentTimeMillis() - startTime));

        ecgPoints.clear();

        return new FuncResult2<>(heartRateValues, subECGData);
    }

    /**
     * Each record holds a 4-byte absolute sample index and a 2-byte beat type; the index minus the
     * start sample number gives the point, so with a start of 45000 a record at 45120 marks point
     * 120.
     */
    private void readAnnotations() {
        long startTime = System.currentTimeMillis();
        OtherFileAccess annotationInstance = OtherFactory.newAnnotationInstance(version);
        try {
            if (!annotationInstance.openFile(dirPath + "other_annotation")) {
                return;
            }
            // The start sample number is passed to skipBytes; a false result ends the pass with no
            // marks.
            if (!annotationInstance.skipBytes(currentFileStartdataNumber)) {
                return;
            }
            int lastEndPoint = ecgPoints.size();
            int currentPoint = -1;
            while (true) {
                byte[] bytes = annotationInstance.readFile(1);
                if (bytes == null) {
                    Logger.v(TAG, "readAnnotations: 心博文件查询完毕");
                    break;
                }
                int currentIndex = BasicObjectConver.bytesToInt(Arrays.copyOfRange(bytes, 0, 4));
                // Records before the run are skipped, and the first record past the end number or
                // outside the parsed points ends the pass, so records are expected in ascending
                // order.
                if (currentIndex < currentFileStartdataNumber) {
                    continue;
                }
                if (currentIndex > currentFileEnddataNumber) {
                    Logger.w(TAG, "readAnnotations: read annotation finish:index = " + currentIndex);
                    break;
                }
                int startPoint = currentIndex - currentFileStartdataNumber;
                if (startPoint >= lastEndPoint || startPoint < 0) {
                    break;
                }
                ECGPointValue currentStart = ecgPoints.get(startPoint);
                currentStart.setRPeak(true);
                int type = BasicObjectConver.bytesToInt(Arrays.copyOfRange(bytes, 4, 6));
                currentStart.setType(type);
                currentStart.setIndex(currentIndex);
                currentStart.setTypeAnno(AbnormalTypeHolder.getTypeDescribe(type));
                // 类型 1 与 14 不着色，其余异常心博前后 50 个点着色
                if (type != AbnormalTypeHolder.NORMAL && type != AbnormalTypeHolder.NOISE) {
                    int color = AbnormalTypeHolder.getTypeColor(type);
                    // Window is [startPoint - 50, startPoint + 50), clipped to the list; a beat at
                    // point 30 colours points 0 to 79.
                    int startIndex = Math.max(0, startPoint - 50);
                    int endIndex = Math.min(lastEndPoint, startPoint + 50);
                    for (int i = startIndex; i < endIndex; i++) {
                        ecgPoints.get(i).setDrawColor(color);
                    }
                }
                // A beat after a NOISE-typed beat clears that beat's peak flag and starts a new
                // sequence, so caculateHeartBeat computes no RR interval across it.
                if (currentPoint >= 0 && ecgPoints.get(currentPoint).getType() == AbnormalTypeHolder.NOISE) {
                    ecgPoints.get(currentPoint).setRPeak(false);
                    currentStart.setNewStart(true);
                }
                currentPoint = startPoint;
            }

        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            // Closing is attempted even after an early return or exception, and its own failure is
            // only logged.
            try {
                annotationInstance.closeFile();
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
            Logger.v(TAG, "readAnnotations: time = " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Each record holds 4-byte from and 4-byte to sample indices; the span [from - start, to -
     * start) is clipped to the point list and marked as noise, so with a start of 45000 a record
     * 44900..45100 marks points 0 to 99.
     */
    private void readNoise() {
        long startTime = System.currentTimeMillis();
        OtherFileAccess noiseInstance = OtherFactory.newNoiseInstance();
        try {
            if (!noiseInstance.openFile(dirPath + "other_noises")) {
                return;
            }
            if (!noiseInstance.skipBytes(currentFileStartdataNumber)) {
                return;
            }
            int lastEndPoint = ecgPoints.size();
            while (true) {
                byte[] readFile = noiseInstance.readFile(1);
                if (readFile == null) {
                    break;
                }
                int fromIndex = BasicObjectConver.bytesToInt(Arrays.copyOfRange(readFile, 0, 4));
                int toIndex;
                // Records starting past the end number stop the pass; records ending before the
                // start number are skipped.
                if (fromIndex > currentFileEnddataNumber) {
                    break;
                }
                if ((toIndex = BasicObjectConver.bytesToInt(Arrays.copyOfRange(readFile, 4, 8))) < currentFileStartdataNumber) {
                    continue;
                }
                int startPoint = Math.max(0, fromIndex - currentFileStartdataNumber);
                if (startPoint < lastEndPoint) {
                    int endPoint = Math.min(BasicObjectConver.bytesToInt(Arrays.copyOfRange(readFile, 4, 8)) - currentFileStartdataNumber, lastEndPoint);
                    for (int i = startPoint; i < endPoint; i++) {
                        ecgPoints.get(i).setNoise(true);
                        ecgPoints.get(i).setDrawColor(AbnormalTypeHolder.COLOR_NOISE);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "readNoise: ", e);
        } finally {
            try {
                noiseInstance.closeFile();
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
            Logger.v(TAG, "readNoise: time = " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * Heart rate is set only on an R-peak with a previous beat in the same sequence; a noise point
     * resets the sequence, and a new-start peak or the first peak after a reset becomes the
     * reference without getting a rate.
     */
    private HeartRateValue[] caculateHeartBeat() {
        int size = ecgPoints.size();
        HeartRateValue[] values = new HeartRateValue[size - offset];
        ECGPointValue preBeat = null;
        for (int i = offset; i < size; i++) {
            HeartRateValue rateValue = new HeartRateValue();
            int index = i - offset;
            rateValue.setCoorX(index);
            ECGPointValue point = ecgPoints.get(i);
            if (point.isNoise()) {
                rateValue.setCoorY(BPM_NOISE);
                preBeat = null;
            } else if (point.isRPeak()) {
                rateValue.setAbnormal(point.getType() != AbnormalTypeHolder.NORMAL && point.getType() != AbnormalTypeHolder.NOISE);
                rateValue.setColor(point.getDrawColor());
                if (!point.isNewStart()) {
                    if (preBeat != null) {
                        // 采样率 250Hz，由 RR 间期换算心率
                        int rr = point.getIndex() - preBeat.getIndex();
                        // With an RR of 250 samples this gives 60 bpm; with 200 samples, 75 bpm.
                        float bpm = 60f / (rr / 250f);
                        rateValue.setCoorY(bpm);
                    }
                }
                preBeat = point;
            } else if (preBeat == null) {
                rateValue.setCoorY(BPM_NOISE);
            } else {
                rateValue.setCoorY(BPM_MIDDLE);
            }
            values[index] = rateValue;
        }
        return values;
    }

    /**
     * Appends one point per sample to ecgPoints and one filtered value to rateArray, growing
     * rateArray by available() / 2 before reading.
     */
    private void parseInputStream(File file) throws IOException {

        Logger.v(TAG, "parseInputStream: start paring file: " + file.getAbsolutePath());
        FileInputStream inputStream = new FileInputStream(file);
        BufferedInputStream buff = new BufferedInputStream(inputStream);
        try {
        int position = 0;
        if (rateArray == null) {
            rateArray = new int[buff.available() / 2];
        } else {
            position = rateArray.length;
            int tempArray[] = new int[rateArray.length + buff.available() / 2];
            System.arraycopy(rateArray, 0, tempArray, 0, rateArray.length);
            rateArray = tempArray;
        }

        int len;
        while ((len = buff.read(buffer)) != -1) {
            for (int i = 0; i < len; i += 2) {
                int index = i + 1;
                // An unpaired last byte of a read has no high byte and is skipped.
                if (index >= len) {
                    break;
                }
                // 小端 16 位采样值
                int value = ((0x000000FF & (int) buffer[i]) | ((buffer[index]) << 8));
                double filteredValue;
                // waveFilter 2 selects the history filter; any other value uses filter with a
                // fixed second argument.
                if (waveFilter == 2) {
                    filteredValue = mECGFilter.historyFilter(value);
                } else {
                    filteredValue = mECGFilter.filter(value, 125);
                }
                rateArray[position] = (int) filteredValue;
                position++;
                ECGPointValue ecgPointValue = new ECGPointValue();
                ecgPointValue.setCoorY((float) ECGUtils.data2Voltage(filteredValue));
                ecgPoints.add(ecgPointValue);
            }
        }
        } finally {
            buff.close();
        }
    }

    /**
     * Each window runs from the previous entry's endIndex to the current one, starting from 0, so
     * entries 15000 and 30000 give [0, 15000) and [15000, 30000). Any JSON error returns null and
     * discards counts already gathered.
     */
    public AbnormalCountContainer getAbnormalCount() {
        if (otherDataJSON == null) {
            return null;
        }
        int length = otherDataJSON.length();
        AbnormalCountContainer container
                = new AbnormalCountContainer();
        int firstIndex = 0;
        int secondIndex = 0;
        for (int i = 0; i < length; i++) {
            try {
                JSONObject jsonObject1 = otherDataJSON.getJSONObject(i);
                if (i == 0) {
                    firstIndex = 0;
                } else {
                    firstIndex = secondIndex;
                }
                secondIndex = jsonObject1.getInt("endIndex");
                readOneMinuteAbnormalCount(firstIndex, secondIndex, container);
            } catch (Exception e) {
                Logger.e(TAG, e);
                return null;
            }
        }
        return container;
    }

    /**
     * Opens the annotation file afresh for each window, counts recognised beat types whose index
     * lies in [firstEndIndex, secondEndIndex), and adds the totals to the container; unlisted
     * types are ignored.
     */
    private void readOneMinuteAbnormalCount(int firstEndIndex, int secondEndIndex, AbnormalCountContainer container) {
        if (container == null) {
            return;
        }
        try {
            OtherFileAccess annotationInstance = OtherFactory.newAnnotationInstance(version);
            try {
                if (!annotationInstance.openFile(dirPath + "other_annotation")) {
                    return;
                }
                if (!annotationInstance.skipBytes(firstEndIndex)) {
                    return;
                }
                int abnormalAPC = 0;
                int abnormalPVC = 0;
                int abnormalMAs = 0;
                int abnormalRONT = 0;
                int abnormalVe = 0;
                int abnormalSe = 0;
                int abnormalJe = 0;
                int abnormalUnknown = 0;
                while (true) {
                    byte[] bytes = annotationInstance.readFile(1);
                    if (bytes == null) {
                        break;
                    }
                    int currentIndex = BasicObjectConver.bytesToInt(Arrays.copyOfRange(bytes, 0, 4));
                    // As in readAnnotations, a record before the window is skipped.
                    if (currentIndex < firstEndIndex) {
                        continue;
                    }
                    // The first record at or past the window end stops the count, which relies on
                    // ascending record order.
                    if (currentIndex < secondEndIndex) {
                        int type = BasicObjectConver.bytesToInt(Arrays.copyOfRange(bytes, 4, 6));
                        switch (type) {
                            case AbnormalCountContainer.TYPE_PVC:
                                abnormalPVC++;
                                break;
                            case AbnormalCountContainer.TYPE_APC:
                                abnormalAPC++;
                                break;
                            case AbnormalCountContainer.TYPE_UNKNOWN:
                                abnormalUnknown++;
                                break;
                            case AbnormalCountContainer.TYPE_SE:
                                abnormalSe++;
                                break;
                            case AbnormalCountContainer.TYPE_RONT:
                            case AbnormalCountContainer.TYPE_MAs:
                                abnormalMAs++;
                                break;
                            case AbnormalCountContainer.TYPE_VE:
                                abnormalVe++;
                                break;
                            case AbnormalCountContainer.TYPE_JE:
                                abnormalJe++;
                                break;
                        }
                    } else {
                        break;
                    }
                }
                // Totals are added only when the pass completes normally; an early return after a
                // failed open or skip adds nothing for that window.
                container.addAbnormalAPC(abnormalAPC);
                container.addAbnormalPVC(abnormalPVC);
                container.addAbnormalMAs(abnormalMAs);
                container.addAbnormalRONT(abnormalRONT);
                container.addAbnormalVe(abnormalVe);
                container.addAbnormalSe(abnormalSe);
                container.addAbnormalJe(abnormalJe);
                container.addAbnormalUnknown(abnormalUnknown);
            } finally {
                try {
                    annotationInstance.closeFile();
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, e);
        }
    }
}
