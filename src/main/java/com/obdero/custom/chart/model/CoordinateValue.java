/*
 * One tick on an axis: its position value, the raw data value it came from, and its label as a
 * char array.
 */
package com.obdero.custom.chart.model;

public class CoordinateValue {
    private float value;//以坐标点所在的位置
    private float rawValue;//原始数据

    private char[] lable;


    public CoordinateValue() {

    }

    /**
     * Keeps the given array itself, so later edits to that array change the label.
     */
    public CoordinateValue(float value, char[] lable) {
        this.value = value;
        this.lable = lable;
    }

    public float getValue() {
        return value;
    }

    public CoordinateValue setValue(float value) {
        this.value = value;
        return this;
    }

    public char[] getLabelAsChars() {
        return lable;
    }


    /**
     * Copies the string into a new char array; a null string throws NullPointerException.
     */
    public CoordinateValue setLable(String lable) {
        this.lable = lable.toCharArray();
        return this;
    }

    public float getRawValue() {
        return rawValue;
    }

    public void setRawValue(float rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * Builds a String from the label, so a tick made with the no-argument constructor and never
     * given a label throws NullPointerException here.
     */
    @Override
    public String toString() {
        return "{" +
                "value=" + value +
                ",lable=" + new String(lable) +
                '}';
    }
}
