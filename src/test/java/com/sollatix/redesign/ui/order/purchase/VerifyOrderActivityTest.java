/*
 * Checks two cases where the order confirmation screen must not create an order, and where a
 * WeChat pay result broadcast leads the screen next. orderScreen loads the catalogue from the
 * server and opens the screen on one entry. orders() asks the server for the account's sale
 * orders, showing that none were made. Each test logs in its own account, so the empty-list checks
 * see only that account's orders.
 */
package com.sollatix.redesign.ui.order.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.redesign.entity.GoodsEntity;
import com.sollatix.redesign.entity.Order;
import com.sollatix.redesign.pay.model.PayResult;
import com.sollatix.redesign.pay.wxpay.WXPay;
import com.sollatix.redesign.ui.order.result.OrderPayResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The order screen's routing: what stops an order before it is made, and where a channel's result leads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VerifyOrderActivityTest {

    /**
     * catalogueIndex picks the catalogue entry the screen is opened on; the 800 ms settle lets the
     * screen finish its first load before any click.
     */
    private static VerifyOrderActivity orderScreen(Application app, int catalogueIndex) {
        List<GoodsEntity> goods = AppHost.await(RetrofitManger::loadGoods);
        // The cast to Parcelable selects the Parcelable overload of putExtra.
        Intent intent = new Intent(app, VerifyOrderActivity.class).putExtra(VerifyOrderActivity.GOODS, (Parcelable) goods.get(catalogueIndex));
        VerifyOrderActivity screen = AppHost.start(VerifyOrderActivity.class, intent);
        AppHost.settle(800);
        return screen;
    }

    private static List<Order> orders() {
        return AppHost.await(o -> RetrofitManger.getSaleOrders(Integer.MAX_VALUE, -1, o));
    }

    @Test
    public void weChatPayWithoutWeChatMakesNoOrderAndACancelledPaymentShowsTheFailurePage() throws Exception {
        AppHost.loggedIn("13800000273", "pw273", null);
        Application app = AppHost.phone();
        VerifyOrderActivity screen = orderScreen(app, 0);
        // With WeChat chosen and no WeChat present, the pay click must end with the not-installed
        // toast, no order on the server and no activity started.
        screen.findViewById(R.id.wechatPay).performClick();
        screen.findViewById(R.id.startPayBtn).performClick();
        AppHost.settle(500);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(orders().isEmpty());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A result with return code -2 is broadcast on WXPay's action, standing for a cancelled
        // payment, and the screen must open the result page with PAY_RESULT false; the default of
        // true makes a missing extra fail the check.
        PayResult cancelled = new PayResult();
        cancelled.setReturnCode(-2);
        cancelled.setMessage("取消支付");
        app.sendBroadcast(new Intent(WXPay.ACTION_WXPAY_RESULT).putExtra(WXPay.ACTION_WXPAY_RESULT, cancelled));
        AppHost.settle(300);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderPayResultActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra(OrderPayResultActivity.PAY_RESULT, true));
    }

    @Test
    public void consumablesNeedADeliveryAddressBeforeAnOrderIsMade() throws Exception {
        AppHost.loggedIn("13800000274", "pw274", null);
        // Entry 5 is opened as the consumable case; with no delivery address filled in, the pay
        // click must stop at the address toast before any order exists.
        VerifyOrderActivity screen = orderScreen(AppHost.phone(), 5);
        screen.findViewById(R.id.startPayBtn).performClick();
        AppHost.settle(500);
        assertEquals("请输入收货地址", ShadowToast.getTextOfLatestToast());
        assertTrue(orders().isEmpty());
    }
}
