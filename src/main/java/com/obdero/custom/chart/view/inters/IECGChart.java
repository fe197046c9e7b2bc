/*
 * Declares a float progress setter and a deprecated float vertical-count setter.
 */
package com.obdero.custom.chart.view.inters;

public interface IECGChart {

    @Deprecated
    void  setCurrentverticalCount(float currentVerticalCount);
    void  setProgress(float progress);
}
