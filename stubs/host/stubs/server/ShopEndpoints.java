/*
 * Part of the stand-in for the app's API server (the backend the app reaches under
 * <FlavorConstant.BASE>/api/). Test/run infrastructure only; not shipped with the app.
 *
 * The shop: the catalogue of goods, sale orders (created unpaid, listed, deleted) and the payment
 * calls. This server has no merchant account with Alipay or WeChat Pay and no payment provider ever
 * notifies it, so every order stays unpaid (only a test marks one paid, ServiceState.markPaid):
 * u/orderPay hands out an unsigned payment request for an unpaid order, and u/payCallback answers
 * from the order's own state. No account holds points here (points come only from paid orders and
 * redeemed codes), so a points deduction is refused. Amounts travel in cents.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShopEndpoints {

    private ShopEndpoints() {
    }

    static final int UNPAID = 10;

    /**
     * The catalogue: goods id, category (1 analysis-report voucher, 2 consumable), goods name id,
     * name, list price in cents, discount in percent, points per yuan, sort order, days a voucher
     * covers.
     */
    private static final Object[][] GOODS = {
            {101, 1, 1, "1天报告分析券", 2000, 100, 100, 1, 1},
            {102, 1, 2, "3天报告分析券", 5000, 90, 100, 2, 3},
            {103, 1, 3, "7天报告分析券", 10000, 88, 100, 3, 7},
            {104, 1, 4, "14天报告分析券", 18000, 85, 100, 4, 14},
            {105, 1, 5, "30天报告分析券", 30000, 80, 100, 5, 30},
            {201, 2, 1, "心电电极贴(30片)", 3990, 100, 100, 6, 0},
            {202, 2, 2, "数据线", 1500, 100, 100, 7, 0},
            {203, 2, 3, "充电器", 2900, 100, 100, 8, 0},
    };

    private static final String[] CATEGORY_NAMES = {null, "报告分析券", "耗材"};

    static void register(ApiServer server) {
        ServiceState state = server.state();

        server.route("u/loadGoods", true, call -> {
            List<Map<String, Object>> goods = new ArrayList<>();
            for (Object[] row : GOODS) {
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("goods_id", row[0]);
                g.put("goods_category_id", row[1]);
                g.put("goods_name_id", row[2]);
                g.put("goods_name", row[3]);
                g.put("type_no", String.valueOf(row[0]));
                g.put("norm_price", ((int) row[4]) / 100.0);
                g.put("discount", row[5]);
                g.put("points_ratio", row[6]);
                g.put("order_num", row[7]);
                g.put("status", 1);
                goods.add(g);
            }
            return Reply.sub(goods);
        });

        server.route("u/genSaleOrder", true, call -> {
            Object[] goods = goods(call.intParam("goods[0].goodsCategoryId", -1),
                    call.intParam("goods[0].goodsNameId", -1));
            if (goods == null) {
                return Reply.error("商品不存在或已下架");
            }
            int num = call.intParam("goods[0].goodsNum", 0);
            if (num < 1) {
                return Reply.error("商品数量有误");
            }
            long price = unitPrice(goods);
            long total = price * num;
            // The app works in yuan and truncates to cents, so each unit may lose up to a cent.
            long askedPrice = call.longParam("goods[0].price", -1);
            long askedTotal = call.longParam("en.totalFee", -1);
            if (askedPrice < price - 1 || askedPrice > price || askedTotal < total - num || askedTotal > total) {
                return Reply.error("订单金额有误，请刷新后重试");
            }
            long deduction = call.longParam("en.virtualDeductionFee", 0);
            if (deduction < 0 || deduction > total) {
                return Reply.error("抵扣金额有误");
            }
            if (deduction > 0 && points(call.account) < deduction * ((int) goods[6]) / 100) {
                return Reply.error("积分不足");
            }
            boolean consumable = ((int) goods[1]) == 2;
            String consignee = call.param("en.consignee", "").trim();
            String phone = call.param("en.consigneePhone", "").trim();
            String address = call.param("en.consigneeAddress", "").trim();
            if (consumable && (consignee.isEmpty() || phone.isEmpty() || address.isEmpty())) {
                return Reply.error("请填写收货地址");
            }

            long now = System.currentTimeMillis();
            long orderId = state.nextId();
            String orderNo = ServiceEndpoints.day(now).replace("-", "") + String.format("%08d", orderId);
            Map<String, Object> line = new LinkedHashMap<>();
            line.put("detail_id", state.nextId());
            line.put("goods_name", goods[3]);
            line.put("goods_category_id", goods[1]);
            line.put("goods_category_name", CATEGORY_NAMES[(int) goods[1]]);
            line.put("goods_name_id", goods[2]);
            line.put("price", price);
            line.put("goods_num", num);
            List<Map<String, Object>> detail = new ArrayList<>();
            detail.add(line);
            Map<String, Object> order = new LinkedHashMap<>();
            order.put("order_id", orderId);
            order.put("order_no", orderNo);
            order.put("user_id", call.account.userId);
            order.put("order_type_id", call.intParam("en.orderTypeId", 1));
            order.put("order_channel", call.intParam("en.orderChannel", 1));
            order.put("order_status", UNPAID);
            order.put("order_time", AccountEndpoints.time(now));
            order.put("status_time", AccountEndpoints.time(now));
            order.put("norm_price", ((int) goods[4]) * (long) num);
            order.put("discount", goods[5]);
            order.put("order_fee", total);
            order.put("virtual_deduction_fee", deduction);
            order.put("total_fee", total - deduction);
            order.put("delivery_method", call.param("en.deliveryMethod", "1"));
            if (consumable) {
                order.put("consignee", consignee);
                order.put("consignee_phone", phone);
                order.put("consignee_address", address);
            }
            order.put("detail", detail);
            call.account.saleOrders.add(order);
            return Reply.sub(saleOrder(order));
        });

        server.route("u/saleOrders", true, call -> {
            long before = call.longParam("startValue", Long.MAX_VALUE);
            int status = call.intParam("status", -1);
            int pageSize = Math.max(1, call.intParam("pageSize", 10));
            List<Map<String, Object>> page = new ArrayList<>();
            List<Map<String, Object>> orders = call.account.saleOrders;
            for (int i = orders.size() - 1; i >= 0 && page.size() < pageSize; i--) {
                Map<String, Object> order = orders.get(i);
                if ((long) order.get("order_id") < before && (status == -1 || status == (int) order.get("order_status"))) {
                    page.add(order);
                }
            }
            return Reply.ok(page);
        });

        server.route("u/delSaleOrder", true, call -> {
            String id = call.param("keyId", "");
            for (Iterator<Map<String, Object>> it = call.account.saleOrders.iterator(); it.hasNext(); ) {
                Map<String, Object> order = it.next();
                if (id.equals(String.valueOf(order.get("order_id")))) {
                    if ((int) order.get("order_status") != UNPAID) {
                        return Reply.error("该订单不能删除");
                    }
                    it.remove();
                    return Reply.ok(new LinkedHashMap<>()).message("删除成功");
                }
            }
            return Reply.error("订单不存在");
        });

        // payChannel 1 WeChat Pay, 2 Alipay. The request is built from the unpaid order; with no
        // merchant account it carries no app id and no signature, so no provider accepts it.
        server.route("u/orderPay", true, call -> {
            Map<String, Object> order = order(call.account, call.longParam("bizId", -1));
            if (order == null) {
                return Reply.error("订单不存在");
            }
            if ((int) order.get("order_status") != UNPAID) {
                return Reply.error("订单状态有误");
            }
            long fee = (long) order.get("total_fee");
            String subject = (String) ((List<Map<String, Object>>) order.get("detail")).get(0).get("goods_name");
            int channel = call.intParam("payChannel", 0);
            if (channel == 2) {
                String bizContent = "{\"out_trade_no\":\"" + order.get("order_no") + "\",\"total_amount\":\""
                        + String.format("%d.%02d", fee / 100, fee % 100) + "\",\"subject\":\"" + subject
                        + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("payParams", "biz_content=" + bizContent + "&charset=utf-8&format=json"
                        + "&method=alipay.trade.app.pay&timestamp=" + AccountEndpoints.time(System.currentTimeMillis())
                        + "&version=1.0");
                return Reply.ok(params);
            } else if (channel == 1) {
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("appid", "");
                params.put("partnerid", "");
                params.put("prepayid", "");
                params.put("apppackage", "Sign=WXPay");
                params.put("noncestr", String.valueOf(order.get("order_no")));
                params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                params.put("sign", "");
                return Reply.sub(params);
            }
            return Reply.error("不支持的支付方式");
        });

        // The app reports its client-side result; the answer is the order's own state.
        server.route("u/payCallback", true, call -> {
            Map<String, Object> order = order(call.account, call.longParam("bizId", -1));
            if (order == null) {
                return Reply.error("订单不存在");
            }
            boolean paid = (int) order.get("order_status") != UNPAID;
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("resultCode", paid ? 1 : 0);
            result.put("message", paid ? "支付成功" : "支付未完成");
            return Reply.ok(result);
        });
    }

    /** The price of one unit in cents after the discount. */
    static long unitPrice(Object[] goods) {
        return ((int) goods[4]) * (long) ((int) goods[5]) / 100;
    }

    /** The days a voucher of this goods name id covers. */
    static int days(int goodsNameId) {
        return (int) goods(1, goodsNameId)[8];
    }

    /** An account's points: none is ever credited here. */
    static long points(ServiceState.Account account) {
        return 0;
    }

    private static Object[] goods(int categoryId, int goodsNameId) {
        for (Object[] row : GOODS) {
            if ((int) row[1] == categoryId && (int) row[2] == goodsNameId) {
                return row;
            }
        }
        return null;
    }

    private static Map<String, Object> order(ServiceState.Account account, long orderId) {
        for (Map<String, Object> order : account.saleOrders) {
            if ((long) order.get("order_id") == orderId) {
                return order;
            }
        }
        return null;
    }

    /** An order as the app's SaleOrder (camel-case keys). */
    private static Map<String, Object> saleOrder(Map<String, Object> order) {
        Map<String, Object> sale = new LinkedHashMap<>();
        sale.put("orderId", order.get("order_id"));
        sale.put("orderNo", order.get("order_no"));
        sale.put("userId", order.get("user_id"));
        sale.put("orderTypeId", order.get("order_type_id"));
        sale.put("orderChannel", order.get("order_channel"));
        sale.put("orderStatus", order.get("order_status"));
        sale.put("orderTime", order.get("order_time"));
        sale.put("statusTime", order.get("status_time"));
        sale.put("normPrice", order.get("norm_price"));
        sale.put("discount", order.get("discount"));
        sale.put("orderFee", order.get("order_fee"));
        sale.put("virtualDeductionFee", order.get("virtual_deduction_fee"));
        sale.put("totalFee", order.get("total_fee"));
        sale.put("deliveryMethod", order.get("delivery_method"));
        sale.put("consignee", order.get("consignee"));
        sale.put("consigneePhone", order.get("consignee_phone"));
        sale.put("consigneeAddress", order.get("consignee_address"));
        return sale;
    }
}
