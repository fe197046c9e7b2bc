/*
 * Gravity int constants 0 and 1, kept only at source level.
 */
package com.obdero.custom.chart.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Gravity {
    int LEFT = 0;
    int MIDDLE = 1;
}
