/*
 * Filters one block of 16-bit samples through an ECGFilter, one sample at a time, then reports the
 * filter's unfinished value and the float results through the callback in a single call. The
 * second constructor resets the filter with a given string before any sample is filtered.
 */
package com.sollatix.demo.algorithm;

import cn.cylatro.foolishframework.callback.FFStringWithFloatArrayCallback;

public class FilterRunnable implements Runnable {

    private FFStringWithFloatArrayCallback mCallback;
    private short[] mDatas;
    private float[]mFilteredDatas;
    private String mFilterValue;
    private ECGFilter mECGFilter;
    public FilterRunnable(short[]datas, FFStringWithFloatArrayCallback
            callback, boolean isEcg) {
        mDatas=datas;
        mCallback=callback;
        // The output always has the same length as the input, and a null sample array fails here.
        mFilteredDatas=new float[mDatas.length];
        mECGFilter =new ECGFilter(isEcg,true);
    }
    public FilterRunnable(String initFilterValue,short[]datas,FFStringWithFloatArrayCallback
                          callback, boolean isEcg){
        mFilterValue = initFilterValue;
        mDatas=datas;
        mCallback=callback;
        mECGFilter =new ECGFilter(isEcg,true);
        mFilteredDatas=new float[mDatas.length];
        mECGFilter.reset(mFilterValue);
    }

    @Override
    public void run() {
        for (int i = 0; i < mDatas.length; i++) {
            mFilteredDatas[i] = (float) mECGFilter.historyFilter(mDatas[i]);
        }
        // Called once, on the thread running this task, after every sample has been filtered.
        mCallback.internalDone(mECGFilter.getUnfinishedValue(),mFilteredDatas);
    }
}
