// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting): PieEntry, one pie slice.
package com.github.mikephil.charting.data;

/** A pie slice: its value (held as y), a label and optional attached data. */
public class PieEntry extends Entry {

    private String label;

    public PieEntry(float value, String label, Object data) {
        super(0f, value, data);
        this.label = label;
    }

    public float getValue() {
        return getY();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
