/*
 * Declares setters to switch a THR limit on and set its low and high values.
 */
package com.obdero.custom.chart.renderer;

public interface THR {
    void setTHRLimitEnable(boolean b);
    void setTHRLimit(int anaLowTHR, int anaHightTHR);
}
