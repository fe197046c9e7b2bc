/*
 * Keeps bytes in a primitive array that grows as values are appended. size counts the valid
 * entries at the front of the array, and everything past it is spare room. add reserves room
 * before it writes, and clear only resets the count.
 */
package com.obdero.custom.basiclist;

import java.util.Arrays;

/**
 * 可增长的 byte 列表，避免装箱。容量不足时按 1.5 倍扩容
 */
public class ByteList {
    private static final int DEFAULT_CAPACITY = 16;

    private byte[] values = new byte[DEFAULT_CAPACITY];
    private int size;

    public int size() {
        return size;
    }

    public void add(byte value) {
        ensureCapacity(size + 1);
        values[size++] = value;
    }

    /**
     * @return a copy holding exactly the {@link #size()} elements
     */
    public byte[] getValues() {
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
            // Each step grows the array by half its length plus one, so 16 becomes 25; a larger
            // requested minimum wins instead.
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
