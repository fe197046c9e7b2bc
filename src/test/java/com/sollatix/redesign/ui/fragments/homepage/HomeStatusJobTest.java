package com.sollatix.redesign.ui.fragments.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.redesign.ui.activity.MainActivity;

import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.redesign.ui.fragments.data.ECGDataFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J17: the home status line of an account with no patch bound and its "start bind" action; yesterday's event banner and the totals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeStatusJobTest {

    @Test
    public void withoutABoundPatchTheStatusLineOffersTheBind() throws Exception {
        AppHost.loggedIn("13800000171", "pw171", null);
        MainActivity main = AppHost.start(MainActivity.class, null);
        TextView status = main.findViewById(R.id.tv_notification);
        String noPatch = main.getString(R.string.account_no_bind_cardGuard);
        for (int i = 0; i < 100 && !noPatch.contentEquals(status.getText()); i++) AppHost.settle(50);
        assertEquals(noPatch, status.getText().toString());

        TextView action = main.findViewById(R.id.btn_notification);
        assertEquals(main.getString(R.string.start_bind), action.getText().toString());
        action.performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            AppHost.settle(50);
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the account has no patch on the server either: the bind screen opens", next);
        System.out.println("opened: " + next.getComponent().getClassName());
    }

    @Test
    public void yesterdaysEventBannerAndTheTotals() throws Exception {
        AppHost.loggedIn("13800000172", "pw172", "ECG20240001");
        long start = System.currentTimeMillis() / 1000 - 86400;
        // a 3-minute record at 100 bpm yesterday, through the app's upload (DataJobsTest's helper), and the app's
        // own reminder of a too fast rate in it
        com.sollatix.redesign.ui.fragments.data.DataJobsTest.upload(1L, start, 3, 100, "2.9.1");
        RetrofitManger.saveScreenNotice(1, (int) (start + 20));
        AppHost.settle(500);

        MainActivity main = AppHost.start(MainActivity.class, null);
        View banner = main.findViewById(R.id.lastDayEventWatcher);
        for (int i = 0; i < 100 && banner.getVisibility() != View.VISIBLE; i++) AppHost.settle(50);
        String shown = String.join("|", AppHost.texts(banner));
        assertTrue(shown, shown.contains("(≥200)"));
        // total beats and time (the last card): 300 beats in 0 days 0 hours 3 minutes
        android.support.v7.widget.RecyclerView cards = main.findViewById(R.id.recyclerview_homepage);
        cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
        AppHost.settle(1000);
        assertEquals(com.sollatix.demo.utils.AppUtils.isZh(main) ? "0万 0千 3百 " : "300", ((TextView) main.findViewById(R.id.tv_total_heart)).getText().toString());
        assertEquals("0" + main.getString(R.string.day) + "0" + main.getString(R.string.hour) + "3" + main.getString(R.string.minute),
                ((TextView) main.findViewById(R.id.tv_history_total_time)).getText().toString());

        banner.performClick();  // leads to the Data tab
        AppHost.settle(1000);
        assertEquals(View.GONE, banner.getVisibility());
        ECGDataFragment data = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ECGDataFragment) data = (ECGDataFragment) f;
        }
        assertNotNull(data);
        assertTrue(data.isVisible());
        // the Data tab shows a day (u/readScreen): the event is no longer news
        AppHost.settle(3000);
        com.sollatix.redesign.entity.LastEventInfo last = AppHost.await(o -> RetrofitManger.loadLastEventInfo(o));
        assertEquals(1, last.getLevel());
    }
}
