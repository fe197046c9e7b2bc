package com.obdero.extern.network;

import java.util.Arrays;

/**
 * The envelope every API answer comes in: a callResult code (1 success, 1001 follow-up, see
 * ApiErrorCode), the payload in data, and the server's messages in actionMessages/actionErrors.
 * Filled by Gson from the JSON keys of the same names.
 */
public class NetResponse<R> {

    private int callResult;

    private R data;

    private String errorMsg;

    private String[] actionMessages;

    private String[] actionErrors;

    public int getCallResult() {
        return callResult;
    }

    public void setCallResult(int callResult) {
        this.callResult = callResult;
    }

    public R getData() {
        return data;
    }

    public void setData(R data) {
        this.data = data;
    }

    public String[] getActionMessages() {
        return actionMessages;
    }

    public String[] getActionErrors() {
        return actionErrors;
    }

    /**
     * The server's text for this answer: errorMsg when the server sent one, else the first
     * actionErrors entry, else the first actionMessages entry, else an empty string.
     */
    public String getErrorMsg() {
        if (errorMsg != null && errorMsg.length() > 0) {
            return errorMsg;
        }
        if (actionErrors != null && actionErrors.length > 0 && actionErrors[0] != null) {
            return actionErrors[0];
        }
        if (actionMessages != null && actionMessages.length > 0 && actionMessages[0] != null) {
            return actionMessages[0];
        }
        return "";
    }

    @Override
    public String toString() {
        return "NetResponse{" +
                "callResult=" + callResult +
                ", data=" + data +
                ", errorMsg='" + errorMsg + '\'' +
                ", actionMessages=" + Arrays.toString(actionMessages) +
                ", actionErrors=" + Arrays.toString(actionErrors) +
                '}';
    }
}
