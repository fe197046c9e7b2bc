package com.albetra.luckychart.model;

/**
 * One axis tick: its position in value space and the label drawn there.
 */
public class CoorValue {
    private float value;
    private String label;

    public CoorValue(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
