/*
 * Axis-line int constants 1 to 3; SOURCE retention drops the annotation after compiling.
 */
package com.obdero.custom.chart.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AxisLine {
    int LANDSCAPE = 1;
    int PORTAIT = 2;
    int BOTH = 3;
}
