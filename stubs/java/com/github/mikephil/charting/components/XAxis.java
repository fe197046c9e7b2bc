// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): XAxis.
package com.github.mikephil.charting.components;

/** The horizontal axis, with its labels above (default) or below the chart. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;

    public void setPosition(XAxisPosition pos) {
        if (pos != null) {
            mPosition = pos;
        }
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }
}
