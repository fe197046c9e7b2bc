/*
 * Turns stored ECG recordings into millivolt traces and shares files with other apps. Both parsers
 * push each raw 16-bit sample through one ECGFilter and convert the result with toMv, so filter
 * state carries from one sample to the next in order. parseFromFiles reads little-endian binary
 * section files as one signal. parseFastRecordFiles reads one number per text line, after
 * restoring a saved filter state. share sends a file through the system share sheet, with a MIME
 * type chosen from its extension.
 */
package com.sollatix.demo.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belreza.HandModelPresenterImpl;
import com.obdero.custom.basiclist.FloatList;
import com.sollatix.demo.R;
import com.sollatix.demo.algorithm.ECGFilter;
import com.sollatix.demo.utils.file.FileAccessImpl;
import com.sollatix.demo.utils.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import ndk.ECGUtils;

/**
 * Reading stored ECG files into millivolt traces for drawing, and sharing the drawn pictures.
 */
public class ECGDataUtils {

    private static final String TAG = "ECGDataUtils";

    private ECGDataUtils() {
    }

    /**
     * Offers the picture (or other file) to other apps through the share sheet.
     */
    public static void share(Context context, File file) {
        if (context == null) {
            return;
        }
        if (file == null || !file.exists()) {
            Logger.w(TAG, "share: no file " + file);
            return;
        }
        // Uses the same helper as PDF sending: a FileProvider content uri from Android 7 on, a
        // file uri before.
        Uri uri = APISendHepler.uriForFile(context, file);
        String name = file.getName().toLowerCase();
        String type = name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/*"
                : name.endsWith(".pdf") ? "application/pdf" : "*/*";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app cannot open the content uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, StringUtils.getString(R.string.share));
        // Needed when the context is not an Activity, for example the application context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(chooser);
        } catch (Exception e) {
            Logger.e(TAG, "share: ", e);
        }
    }

    /**
     * Reads recorded section files (little-endian 16-bit raw samples, one file after the other as
     * one continuous signal), filters them and returns the trace in millivolts. Samples while the
     * filter settles are 0. Unreadable files are skipped.
     */
    public static FloatList parseFromFiles(File[] files) {
        FloatList list = new FloatList();
        if (files == null) {
            return list;
        }
        // One filter for all files, so its state runs on across file borders instead of settling
        // again for each section.
        ECGFilter filter = new ECGFilter(true, true);
        byte[] buffer = new byte[4096];
        for (File file : files) {
            if (file == null || !file.isFile()) {
                continue;
            }
            // One slot per two bytes, rounded down. A 4097-byte file gives 2048 samples, and its
            // odd last byte is held in carry and dropped.
            float[] values = new float[(int) (file.length() / 2)];
            int count = 0;
            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(file));
                // Holds a low byte until the high byte arrives, even when a read returns an odd
                // count and the pair is split across two buffers.
                int carry = -1;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    for (int i = 0; i < len; i++) {
                        int b = buffer[i] & 0xFF;
                        if (carry < 0) {
                            carry = b;
                        } else {
                            // Little-endian: bytes 0x34 then 0x12 give 0x1234 (4660). The short
                            // cast keeps the sign, so 0xFF, 0xFF gives -1.
                            short sample = (short) (carry | (b << 8));
                            carry = -1;
                            // Stops at the size taken from file.length(), so a file that grows
                            // while being read cannot overrun the array.
                            if (count < values.length) {
                                values[count++] = toMv(filter.historyFilter(sample));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                Logger.e(TAG, "parseFromFiles: " + file, e);
            } finally {
                closeQuietly(in);
            }
            // After a read error, only the samples decoded so far are added. A fully read file is
            // added without copying.
            list.addAll(count == values.length ? values : Arrays.copyOf(values, count));
        }
        return list;
    }

    /**
     * Reads a fast record (text, one raw sample per line) and returns the filtered trace in
     * millivolts. The filter state saved next to the record (dataPath + ".filter") is restored
     * first, so the trace matches what was shown while recording. A bad line ends the reading.
     */
    public static FloatList parseFastRecordFiles(String dataPath) {
        FloatList list = new FloatList();
        if (dataPath == null) {
            return list;
        }
        File file = new File(dataPath);
        if (!file.isFile()) {
            return list;
        }
        ECGFilter filter = new ECGFilter(true, true);
        // The saved filter state sits next to the record, under the data path plus the filter
        // suffix.
        String filterPath = dataPath + HandModelPresenterImpl.SUFFX_FILTER;
        if (new File(filterPath).exists()) {
            try {
                // If the state cannot be read, the error is logged and the fresh filter is used,
                // so the trace may differ from what was shown while recording.
                filter.reset(FileAccessImpl.getInstance().read(filterPath));
            } catch (IOException e) {
                Logger.e(TAG, "parseFastRecordFiles: filter state", e);
            }
        }
        // Starts at 1024 and doubles when full: 1024, 2048, 4096 and so on.
        float[] values = new float[1024];
        int count = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                // Text outside the short range, such as "40000", or non-numeric text throws
                // NumberFormatException. The catch below ends reading there and keeps the samples
                // already read.
                short sample = Short.parseShort(line);
                if (count == values.length) {
                    values = Arrays.copyOf(values, values.length * 2);
                }
                values[count++] = toMv(filter.historyFilter(sample));
            }
        } catch (IOException | NumberFormatException e) {
            Logger.e(TAG, "parseFastRecordFiles: " + dataPath, e);
        } finally {
            closeQuietly(reader);
        }
        list.addAll(Arrays.copyOf(values, count));
        return list;
    }

    private static float toMv(double filtered) {
        // NaN from the filter, which shows up while it is still settling, becomes 0 mV.
        if (Double.isNaN(filtered)) {
            return 0f;
        }
        return (float) ECGUtils.data2Voltage(filtered);
    }

    /**
     * Errors on close are ignored, since the data has already been read by then.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
