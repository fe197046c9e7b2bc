/*
 * Holds a monitoring session that links a user to a hospital, department, bed, device and message
 * channel, plus the check order it belongs to. Instances come from JSON through Gson, whose
 * SerializedName entries accept both camelCase and snake_case keys, from a CheckOrder via
 * fillWithCheckOrder, or from a Parcel. writeToParcel and the Parcel constructor must keep the
 * same field order and types. equals and hashCode compare the same subset of fields, and
 * isOrderEnd checks orderEndTime against the current time.
 */
package com.sollatix.medical.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.sollatix.demo.utils.FFDateUtils;
import com.sollatix.demo.utils.log.Logger;
import com.sollatix.redesign.entity.CheckOrder;

import java.util.Date;
import java.util.Objects;

public class MqttChannel implements Parcelable {
    /**
     * The key is userName only, with no snake_case alternate; when Gson writes this object, as
     * toString does, the primary names are used, so output keys are camelCase.
     */
    @SerializedName(value = "userName")
    private String name;
    @SerializedName(value = "userId", alternate = "user_id")
    private long userId;
    @SerializedName(value = "companyId", alternate = "company_id")
    private String hospitalId;
    @SerializedName(value = "deptId", alternate = "dept_id")
    private String deparmentID;
    @SerializedName(value = "bedNumber", alternate = "bed_number")
    private String bedId;
    @SerializedName(value = "machSn", alternate = "mach_sn")
    private String deviceSn;
    @SerializedName(value = "mqttChannel", alternate = "mqtt_channel")
    private String channelId;
    /**
     * startTime and endTime have no SerializedName, so Gson maps them by field name;
     * fillWithCheckOrder does not set them and equals ignores them.
     */
    private String startTime;
    private String endTime;
    @SerializedName(value = "recId", alternate = "rec_id")
    private String recId;
    @SerializedName(value = "hospitalNumber", alternate = "hospital_number")
    private String hospitalNumber;
    @SerializedName(value = "isPacemaker", alternate = "is_pacemaker")
    private boolean isPacemaker;
    /**
     * Not part of equals or hashCode, so two channels that differ only here compare equal, yet it
     * still travels through the Parcel.
     */
    private boolean isFirstBuild;
    @SerializedName(value = "companyName", alternate = "company_name")
    private String companyName;
    @SerializedName(value = "deptName", alternate = "dept_name")
    private String deptName;
    /**
     * orderId and orderEndTime map by field name in JSON; fillWithCheckOrder fills them from the
     * order's id and end time.
     */
    private int orderId;
    private String orderEndTime;

    /**
     * Copies matching fields from a CheckOrder, where the int pacemaker flag becomes true only
     * when it equals 1 (0, 2 or any other value gives false). recId comes from the order's remote
     * record id, while startTime, endTime and isFirstBuild keep their defaults. A null checkOrder
     * throws NullPointerException at the first getter.
     */
    public static MqttChannel fillWithCheckOrder(CheckOrder checkOrder) {
        MqttChannel channel = new MqttChannel();
        channel.name = checkOrder.getUserName();
        channel.userId = checkOrder.getUserId();
        channel.hospitalId = checkOrder.getCompanyId();
        channel.deparmentID = checkOrder.getDeptId();
        channel.bedId = checkOrder.getBedNumber();
        channel.deviceSn = checkOrder.getMachSn();
        channel.channelId = checkOrder.getMqttChannel();
        channel.recId = checkOrder.getRemoteRecId();
        channel.hospitalNumber = checkOrder.getHospitalNumber();
        channel.isPacemaker = checkOrder.getIsPacemaker() == 1;
        channel.companyName = checkOrder.getCompanyName();
        channel.deptName = checkOrder.getDeptName();
        channel.orderId = checkOrder.getId();
        channel.orderEndTime = checkOrder.getOrderEndTime();
        return channel;
    }

