/*
 * Carries the description of the fragment to host across an intent: its title, an optional
 * overflow label and its class. The Class object travels as a Serializable, since Class implements
 * Serializable.
 */
package com.sollatix.redesign.base.container;

import android.os.Parcel;
import android.os.Parcelable;

public class FragmentEntity implements Parcelable {

    private String title;
    private String subOverflow;
    private Class fragmentClass;

    /**
     * Leaves subOverflow null, so the hosting activity shows no overflow action.
     */
    public static FragmentEntity newInstance(String title, Class<?> fragmentClass) {
        return new FragmentEntity(title, null, fragmentClass);
    }

    public static FragmentEntity newInstance(String title, String subOverflow, Class<?> fragmentClass) {
        return new FragmentEntity(title, subOverflow, fragmentClass);
    }

    private FragmentEntity(String title, String subOverflow, Class<?> fragmentClass) {
        this.title = title;
        this.subOverflow = subOverflow;
        this.fragmentClass = fragmentClass;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: title, subOverflow, class.
     * Changing one order without the other mixes up fields.
     */
    protected FragmentEntity(Parcel in) {
        title = in.readString();
        subOverflow = in.readString();
        fragmentClass = (Class) in.readSerializable();
    }

    public static final Creator<FragmentEntity> CREATOR = new Creator<FragmentEntity>() {
        @Override
        public FragmentEntity createFromParcel(Parcel in) {
            return new FragmentEntity(in);
        }

        @Override
        public FragmentEntity[] newArray(int size) {
            return new FragmentEntity[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubOverflow() {
        return subOverflow;
    }

    public void setSubOverflow(String subOverflow) {
        this.subOverflow = subOverflow;
    }

    public Class getFragmentClass() {
        return fragmentClass;
    }

    public void setFragmentClass(Class fragmentClass) {
        this.fragmentClass = fragmentClass;
    }

    /**
     * Returns zero because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(subOverflow);
        dest.writeSerializable(fragmentClass);
    }
}
