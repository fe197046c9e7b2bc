/*
 * Holds one download address string, with plain accessors and no validation.
 */
package com.sollatix.demo.entity.ecgEntity;

public class NetECGDataUrl extends BaseEntity {
    private String downloadAddr;

    public String getDownloadAddr() {
        return downloadAddr;
    }

    public void setDownloadAddr(String downloadAddr) {
        this.downloadAddr = downloadAddr;
    }
}
