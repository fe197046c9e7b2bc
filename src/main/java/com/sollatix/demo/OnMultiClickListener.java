package com.sollatix.demo;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops repeated clicks: a click within {@link #MIN_CLICK_DELAY_TIME} ms of
 * the last accepted one on the same listener is ignored, so a double tap does not open a screen
 * or send a request twice.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_DELAY_TIME = 800;

    private long lastClickTime = 0;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onMultiClick(v);
        }
    }
}
