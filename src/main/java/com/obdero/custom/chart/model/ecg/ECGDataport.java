/*
 * Marks a window of samples by its start and end index; count is the difference, so 10 and 25 give
 * 15.
 */
package com.obdero.custom.chart.model.ecg;

public class ECGDataport {
    public int startIndex;
    public int endIndex;

    public ECGDataport() {

    }

    public ECGDataport(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    public ECGDataport(ECGDataport dataport) {
        set(dataport);
    }

    /**
     * A null source resets both indices to 0 instead of throwing, which also makes the copy
     * constructor accept null.
     */
    public void set(ECGDataport dataport) {
        if (dataport == null) {
            this.endIndex = 0;
            this.startIndex = 0;
            return;
        }
        this.startIndex = dataport.startIndex;
        this.endIndex = dataport.endIndex;
    }

    public int count() {
        return this.endIndex - this.startIndex;
    }

    @Override
    public String toString() {
        return "{" +
                "startIndex=" + startIndex +
                ", endIndex=" + endIndex +
                '}';
    }
}
