package com.sollatix.redesign.bluetooth.char4.download;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * The flash address range read in one download (start, end) and when (time, ms). Stored as JSON
 * per account so the next download can compare its range with the previous one.
 */
public class DownloadScope implements Parcelable {

    private int start;
    private int end;
    private long time;

    public DownloadScope(int start, int end, long time) {
        this.start = start;
        this.end = end;
        this.time = time;
    }

    protected DownloadScope(Parcel in) {
        start = in.readInt();
        end = in.readInt();
        time = in.readLong();
    }

    public static final Creator<DownloadScope> CREATOR = new Creator<DownloadScope>() {
        @Override
        public DownloadScope createFromParcel(Parcel in) {
            return new DownloadScope(in);
        }

        @Override
        public DownloadScope[] newArray(int size) {
            return new DownloadScope[size];
        }
    };

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public long getTime() {
        return time;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeLong(time);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * JSON, because SpCacheManager stores this text and reads it back with Gson.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