    public MqttChannel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on one
     * side only shifts every later value into the wrong field.
     */
    protected MqttChannel(Parcel in) {
        name = in.readString();
        userId = in.readLong();
        hospitalId = in.readString();
        deparmentID = in.readString();
        bedId = in.readString();
        deviceSn = in.readString();
        channelId = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        recId = in.readString();
        hospitalNumber = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        isPacemaker = in.readByte() != 0;
        isFirstBuild = in.readByte() != 0;
        companyName = in.readString();
        deptName = in.readString();
        orderId = in.readInt();
        orderEndTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(userId);
        dest.writeString(hospitalId);
        dest.writeString(deparmentID);
        dest.writeString(bedId);
        dest.writeString(deviceSn);
        dest.writeString(channelId);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(recId);
        dest.writeString(hospitalNumber);
        dest.writeByte((byte) (isPacemaker ? 1 : 0));
        dest.writeByte((byte) (isFirstBuild ? 1 : 0));
        dest.writeString(companyName);
        dest.writeString(deptName);
        dest.writeInt(orderId);
        dest.writeString(orderEndTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this so the framework can rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<MqttChannel> CREATOR = new Creator<MqttChannel>() {
        @Override
        public MqttChannel createFromParcel(Parcel in) {
            return new MqttChannel(in);
        }

        @Override
        public MqttChannel[] newArray(int size) {
            return new MqttChannel[size];
        }
    };

    @Override
    public String toString() {
        // Builds a new Gson on each call; null fields are left out because serializeNulls is not
        // enabled.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MqttChannel)) {
            return false;
        }
        MqttChannel that = (MqttChannel) o;
        // Leaves out name, startTime, endTime, isFirstBuild, companyName and deptName, so equal
        // channels may differ in those; the int orderId is boxed for Objects.equals, which
        // compares its value.
        return getUserId() == that.getUserId() &&
                isPacemaker() == that.isPacemaker() &&
                Objects.equals(getHospitalId(), that.getHospitalId()) &&
                Objects.equals(getDeparmentID(), that.getDeparmentID()) &&
                Objects.equals(getBedId(), that.getBedId()) &&
                Objects.equals(getDeviceSn(), that.getDeviceSn()) &&
                Objects.equals(getChannelId(), that.getChannelId()) &&
                Objects.equals(getRecId(), that.getRecId()) &&
                Objects.equals(getHospitalNumber(), that.getHospitalNumber()) &&
                Objects.equals(getOrderId(), that.getOrderId()) &&
                Objects.equals(getOrderEndTime(), that.getOrderEndTime());
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal channels always get equal hashes.
        return Objects.hash(getUserId(), isPacemaker(), getHospitalId(), getDeparmentID(), getBedId(),
                getDeviceSn(), getChannelId(), getRecId(), getHospitalNumber(), getOrderId(),
                getOrderEndTime());
    }

    /**
     * A missing or unparsable end time counts as already ended, so a channel without a usable
     * orderEndTime is never treated as active.
     */
    public boolean isOrderEnd() {
        if(TextUtils.isEmpty(orderEndTime)) {
            Logger.d("MqttChannel", "isOrderEnd()called: orderEndTime is empty.");
            return true;
        }
        // Parsing uses the pattern yyyy-MM-dd HH:mm:ss, and a null result is handled by the check
        // below.
        Date endDate = FFDateUtils.StringToDate(orderEndTime, "yyyy-MM-dd HH:mm:ss");
        if(endDate == null) {
            Logger.d("MqttChannel", "isOrderEnd()called: date parse null.");
            return true;
        }
        // Uses a strict after test against the device's current time, so at the exact end instant
        // the order still counts as open.
        return (new Date()).after(endDate);
    }

    public String getOrderEndTime() {
        return orderEndTime;
    }

    public void setOrderEndTime(String orderEndTime) {
        this.orderEndTime = orderEndTime;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public String getDeparmentID() {
        return deparmentID;
    }

    public void setDeparmentID(String deparmentID) {
        this.deparmentID = deparmentID;
    }

    public String getBedId() {
        return bedId;
    }

    public void setBedId(String bedId) {
        this.bedId = bedId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRecId() {
        return recId;
    }

    public void setRecId(String recId) {
        this.recId = recId;
    }

    public boolean isFirstBuild() {
        return isFirstBuild;
    }

    public void setFirstBuild(boolean firstBuild) {
        isFirstBuild = firstBuild;
    }

    public String getHospitalNumber() {
        return hospitalNumber;
    }

    public void setHospitalNumber(String hospitalNumber) {
        this.hospitalNumber = hospitalNumber;
    }

    public boolean isPacemaker() {
        return isPacemaker;
    }

    public void setPacemaker(boolean pacemaker) {
        isPacemaker = pacemaker;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
}
