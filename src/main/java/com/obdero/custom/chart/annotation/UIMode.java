/*
 * Mode int constants 1 and 2, kept only at source level.
 */
package com.obdero.custom.chart.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface UIMode {
    int TRANSLATE = 1;
    int ERASE = 2;
}
