/*
 * Holds one user's account and health profile as a mutable bean. It is passed between Android
 * components as a Parcelable and turned into JSON with Gson. The plain getters and setters share
 * the fields, while getBirthDate and getAgeByBirthDate each derive a value from the stored birth
 * date in their own way. toString prints the Gson tree with the password and message code removed.
 * The Parcel constructor and writeToParcel encode the same fields in one fixed order, so the two
 * must always be changed together. The nested BindingInfo is a separate holder for binding data
 * and shares no state with User.
 */
package com.sollatix.demo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sollatix.demo.Ignore;

import java.util.Calendar;
import java.util.Locale;

public class User implements Parcelable {

    /**
     * 用户id
     */
    private long userId;
    /**
     * 登录密码
     */
    private String password;
    /**
     * 验证码
     */
    private String msgCode;
    /**
     * 用户姓名
     */
    private String userName;
    /**
     * 用户性别
     */
    private int userGender;
    /**
     * 用户电话
     */
    private String userTel;
    /**
     * 用户生日 格式：yyyy-MM-dd
     */
    private String birthDate;
    /**
     * 身高
     */
    private int height;
    /**
     * 体重
     */
    private int weight;
    /**
     * 头像
     */
    private String userAvatar;
    /**
     * 地区id
     */
    private String areaId;
    /**
     * 详细地址
     */
    private String address;
    /**
     * 既往病史
     */
    private String medical;
    /**
     * 生活习惯
     */
    private String habits;
    /**
     * 身体症状
     */
    private String symptom;
    /**
     * 床号
     */
    private String bedNumber;
    /**
     * 住院号
     */
    private String hospitalNumber;
    /**
     * 开单人姓名
     */
    private String prescriberName;
    /**
     * 年龄
     */
    @Ignore
    private int age;

    /**
     * 是否做过心电录入 true为录入过，false为未录入过
     */
    private boolean hasRec;

    /**
     * 绑定的蓝牙设备
     */
    @Ignore
    private BleDevice bleDevice;


    /**
     * 用户类型 默认为1
     */
    private int userType = 1;
    /**
     * 是否有安装起博器 true是， false否
     */
    private boolean isPacemaker;

    /**
     * userType starts at 1 from its field initializer. Gson uses a public no-arg constructor when
     * one exists, so JSON without userType keeps 1, while reading from a Parcel always overwrites
     * it.
     */
    public User() {

    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserTel() {
        return userTel;
    }

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }

    public boolean isHasRec() {
        return hasRec;
    }

    public void setHasRec(boolean hasRec) {
        this.hasRec = hasRec;
    }

    public int getUserGender() {
        return userGender;
    }

    public void setUserGender(int userGender) {
        this.userGender = userGender;
    }

    public String getBirthDate() {
        // A null or empty birth date yields "1990-01-01" only in the returned value. The field
        // itself stays unset, so writeToParcel, toString and getAgeByBirthDate still see the empty
        // value.
        return TextUtils.isEmpty(birthDate) ? "1990-01-01" : birthDate;
    }

    /**
     * Stores the value as given, without checking the yyyy-MM-dd form; getAgeByBirthDate later
     * parses the part before the first '-'.
     */
    public void setBirthDate(String birthData) {
        this.birthDate = birthData;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }


    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMedical() {
        return medical;
    }

    public void setMedical(String medical) {
        this.medical = medical;
    }

    public String getHabits() {
        return habits;
    }

