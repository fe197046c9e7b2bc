/*
 * Holds filter state as plain fields with getters and setters: an iir array, two Double lists, X
 * and Y arrays with short indices for a low-pass and a high-pass stage, and a delay count. No
 * method computes anything, and each setter keeps the caller's array or list itself, so later
 * edits on either side are seen by both.
 */
package com.sollatix.demo.algorithm;

import cn.cylatro.foolishframework.base.FFBaseBean;

import java.util.List;

public class FilterValue extends FFBaseBean {

    /**
     * Starts at 0, while the other fields stay null or 0 until they are set.
     */
    private int filterDelayCount = 0;

    public double[] getIir() {
        return iir;
    }

    public void setIir(double[] iir) {
        this.iir = iir;
    }

    private double[] iir;
    /**
     * The two lists are kept apart, and nothing here keeps tlistSorted sorted or in step with
     * tlist.
     */
    private List<Double> tlist;
    private List<Double> tlistSorted;

    public List<Double> getTlist() {
        return tlist;
    }

    public void setTlist(List<Double> tlist) {
        this.tlist = tlist;
    }

    public List<Double> getTlistSorted() {
        return tlistSorted;
    }

    public void setTlistSorted(List<Double> tlistSorted) {
        this.tlistSorted = tlistSorted;
    }



    //--------------------------------------------低通滤波的数值---------------------------------

    private double[] lowPassX;
    private double[] lowPassY;
    /**
     * Stored as a short, so a value above 32767 cannot be held, and a caller with an int must
     * narrow it before calling the setter.
     */
    private short lowPassIndexX;
    private short lowPassIndexY;


    public double[] getLowPassX() {
        return lowPassX;
    }

    public void setLowPassX(double[] lowPassX) {
        this.lowPassX = lowPassX;
    }

    public double[] getLowPassY() {
        return lowPassY;
    }

    public void setLowPassY(double[] lowPassY) {
        this.lowPassY = lowPassY;
    }

    public short getLowPassIndexX() {
        return lowPassIndexX;
    }

    public void setLowPassIndexX(short lowPassIndexX) {
        this.lowPassIndexX = lowPassIndexX;
    }

    public short getLowPassIndexY() {
        return lowPassIndexY;
    }

    public void setLowPassIndexY(short lowPassIndexY) {
        this.lowPassIndexY = lowPassIndexY;
    }

    //--------------------------------------------高通滤波的数值---------------------------------

    private double[] highPassX;
    /**
     * Mirrors the low-pass fields, with each array given its own index that is set separately.
     */
    private double[] highPassY;
    private short highPassIndexX;
    private short highPassIndexY;

    public double[] getHighPassX() {
        return highPassX;
    }

    public void setHighPassX(double[] highPassX) {
        this.highPassX = highPassX;
    }

    public double[] getHighPassY() {
        return highPassY;
    }

    public void setHighPassY(double[] highPassY) {
        this.highPassY = highPassY;
    }

    public short getHighPassIndexX() {
        return highPassIndexX;
    }

    public void setHighPassIndexX(short highPassIndexX) {
        this.highPassIndexX = highPassIndexX;
    }

    public short getHighPassIndexY() {
        return highPassIndexY;
    }

    public void setHighPassIndexY(short highPassIndexY) {
        this.highPassIndexY = highPassIndexY;
    }


    /**
     * A plain int, and nothing here checks its sign or range.
     */
    public int getFilterDelayCount() {
        return filterDelayCount;
    }

    public void setFilterDelayCount(int filterDelayCount) {
        this.filterDelayCount = filterDelayCount;
    }
}
