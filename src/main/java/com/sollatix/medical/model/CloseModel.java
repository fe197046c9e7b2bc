/*
 * Carries the fields of a close request tied to a device serial, an order id and a record id. Each
 * instance takes its serial from XUser as it is built, then its initializer fills applyRep from
 * the cached hospital device for that serial, but only when a cached MqttChannel exists. create
 * sets closeRemote and closeOrder to 1, and from adds the serial, order id and record id copied
 * from a channel.
 */
package com.sollatix.medical.model;

import com.sollatix.demo.AppContext;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.HospitalDevice;
import com.sollatix.demo.utils.XUser;

/**
 * 关闭
 */
public class CloseModel {

    private String recId;
    private int closeOrder;
    private int checkId;
    private int closeRemote;
    private int unbindMach;
    /**
     * Field initializers run before the instance initializer block below, so machSn is already set
     * when the hospital device lookup uses it.
     */
    private String machSn = XUser.getDeviceSn();
    /**
     * Stays 0 unless the initializer finds both a cached channel and a cached hospital device for
     * machSn.
     */
    private int applyRep;

    public static CloseModel create() {
        CloseModel closeModel = new CloseModel();
        // Both close flags start at 1, while unbindMach and checkId stay 0 until set.
        closeModel.setCloseRemote(1);
        closeModel.setCloseOrder(1);
        return closeModel;
    }

    public static CloseModel from(MqttChannel channel) {
        CloseModel closeModel = create();
        // A null channel yields the same object create() builds, keeping the XUser serial.
        if (channel != null) {
            // The serial is replaced after the initializer already ran, so applyRep still comes
            // from the device cached under the XUser serial.
            closeModel.setMachSn(channel.getDeviceSn());
            closeModel.setCheckId(channel.getOrderId());
            closeModel.setRecId(channel.getRecId());
        }
        return closeModel;
    }

    {
        // The cached channel is only checked for presence; its own device serial is not used for
        // this lookup.
        MqttChannel channel = SpCacheManager.findBeanCacheInSharedPreferences(AppContext.mAppContext, MqttChannel.class);
        if (channel != null) {
            HospitalDevice hospitalDevice = SpCacheManager.getHospitalDevice(AppContext.mAppContext, this.machSn);
            if (hospitalDevice != null) {
                this.applyRep = hospitalDevice.getIsRemoteRep();
            }
        }
    }

    public CloseModel() {
    }

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public int getCloseOrder() {
        return closeOrder;
    }

    public void setCloseOrder(int closeOrder) {
        this.closeOrder = closeOrder;
    }

    public int getCloseRemote() {
        return closeRemote;
    }

    public void setCloseRemote(int closeRemote) {
        this.closeRemote = closeRemote;
    }

    public int getUnbindMach() {
        return unbindMach;
    }

    public void setUnbindMach(int unbindMach) {
        this.unbindMach = unbindMach;
    }

    public int getApplyRep() {
        return applyRep;
    }

    public void setApplyRep(int applyRep) {
        this.applyRep = applyRep;
    }

    public String getMachSn() {
        return machSn;
    }

    public void setMachSn(String machSn) {
        this.machSn = machSn;
    }

    public int getCheckId() {
        return checkId;
    }

    public void setCheckId(int checkId) {
        this.checkId = checkId;
    }

    @Override
    public String toString() {
        return "CloseModel{" +
                "closeOrder=" + closeOrder +
                ", checkId=" + checkId +
                ", closeRemote=" + closeRemote +
                ", recId='" + recId + '\'' +
                ", unbindMach=" + unbindMach +
                ", machSn='" + machSn + '\'' +
                ", applyRep=" + applyRep +
                '}';
    }
}
