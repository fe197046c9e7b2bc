package com.obdero.custom.basiclist;

import java.util.Arrays;

/**
 * 可增长的 short 列表，避免装箱。容量不足时按 1.5 倍扩容
 */
public class ShortList {
    private static final int DEFAULT_CAPACITY = 16;

    private short[] values = new short[DEFAULT_CAPACITY];
    private int size;

    public int size() {
        return size;
    }

    public void add(short value) {
        ensureCapacity(size + 1);
        values[size++] = value;
    }

    /**
     * Appends every element of array in order; null is ignored.
     */
    public void addAll(short[] array) {
        if (array == null || array.length == 0) {
            return;
        }
        ensureCapacity(size + array.length);
        System.arraycopy(array, 0, values, size, array.length);
        size += array.length;
    }

    public short get(int index) {
        checkIndex(index);
        return values[index];
    }

    /**
     * @return a copy holding exactly the {@link #size()} elements
     */
    public short[] getValues() {
        return Arrays.copyOf(values, size);
    }

    /**
     * Empties the list; the capacity is kept.
     */
    public void clear() {
        size = 0;
    }

    private void ensureCapacity(int minCapacity) {
        if (minCapacity > values.length) {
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
