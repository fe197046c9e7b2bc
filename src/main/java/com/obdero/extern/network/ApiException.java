/*
 * Unchecked exception that carries an ApiErrorCode result code. Its message defaults to fixed text
 * chosen by that code. It can also hold an optional Bundle of Serializable extras, which is
 * created on the first put.
 */
package com.obdero.extern.network;

import android.os.Bundle;

import java.io.Serializable;

public class ApiException extends RuntimeException {

    private int callResult;

    private Bundle extraData;

    public ApiException(int callResult) {
        this(callResult, null);
    }

    /**
     * @param callResult 以ApiErrorCode的错误常量为准
     * @param message    异常描述，传递null采用默认的异常描述
     */
    public ApiException(int callResult, String message) {
        // A null message is replaced by getApiExceptionMessage(callResult), so FILE_SAVE_FAIL
        // yields its file-save text.
        super((null == message ? getApiExceptionMessage(callResult) : message));
        this.callResult = callResult;
    }

    public int getCallResult() {
        return callResult;
    }

    public <R extends Serializable> void put(String name, R value) {
        if (null == extraData) {
            extraData = new Bundle();
        }
        extraData.putSerializable(name, value);
    }

    public <R extends Serializable> R get(String name) {
        // Returns null when nothing was ever put. The cast is unchecked, so asking for the wrong
        // type fails with ClassCastException where the caller assigns the result.
        return null == extraData ? null : (R) extraData.getSerializable(name);
    }

    public static String getApiExceptionMessage(int type){
        // Any code without a case below, for example ERROR_UNKONW (5) or ERROR_OVER_TIME (103),
        // keeps this placeholder text.
        String msg ="to be added!";
        switch(type){
            case ApiErrorCode.SUCCESS :
                msg = "操作成功";
                break;
            case ApiErrorCode.FILE_SAVE_FAIL:
                msg="文件保存失败";
                break;
            case ApiErrorCode.ERROR_BUSINESS :
                msg = "业务错误";
                break;
            case ApiErrorCode.ERROR_SYSTEM :
                msg = "系统错误";
                break;
            case ApiErrorCode.ERROR_COOKIE:
                msg = "登录过期";
                break;
        }

        return msg;
    }

}
