/*
 * Baseline int constants 1 to 3; the annotation is dropped after compiling.
 */
package com.obdero.custom.chart.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Baseline {
    int BOTTOM = 1;
    int MIDDLE = 2;
    int TOP = 3;
}
