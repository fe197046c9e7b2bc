/*
 * Holds the binding and check-order details a device gets from a hospital, and passes them between
 * Android components as a Parcelable. Data arrives through Gson, the setters, the two fill
 * overloads (from a BindPreInfo or a CheckOrder) and copy. Each of these overwrites a different
 * set of fields and leaves the rest as they were, so the order of calls decides which value wins.
 * The parcel constructor and writeToParcel must handle the same fields in the same order, and the
 * nested MustRepItems travels inside that stream. toString prints only @Expose fields as pretty
 * JSON, and the static helpers answer null-safe questions about an instance or its flags.
 */
package com.sollatix.demo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.sollatix.demo.Ignore;
import com.sollatix.medical.model.MqttChannel;
import com.sollatix.redesign.entity.CheckOrder;

import java.util.List;

/**
 * 医院返回的绑定成功对象
 */

public class HospitalDevice implements Parcelable {
    @Ignore
    public static final Creator<HospitalDevice> CREATOR = new Creator<HospitalDevice>() {
        @Override
        public HospitalDevice createFromParcel(Parcel in) {
            return new HospitalDevice(in);
        }

        @Override
        public HospitalDevice[] newArray(int size) {
            return new HospitalDevice[size];
        }
    };
    /**
     * 管理机构
     */
    public static final int COMPANY_TYPE_MANAGER = 1;
    /**
     * 医疗机构
     */
    public static final int COMPANY_TYPE_HOSPITAL = 2;
    /**
     * 社区机构
     */
    public static final int COMPANY_TYPE_COMMUNITY = 3;
    /**
     * C端普通用户
     */
    public static final int COMPANY_TYPE_C_CLIENT = 4;
    @Ignore
    private long id;

    @Expose
    private String deptId;
    @Ignore
    @Expose
    private String deptName;
    @Ignore
    @Expose
    private String companyNo;
    @Expose
    private String companyId;
    @Ignore
    @Expose
    private String companyName;
    @Ignore
    @Expose
    private boolean isRemote;
    @Expose
    private String bedNumber;
    @Expose
    private String hospitalNumber;
    @Expose
    private boolean isPacemaker;
    @Ignore
    @Expose
    private String emqxu;
    @Ignore
    @Expose
    private String emqxp;
    @Expose
    private String prescriberName;
    @Ignore
    @Expose(serialize = false)
    private List<MqttChannel> channelInfo;

    @Expose
    private long preId;
    @Expose
    private String orderType;
    @Expose
    private String orderEndTime;
    @Expose
    private String machSn;
    /**
     * c端开关，0|1
     */
    @Ignore
    @Expose
    private int isRemoteRep;

    /**
     * holter必检，0|1
     */
    @Ignore
    @Expose
    private int isHolterRep;
    /**
     * Holds the per-field required flags. copy shares this object by reference rather than cloning
     * it, so a change made through one instance shows in the other.
     */
    @Ignore
    @Expose
    private MustRepItems mustRepItems;

    /**
     * 机构类型，见 COMPANY_TYPE_*
     */
    @Expose
    private int companyType;

    /**
     * Strings start null, numbers 0 and booleans false. A companyType of 0 matches none of the
     * COMPANY_TYPE_* values, so isCClient is false until it is set.
     */
    public HospitalDevice() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field on one side only shifts every later read. Booleans come back from a byte,
     * where any non-zero value means true.
     */
    protected HospitalDevice(Parcel in) {
        deptId = in.readString();
        deptName = in.readString();
        companyNo = in.readString();
        companyId = in.readString();
        companyName = in.readString();
        isRemote = in.readByte() != 0;
        bedNumber = in.readString();
        hospitalNumber = in.readString();
        isPacemaker = in.readByte() != 0;
        emqxu = in.readString();
        emqxp = in.readString();
        // createTypedArrayList needs MqttChannel.CREATOR to rebuild each element of the list that
        // writeTypedList wrote.
        channelInfo = in.createTypedArrayList(MqttChannel.CREATOR);
        prescriberName = in.readString();
        orderType = in.readString();
        orderEndTime = in.readString();
        id = in.readLong();
        preId = in.readLong();
        machSn = in.readString();
        isRemoteRep = in.readInt();
        isHolterRep = in.readInt();
        // The class loader lets readParcelable find the nested MustRepItems class; a null written
        // by writeParcelable reads back as null.
        mustRepItems = in.readParcelable(MustRepItems.class.getClassLoader());
        companyType = in.readInt();
    }

