package com.obdero.custom.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The flicker progress bar under its layout name. All drawing, the FlikerProgressBar attributes,
 * setProgress and reset come from {@link FlikerProgressBar2}, which is the full implementation.
 */
public class FlikerProgressBar extends FlikerProgressBar2 {

    public FlikerProgressBar(Context context) {
        super(context);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlikerProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
