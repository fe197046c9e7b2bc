/*
 * Tests closing the real-time channel: a channel is opened through
 * MqttChannelCompat.requestMqttChannel against the stub server, then closed with different end
 * reasons. Each close is judged by the cached MqttChannel, the server's open channel for the patch
 * and the callback's code. Reason 8 only drops the cache, reason 2 ends the record on the server
 * with that reason, and a close with nothing cached answers at once.
 */
package com.sollatix.medical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.utils.XUser;
import com.sollatix.medical.model.MqttChannel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.ServiceState;

/** Closing the real-time channel: which end reasons ask the server, and what is left behind. */
@RunWith(RobolectricTestRunner.class)
public class MqttChannelCompatTest {

    private static MqttChannel open(Application app, String sn) {
        // A one-element array lets the callback lambda hand the cached channel back.
        MqttChannel[] channel = new MqttChannel[1];
        MqttChannelCompat.requestMqttChannel(app, XUser.getLocalUser(app), SpCacheManager.getHospitalDevice(app, sn),
                (code, message) -> channel[0] = SpCacheManager.findBeanCacheInSharedPreferences(app, MqttChannel.class));
        // Polls up to 100 times 50 ms, about 5 s; the result stays null if no channel was cached
        // by then.
        for (int i = 0; i < 100 && channel[0] == null; i++) AppHost.settle(50);
        return channel[0];
    }

    @After
    public void putAwayThePhone() {
        // The shared teardown destroys the bound MQTT services so their clients cannot reach a
        // later test.
        RtcMqttCompatTest.putAway();
    }

    @Test
    public void localReasonsOnlyForgetTheChannelOthersEndItOnTheServer() throws Exception {
        String sn = "S100000034";
        Application app = RtcMqttCompatTest.sharingPhone("13900000341", sn);
        ServiceState server = stubs.server.ApiServer.shared().state();
        // 99 marks that no answer has come yet, apart from the success code 0.
        int[] answer = {99};

        MqttChannel first = open(app, sn);
        MqttChannelCompat.closeMqttChannel(app, 8, (code, message) -> answer[0] = code);
        AppHost.settle(500);
        assertNull(SpCacheManager.findBeanCacheInSharedPreferences(app, MqttChannel.class));
        assertEquals(first.getChannelId(), server.openChannel(sn)); // not asked: the recording goes on
        assertEquals(0, answer[0]);

        answer[0] = 99;
        MqttChannel again = open(app, sn);
        assertEquals(first.getRecId(), again.getRecId()); // the server hands back the open one
        MqttChannelCompat.closeMqttChannel(app, 2, (code, message) -> answer[0] = code);
        // Waits until the callback replaces 99, because this close goes to the server.
        for (int i = 0; i < 100 && answer[0] == 99; i++) AppHost.settle(50);
        assertEquals(0, answer[0]);
        assertNull(server.openChannel(sn));
        assertEquals(2, server.rtRecEndReason(again.getRecId()));
        assertNull(SpCacheManager.findBeanCacheInSharedPreferences(app, MqttChannel.class));

        String[] said = new String[1];
        MqttChannelCompat.closeMqttChannel(app, 1, (code, message) -> said[0] = code + " " + message);
        assertEquals("0 心电遥测通道不存在！", said[0]); // nothing left to close: answered at once
    }
}
