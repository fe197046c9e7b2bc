/*
 * Maps integer beat and rhythm annotation codes to short text labels and to colours for drawing.
 * The two lookups, getTypeDescribe and getTypeColor, are independent switches over the same named
 * codes, and each has its own fallback. A code missing from the label switch comes back as its
 * decimal number, and a code missing from the colour switch gets COLOR_DEFAULT. The colours are
 * Android ARGB ints with a 0xFF alpha byte, so every one is fully opaque.
 */
package com.obdero.custom.chart.util;

/**
 * The type codes are switch case labels, so they must stay compile-time constants with distinct
 * values, because a duplicate case value does not compile.
 */
public final class AbnormalTypeHolder {
    public static final int APCtriplet = 154;
    public static final int APCcouple = 152;
    public static final int II_II_AV_BLOCK = 48;
    public static final int MAS = 140;
    public static final int PVC = 5;
    public static final int Vcouple = 102;
    public static final int APC = 8;
    public static final int Vtriplet = 104;
    public static final int NORMAL = 1;// 正常
    public static final int RONT = 41;// R on T
    public static final int R_RLONGPULSE_REAL = 45;// R-R间期延长
    public static final int SE = 34;// 室上性期前收缩
    public static final int II_I_AV_BLOCK = 47;// II°AV房室阻滞I型
    public static final int UNKNOWN = 13;//未知种类
    public static final int III_AV_BLOCK = 49;//'III°AV房室阻滞'
    public static final int I_AV_BLOCK = 46;//'I°AV房室阻滞'
    public static final int VE = 10;//室早
    public static final int BLOCK = 43;//Block
    public static final int JE = 11;//'JE'
    public static final int NOISE = 14;


    /**
     * PVC and RONT both return "V", so the two cannot be told apart in text. VE, SE, JE, NOISE and
     * the couplet and triplet codes have no case here, so VE (10) comes back as "10".
     */
    public static String getTypeDescribe(int type) {
        switch (type) {
            case UNKNOWN:
                return "?";
            case PVC:
                return "V";
            case APC:
                return "S";
            case MAS:
                return "X";
            case RONT://R on T
                return "V";
            case NORMAL:// 正常
                return "N";
            case R_RLONGPULSE_REAL:
                return "Pause";
            case II_I_AV_BLOCK:
                return "II°„I";
            case II_II_AV_BLOCK:
                return "II°„II";
            case III_AV_BLOCK:
                return "III°„";
            case I_AV_BLOCK:
                return "I°„";
            case BLOCK:
                return "Block";
            default:
                return type + "";
        }
    }

    /**
     * RONT falls through to COLOR_PVC. Block, pause, unknown and noise codes are not listed, so
     * like NORMAL they get COLOR_DEFAULT.
     */
    public static int getTypeColor(int type) {
        switch (type) {
            case PVC:
            case RONT:
                return COLOR_PVC;

            case VE:
                return COLOR_VE;

            case SE:
                return COLOR_SE;
            case APC:
                return COLOR_APC;
            case MAS:
                return COLOR_MAs;
            case JE:
                return COLOR_JE;
            case NORMAL:
            default://# 33 33 33 FF
                return COLOR_DEFAULT;
        }
    }

    public static final int COLOR_PVC = 0xFFFF0000;
    public static final int COLOR_VE = 0xFFFFC0CB;
    public static final int COLOR_SE = 0xFFCDC9A5;
    public static final int COLOR_OFFELEEC = 0xFFC8C8C8;
    public static final int COLOR_APC = 0xFF800080;
    public static final int COLOR_R_RLONGPULSE_REAL = 0xFF8968CD;
    public static final int COLOR_MAs = 0xFF528B8B;
    public static final int COLOR_JE = 0xFFFFCBB3;//'JE'
    public static final int COLOR_UNKNOWN = 0xFF6A5ACD;
    /**
     * This is an alias, so changing COLOR_OFFELEEC changes the noise colour too.
     */
    public static final int COLOR_NOISE = COLOR_OFFELEEC;
    public static final int COLOR_RONT = 0xFFFF9900;
    public static final int COLOR_DEFAULT = 0xFF333333;// # 33 33 33 FF
    /**     * I度房室滞留     */
    public static final int COLOR_I_AV_BLOCK = 0xFFFFC0CB;
    /**     * Ⅱ度房室阻滞（Ⅰ型）     */
    public static final int COLOR_II_I_AV_BLOCK = 0xFFCDC9A5;
    /**     * Ⅱ度房室阻滞（Ⅱ型）     */
    public static final int COLOR_II_II_AV_BLOCK = 0xFFFFCBB3;
    /**     * Ⅲ度房室阻滞     */
    public static final int COLOR_III_AV_BLOCK = 0xFF6A5ACD;

}
