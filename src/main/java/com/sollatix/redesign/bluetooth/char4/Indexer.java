/*
 * Converts between a lead's array position and its name suffix. The main lead gets an empty
 * suffix, and every other lead gets "-" plus its 1-based position. The main lead sits in slot 1
 * when the multi-lead flag is true and in slot 0 otherwise.
 */
package com.sollatix.redesign.bluetooth.char4;

/**
 * Description:心电仪的导联序号统一整理;
 *             主导联名称序号为空,其余导联按实际数量排列
 */

public class Indexer {

    private Indexer(){}

    public static String toNameIndex(int arrayIndex, boolean isMultelve){
        return arrayIndex == Indexer.majorLeadIndex(isMultelve)  ? "" : Indexer.connector() + (arrayIndex+1);
    }

    public static int toArrayIndex(String nameIndex, boolean isMultelve){
        // Example: "-3" splits into "" and "3", giving 2. An empty string, or any text that does
        // not split into exactly two parts, maps to the main lead's index.
        String[] split = nameIndex.split(Indexer.connector());
        if (split.length == 2){
            return Integer.parseInt(split[1]) - 1;
        } else {
            return majorLeadIndex(isMultelve);
        }
    }

    public static String connector(){
        return "-";
    }

    public static String getFilterSuffix(){
        return "_filtered";
    }

    public static int majorLeadIndex(boolean isMultelve){
        return isMultelve ? 1 : 0;
    }

}
