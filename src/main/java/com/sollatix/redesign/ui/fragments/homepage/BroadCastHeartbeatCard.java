/*
 * Base card that, once constructed, listens on its activity for two broadcast actions and routes
 * them to subclass hooks. A disconnect action calls onDisconnect. A data action passes the
 * heart-rate extra to onHeartBeat and then the other extra to onEdrBr. The receiver is private, so
 * it is removed only through unregisterBroadcast.
 */
package com.sollatix.redesign.ui.fragments.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sollatix.redesign.ui.fragments.card.Card;
import com.sollatix.redesign.ui.fragments.card.CardAdapter;

public abstract class BroadCastHeartbeatCard extends Card<String> {

    public BroadCastHeartbeatCard(Activity context, CardAdapter cardAdapter) {
        super(context, cardAdapter);
        // Field initializers run after super returns and before this line, so the receiver is
        // already built and mActivity is set when it is registered.
        registerBroadcast();
    }

    @Override
    public void refreshData() {

    }

    private BroadcastReceiver mHeartBeatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.sollatix.ACTION_GATT_DISCONNECTED":
                        onDisconnect();
                        break;
                    case "com.sollatix.ACTION_CHAR3_DATA_AVAILABLE":
                        // A missing heart-rate extra arrives as -2, and a missing edrbr extra as
                        // -1.
                        onHeartBeat(intent.getIntExtra("realTime_heartRate", -2));
                        onEdrBr(intent.getIntExtra("realTime_edrbr", -1));
                        break;
                }
            }
        }
    };

    private void registerBroadcast() {
        IntentFilter filterHeartBeat = new IntentFilter("com.sollatix.ACTION_CHAR3_DATA_AVAILABLE");
        filterHeartBeat.addAction("com.sollatix.ACTION_GATT_DISCONNECTED");
        mActivity.registerReceiver(mHeartBeatReceiver, filterHeartBeat);
    }

    public abstract void onDisconnect();

    public abstract void onHeartBeat(int heart);

    public void onEdrBr(int br) {
    }

    /**
     * Call at most once per card, because Android's unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void unregisterBroadcast() {
        if (mActivity != null) {
            mActivity.unregisterReceiver(mHeartBeatReceiver);
        }
    }
}
