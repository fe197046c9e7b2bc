package com.sollatix.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.albetra.luckychart.model.ECGPointValue;
import com.albetra.mqtt.IMqtt;
import com.sollatix.demo.AppContext;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.bluetooth.char3.RealTimeHelper;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.entity.BindPreInfo;
import com.sollatix.demo.entity.HospitalDevice;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.medical.model.MqttChannel;
import com.sollatix.redesign.ui.activity.MainActivity;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sharing my real-time ECG: the channel from the server, the connection to the broker, what is published. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RtcMqttCompatTest {

    /**
     * An account whose patch is bound, and cached as the bind screen caches it (the institution from the bind
     * check, bed "000" outside the medical line), with the lab's remote-monitor switch on; the MQTT services'
     * binders registered as Android would bind them.
     */
    public static Application sharingPhone(String tel, String sn) throws Exception {
        AppHost.loggedIn(tel, "pw31", sn);
        Application app = AppHost.phone();
        assertTrue(AppHost.await(o -> RetrofitManger.login(app, tel, "pw31", 0, o))); // the login now brings the patch
        BindPreInfo bindPreInfo = AppHost.await(o -> RetrofitManger.checkUserMach(sn, o));
        HospitalDevice device = new HospitalDevice();
        device.fill(bindPreInfo);
        device.setBedNumber("000");
        device.setMachSn(sn);
        SpCacheManager.setHospitalDevice(app, sn, device);
        SpCacheManager.setPersonMqttCanOpen(app, true);
        bindable(app, RtcMqttService.class);
        bindable(app, MqttService.class);
        return app;
    }

    /** The services {@link #bindable} created, until the phone is put away. */
    private static final List<ServiceController<? extends android.app.Service>> BOUND = new ArrayList<>();

    /** Registers the real binder of a service for the intents that name it (Robolectric binds nothing itself). */
    public static void bindable(Application app, Class<? extends android.app.Service> cls) {
        ServiceController<? extends android.app.Service> service = Robolectric.buildService(cls).create();
        BOUND.add(service);
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.get().onBind(intent));
    }

    /**
     * The phone put away at a test's end, as its process would end: the services {@link #bindable} created are
     * destroyed and their MQTT clients disconnect, and the app's remote-monitoring share goes from RealTimeManager,
     * which outlives each test's app. A client left connected reconnects later (setting the app's callback that hands
     * the live points to its channel again) and feeds a later test's chart through a watcher left subscribed; with the
     * callback set, the app's clear() keeps the chart's backlog.
     */
    public static void putAway() {
        for (ServiceController<?> service : BOUND) service.destroy();
        BOUND.clear();
        AppHost.settle(500);
        com.sollatix.demo.bluetooth.char3.RealTimeManager.getInstance().setPointAddCallback(null, false);
    }

    @After
    public void putAwayThePhone() {
        putAway();
    }

    /** Everything published on the broker, by topic (the last payload). */
    public static Map<String, String> watchBroker(List<String> topics) throws Exception {
        Map<String, String> seen = new ConcurrentHashMap<>();
        MqttClient watcher = new MqttClient("tcp://127.0.0.1:1883", "watch-" + System.nanoTime(), new MemoryPersistence());
        watcher.connect();
        watcher.subscribe("#", (topic, message) -> {
            topics.add(topic);
            seen.put(topic, new String(message.getPayload()));
        });
        return seen;
    }

    @Test
    public void sharesTheChannelAndPublishesPointsBatteryAndLinkState() throws Exception {
        String sn = "S100000031";
        Application app = sharingPhone("13900000311", sn);
        List<String> topics = new CopyOnWriteArrayList<>();
        Map<String, String> seen = watchBroker(topics);

        AppHost.start(MainActivity.class, null);
        String channel = null;
        for (int i = 0; i < 200 && (channel == null || !seen.containsKey(channel + "-extra-res-bleState")); i++) {
            AppHost.settle(50);
            channel = stubs.server.ApiServer.shared().state().openChannel(sn);
        }
        assertNotNull("u/upRtRec opened a channel", channel);
        assertTrue(channel.startsWith("1004-4001-" + sn + "-"));
        MqttChannel cached = SpCacheManager.findBeanCacheInSharedPreferences(app, MqttChannel.class);
        assertEquals(channel, cached.getChannelId());
        assertTrue(seen.get(channel + "-extra-res-offline").endsWith("@0"));
        assertTrue(seen.get(channel + "-extra-res-bleState").endsWith("@0")); // the patch is not connected
        String created = seen.get("topic_zenihealth_medical_monitor_channel_created_online"); // channel@company@dept@hospital no.@bed@end
        assertTrue(created, created.startsWith(channel + "@1004@4001@") && created.contains("@000@"));

        // the phone's battery changes, the patch links up, and the real-time parser hands over 50 points (one packet)
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 87).putExtra("scale", 100));
        app.sendBroadcast(new Intent("com.sollatix.ACTION_PERIPHERAL_CONNECTED"));
        for (int i = 0; i < 50; i++) {
            ECGPointValue point = new ECGPointValue();
            point.setCoorY(0, i == 20 ? 1.2f : 0.05f);
            point.setBeat(72);
            RealTimeHelper.getInstance().addPointToMqttBuffer(point, i == 20 ? 72 : 0, false);
        }
        String linked = channel + "-extra-res-bleState";
        String phoneBattery = channel + "-extra-res-mobileBattery";
        for (int i = 0; i < 100 && !(seen.containsKey(channel) && seen.get(linked).endsWith("@1") && seen.get(phoneBattery).endsWith("@87")); i++) {
            AppHost.settle(50);
        }
        assertTrue(seen.get(linked).endsWith("@1"));
        assertTrue(seen.get(phoneBattery).endsWith("@87"));
        String[] packet = seen.get(channel).split("@");
        assertEquals(5, packet.length);
        assertEquals(50, packet[1].split(",").length);
        assertTrue(packet[1].split(",")[20].startsWith("1.20#72"));
        assertEquals("3", packet[3]);

        // 20 s of the patch's sinus ECG through the app's real-time parser, as the patch's packets come: its beats
        // carry no pause flag (45); the beat after 3 s without one (from 10 s on), longer than the 2 s setting, does.
        List<String> packets = new CopyOnWriteArrayList<>();
        MqttClient all = new MqttClient("tcp://127.0.0.1:1883", "all-" + System.nanoTime(), new MemoryPersistence());
        all.connect();
        all.subscribe(channel, (t, m) -> packets.add(new String(m.getPayload())));
        List<String> ecg = java.nio.file.Files.readAllLines(java.nio.file.Paths.get("stubs/patch/ecg-sinus-250hz.txt"));
        ecg.removeIf(line -> line.startsWith("#"));
        byte[] raw = new byte[20 * 250 * 2];
        for (int i = 0; i < raw.length / 2; i++) {
            int v = i >= 2500 && i < 3250 ? i % 8 : Integer.parseInt(ecg.get(i).trim());
            raw[2 * i] = (byte) (v >> 8);
            raw[2 * i + 1] = (byte) v;
        }
        com.sollatix.demo.bluetooth.char3.RealTimeManager.getInstance().submit(raw, 0);
        for (int i = 0; i < 200 && packets.size() < 100; i++) AppHost.settle(50);
        String sinus = String.join(" ", packets.subList(0, 50)), paused = String.join(" ", packets.subList(50, 70));
        assertTrue(sinus, sinus.contains("#") && !sinus.contains("&45"));
        assertTrue(paused, paused.contains("&45"));
        all.disconnect();

        // the share ends: the finish goes out and the phone's client leaves the broker
        RtcMqttCompat.broadcastMqttChannelBuildState(false, null);
        String finish = channel + "-extra-res-finish";
        for (int i = 0; i < 100 && !(seen.containsKey(finish) && seen.get(finish).endsWith("@0")); i++) AppHost.settle(50);
        assertTrue(seen.get(finish), seen.get(finish).endsWith("@0"));
        IMqtt service = IMqtt.Stub.asInterface(BOUND.get(0).get().onBind(new Intent(app, RtcMqttService.class)));
        for (int i = 0; i < 100 && service.isConnect(); i++) AppHost.settle(50);
        assertFalse(service.isConnect());
    }

    @Test
    public void webMessagesSetTheLongPauseOnlyForTheirOwnInstitution() throws Exception {
        String sn = "S100000032";
        Application app = sharingPhone("13900000312", sn);
        Map<String, String> seen = watchBroker(new CopyOnWriteArrayList<>());
        AppHost.start(MainActivity.class, null);
        String channel = null;
        for (int i = 0; i < 200 && (channel == null || !seen.containsKey(channel + "-extra-res-offline")); i++) {
            AppHost.settle(50);
            channel = stubs.server.ApiServer.shared().state().openChannel(sn);
        }
        MqttClient web = new MqttClient("tcp://127.0.0.1:1883", "web-" + System.nanoTime(), new MemoryPersistence());
        web.connect();
        String topic = channel + "-web-message"; // "2&<s>[&<company>]": the long pause the web side set
        web.publish(topic, "2&5&1002".getBytes(), 2, false); // another institution's
        web.publish(topic, "2&3&1004".getBytes(), 2, false);
        for (int i = 0; i < 100 && SpCacheManager.getWebRRLongPause(app) != 3; i++) AppHost.settle(50);
        assertEquals(3, SpCacheManager.getWebRRLongPause(app));
        web.publish(topic, "2&4".getBytes(), 2, false); // no institution named: the channel's own
        for (int i = 0; i < 100 && SpCacheManager.getWebRRLongPause(app) != 4; i++) AppHost.settle(50);
        assertEquals(4, SpCacheManager.getWebRRLongPause(app));
        web.publish(topic, "2&6&1002".getBytes(), 2, false);
        AppHost.settle(1000);
        assertEquals(4, SpCacheManager.getWebRRLongPause(app));
        web.disconnect();
    }
}
