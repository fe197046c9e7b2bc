/*
 * Opens the pay-result screen with PAY_RESULT set to true, or with no extra at all, and checks the
 * text shown. It also checks the FINISH flag that each page's button leaves in the result intent
 * for VerifyOrderActivity. open(null) leaves the extra out rather than putting false, to cover a
 * caller that sends no result.
 */
package com.sollatix.redesign.ui.order.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.redesign.ui.order.purchase.VerifyOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The pay-result screen: only an explicit success shows the success page; each page tells the order flow whether to close. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OrderPayResultActivityTest {

    private static OrderPayResultActivity open(Boolean paid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPayResultActivity.class);
        // A null paid leaves PAY_RESULT out of the intent entirely.
        if (paid != null) intent.putExtra(OrderPayResultActivity.PAY_RESULT, paid);
        OrderPayResultActivity activity = AppHost.start(OrderPayResultActivity.class, intent);
        AppHost.settle(200);
        return activity;
    }

    @Test
    public void aMissingResultIsAFailureWhoseButtonKeepsTheOrderScreen() throws Exception {
        AppHost.phone();
        OrderPayResultActivity failed = open(null);
        assertTrue(AppHost.texts(failed.getWindow().getDecorView()).contains("支付失败"));
        failed.findViewById(R.id.viewOrder).performClick();
        assertTrue(failed.isFinishing());
        // The default of true means an absent FINISH extra fails this check, so only an explicit
        // false passes.
        assertFalse(shadowOf(failed).getResultIntent().getBooleanExtra(VerifyOrderActivity.FINISH, true));
    }

    @Test
    public void theSuccessPageClosesTheOrderFlow() throws Exception {
        AppHost.phone();
        OrderPayResultActivity paid = open(true);
        assertTrue(AppHost.texts(paid.getWindow().getDecorView()).contains("支付成功"));
        paid.findViewById(R.id.iKonw).performClick();
        // The default of false means only an explicit true passes; the result code stays 0, the
        // value of Activity.RESULT_CANCELED.
        assertTrue(shadowOf(paid).getResultIntent().getBooleanExtra(VerifyOrderActivity.FINISH, false));
        assertEquals(0, shadowOf(paid).getResultCode());
    }
}
