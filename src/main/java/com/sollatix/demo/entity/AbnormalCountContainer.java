/*
 * Holds one list of abnormal-beat counts per type and answers count queries over them. Each add
 * method appends one count to the list for its type, so a list position follows the order of the
 * calls. The count methods and isEmpty reach the lists through getCountListByType, which maps a
 * TYPE_ code to its field. The same codes pick a display color in getColorByType, and the whole
 * object round-trips through JSON with Gson.
 */
package com.sollatix.demo.entity;

import com.google.gson.Gson;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class AbnormalCountContainer {
    /**
     * Source-only marker for int parameters that carry a TYPE_ code. It is dropped at compile
     * time, so nothing checks the value at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type{};

    /**
     * Type codes used as case labels in getCountListByType and getColorByType. They must stay
     * distinct or those switches will not compile. Any int outside this set falls to the no-match
     * path of both methods.
     */
    public static final int TYPE_APC = 8;
    public static final int TYPE_PVC = 5;
    public static final int TYPE_MAs = 140;
    public static final int TYPE_RONT = 41;
    public static final int TYPE_R_RLONGPULSE_REAL = 45;
    public static final int TYPE_I_AV_BLOCK = 46;
    public static final int TYPE_II_I_AV_BLOCK = 47;
    public static final int TYPE_II_II_AV_BLOCK = 48;
    public static final int TYPE_III_AV_BLOCK = 49;
    public static final int TYPE_VE = 10;
    public static final int TYPE_SE = 34;
    public static final int TYPE_JE = 11;
    public static final int TYPE_UNKNOWN = 13;

    /**
     * ARGB colors returned by getColorByType. Several types share one value, for example COLOR_VE
     * and COLOR_I_AV_BLOCK, or COLOR_III_AV_BLOCK and COLOR_UNKNOWN, so a color alone does not
     * tell which type it came from.
     */
    public static final int COLOR_PVC = 0xFFff0000;
    public static final int COLOR_APC = 0xFF800080;
    public static final int COLOR_MAs = 0xFF528b8b;
    public static final int COLOR_RONT = 0xFFff9900;
    public static final int COLOR_R_RLONGPULSE_REAL = 0xFF8968cd;
    public static final int COLOR_I_AV_BLOCK = 0xFFffc0cb;
    public static final int COLOR_II_II_AV_BLOCK = 0xFFffcbb3;
    public static final int COLOR_SE = 0xFFcdc9a5;
    public static final int COLOR_VE = 0xFFffc0cb;
    public static final int COLOR_JE = 0xFFffcbb3;
    public static final int COLOR_II_I_AV_BLOCK = 0xFFcdc9a5;
    public static final int COLOR_III_AV_BLOCK = 0xFF6a5acd;
    public static final int COLOR_UNKNOWN = 0xFF6a5acd;

    /**
     * One list per type. Element i is the count passed to the i-th call of the matching add
     * method. These instance fields are what Gson writes and reads.
     */
    private List<Integer> abnormalAPC = new ArrayList<>();          // 室上性异位搏动
    private List<Integer> abnormalPVC = new ArrayList<>();          // 室性异位搏动
    private List<Integer> abnormalRRlongPulseReal = new ArrayList<>(); // RR间期延长（长P波）
    private List<Integer> abnormalRONT = new ArrayList<>();          // 带有pRonT异位搏动
    private List<Integer> abnormalMAs = new ArrayList<>();          // 噪声
    private List<Integer> abnormalAVBlock1 = new ArrayList<>();     // I度房室传导阻滞
    private List<Integer> abnormalAVBlock2 = new ArrayList<>();     // II度I型房室传导阻滞
    private List<Integer> abnormalAVBlock3 = new ArrayList<>();     // II度II型房室传导阻滞
    private List<Integer> abnormalAVBlock4 = new ArrayList<>();     // III度房室传导阻滞
    private List<Integer> abnormalVe = new ArrayList<>();           // 室性逸搏
    private List<Integer> abnormalSe = new ArrayList<>();           // 室上性逸搏
    private List<Integer> abnormalJe = new ArrayList<>();           // 交界性逸搏
    private List<Integer> abnormalUnknown = new ArrayList<>();      // 心搏律不齐

    /*=================Add Methods===================*/
    public void addAbnormalAPC(int value)            { abnormalAPC.add(value); }
    /**
     * Each add method appends without range checks, so zero or negative counts are stored as given
     * and later sums include them.
     */
    public void addAbnormalPVC(int value)            { abnormalPVC.add(value); }
    public void addAbnormalRRlongPulseReal(int value){ abnormalRRlongPulseReal.add(value); }
    public void addAbnormalRONT(int value)           { abnormalRONT.add(value); }
    public void addAbnormalMAs(int value)            { abnormalMAs.add(value); }
    public void addAbnormalAVBlock1(int value)       { abnormalAVBlock1.add(value); }
    public void addAbnormalAVBlock2(int value)       { abnormalAVBlock2.add(value); }
    public void addAbnormalAVBlock3(int value)       { abnormalAVBlock3.add(value); }
    public void addAbnormalAVBlock4(int value)       { abnormalAVBlock4.add(value); }
    public void addAbnormalVe(int value)             { abnormalVe.add(value); }
    public void addAbnormalSe(int value)             { abnormalSe.add(value); }
    public void addAbnormalJe(int value)             { abnormalJe.add(value); }
    public void addAbnormalUnknown(int value)        { abnormalUnknown.add(value); }


    /*================Count Methods==================*/
    public int getCountAbnormalAPC(int startIndex, int duration)            { return getRangeCountByType(TYPE_APC, startIndex, duration); }
    /**
     * Each count method forwards to getRangeCountByType with its own TYPE_ code. The duration
     * argument is used as the number of list entries to sum, starting at startIndex.
     */
    public int getCountAbnormalPVC(int startIndex, int duration)            { return getRangeCountByType(TYPE_PVC, startIndex, duration); }
    public int getCountAbnormalMAs(int startIndex, int duration)            { return getRangeCountByType(TYPE_MAs, startIndex, duration); }
    public int getCountAbnormalRONT(int startIndex, int duration)           { return getRangeCountByType(TYPE_RONT, startIndex, duration); }
    public int getCountAbnormalRRlongPulseReal(int startIndex, int duration){ return getRangeCountByType(TYPE_R_RLONGPULSE_REAL, startIndex, duration); }
    public int getCountAbnormalAVBlock1(int startIndex, int duration)       { return getRangeCountByType(TYPE_I_AV_BLOCK, startIndex, duration); }
    public int getCountAbnormalAVBlock2(int startIndex, int duration)       { return getRangeCountByType(TYPE_II_I_AV_BLOCK, startIndex, duration); }
    public int getCountAbnormalAVBlock3(int startIndex, int duration)       { return getRangeCountByType(TYPE_II_II_AV_BLOCK, startIndex, duration); }
    public int getCountAbnormalAVBlock4(int startIndex, int duration)       { return getRangeCountByType(TYPE_III_AV_BLOCK, startIndex, duration); }
    public int getCountAbnormalVe(int startIndex, int duration)             { return getRangeCountByType(TYPE_VE, startIndex, duration); }
    public int getCountAbnormalSe(int startIndex, int duration)             { return getRangeCountByType(TYPE_SE, startIndex, duration); }
    public int getCountAbnormalJe(int startIndex, int duration)             { return getRangeCountByType(TYPE_JE, startIndex, duration); }
    public int getCountAbnormalUnknown(int startIndex, int duration)        { return getRangeCountByType(TYPE_UNKNOWN, startIndex, duration); }

    /**
     * Sums every entry in the type's list. An unknown code gets a fresh empty list, so the result
     * is 0.
     */
    public int getTotalCountByType(@Type int type){
        int sum = 0;
        for(int count : getCountListByType(type)){
            sum += count;
        }
        return sum;
    }

    /**
     * Sums the entries from start through start + length - 1 and stops early at the end of the
     * list. A negative start returns 0, and so does a length of zero or less. Example: for the
     * list [2, 0, 3, 1] with start 1 and length 5, the loop adds indexes 1 to 3, giving 0 + 3 + 1
     * = 4. If start + length overflows int, the bound turns negative, the loop does not run, and
     * the result is 0.
     */
    public int getRangeCountByType(@Type int type, int start, int length) {
        List<Integer> abnormal = getCountListByType(type);
        // This check runs before any get, so get(i) is never called with a negative index.
        if(start < 0) return 0;
        int sum = 0;
        for (int i = start; (i < start + length && i < abnormal.size()); i++) {
            sum += abnormal.get(i);
        }
        return sum;
    }

    /**
     * Returns the field itself, so a caller that adds to or clears the result changes this
     * container. A code with no case gets a new empty list, and changes made to that list are not
     * kept.
     */
    public List<Integer> getCountListByType(@Type int type){
        switch (type){
            case TYPE_APC:
                return abnormalAPC;
            case TYPE_PVC:
                return abnormalPVC;
            case TYPE_RONT:
                return abnormalRONT;
            case TYPE_MAs:
                return abnormalMAs;
            case TYPE_VE:
                return abnormalVe;
            case TYPE_SE:
                return abnormalSe;
            case TYPE_JE:
                return abnormalJe;
            case TYPE_UNKNOWN:
                return abnormalUnknown;
            case TYPE_R_RLONGPULSE_REAL:
                return abnormalRRlongPulseReal;
            case TYPE_I_AV_BLOCK:
                return abnormalAVBlock1;
            case TYPE_II_I_AV_BLOCK:
                return abnormalAVBlock2;
            case TYPE_II_II_AV_BLOCK:
                return abnormalAVBlock3;
            case TYPE_III_AV_BLOCK:
                return abnormalAVBlock4;
        }
        return new ArrayList<>();
    }

    /**
     * Returns false as soon as any type from getAllAbnormalTypes has a positive total. The
     * abnormalAVBlock1 to 4, abnormalRRlongPulseReal and abnormalUnknown lists are not checked, so
     * a container holding counts only there still reports empty. A list whose entries sum to 0 or
     * less, such as [0, 0] or [2, -2], also counts as empty.
     */
    public boolean isEmpty() {
        for (@Type int type : getAllAbnormalTypes()) {
            List<Integer> data = getCountListByType(type);
            if(!data.isEmpty()) {
                int count = 0;
                for (Integer t : data) {
                    count += t;
                }
                if(count > 0){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Gson writes instance fields only and skips the static constants, so the JSON holds just the
     * thirteen count lists.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }

    /**
     * Gson builds the object through the implicit no-argument constructor, so any list missing
     * from the JSON stays as an empty list.
     */
    public static AbnormalCountContainer fromString(String source){
        return new Gson().fromJson(source, AbnormalCountContainer.class);
    }

    /**
     * Builds a new list on each call, so callers may change it without affecting other callers. It
     * holds seven codes in this order, and isEmpty checks exactly this set.
     */
    public static List<Integer> getAllAbnormalTypes() {
        List<Integer> data = new ArrayList<>();
        data.add(TYPE_APC);
        data.add(TYPE_PVC);
        data.add(TYPE_MAs);
        data.add(TYPE_RONT);
        data.add(TYPE_VE);
        data.add(TYPE_SE);
        data.add(TYPE_JE);
        return data;
    }

    /**
     * Maps a code to its color. A code with no case falls back to COLOR_APC, so an unknown code
     * gets the same color as APC.
     */
    public static int getColorByType(@Type int type){
        switch (type){
            case TYPE_VE:
                return COLOR_VE;
            case TYPE_APC:
                return COLOR_APC;
            case TYPE_JE:
                return COLOR_JE;
            case TYPE_SE:
                return COLOR_SE;
            case TYPE_II_I_AV_BLOCK:
                return COLOR_II_I_AV_BLOCK;
            case TYPE_I_AV_BLOCK:
                return COLOR_I_AV_BLOCK;
            case TYPE_MAs:
                return COLOR_MAs;
            case TYPE_PVC:
                return COLOR_PVC;
            case TYPE_RONT:
                return COLOR_RONT;
            case TYPE_II_II_AV_BLOCK:
                return COLOR_II_II_AV_BLOCK;
            case TYPE_III_AV_BLOCK:
                return COLOR_III_AV_BLOCK;
            case TYPE_R_RLONGPULSE_REAL:
                return COLOR_R_RLONGPULSE_REAL;
            case TYPE_UNKNOWN:
                return COLOR_UNKNOWN;
            default:
                return COLOR_APC;
        }
    }

}
