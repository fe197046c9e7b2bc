/*
 * Callback with an update for each new float value and a finish signal.
 */
package com.obdero.custom.chart.model;

public interface IValueChanged {
    void update(float newValue);

    void finish();
}
