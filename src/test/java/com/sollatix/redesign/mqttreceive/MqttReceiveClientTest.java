/*
 * Hands packets straight to MqttReceiveClient.messageArrived and reads back what it broadcasts
 * locally: the heart rate, breathing (edr) and battery values, plus the points placed in
 * RealTimeHelper's buffer. watch registers a receiver that records each broadcast as
 * hr/edr/battery, subscribes the client to a data topic and a battery topic, and resets
 * RealTimeManager. arrive delivers one message and then calls AppHost.settle before any check. The
 * first test builds its packet with RealTimeHelper's own MQTT path, so the builder and the reader
 * must agree on the format.
 */
package com.sollatix.redesign.mqttreceive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.bluetooth.char3.RealTimeHelper;
import com.sollatix.demo.bluetooth.char3.RealTimeManager;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The real-time packet as RealTimeHelper builds it for MQTT, read back by the watcher's MqttReceiveClient. */
@RunWith(RobolectricTestRunner.class)
public class MqttReceiveClientTest {

    /**
     * The receiver adds to this list while the test reads it, so a copy-on-write list keeps those
     * reads consistent.
     */
    private final List<String> received = new CopyOnWriteArrayList<>(); // "hr/edr/battery"
    private MqttReceiveClient client;

    private void watch() throws Exception {
        Application app = AppHost.phone();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String key = "MQTT_RECEIVE_REALTIME_HR_ACTION";
                // Each broadcast becomes one string such as 64/-1/-1. An absent extra reads as 0
                // through the getIntExtra default, so the -1 and -2 in the expectations are values
                // the client itself put in the intent.
                received.add(intent.getIntExtra(key + "-hr", 0) + "/" + intent.getIntExtra(key + "-edr", 0) + "/" + intent.getIntExtra(key + "-battery", 0));
            }
        }, new IntentFilter("MQTT_RECEIVE_REALTIME_HR_ACTION"));
        client = new MqttReceiveClient();
        // Messages are passed directly to messageArrived below, not received from the broker
        // address given here.
        client.subscribe(new MqttAndroidClient(app, "tcp://127.0.0.1:1883", "t"), "ch", "ch-extra-res-bleBattery");
        // Clears RealTimeManager and turns its caching on, so every test starts from an empty
        // buffer that getBufferPoint can read from.
        RealTimeManager.getInstance().clear(true);
        RealTimeManager.getInstance().setCanCached(true);
    }

    private void arrive(String topic, String payload) {
        client.messageArrived(topic, new MqttMessage(payload.getBytes()));
        AppHost.settle(300);
    }

    @Test
    public void thePublishedPacketGivesTheTraceTheBeatAndTheBreathing() throws Exception {
        watch();
        String[] packet = new String[1];
        RealTimeHelper helper = RealTimeHelper.getInstance();
        helper.disConnect();
        // The callback stores the packet string the helper builds in packet[0], where the test can
        // read it.
        helper.setPointAddCallback(p -> packet[0] = p, false);
        // The breathing value 16 is set before any point is added and comes back from the trailer
        // as the broadcast -2/16/-1.
        helper.publishEDR(16);
        for (int i = 0; i < 50; i++) {
            ECGPointValue point = new ECGPointValue();
            // Point 5 is the peak (0.9) and carries beat 64; every other point is 0.01, so the
            // packet's first value is 0.01.
            point.setCoorY(0, i == 5 ? 0.9f : 0.01f);
            point.setBeat(64);
            helper.addPointToMqttBuffer(point, i == 5 ? 64 : 0, false);
        }
        // Clears the callback so that later points are not captured.
        helper.setPointAddCallback(null, false);
        assertTrue(packet[0], packet[0].startsWith("1@0.01,"));
        arrive("ch", packet[0]);
        assertEquals(0.9f, helper.getBufferPoint(5).getValue(0), 0.001f);
        assertEquals(0.01f, helper.getBufferPoint(49).getValue(0), 0.001f);
        assertTrue(received.toString(), received.contains("-2/16/-1")); // breathing, from the packet's trailer
        assertTrue(received.toString(), received.contains("64/-1/-1")); // the beat
    }

    @Test
    public void aPacketIsReadByItsVersionAndModel() throws Exception {
        watch();
        // Index 0 reads 0.70, the second value of the first pair, which shows that this model's
        // points are taken from their second lead.
        arrive("ch", "7@0.10+0.70#80,0.11+0.20@-1@3@M2"); // a two-lead patch: its major lead is the second
        assertEquals(0.70f, RealTimeHelper.getInstance().getBufferPoint(0).getValue(0), 0.001f);
        assertTrue(received.toString(), received.contains("80/-1/-1"));
        received.clear();
        RealTimeManager.getInstance().clear(true);
        // This version yields only the breathing broadcast: -2 for the rate, 12 for the breathing
        // and -1 for the battery.
        arrive("ch", "8@0.30#90@12@2@S1"); // another version: no points, no beat; the breathing still counts
        assertEquals("[-2/12/-1]", received.toString());
        // A packet with no trailer fields adds no broadcast, so the count stays at 1.
        arrive("ch", "9@0.30#90"); // no trailer: dropped
        assertEquals(1, received.size());
    }

    @Test
    public void theBatteryTopicCarriesTimeAndPercent() throws Exception {
        watch();
        arrive("ch-extra-res-bleBattery", System.currentTimeMillis() + "@85");
        arrive("ch-extra-res-bleBattery", "extra:" + System.currentTimeMillis() + "@40");
        arrive("ch-extra-res-bleBattery", "85");
        // Only the plain time@percent form yields a broadcast (85). The prefixed form and the bare
        // number yield none, as the single expected entry shows.
        assertEquals("[-2/-1/85]", received.toString());
    }
}