    /**
     * Writes all 22 fields as one flat stream, with booleans as a byte of 1 or 0; for example,
     * isRemote true writes 1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deptId);
        dest.writeString(deptName);
        dest.writeString(companyNo);
        dest.writeString(companyId);
        dest.writeString(companyName);
        dest.writeByte((byte) (isRemote ? 1 : 0));
        dest.writeString(bedNumber);
        dest.writeString(hospitalNumber);
        dest.writeByte((byte) (isPacemaker ? 1 : 0));
        dest.writeString(emqxu);
        dest.writeString(emqxp);
        dest.writeTypedList(channelInfo);
        dest.writeString(prescriberName);
        dest.writeString(orderType);
        dest.writeString(orderEndTime);
        dest.writeLong(id);
        dest.writeLong(preId);
        dest.writeString(machSn);
        dest.writeInt(isRemoteRep);
        dest.writeInt(isHolterRep);
        dest.writeParcelable(mustRepItems, flags);
        dest.writeInt(companyType);
    }

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return this.deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getCompanyNo() {
        return this.companyNo;
    }

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
    }

    public String getCompanyId() {
        return this.companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public boolean isRemote() {
        return this.isRemote;
    }

    public void setRemote(boolean remote) {
        this.isRemote = remote;
    }

    public String getBedNumber() {
        return bedNumber;
    }

    public void setBedNumber(String bedNumber) {
        this.bedNumber = bedNumber;
    }

    public String getEmqxu() {
        return emqxu;
    }

    public void setEmqxu(String emqxu) {
        this.emqxu = emqxu;
    }

    public String getEmqxp() {
        return emqxp;
    }

    public void setEmqxp(String emqxp) {
        this.emqxp = emqxp;
    }

    public String getHospitalNumber() {
        return hospitalNumber;
    }

    public void setHospitalNumber(String hospitalNumber) {
        this.hospitalNumber = hospitalNumber;
    }

    public boolean isPacemaker() {
        return this.isPacemaker;
    }

    public void setPacemaker(boolean pacemaker) {
        this.isPacemaker = pacemaker;
    }


    public List<MqttChannel> getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(List<MqttChannel> channelInfo) {
        this.channelInfo = channelInfo;
    }

    public String getPrescriberName() {
        return prescriberName;
    }

    public void setPrescriberName(String prescriberName) {
        this.prescriberName = prescriberName;
    }

    public long getPreId() {
        return this.preId;
    }

    public void setPreId(long preId) {
        this.preId = preId;
    }

    public String getOrderType() {
        return this.orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderEndTime() {
        return orderEndTime;
    }

    public void setOrderEndTime(String orderEndTime) {
        this.orderEndTime = orderEndTime;
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMachSn() {
        return machSn;
    }

    public void setMachSn(String machSn) {
        this.machSn = machSn;
    }

    public int getIsHolterRep() {
        return isHolterRep;
    }

    public void setIsHolterRep(int isHolterRep) {
        this.isHolterRep = isHolterRep;
    }

    public int getIsRemoteRep() {
        return isRemoteRep;
    }

    public void setIsRemoteRep(int isRemoteRep) {
        this.isRemoteRep = isRemoteRep;
    }

    public MustRepItems getMustRepItems() {
        return mustRepItems;
    }

    public void setMustRepItems(MustRepItems mustRepItems) {
        this.mustRepItems = mustRepItems;
    }

    /**
     * True only when the instance is non-null, isRemote is set and deptId is neither null nor
     * empty. For example, a remote device with deptId "" gives false.
     */
    public static boolean canShowRemoteMqttSwitch(HospitalDevice hospitalDevice) {
        return hospitalDevice != null && hospitalDevice.isRemote() && !TextUtils.isEmpty(hospitalDevice.getDeptId());
    }

    public int getCompanyType() {
        return companyType;
    }

    public void setCompanyType(int companyType) {
        this.companyType = companyType;
    }

    /**
     * Copies 11 binding fields from bindPreInfo, which must not be null. bedNumber,
     * prescriberName, preId, id, orderType, orderEndTime, machSn, both report flags, mustRepItems
     * and channelInfo keep their current values.
     */
    public void fill(BindPreInfo bindPreInfo) {
        deptId = bindPreInfo.getDeptId();
        deptName = bindPreInfo.getDeptName();
        companyNo = bindPreInfo.getCompanyNo();
        companyId = bindPreInfo.getCompanyId();
        companyName = bindPreInfo.getCompanyName();
        isRemote = bindPreInfo.isRemote();
        emqxu = bindPreInfo.getEmqxu();
        emqxp = bindPreInfo.getEmqxp();
        hospitalNumber = bindPreInfo.getHospitalNumber();
        isPacemaker = bindPreInfo.isPacemaker();
        companyType = bindPreInfo.getCompanyType();
    }

    /**
     * Copies the check-order fields from checkOrder, which must not be null, and leaves the
     * department, company and remote fields alone. Both fill overloads set hospitalNumber and
     * isPacemaker, so whichever runs last decides those two.
     */
    public void fill(CheckOrder checkOrder) {
        hospitalNumber = checkOrder.getHospitalNumber();
        // Only 1 maps to true; 0 or any other value, such as 2, gives false.
        isPacemaker = checkOrder.getIsPacemaker() == 1;
        preId = checkOrder.getPreId();
        id = checkOrder.getId();
        prescriberName = checkOrder.getPrescriberName();
        bedNumber = checkOrder.getBedNumber();
        orderType = checkOrder.getOrderType();
        orderEndTime = checkOrder.getOrderEndTime();
    }

