package com.obdero.extern.network;

/**
 * The data part of answers that carry two result objects, under subData1 and subData2 (for
 * example the login answer: the user and the device binding).
 */
public class SubDataEntity2<T1, T2> {

    private T1 subData1;

    private T2 subData2;

    public T1 getSubData1() {
        return subData1;
    }

    public T2 getSubData2() {
        return subData2;
    }

    @Override
    public String toString() {
        return "SubDataEntity2{subData1=" + subData1 + ", subData2=" + subData2 + '}';
    }
}
