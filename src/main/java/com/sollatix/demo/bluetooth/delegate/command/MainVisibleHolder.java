/*
 * Carries a single main-screen visibility flag, true by default, across Android Parcelable
 * boundaries.
 */
package com.sollatix.demo.bluetooth.delegate.command;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 主界面的可见性
 */
public class MainVisibleHolder implements Parcelable {
    private boolean isVisible = true;

    public MainVisibleHolder() {
    }

    public MainVisibleHolder(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as one byte, either 1 or 0. The Parcel constructor reads that same byte
        // back and treats any nonzero value as true, so writes and reads must stay in this order.
        dest.writeByte((byte) (this.isVisible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected MainVisibleHolder(Parcel in) {
        this.isVisible = in.readByte() != 0;
    }

    /**
     * Android uses CREATOR to rebuild instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<MainVisibleHolder> CREATOR = new Parcelable.Creator<MainVisibleHolder>() {
        @Override
        public MainVisibleHolder createFromParcel(Parcel source) {
            return new MainVisibleHolder(source);
        }

        @Override
        public MainVisibleHolder[] newArray(int size) {
            return new MainVisibleHolder[size];
        }
    };
}