    /**
     * Takes 12 fields from another instance, which must not be null. deptId, companyNo, companyId,
     * companyName, isRemote, emqxu, emqxp, channelInfo, orderType and machSn are not copied and
     * keep this object's values.
     */
    public void copy(HospitalDevice hospitalDevice) {
        bedNumber = hospitalDevice.bedNumber;
        isPacemaker = hospitalDevice.isPacemaker;
        hospitalNumber = hospitalDevice.hospitalNumber;
        prescriberName = hospitalDevice.prescriberName;
        preId = hospitalDevice.preId;
        id = hospitalDevice.id;
        deptName = hospitalDevice.deptName;
        orderEndTime = hospitalDevice.orderEndTime;

        isHolterRep = hospitalDevice.isHolterRep;
        isRemoteRep = hospitalDevice.isRemoteRep;
        mustRepItems = hospitalDevice.mustRepItems;
        companyType = hospitalDevice.companyType;
    }

    /**
     * Counts the record as complete as soon as bedNumber is non-empty. No other field is checked,
     * so a record holding only a bed number of "3" passes.
     */
    public boolean isCompleted() {
        return !TextUtils.isEmpty(bedNumber);
    }

    public boolean isCClient() {
        return companyType == COMPANY_TYPE_C_CLIENT;
    }

    @Override
    public String toString() {
        return new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .setPrettyPrinting()
                .create()
                .toJson(this);
    }

    /**
     * 上传检测任务，判断是否需要必填
     * 控制逻辑：0 || 1
     */
    public static class MustRepItems implements Parcelable {
        /**
         * Each MustRepItems flag marks one upload field as required when it equals 1. The parcel
         * holds the four flags as ints, in declaration order.
         */
        public static final Creator<MustRepItems> CREATOR = new Creator<MustRepItems>() {
            @Override
            public MustRepItems createFromParcel(Parcel in) {
                return new MustRepItems(in);
            }

            @Override
            public MustRepItems[] newArray(int size) {
                return new MustRepItems[size];
            }
        };
        /**
         * Here hospitalNumber is an int flag, not the string field of the outer class that shares
         * its name.
         */
        @Expose
        private int hospitalNumber;
        @Expose
        private int prescriberName;
        @Expose
        private int bedNumber;
        @Expose
        private int endTime;

        /**
         * Reads the four flags in the order writeToParcel writes them: hospitalNumber,
         * prescriberName, bedNumber, endTime.
         */
        protected MustRepItems(Parcel in) {
            hospitalNumber = in.readInt();
            prescriberName = in.readInt();
            bedNumber = in.readInt();
            endTime = in.readInt();
        }

        public MustRepItems() {
        }

        public int getHospitalNumber() {
            return hospitalNumber;
        }

        public void setHospitalNumber(int hospitalNumber) {
            this.hospitalNumber = hospitalNumber;
        }

        public int getPrescriberName() {
            return prescriberName;
        }

        public void setPrescriberName(int prescriberName) {
            this.prescriberName = prescriberName;
        }

        public int getBedNumber() {
            return bedNumber;
        }

        public void setBedNumber(int bedNumber) {
            this.bedNumber = bedNumber;
        }

        public int getEndTime() {
            return endTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        /**
         * All four is*Must helpers are null-safe: a null MustRepItems, or any value other than 1
         * such as 0 or 2, means the field is optional.
         */
        public static boolean isHospitalNumberMust(MustRepItems mustRepItems) {
            return mustRepItems != null && mustRepItems.getHospitalNumber() == 1;
        }

        public static boolean isPrescriberNameMust(MustRepItems mustRepItems) {
            return mustRepItems != null && mustRepItems.getPrescriberName() == 1;
        }

        public static boolean isBedNumberMust(MustRepItems mustRepItems) {
            return mustRepItems != null && mustRepItems.getBedNumber() == 1;
        }

        public static boolean isEndTimeMust(MustRepItems mustRepItems) {
            return mustRepItems != null && mustRepItems.getEndTime() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The write order here must match the read order in the parcel constructor.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(hospitalNumber);
            dest.writeInt(prescriberName);
            dest.writeInt(bedNumber);
            dest.writeInt(endTime);
        }

        @Override
        public String toString() {
            // Prints the raw flag values, for example MustRepItems{hospitalNumber=1,
            // prescriberName=0, bedNumber=1, endTime=0}.
            return "MustRepItems{" +
                    "hospitalNumber=" + hospitalNumber +
                    ", prescriberName=" + prescriberName +
                    ", bedNumber=" + bedNumber +
                    ", endTime=" + endTime +
                    '}';
        }
    }
}
