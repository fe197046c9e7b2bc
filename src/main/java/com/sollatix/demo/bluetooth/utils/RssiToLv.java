/*
 * Maps signal strength to a level: 5 above -80, one lower per 5, 1 down to -149, else -1.
 */
package com.sollatix.demo.bluetooth.utils;

/**
 * 将信号强度转换为等级
 */
public class RssiToLv {
    public static int translate(int db) {
        if (db > -80) return 5;//好
        if (db > -85) return 4;
        if (db > -90) return 3;
        if (db > -95) return 2;
        if (db > -150) return 1;//差
        return -1;
    }


}
