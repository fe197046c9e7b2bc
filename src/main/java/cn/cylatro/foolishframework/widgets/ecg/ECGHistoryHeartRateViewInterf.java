/*
 * Receives heart-rate values and a current position for a heart-rate display.
 */
package cn.cylatro.foolishframework.widgets.ecg;

public interface ECGHistoryHeartRateViewInterf {
    void setHeartRate(int[] heartRate);
    void setCurrentPos(int pos);
}
