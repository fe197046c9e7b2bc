package com.obdero.extern.network;

/**
 * The data part of answers that carry one result object under the key subData1.
 */
public class SubDataEntity<T> {

    private T subData1;

    public T getSubData1() {
        return subData1;
    }

    @Override
    public String toString() {
        return "SubDataEntity{subData1=" + subData1 + '}';
    }
}
