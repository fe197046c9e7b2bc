/*
 * Heart-rate-variability results: time-domain values as doubles, LF, HF and VLF as ints, an LF/HF
 * ratio, and an NN-interval histogram array.
 */
package com.sollatix.demo.jni.model;

public class HRVResult {

    public double hrvSDNN;
    public double hrvRMSSD;
    public double hrvSDANN;
    public double hrvpNN50;
    public double hrvSDNN_index;
    public double hrvSDSD;

    public int hrvLF;
    public int hrvHF;
    public double hrvLF_HF;
    public int hrvVLF;
    public int[] hrvNN_histogram;
    public double hrv_TPR;

    private static final int NN_histogramWidth  = 100;
}
