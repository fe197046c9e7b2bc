/*
 * Primes an ECGFilter by reading a recorded file of 16-bit samples and feeding every sample
 * through it, forward or backward. The five-argument overload passes -1 as the address argument to
 * the six-argument version, which does all the work; only the filter's state changes.
 */
package com.sollatix.demo.utils.file;

import com.sollatix.demo.algorithm.ECGFilter;
import com.sollatix.demo.utils.file.IFiles.IDataAccess;
import com.sollatix.demo.utils.log.Logger;
import com.obdero.custom.basiclist.ShortList;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class DataAccessImpl implements IDataAccess {

    private static final String TAG = "DataAccessImpl";

    public void accessInit(File usedForInit, ECGFilter initedFilter, int waveFilter, boolean isOnlyBPM, boolean reverse) {
        accessInit(usedForInit, initedFilter, waveFilter, -1L, isOnlyBPM, reverse);
    }

    @Override
    public void accessInit(File usedForInit, ECGFilter initedFilter, int waveFilter, long initedBeyondBDACadress, boolean isOnlyBPM, boolean reverse) {
        //read Files
        if (!usedForInit.exists()) return;
        // A missing file returns before any stream opens, leaving the filter untouched.
        FileInputStream fis = null;
        DataInputStream dis = null;
        try {
            fis = new FileInputStream(usedForInit);
            dis = new DataInputStream(fis);
            //read into buffers
            byte[] buffer = new byte[1024];
            ShortList shortArray = new ShortList();
            //read all the datas (little-endian 16-bit samples)
            int len;
            while ((len = dis.read(buffer)) != -1) {
                int i = 0;
                while (i < len) {
                    // Bytes pair low then high within each read, and a read of odd length drops
                    // its last byte. The high byte stays signed, so 0x34 then 0xF2 gives 0xF234,
                    // which is -3532.
                    if (i + 1 >= len) break;
                    shortArray.add((short) (((buffer[i] & 0xFF)) | ((buffer[i + 1]) << 8)));
                    //offset
                    i += 2;
                }
            }
            int size = shortArray.size();
            // Reverse walks from the last sample to the first; waveFilter 2 uses historyFilter,
            // and any other value calls filter with 125 as its second argument.
            if (reverse) {
                int i = size;
                if (waveFilter == 2) {
                    for (i = i - 1; i >= 0; i--) {
                        initedFilter.historyFilter(shortArray.get(i));
                    }
                } else {
                    for (i = i - 1; i >= 0; i--) {
                        initedFilter.filter(shortArray.get(i), 125);
                    }
                }
            } else {
                int i = 0;
                if (waveFilter == 2) {
                    for (; i < size; i++) {
                        initedFilter.historyFilter(shortArray.get(i));
                    }
                } else {
                    for (; i < size; i++) {
                        initedFilter.filter(shortArray.get(i), 125);
                    }
                }
            }
        } catch (IOException e) {
            Logger.e(TAG, e);
        } finally {
            // Both streams are closed here, and a close failure is logged, not thrown.
            try {
                if (dis != null) {
                    dis.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                Logger.e(TAG, e);
            }
        }
    }
}
