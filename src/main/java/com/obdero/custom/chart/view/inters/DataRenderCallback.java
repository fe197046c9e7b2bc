/*
 * Declares one callback that receives a Canvas to draw on.
 */
package com.obdero.custom.chart.view.inters;

import android.graphics.Canvas;

public interface DataRenderCallback {
    void renderCallback(Canvas canvas);
}
