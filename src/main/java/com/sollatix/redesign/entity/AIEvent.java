/*
 * Holds three fixed-length arrays and a counter, passed between Android components as a Parcelable
 * and printed as pretty JSON through Gson. The no-argument constructor gives the arrays lengths of
 * six, four and five. check enforces the same lengths on any instance, so callers that route an
 * instance through it can rely on them. The Parcel constructor reads fields back in the exact
 * order writeToParcel writes them.
 */
package com.sollatix.redesign.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;

public class AIEvent implements Parcelable {

    /**
     * Required length of lastOccurTime, used by both the constructor and check; the other two
     * lengths appear as literals in the same two places.
     */
    private static final int         LAST_OCCUR_TIME_COUNT = 4;
    private              long[]      lastNotifyTime;
    private              int[]       lastOccurTime;
    private              int[]       lastBpmCode;
    private              int         sinusTachycardiaCount;

    public AIEvent() {
        lastNotifyTime = new long[6];
        lastOccurTime = new int[LAST_OCCUR_TIME_COUNT];
        lastBpmCode = new int[5];
        sinusTachycardiaCount = 0;
    }

    /**
     * Arrays come back at whatever length was written, so a deserialized instance may still need
     * check; reordering reads here or writes below would put arrays into the wrong fields.
     */
    protected AIEvent(Parcel in) {
        lastNotifyTime = in.createLongArray();
        lastOccurTime = in.createIntArray();
        lastBpmCode = in.createIntArray();
        sinusTachycardiaCount = in.readInt();
    }

    public static final Creator<AIEvent> CREATOR = new Creator<AIEvent>() {
        @Override
        public AIEvent createFromParcel(Parcel in) {
            return new AIEvent(in);
        }

        @Override
        public AIEvent[] newArray(int size) {
            return new AIEvent[size];
        }
    };

    public long[] getLastNotifyTime() {
        return lastNotifyTime;
    }

    public void setLastNotifyTime(long[] lastNotifyTime) {
        this.lastNotifyTime = lastNotifyTime;
    }

    public int[] getLastOccurTime() {
        return lastOccurTime;
    }

    public void setLastOccurTime(int[] lastOccurTime) {
        this.lastOccurTime = lastOccurTime;
    }

    public int[] getLastBpmCode() {
        return lastBpmCode;
    }

    public void setLastBpmCode(int[] lastBpmCode) {
        this.lastBpmCode = lastBpmCode;
    }

    public int getSinusTachycardiaCount() {
        return sinusTachycardiaCount;
    }

    public void setSinusTachycardiaCount(int sinusTachycardiaCount) {
        this.sinusTachycardiaCount = sinusTachycardiaCount;
    }

    @Override
    public String toString() {
        // Builds a new pretty-printing Gson on every call and serializes the non-static fields.
        return new GsonBuilder().setPrettyPrinting().create().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLongArray(lastNotifyTime);
        dest.writeIntArray(lastOccurTime);
        dest.writeIntArray(lastBpmCode);
        dest.writeInt(sinusTachycardiaCount);
    }

    /**
     * Returns the given instance, or a new one for null, after replacing each array that is null
     * or sized differently with a zero-filled one of the expected length. For example, a
     * three-element lastOccurTime becomes new int[4] and its old values are lost. Arrays of the
     * right length are kept as they are, and sinusTachycardiaCount is never touched.
     */
    public static AIEvent check(AIEvent aiEvent) {
        if (aiEvent == null) {
            aiEvent = new AIEvent();
        }
        int[] lastOccurTime = aiEvent.getLastOccurTime();
        if (lastOccurTime == null || lastOccurTime.length != LAST_OCCUR_TIME_COUNT) {
            aiEvent.setLastOccurTime(new int[LAST_OCCUR_TIME_COUNT]);
        }
        long[] lastNotifyTime = aiEvent.getLastNotifyTime();
        if (lastNotifyTime == null || lastNotifyTime.length != 6) {
            aiEvent.setLastNotifyTime(new long[6]);
        }
        int[] lastBpmCode = aiEvent.getLastBpmCode();
        if (lastBpmCode == null || lastBpmCode.length != 5) {
            aiEvent.setLastBpmCode(new int[5]);
        }
        return aiEvent;
    }

}
