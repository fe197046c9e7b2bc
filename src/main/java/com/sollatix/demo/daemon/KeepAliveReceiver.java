/*
 * Broadcast receiver whose only effect is logging the action of each intent it receives.
 */
package com.sollatix.demo.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollatix.demo.utils.log.Logger;

public class KeepAliveReceiver extends BroadcastReceiver {
    private static final String TAG = "KeepAliveReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(TAG, "KeepAliveReceiver action=" + intent.getAction());
    }
}
