/*
 * Places electrode orders through ScorePay.generateOrder and checks the amounts on both the app's
 * side and the server's. electrodes builds an OrderInfo whose totalFee is count times unit price
 * in yuan, with a full address. refusal runs an order that must fail and returns the
 * IllegalStateException message that AppHost.await throws. One test shows a truncated total
 * accepted while the server charges its own; the other shows three refused orders leaving nothing
 * stored.
 */
package com.sollatix.redesign.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sollatix.demo.AppHost;
import com.sollatix.demo.net.RetrofitManger;
import com.sollatix.redesign.entity.AddressEntity;
import com.sollatix.redesign.entity.Order;
import com.sollatix.redesign.pay.model.OrderInfo;
import com.sollatix.redesign.pay.model.SaleOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Order amounts: the app works in yuan and sends cents truncated; the server prices from its catalogue in cents,
 * accepts the app's truncation and refuses a price or points deduction it does not back.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleOrderAmountsTest {

    private static OrderInfo electrodes(int count, double unitPrice) {
        OrderInfo info = new OrderInfo();
        info.orderTypeId = 1;
        info.goodsCategoryId = 2;
        info.goodsNameId = 1;
        info.price = unitPrice;
        info.goodCount = count;
        // The total is a double: 3 × 39.9 comes out just below 119.7, and that is why it truncates
        // to one cent less.
        info.totalFee = count * unitPrice;
        info.addressEntity = new AddressEntity();
        info.addressEntity.setConsigneeName("王五");
        info.addressEntity.setConsigneePhone("13912345678");
        info.addressEntity.setNodeFullName("北京市北京市东城区");
        info.addressEntity.setConsigneeAddr("东华门大街1号");
        return info;
    }

    private static String refusal(OrderInfo info) {
        try {
            AppHost.<SaleOrder>await(o -> new ScorePay(IPay.BIZTYPE_SALEORDER).generateOrder(info, o));
        } catch (IllegalStateException e) {
            return e.getMessage();
        }
        // Getting here means await returned an order, so the test fails; the return after fail is
        // never reached.
        fail("order accepted");
        return null;
    }

    @Test
    public void centsLostToTruncationAreAcceptedAndTheServerChargesItsOwnTotal() throws Exception {
        AppHost.loggedIn("13800000271", "pw271", null);
        OrderInfo info = electrodes(3, 39.9);
        // (long)(119.699… × 100) truncates to 11969, one cent below the 3 × 3990 = 11970 that the
        // server charges next.
        assertEquals(11969, (long) (info.totalFee * 100));

        SaleOrder order = AppHost.await(o -> new ScorePay(IPay.BIZTYPE_SALEORDER).generateOrder(info, o));

        assertEquals(11970, order.getTotalFee(), 0);
        List<Order> orders = AppHost.await(o -> RetrofitManger.getSaleOrders(Integer.MAX_VALUE, Order.UNPAIED, o));
        // The server keeps prices in cents, so a unit price of 39.9 yuan comes back as 3990.
        assertEquals(3990, orders.get(0).getDetail().get(0).getPrice(), 0);
        assertEquals("北京市北京市东城区东华门大街1号", orders.get(0).getConsigneeAddress());
    }

    @Test
    public void aStalePriceOrAPointsDeductionWithoutPointsIsRefused() throws Exception {
        AppHost.loggedIn("13800000272", "pw272", null);
        // 30.0 does not match the catalogue price, a 39.9 points deduction for a user with no
        // points fails, and a null address is refused; each refusal is matched by its message
        // text.
        assertTrue(refusal(electrodes(1, 30.0)).contains("订单金额有误"));
        OrderInfo withPoints = electrodes(1, 39.9);
        withPoints.virtualDeductionFee = 39.9;
        assertTrue(refusal(withPoints).contains("积分不足"));
        OrderInfo noAddress = electrodes(1, 39.9);
        noAddress.addressEntity = null;
        assertTrue(refusal(noAddress).contains("收货地址"));
        // None of the three refusals left an order of any status on the server.
        assertTrue(AppHost.<List<Order>>await(o -> RetrofitManger.getSaleOrders(Integer.MAX_VALUE, -1, o)).isEmpty());
    }
}
