/*
 * Carries the version record for an app update check. It is read as a bean and passed between
 * components as a Parcelable. isBiggerCur compares the stored versionName with the running version
 * and passes the outcome to Logger.d. The Parcel constructor and writeToParcel share one field
 * order, and toString prints only the name, size and update time.
 */
package com.sollatix.demo.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.cylatro.foolishframework.base.FFBaseBean;

import com.sollatix.demo.utils.log.Logger;

public class Verinfo extends FFBaseBean implements Parcelable {

    private String versionName;

    private String downloadAddr;

    private long fileSize;

    private String updateTime;

    private String versionDesc;

    private int mustUpdate;

    public Verinfo() {

    }

    /**
     * 是否需要更新
     *
     * @param curVer 当前版本号
     * @return 此版本是否比当前版本新
     */
    public boolean isBiggerCur(String curVer) {
        // -1 is the default outcome. It stays when versionName is empty, starts with "v" or "V" or
        // with "build" in any case, has no dot, or is not newer; any value that is not positive
        // returns false.
        int isOld = -1;
        if (!TextUtils.isEmpty(versionName)
                && !versionName.toUpperCase().startsWith("V")
                && !versionName.toLowerCase().startsWith("build")
                && versionName.toLowerCase().contains(".")) {
            try {
                String[] newVers = versionName.split("\\.");
                String[] oldVers = curVer.split("\\.");
                // The string path runs only when neither side splits into three parts. It compares
                // lexicographically, so "1.10" against "1.9" is negative and reports no update.
                if (newVers.length != 3 && oldVers.length != 3) {
                    isOld = versionName.compareTo(curVer);
                } else if (Integer.parseInt(newVers[0]) > Integer.parseInt(oldVers[0])) {
                    isOld = 1;
                } else if (Integer.parseInt(newVers[0]) == Integer.parseInt(oldVers[0])) {
                    if (Integer.parseInt(newVers[1]) > Integer.parseInt(oldVers[1])) {
                        isOld = 1;
                    } else if (Integer.parseInt(newVers[1]) == Integer.parseInt(oldVers[1])) {
                        if (Integer.parseInt(newVers[2]) > Integer.parseInt(oldVers[2])) {
                            isOld = 1;
                        }
                    }
                }
            } catch (Exception e) {
                // A non-numeric part, or a side with fewer than three parts (which causes an index
                // out of bounds), falls back to the lexicographic string comparison.
                isOld = versionName.compareTo(curVer);
            }
        }
        Logger.d("Seeker","[版本检测]versionName = " + versionName + ",curVer = " + curVer + ",isOld = " + isOld);

        return isOld > 0;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadAddr() {
        return downloadAddr;
    }

    public void setDownloadAddr(String downloadAddr) {
        this.downloadAddr = downloadAddr;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public int getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(int mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.versionName);
        dest.writeString(this.downloadAddr);
        dest.writeLong(this.fileSize);
        dest.writeString(this.updateTime);
        dest.writeString(this.versionDesc);
        dest.writeInt(this.mustUpdate);
    }

    protected Verinfo(Parcel in) {
        this.versionName = in.readString();
        this.downloadAddr = in.readString();
        this.fileSize = in.readLong();
        this.updateTime = in.readString();
        this.versionDesc = in.readString();
        this.mustUpdate = in.readInt();
    }

    /**
     * CREATOR rebuilds a Verinfo through the protected constructor, which reads the six fields in
     * the same order that writeToParcel writes them.
     */
    public static final Creator<Verinfo> CREATOR = new Creator<Verinfo>() {
        @Override
        public Verinfo createFromParcel(Parcel source) {
            return new Verinfo(source);
        }

        @Override
        public Verinfo[] newArray(int size) {
            return new Verinfo[size];
        }
    };

    @Override
    public String toString() {
        // downloadAddr, versionDesc and mustUpdate are left out of this text.
        return "{" +
                "versionName='" + versionName + '\'' +
                ", fileSize=" + fileSize +
                ", updateTime='" + updateTime + '\'' +
                '}';
    }
}
