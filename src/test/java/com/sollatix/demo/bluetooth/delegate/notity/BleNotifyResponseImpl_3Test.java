/*
 * Feeds packets to the CHAR3 notification handler and counts, through Robolectric's record of
 * every broadcast the app sent, the point-loss broadcasts they cause. Only packets of exactly 20
 * bytes raise ACTION_POINT_LOSE. The fifth such packet also raises ACTION_POINT_LOSE_LAST_TEN_PKG,
 * after which the count begins again. The device version cached before the handler is fetched
 * decides whether any of this happens.
 */
package com.sollatix.demo.bluetooth.delegate.notity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.bluetooth.delegate.BleConstants;
import com.sollatix.demo.cache.SpCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** On the real-time channel (CHAR3) a packet of exactly 20 bytes counts as lost points. */
@RunWith(RobolectricTestRunner.class)
public class BleNotifyResponseImpl_3Test {

    @Before
    @After
    public void clear() {
        // a new connection's CHAR3 handler (the one a bind in an earlier test made is gone with its link)
        if (BleNotifyResponseImpl_3.getInstance() != null) BleNotifyResponseImpl_3.getInstance().clear();
    }

    private static int count(Application app, String action) {
        // The total covers every matching broadcast recorded so far in the test, so the assertions
        // below compare running totals, not the effect of one packet.
        int n = 0;
        // a copy: work an earlier test left running may still broadcast while this counts
        for (Object sent : shadowOf(app).getBroadcastIntents().toArray()) if (action.equals(((Intent) sent).getAction())) n++;
        return n;
    }

    @Test
    public void twentyBytePacketsAreLostPointsAndFiveInTenAreReported() throws Exception {
        Application app = AppHost.phone();
        SpCacheManager.setCurrentDeviceVersion(app, "CardioLink-2.3.8.0");
        BleNotifyResponseImpl_3 char3 = BleNotifyResponseImpl_3.getInstance("00:11:22:33:44:55",
                BleConstants.HEART_SERVICE, BleConstants.CHAR3, 0, null);

        // 19 and 21 bytes sit on either side of 20; neither raises anything, so the length has to
        // match exactly.
        char3.onNotify(BleConstants.HEART_SERVICE, BleConstants.CHAR3, new byte[19]);
        char3.onNotify(BleConstants.HEART_SERVICE, BleConstants.CHAR3, new byte[21]);
        assertEquals(0, count(app, "com.sollatix.ACTION_POINT_LOSE"));

        for (int i = 0; i < 4; i++) char3.onNotify(BleConstants.HEART_SERVICE, BleConstants.CHAR3, new byte[20]);
        assertEquals(4, count(app, "com.sollatix.ACTION_POINT_LOSE"));
        assertEquals(0, count(app, "com.sollatix.ACTION_POINT_LOSE_LAST_TEN_PKG"));
        // The fifth 20-byte packet brings the count to five, which is what raises the single
        // last-ten report.
        char3.onNotify(BleConstants.HEART_SERVICE, BleConstants.CHAR3, new byte[20]);
        assertEquals(1, count(app, "com.sollatix.ACTION_POINT_LOSE_LAST_TEN_PKG"));
        // the window starts afresh after a report
        for (int i = 0; i < 4; i++) char3.onNotify(BleConstants.HEART_SERVICE, BleConstants.CHAR3, new byte[20]);
        // Four more packets reach only four of the five needed, so the report total stays at 1.
        assertEquals(1, count(app, "com.sollatix.ACTION_POINT_LOSE_LAST_TEN_PKG"));
    }

    @Test
    public void firmwareBefore138IsNotChecked() throws Exception {
        Application app = AppHost.phone();
        SpCacheManager.setCurrentDeviceVersion(app, "CardioLink-2.3.7.9");
        BleNotifyResponseImpl_3 char3 = BleNotifyResponseImpl_3.getInstance("00:11:22:33:44:55",
                BleConstants.HEART_SERVICE, BleConstants.CHAR3, 0, null);
        for (int i = 0; i < 6; i++) char3.onNotify(BleConstants.HEART_SERVICE, BleConstants.CHAR3, new byte[20]);
        assertEquals(0, count(app, "com.sollatix.ACTION_POINT_LOSE"));
    }
}
