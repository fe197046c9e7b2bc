/*
 * Prints the result of BasicObjectConver.bytesToInt on a fixed two-byte array.
 */
package com.test.algo;

import com.sollatix.demo.utils.BasicObjectConver;

public class BasicTransform {

    private static final String TAG = "BasicTransform";

    public static void main(String[] args){
        byte[] data = {0x47,0};
        int result = BasicObjectConver.bytesToInt(data);
        System.out.println("result = " + result);
    }
}
