/*
 * Runs a wearer's phone and a watcher's phone in one process against one server and MQTT broker.
 * The watcher asks to bind, the wearer agrees and requests a real-time channel, and the watcher
 * opens the real-time ECG screen for that bond. A publisher on the wearer's channel then pushes
 * battery, breathing rate and ECG points through RealTimeHelper. The test polls the screen until
 * heart rate and battery show. Logins switch accounts on the shared Application and so decide
 * whose session each server call uses, which is why the steps must run in this order.
 */
package com.sollatix.redesign.ui.fragments.kins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.albetra.luckychart.model.ECGPointValue;
import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.bluetooth.char3.RealTimeHelper;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.medical.MqttChannelCompat;
import com.sollatix.medical.RtcMqttCompat;
import com.sollatix.medical.RtcMqttCompatTest;
import com.sollatix.medical.model.MqttChannel;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.XUser;
import com.albetra.mqtt.IMqttConnectCallback;
import com.obdero.extern.network.NetResponse;
import com.sollatix.redesign.entity.KinBindInfo;
import com.sollatix.redesign.entity.KinUserInfo;
import com.sollatix.redesign.mqttreceive.MqttReceiveService;
import com.sollatix.redesign.ui.activity.KinRealtimeEcgActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A family member watches my real-time ECG, fed by my phone's publisher through the broker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KinRealtimeEcgFragmentTest {

    /**
     * JUnit runs this after the test whether or not it failed, handing the shared phone setup back
     * to RtcMqttCompatTest.
     */
    @After
    public void putAwayThePhone() {
        RtcMqttCompatTest.putAway();
    }

    @Test
    public void watchesTheFamilyMembersEcgHeartRateBreathingAndBattery() throws Exception {
        String wearer = "13900000332", watcher = "13900000331", sn = "S100000033";
        Application app = RtcMqttCompatTest.sharingPhone(wearer, sn);
        RtcMqttCompatTest.bindable(app, MqttReceiveService.class);
        AppHost.loggedIn(watcher, "pw33", null);
        KinUserInfo found = AppHost.await(o -> RetrofitManger.getUserInfoByPhoneNum(wearer, o));
        // The bind request goes out under the watcher's session to the wearer's user id, with
        // relation code 4.
        AppHost.await(o -> RetrofitManger.sendKinListRequest(found.getUserId(), 4, o));

        // the wearer's phone: agrees, and opens its channel (as its home screen does)
        assertTrue(AppHost.await(o -> RetrofitManger.login(app, wearer, "pw31", 0, o)));
        List<KinBindInfo> asked = AppHost.await(o -> RetrofitManger.getFrPassiveUsers(o, "0,1"));
        // Answering the first passive request with 1 is the agreement; get(0) relies on this being
        // the wearer's only pending request.
        AppHost.<NetResponse>await(o -> RetrofitManger.operateKinLinkRequest(asked.get(0).getFrId(), 1, o));
        // A one-element array lets the callback lambda store the channel, since lambdas capture
        // only effectively final locals.
        MqttChannel[] channel = new MqttChannel[1];
        // Whatever code and message the callback gets, it reads the channel back from the
        // SharedPreferences cache, so channel[0] stays null if nothing was cached.
        MqttChannelCompat.requestMqttChannel(app, XUser.getLocalUser(app), SpCacheManager.getHospitalDevice(app, sn),
                (code, message) -> channel[0] = SpCacheManager.findBeanCacheInSharedPreferences(app, MqttChannel.class));
        // Waits up to about 5 seconds for the channel.
        for (int i = 0; i < 100 && channel[0] == null; i++) AppHost.settle(50);

        // the watcher's phone opens the family member's real-time screen from the family list's row
        assertTrue(AppHost.await(o -> RetrofitManger.login(app, watcher, "pw33", 0, o)));
        List<KinBindInfo> mine = AppHost.await(o -> RetrofitManger.getFrActiveUsers(o, "0,1"));
        // The watcher's bond must carry the wearer's device serial, so the real-time screen opened
        // with it can reach that device's channel.
        assertEquals(sn, mine.get(0).getDeviceSn());
        // The bond is passed in the intent under the simple name of KinBindInfo.
        Intent open = new Intent(app, KinRealtimeEcgActivity.class).putExtra(KinBindInfo.class.getSimpleName(), mine.get(0));
        KinRealtimeEcgActivity screen = AppHost.start(KinRealtimeEcgActivity.class, open);
        View noData = screen.findViewById(R.id.layout_ecg_no_data);
        // The no-data layout is polled until it leaves VISIBLE, after which the assertion requires
        // GONE.
        for (int i = 0; i < 100 && noData.getVisibility() == View.VISIBLE; i++) AppHost.settle(50);
        assertEquals("the channel was found", View.GONE, noData.getVisibility());

        // the wearer's publisher (on the wearer's phone; here in the same process) connects to the channel
        java.util.Map<String, String> seen = RtcMqttCompatTest.watchBroker(new java.util.concurrent.CopyOnWriteArrayList<>());
        RtcMqttCompat publisher = new RtcMqttCompat(screen, new IMqttConnectCallback.Default());
        publisher.startMqttServer(channel[0]);
        // The publisher counts as connected once the key made of the channel id and the
        // -extra-res-offline suffix appears in what watchBroker records.
        String online = channel[0].getChannelId() + "-extra-res-offline";
        for (int i = 0; i < 200 && !seen.containsKey(online); i++) AppHost.settle(50);
        assertTrue("the publisher is connected", seen.containsKey(online));
        AppHost.settle(300);

        // the wearer's patch reports its battery (as the home card hands it over) and sends a packet: 50 points,
        // a beat at 75 bpm, breathing 18/min
        publisher.refreshDeviceBattery(80);
        RealTimeHelper.getInstance().publishEDR(18);
        for (int i = 0; i < 50; i++) {
            ECGPointValue point = new ECGPointValue();
            point.setCoorY(0, i == 10 ? 1.1f : 0.02f);
            point.setBeat(75);
            RealTimeHelper.getInstance().addPointToMqttBuffer(point, i == 10 ? 75 : 0, false);
        }
        TextView hr = screen.findViewById(R.id.realAvgHeartBeat2);
        TextView edr = screen.findViewById(R.id.edrbr);
        TextView battery = screen.findViewById(R.id.tv_battery);
        // Polls until the heart rate text starts with 75 and the battery shows 80%; the breathing
        // text is not waited on and is checked only by the assertion below.
        for (int i = 0; i < 100 && !(hr.getText().toString().startsWith("75") && battery.getText().toString().equals("80%")); i++) {
            AppHost.settle(50);
        }
        // Each rate is shown as the number followed by the times_per_minute string, for example 75
        // then that suffix.
        assertEquals("75" + screen.getString(R.string.times_per_minute), hr.getText().toString());
        assertEquals("18" + screen.getString(R.string.times_per_minute), edr.getText().toString());
        assertEquals("80%", battery.getText().toString());
    }
}
