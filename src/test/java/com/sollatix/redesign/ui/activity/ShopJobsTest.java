/*
 * Walks the shop flows from the Mine tab under Robolectric: buying goods, order history, delivery
 * addresses, points, vouchers and redeem codes. Helpers chain into one another. mineTab opens the
 * main screen on the My tab, shop follows the shop cell from there, and verifyOrder goes on
 * through a goods row and its detail to the order screen. Server state is read back through
 * RetrofitManger calls wrapped by AppHost.await, and the checks compare it with what the screens
 * show. screen, withText and mark read texts, find a view by its exact text, and return a check
 * box's colour. Each test logs in a separate account first.
 */
package com.sollatix.redesign.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.R;
import com.sollatix.demo.cache.SpCacheManager;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.redesign.entity.AddressEntity;
import com.sollatix.redesign.entity.Order;
import com.sollatix.redesign.pay.model.SaleOrder;
import com.sollatix.redesign.ui.exchange.ExchangeActivity;
import com.sollatix.redesign.ui.order.recorder.RecorderActivity;
import com.sollatix.redesign.ui.order.recorder.RecorderAllFragment;
import com.sollatix.redesign.ui.order.result.OrderPayResultActivity;
import com.obdero.custom.widget.CellEachView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The shop jobs from the Mine tab of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopJobsTest {

    /** Adapter positions in the shop's list (the header is 0): the 7-day voucher and the electrodes. */
    static final int VOUCHER_7_DAYS = 3, ELECTRODES = 6;

    /**
     * Starts the main screen with a null intent, taps the My tab and waits 800 ms so the tab's
     * content is in place before a caller taps its cells.
     */
    static MainActivity mineTab() {
        MainActivity main = AppHost.start(MainActivity.class, null);
        main.findViewById(R.id.mySelf).performClick();
        AppHost.settle(800);
        return main;
    }

    static Activity shop() throws Exception {
        MainActivity main = mineTab();
        main.findViewById(R.id.cell_shop).performClick();
        // The shop is the activity the main screen started; follow returns it, and the wait lets
        // its goods list load.
        Activity shop = AppHost.follow(main);
        AppHost.settle(1000);
        return shop;
    }

    /** Shop → goods detail → "buy now": the order screen for the goods at {@code position}. */
    static Activity verifyOrder(int position) throws Exception {
        // Each call starts a new main screen and shop, so verifyOrder can be called twice in one
        // test.
        Activity shop = shop();
        RecyclerView goods = shop.findViewById(R.id.list_goods);
        goods.findViewHolderForAdapterPosition(position).itemView.performClick();
        Activity detail = AppHost.follow(shop);
        // The detail toolbar's background must be a ColorDrawable, or the cast fails. Its colour
        // is compared with white.
        assertEquals(android.graphics.Color.WHITE, ((android.graphics.drawable.ColorDrawable) detail.findViewById(R.id.toolbar).getBackground()).getColor()); // the dark 返回 reads on it
        detail.findViewById(R.id.tv_buy).performClick();
        Activity verify = AppHost.follow(detail);
        AppHost.settle(1000);
        return verify;
    }

    /**
     * Collects every text under the window's decor view, which makes membership checks on visible
     * strings possible.
     */
    static List<String> screen(Activity activity) {
        return AppHost.texts(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first and pre-order: a TextView whose text equals the string is returned before its
     * siblings are searched. Null means no match anywhere below root. contentEquals compares a
     * CharSequence, such as a styled text, by its characters.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The colour a check cell's box shows in its current state. */
    static int mark(View cell) {
        // Only direct children are searched. The first CheckBox found decides the colour, and a
        // cell without one throws AssertionError.
        for (int i = 0; i < ((ViewGroup) cell).getChildCount(); i++) {
            View box = ((ViewGroup) cell).getChildAt(i);
            if (box instanceof CheckBox) return SymptomsJobTest.background(box);
        }
        throw new AssertionError("no check box");
    }

    /**
     * Reads the logged-in user's sale orders from the server through await, so the test checks
     * server state and not only the screen.
     */
    static List<Order> orders() {
        return AppHost.await(o -> RetrofitManger.getSaleOrders(Integer.MAX_VALUE, -1, o));
    }

    @Test
    public void buyingAVoucherWithAlipayEndsUnpaid() throws Exception {
        AppHost.loggedIn("13800000270", "pw270", null);
        Activity verify = verifyOrder(VOUCHER_7_DAYS);
        assertTrue(screen(verify).containsAll(List.of("7天报告分析券", "积分不足，无法兑换", "需支付：¥88")));
        // the goods row: name, price, −, count and + side by side, each text wide enough to be read
        View previous = null;
        // The ids go left to right along the goods row. Each TextView must be at least as wide as
        // its measured text plus its total left and right padding. Each view must also start at or
        // after the previous view's right edge and overlap it vertically, so all five sit on one
        // row.
        for (int id : new int[]{R.id.goodName, R.id.goodPrice, R.id.minus_good, R.id.goodCount, R.id.plus_good}) {
            View view = verify.findViewById(id);
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                assertTrue(text.getText() + " clipped", text.getWidth() >= text.getPaint().measureText(text.getText().toString()) + text.getTotalPaddingLeft() + text.getTotalPaddingRight());
            }
            if (previous != null) assertTrue(previous.getRight() <= view.getLeft() && previous.getTop() < view.getBottom() && view.getTop() < previous.getBottom());
            previous = view;
        }
        // the heading above the pay rows; Alipay, the channel used, is checked and marked, WeChat Pay not
        assertTrue(verify.findViewById(R.id.payChannel).getBottom() <= verify.findViewById(R.id.aliPay).getTop());
        assertTrue(((CellEachView) verify.findViewById(R.id.aliPay)).isChecked() && !((CellEachView) verify.findViewById(R.id.wechatPay)).isChecked());
        // The checked and unchecked cells must show different check-box colours, not just report
        // different states.
        assertNotEquals(mark(verify.findViewById(R.id.aliPay)), mark(verify.findViewById(R.id.wechatPay)));

        verify.findViewById(R.id.startPayBtn).performClick();
        // Waits in 100 ms steps, at most 50 times (5 s), until the order screen has started
        // another activity.
        for (int i = 0; i < 50 && shadowOf(verify).peekNextStartedActivity() == null; i++) AppHost.settle(100);
        Activity result = AppHost.follow(verify);

        assertTrue(result instanceof OrderPayResultActivity);
        assertTrue(screen(result).contains("支付失败"));
        List<Order> orders = orders();
        assertEquals(1, orders.size());
        assertEquals(Order.UNPAIED, orders.get(0).getOrderStatus());
        // The total fee is kept in cents: ¥88 gives 88 × 100 = 8800, compared with zero tolerance.
        assertEquals(8800, orders.get(0).getTotalFee(), 0);

        // Consumables have a points price too: with no points they are paid by Alipay or WeChat Pay.
        Activity electrodes = verifyOrder(ELECTRODES);
        assertEquals(View.VISIBLE, electrodes.findViewById(R.id.aliPay).getVisibility());
        assertEquals(View.VISIBLE, electrodes.findViewById(R.id.wechatPay).getVisibility());
        assertTrue(screen(electrodes).toString(), screen(electrodes).contains("需支付：¥39.9"));
    }

    @Test
    public void orderHistoryListsAndDeletesAnUnpaidOrder() throws Exception {
        AppHost.loggedIn("13800000280", "pw280", null);
        // Creates an unpaid order on the server before the shop opens, so the history screen has a
        // row to list and delete.
        AppHost.<SaleOrder>await(o -> RetrofitManger.genSaleOrder(1, 45.0, 0, 1, 2, 45.0, 1, null, o));
        Activity shop = shop();
        shop.findViewById(R.id.kboverflow_tv).performClick();
        RecorderActivity recorder = (RecorderActivity) AppHost.follow(shop);
        AppHost.settle(1500);
        Fragment all = null;
        // The last RecorderAllFragment in the manager's list wins. If there is none, all stays
        // null and the next line throws.
        for (Fragment f : recorder.getSupportFragmentManager().getFragments()) if (f instanceof RecorderAllFragment) all = f;
        assertTrue(AppHost.texts(all.getView()).containsAll(List.of("3天报告分析券", "待支付")));

        all.getView().findViewById(R.id.deleteOrder).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.confirm_btn).performClick();
        AppHost.settle(1200);

        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(orders().isEmpty());
        assertFalse(AppHost.texts(all.getView()).contains("3天报告分析券"));
    }

    @Test
    public void anAddressIsAddedUsedEditedAndPicked() throws Exception {
        AppHost.loggedIn("13800000290", "pw290", null);
        Activity verify = verifyOrder(ELECTRODES);
        verify.findViewById(R.id.layout_address_add).performClick();
        // The started intent is kept before following, because the edit screen's result is handed
        // back to the order screen by hand through receiveResult.
        Intent asked = shadowOf(verify).peekNextStartedActivity();
        Activity edit = AppHost.follow(verify);
        ((EditText) edit.findViewById(R.id.et_receiver_name)).setText("张三");
        ((EditText) edit.findViewById(R.id.et_phone)).setText("13912345678");
        ((EditText) edit.findViewById(R.id.et_detailed_address)).setText("东华门大街1号");
        ((EditText) edit.findViewById(R.id.et_zipcode)).setText("100010");
        AppHost.settle(500);
        edit.findViewById(R.id.tv_area).performClick();
        // Confirms the area picker with the platform's OK text, taking whatever area it offers
        // first. That area's names then lead the full address on the order screen.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), edit.getString(android.R.string.ok)).performClick();
        edit.findViewById(R.id.btn_save).performClick();
        AppHost.settle(800);
        assertTrue(edit.isFinishing());
        shadowOf(verify).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertTrue(screen(verify).containsAll(List.of("张三", "13912345678", "北京市北京市东城区东华门大街1号")));
        verify.findViewById(R.id.layout_address_info).performClick();
        Activity select = AppHost.follow(verify);
        AppHost.settle(800);
        // The address list separates the area and the street with a space, where the order screen
        // runs them together.
        assertTrue(screen(select).contains("北京市北京市东城区 东华门大街1号"));

        RecyclerView list = select.findViewById(R.id.address_list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_edit).performClick();
        Intent editAsked = shadowOf(select).peekNextStartedActivity();
        Activity editing = AppHost.follow(select);
        ((EditText) editing.findViewById(R.id.et_receiver_name)).setText("张三丰");
        editing.findViewById(R.id.btn_save).performClick();
        AppHost.settle(800);
        shadowOf(select).receiveResult(editAsked, shadowOf(editing).getResultCode(), shadowOf(editing).getResultIntent());
        AppHost.settle(800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tapping the row sets the selection screen's result, whose address extra must carry the
        // edited name.
        assertEquals("张三丰", ((AddressEntity) shadowOf(select).getResultIntent().getParcelableExtra("address")).getConsigneeName());
        // Editing changed the existing address and did not add one, so the server still lists
        // exactly one.
        assertEquals(1, AppHost.<List<AddressEntity>>await(RetrofitManger::loadConsigneeAddressList).size());
    }

    @Test
    public void vouchersPointsAndARedeemCodeTheServerNeverIssued() throws Exception {
        AppHost.loggedIn("13800000300", "pw300", null);
        // The first-sign-in flag is set before the Mine tab opens. Afterwards the flag must be
        // cleared and no dialog may be showing.
        SpCacheManager.setAccountFirstSignIn(AppHost.phone(), true);
        MainActivity main = mineTab();
        assertFalse(SpCacheManager.isAccountFirstSignIn(main));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());

        main.findViewById(R.id.tv_point_count).performClick();
        Activity score = AppHost.follow(main);
        AppHost.settle(800);
        assertTrue(screen(score).toString(), screen(score).contains("0 积分"));

        main.findViewById(R.id.tv_ticket_count).performClick();
        Activity vouchers = AppHost.follow(main);
        AppHost.settle(800);
        assertTrue(vouchers instanceof MyVoucherActivity);

        main.findViewById(R.id.cell_redemption_code).performClick();
        ExchangeActivity exchange = (ExchangeActivity) AppHost.follow(main);
        ((EditText) exchange.findViewById(R.id.cardNum_et)).setText("CARD0001");
        ((EditText) exchange.findViewById(R.id.code_et)).setText("123456");
        exchange.findViewById(R.id.exchange).performClick();
        AppHost.settle(800);
        // A code the server never issued gives the invalid-code toast, and the exchange screen
        // stays open for another try.
        assertEquals("兑换码无效", ShadowToast.getTextOfLatestToast());
        assertFalse(exchange.isFinishing());
    }
}
