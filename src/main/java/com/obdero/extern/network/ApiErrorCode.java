/*
 * Integer result codes for API calls, plus a static registry mapping error keys to messages.
 * registerErrorMsg keeps the first message stored for a key and ignores later ones, and
 * getErrorMsg returns null for keys never registered.
 */
package com.obdero.extern.network;

import java.util.HashMap;
import java.util.Map;

public final class ApiErrorCode {
    // 操作成功
    public static final int SUCCESS = 1;

    // 业务异常
    public static final int ERROR_BUSINESS = 2;

    // 系统异常
    public static final int ERROR_SYSTEM = 3;

    //客户端Cookie错误
    public static final int ERROR_COOKIE = 4;

    // 未知错误
    public static final int ERROR_UNKONW = 5;

    // 系统（android）版本过低
    public static final int ERROR_APIVER_LACK = 101;

    // 系统（android）版本被禁用
    public static final int ERROR_APIVER_DENIED = 102;

    // 操作超时
    public static final int ERROR_OVER_TIME = 103;

    // 后续操作
    public static final int SUB_SUCCESS = 1001;
    /**
     * Shares the value 1001 with SUB_SUCCESS, so a switch or map keyed on the code cannot tell the
     * two apart.
     */
    public static final int CLIENT_OTHER_ACTION = 1001;

    //客户端文件保存失败
    public static final int FILE_SAVE_FAIL = 9000;

    private static final Map<String, String> errorMap = new HashMap<>();

    public static String getErrorMsg(String error) {
        return errorMap.get(error);
    }


    public static void registerErrorMsg(String error, String msg) {
        // First registration wins: calling it again with an already-registered key leaves the
        // earlier message in place.
        if (!errorMap.containsKey(error)) {
            errorMap.put(error, msg);
        }
    }

}
