/*
 * Checks whether data at a timestamp and address is already stored, and names its file.
 */
package com.sollatix.redesign.bluetooth.char4.exist;

/**
 * 检测是否存在该数据
 */

public interface Exist {

    boolean isExist(int currentTime, int address);

    String fileName(int currentTime, int address);
}
