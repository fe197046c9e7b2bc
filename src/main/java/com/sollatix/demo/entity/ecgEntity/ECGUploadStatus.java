/*
 * Holds the server ECG id, and toString prints it as JSON through a new Gson, so an id of 42 gives
 * {"ecgId":42}.
 */
package com.sollatix.demo.entity.ecgEntity;

import com.google.gson.Gson;

public class ECGUploadStatus {

    /**
     * 服务器ECG ID
     */
    private long ecgId;


    public long getEcgId() {
        return ecgId;
    }

    public void setEcgId(long ecgId) {
        this.ecgId = ecgId;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