    public void setHabits(String habits) {
        this.habits = habits;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getBedNumber() {
        return bedNumber;
    }

    public void setBedNumber(String bedNumber) {
        this.bedNumber = bedNumber;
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

    public String getPrescriberName() {
        return prescriberName;
    }

    public void setPrescriberName(String prescriberName) {
        this.prescriberName = prescriberName;
    }

    /**
     * The stored age is independent of birthDate: setting one never updates the other, and age
     * travels through the Parcel as its own value.
     */
    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    /**
     * Age by calendar year only. The digits before the first '-' are taken as the birth year and
     * subtracted from the current year, read in the China locale. Month and day are ignored, so
     * the result is the same for the whole year. Without a birth date the age is 0.
     */
    public int getAgeByBirthDate(){
        int age = 0;
        // Reads the raw field rather than getBirthDate, so a missing birth date gives 0 instead of
        // an age based on the 1990 default.
        if (!TextUtils.isEmpty(birthDate)) {
            // Integer.parseInt throws NumberFormatException when the text before the first '-' is
            // not a plain integer; for example, "1990/01/01" has no '-', so the whole string is
            // parsed and fails.
            age = Integer.parseInt(birthDate.split("-")[0]);
        }
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // A parsed year of 0 is treated the same as no birth date. Example: "1985-12-31" gives the
        // current year minus 1985, even before that birthday has passed.
        return age == 0 ? 0 : calendar.get(Calendar.YEAR) - age;
    }

    @Override
    public String toString() {
        // Gson reflects over the instance fields, so each non-static field, bleDevice included,
        // enters the tree; by default, null fields are left out.
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        JsonObject json = gson.toJsonTree(this).getAsJsonObject();
        // Removing these keys from the tree keeps the credentials out of the printed text. remove
        // does nothing when the field was null and was therefore never serialized.
        json.remove("password");
        json.remove("msgCode");
        return gson.toJson(json);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Android uses CREATOR to rebuild a User through the protected Parcel constructor and to
     * allocate typed arrays.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so reordering or inserting a field on only one side shifts every later value.
     */
    protected User(Parcel in) {
        userId = in.readLong();
        password = in.readString();
        msgCode = in.readString();
        userName = in.readString();
        userGender = in.readInt();
        userTel = in.readString();
        birthDate = in.readString();
        height = in.readInt();
        weight = in.readInt();
        userAvatar = in.readString();
        areaId = in.readString();
        address = in.readString();
        // Booleans travel as a single byte: 1 for true and 0 for false.
        hasRec = in.readByte() != 0;
        // The BleDevice class loader lets the Parcel find the concrete type; a null device written
        // by writeToParcel reads back as null.
        bleDevice = in.readParcelable(BleDevice.class.getClassLoader());
        medical = in.readString();
        habits = in.readString();
        symptom = in.readString();
        // Replaces the field default of 1 with whatever value was written.
        userType = in.readInt();
        bedNumber = in.readString();
        hospitalNumber = in.readString();
        isPacemaker = in.readByte() != 0;
        prescriberName = in.readString();
        // age is carried through the Parcel even though it is marked @Ignore.
        age = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeString(password);
        dest.writeString(msgCode);
        dest.writeString(userName);
        dest.writeInt(userGender);
        dest.writeString(userTel);
        dest.writeString(birthDate);
        dest.writeInt(height);
        dest.writeInt(weight);
        dest.writeString(userAvatar);
        dest.writeString(areaId);
        dest.writeString(address);
        dest.writeByte((byte) (hasRec ? 1 : 0));
        // flags is passed through so the nested device is written under the same flags as its
        // container.
        dest.writeParcelable(bleDevice, flags);
        dest.writeString(medical);
        dest.writeString(habits);
        dest.writeString(symptom);
        dest.writeInt(userType);
        dest.writeString(bedNumber);
        dest.writeString(hospitalNumber);
        dest.writeByte((byte) (isPacemaker ? 1 : 0));
        dest.writeString(prescriberName);
        dest.writeInt(age);
    }

    /**
     * Holds binding data on its own, with no link to an enclosing User. Here hasRec is an int,
     * unlike the boolean field of the same name on User.
     */
    public static final class BindingInfo {

        private int hasRec;
        private String machMac;
        private String machSn;

        public int getHasRec() {
            return hasRec;
        }

        public void setHasRec(int hasRec) {
            this.hasRec = hasRec;
        }

        public String getMachMac() {
            return machMac;
        }

        public void setMachMac(String machMac) {
            this.machMac = machMac;
        }

        public String getMachSn() {
            return machSn;
        }

        public void setMachSn(String machSn) {
            this.machSn = machSn;
        }
    }
}
