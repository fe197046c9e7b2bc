/*
 * Replays ECG samples stored as asset files under fakedata/<data> through the same analysis path
 * as live Bluetooth data. getData lists the folder, sorts the file names as strings and decodes
 * each file into little-endian 16-bit samples. start then filters and analyses each sample,
 * sleeping 200 ms after every 50 samples to pace playback. Without a FinishListener the replay
 * repeats until the thread is interrupted; with one, it plays once and then calls onFinish. For
 * the "shi_chan" folder, fixed sample ranges of the first two files are analysed with the inVF
 * flag, which reaches the MQTT buffer.
 */
package com.sollatix.redesign.bluetooth.char3;

import android.content.Context;

import com.albetra.luckychart.charts.RealTime;
import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.log.Logger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import ndk.ECGUtils;

public class RealtimeFakeDataParserImpl extends DataParserImpl<String> {

    private static final String TAG = "RealtimeFakeDataParserImpl";
    /**
     * Sorted file names; index i here matches data[i] in start, and each name is parsed as epoch
     * seconds for logging.
     */
    private final List<String> childList = new ArrayList<>();
    private boolean isVF;
    private FinishListener finishListener;


    RealtimeFakeDataParserImpl(Context context, String assertDirPath, int deviceModel, RealTime realtime, FinishListener finishListener) {
        super(context, assertDirPath, deviceModel, realtime);
        isVF = assertDirPath.equals("shi_chan");
        this.finishListener = finishListener;
    }

    public static RealtimeFakeDataParserImpl newInstance(Context context, String assertDirpath, int deviceModel, RealTime realtime, FinishListener finishListener) {
        return new RealtimeFakeDataParserImpl(context, assertDirpath, deviceModel, realtime, finishListener);
    }

    @Override
    public void onProcess() {
        Logger.d(TAG, "onProcess()called start....");
        // This local array shadows the field data, which holds the folder name.
        short[][] data = getData();
        if (data != null) {
            if (finishListener == null) {
                int loopCount = 0;
                // The loop only ends on interrupt; start re-sets the interrupt flag after catching
                // InterruptedException so that this check sees it.
                while (!Thread.currentThread().isInterrupted()) {
                    loopCount++;
                    Logger.d(TAG, "loopCount = " + loopCount);
                   start(data);
                }
            } else {
                start(data);
                finishListener.onFinish();
            }
        }
    }

    private void start(short[][] data) {
        try {
            for (int i = 0; i < data.length; i++) {
                short[] array = data[i];
                // A file name that is not a number throws here; the catch below logs it and ends
                // the current pass.
                Logger.d(TAG, "Seeker:i = " + i + ",data.len = " + array.length + ",isVF = " + isVF + ",name = " + childList.get(i) + ",timestamp = " + FFDateUtils.dateToString(new Date(Long.parseLong(childList.get(i)) * 1000), "yyyy-MM-dd HH:mm:ss"));
                for (int j = 0, arrayLength = array.length; j < arrayLength; j++) {
                    ECGPointValue pointValue = mHelper.obtainIdel();
                    short rawData = array[j];
                    double dataValue = mHelper.realTimeFilter(rawData);
                    pointValue.setCoorY((float) ECGUtils.data2Voltage(dataValue));

                    if (isVF) {
                        // Inclusive ranges: samples 7000 to 8000 of the first file and 3000 to
                        // 4000 of the second.
                        if ((i == 0 && j >= 7000 && j <= 8000) || (i == 1 && j >= 3000 && j <= 4000)) {
                            dataAnalysis(rawData, dataValue, pointValue, true);
                        } else {
                            dataAnalysis(rawData, dataValue, pointValue);
                        }
                    } else {
                        dataAnalysis(rawData, dataValue, pointValue);
                    }
                    // Pauses at j = 0, 50, 100, ..., so 1000 samples take 20 pauses, about 4 s.
                    if (j % 50 == 0) {
                        Thread.sleep(200);
                    }
                }
            }
        } catch (Exception e) {
            // Catching the exception clears the interrupt status, so it is restored for the
            // caller's loop.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            Logger.e(TAG, "START ERROR: ", e);
        }
    }

    private short[][] getData() {
        try {
            // A missing or empty folder returns null, and onProcess then does nothing.
            String[] list = mContext.getAssets().list("fakedata/" + data);
            if (list != null && list.length > 0) {
                Collections.addAll(childList, list);
                // Plain string order, so "10" sorts before "9" unless all names have the same
                // length.
                Collections.sort(childList, String::compareTo);
                short[][] result = new short[childList.size()][];
                Logger.d(TAG, "file.size = " + childList.size());
                for (int i = 0; i < childList.size(); i++) {
                    result[i] = getData(childList.get(i));
                }
                return result;
            }
        } catch (Exception e) {
            Logger.e(TAG, "getData()error:", e);
        }
        return null;
    }

    private short[] getData(String name) {
        BufferedInputStream bufferedInputStream = null;
        try {
            bufferedInputStream = new BufferedInputStream(mContext.getAssets().open("fakedata/" + data + "/" + name));
            // Capacity is half of available(); an odd final byte stays in have and is never
            // stored.
            short[] ints = new short[bufferedInputStream.available() / 2];
            byte[] buffer = new byte[8192];
            int length, index = 0, have = -1;
            // 小端序，两个字节组成一个采样点
            while ((length = (bufferedInputStream.read(buffer))) != -1) {
                // Samples are paired across read chunks, and a low byte left at the end of a
                // chunk is kept for the next one.
                for (int i = 0; i < length; i++) {
                    if (have < 0) {
                        have = buffer[i] & 0xFF;
                        continue;
                    }
                    // The earlier byte is the low byte, masked to 0..255, and the current byte is
                    // the high byte with its sign, e.g. 0x2C then 0x01 gives 300.
                    ints[index++] = (short) ((buffer[i] << 8) | have);
                    have = -1;
                }
            }
            return ints;
        } catch (Exception e) {
            Logger.e(TAG, "getData2()error:", e);
        } finally {
            if (bufferedInputStream != null) {
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns null for a file that failed to open or read.
        return null;
    }

    /**
     * Called once, after a single pass over every file, when a listener was given.
     */
    public interface FinishListener {
        void onFinish();
    }

}
