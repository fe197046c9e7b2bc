package com.sollatix.nordic.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The Nordic DFU service that flashes the patch firmware started by DfuActivity. Tapping its
 * progress notification opens the upgrade page again.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DfuActivity.class;
    }

    @Override
    protected boolean isDebug() {
        return false;
    }
}
