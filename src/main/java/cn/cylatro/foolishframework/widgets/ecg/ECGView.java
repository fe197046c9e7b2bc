/*
 * Contract for views that take raw short samples, optionally with a millisecond timestamp.
 */
package cn.cylatro.foolishframework.widgets.ecg;

public interface ECGView {
    void putData(short[] data);
    public void putData(short[] shorts,long timeMills);
}
