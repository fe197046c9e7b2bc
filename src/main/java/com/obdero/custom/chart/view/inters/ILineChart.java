/*
 * Declares data-animation control: a listener, start with a duration, per-step scale updates,
 * finish and cancel, plus an animated move to a target Coordinateport.
 */
package com.obdero.custom.chart.view.inters;

import com.obdero.custom.chart.animation.ChartAnimationListener;
import com.obdero.custom.chart.model.Coordinateport;

public interface ILineChart {

     void setDataAnimationListener(ChartAnimationListener animationListener);

     void startDataAnimation(long duration);

     void animationDataUpdate(float scale);

     void animationDataFinished();

     void cancelDataAnimation();

    void setCurrentViewportWithAnimation(Coordinateport targetViewport, long duration);

}
