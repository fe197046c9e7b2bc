/*
 * Contract for the parsers: a Runnable with preparation, noise, beat, inserted-beat and end hooks,
 * plus the action used for broadcasting.
 */
package com.sollatix.redesign.bluetooth.char3;

import com.albetra.luckychart.model.ECGPointValue;

interface IDataParse extends Runnable {
    String getAction();

    /**
     * 准备解析之前的准备
     */
    void onPrepare();

    void onNoise(ECGPointValue point, int receive);

    void onBPM(ECGPointValue point, int receive);

    void onInsertBPM(ECGPointValue point, int receive);

    void onEnd();
}
