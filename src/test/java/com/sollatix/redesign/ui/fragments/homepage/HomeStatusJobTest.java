package com.sollatix.redesign.ui.fragments.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.redesign.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J17: the home status line of an account with no patch bound, and its "start bind" action. */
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
}
