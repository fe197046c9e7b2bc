/*
 * Holds floats in a primitive array with a separate count of valid entries, so get or set past
 * size throws even when the array is longer. addAll reserves room for the whole batch at once and
 * then copies it in with one System.arraycopy.
 */
package com.obdero.custom.basiclist;

import java.util.Arrays;

/**
 * 可增长的 float 列表，避免装箱。容量不足时按 1.5 倍扩容
 */
public class FloatList {
    private static final int DEFAULT_CAPACITY = 16;

    private float[] values = new float[DEFAULT_CAPACITY];
    private int size;

    public int size() {
        return size;
    }

    public float get(int index) {
        checkIndex(index);
        return values[index];
    }

    public void set(int index, float value) {
        checkIndex(index);
        values[index] = value;
    }

    /**
     * Appends every element of array in order; null is ignored.
     */
    public void addAll(float[] array) {
        if (array == null || array.length == 0) {
            return;
        }
        ensureCapacity(size + array.length);
        System.arraycopy(array, 0, values, size, array.length);
        size += array.length;
    }

    private void ensureCapacity(int minCapacity) {
        if (minCapacity > values.length) {
            // One step from the default 16 gives 16 + 8 + 1 = 25; adding 40 floats to an empty
            // list jumps straight to 40, because the minimum is larger.
            int newCapacity = Math.max(minCapacity, values.length + (values.length >> 1) + 1);
            values = Arrays.copyOf(values, newCapacity);
        }
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }
}
