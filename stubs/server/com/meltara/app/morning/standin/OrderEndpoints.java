/*
 * Stand-in for the merchant API server: the endpoints for orders, receipts, pushes and updates
 * (today's settlement slip, one order's detail, the payment query a push triggers), the data
 * compass's transaction sources, the red-packet store list, the business licence and the
 * life-circle balance withdrawal.
 */
package com.meltara.app.morning.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class OrderEndpoints {
    private OrderEndpoints() {
    }

    static void register(StandInServer s) {
        s.register("LifeCircle/Order/TodayBill", true, OrderEndpoints::todayBill);
        s.register("LifeCircle/Order/orderDetails", true, OrderEndpoints::orderDetails);
        s.register("pay/queryOrder", true, OrderEndpoints::queryOrder);
        s.register("dataCompass/getIncomeSource", true, OrderEndpoints::incomeSource);
        s.register("LifeCircle/redPacket/getStore", true, OrderEndpoints::redPacketStores);
        s.register("admin/lifecircle/getVerityInfo", true, OrderEndpoints::verityInfo);
        s.register("lifeCircle/cashPre", true, OrderEndpoints::cashPre);
        s.register("lifeCircle/cash", true, OrderEndpoints::cash);
    }

    /** Top level todayMoney (today's takings) and todayBillCount (today's paid orders). */
    static JsonObject todayBill(Call c) {
        List<JsonObject> orders = c.orders();
        long from = Fmt.dayStart(0);
        long to = Fmt.dayStart(1);
        int count = 0;
        for (JsonObject o : orders) {
            if (Fmt.paid(o) && Fmt.time(o) >= from && Fmt.time(o) < to) {
                count++;
            }
        }
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("todayMoney", Fmt.money(Fmt.takings(orders, from, to)));
        reply.addProperty("todayBillCount", String.valueOf(count));
        return reply;
    }

    /** One of the orders the user may see, by its number; null if none. */
    private static JsonObject visibleOrder(Call c, String orderNo) {
        if (orderNo == null) {
            return null;
        }
        for (JsonObject o : c.orders()) {
            if (o.get("orderNo").getAsString().equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    private static String payTypeName(int payType) {
        switch (payType) {
            case 1:
                return "微信支付";
            case 2:
                return "支付宝支付";
            case Fmt.MEMBER_CONSUME:
                return "会员消费";
            case Fmt.MEMBER_RECHARGE:
                return "会员充值";
            case 5:
                return "京东支付";
            default:
                return "其他";
        }
    }

    private static JsonElement strOrNull(JsonObject o, String name) {
        String v = Call.str(o, name, null);
        return v == null ? JsonNull.INSTANCE : new com.google.gson.JsonPrimitive(v);
    }

    /**
     * orderNo → data {payMethod (1 member recharge, 2 member consumption, 3 other), payMethodName,
     * payTime, tradeNo (null when the channel gave none), status, storeName, orderMoney, realMoney,
     * realRecharge (recharged amount, recharges only), additional_amount (bonus or cash-back),
     * rechargeact_amount (life-circle bonus)}; -1 for an order the user may not see.
     */
    static JsonObject orderDetails(Call c) {
        JsonObject o = visibleOrder(c, c.param("orderNo"));
        if (o == null) {
            return Call.fail(-1, "订单不存在");
        }
        int payType = Fmt.payType(o);
        JsonObject d = new JsonObject();
        d.addProperty("payMethod", payType == Fmt.MEMBER_RECHARGE ? 1 : payType == Fmt.MEMBER_CONSUME ? 2 : 3);
        d.addProperty("payMethodName", payTypeName(payType));
        d.addProperty("payTime", Fmt.format(Fmt.time(o), "yyyy-MM-dd HH:mm:ss"));
        d.add("tradeNo", strOrNull(o, "tradeNo"));
        d.addProperty("status", o.get("status").getAsInt());
        d.addProperty("storeName", c.storeName(o));
        d.addProperty("orderMoney", Fmt.money(Fmt.amount(o, "money")));
        d.addProperty("realMoney", Fmt.money(Fmt.received(o)));
        d.addProperty("realRecharge", payType == Fmt.MEMBER_RECHARGE ? Fmt.money(Fmt.received(o)) : "0");
        d.addProperty("additional_amount", Fmt.money(Fmt.amount(o, "additional_amount")));
        d.addProperty("rechargeact_amount", Fmt.money(Fmt.amount(o, "rechargeact_amount")));
        return Call.ok("获取成功", d);
    }

    /**
     * orderNo (type: the channel, not needed here) → the payment result. Paid: 200 data {order_sn,
     * transaction_id, pay_way (5 for a member recharge, else the order's payWay), pay_type,
     * order_price (received), total_fee (order amount), quota (the part not discounted),
     * discount[] {discount_name, discount_fee}, pay_time, store_name, member_blance (member
     * payments), status}. Unpaid: -104; cancelled or refunded: -200; unknown order: -1.
     */
    static JsonObject queryOrder(Call c) {
        String orderNo = c.anyParam("orderNo", "order_sn");
        JsonObject o = null;
        for (JsonObject x : c.ofCompany("orders")) {
            if (orderNo != null && x.get("orderNo").getAsString().equals(orderNo)) {
                o = x;
            }
        }
        if (o == null) {
            return Call.fail(-1, "订单不存在");
        }
        int status = o.get("status").getAsInt();
        if (status == 0) {
            return Call.fail(-104, "订单未支付");
        }
        if (status != Fmt.PAID) {
            return Call.fail(-200, "订单" + Fmt.statusText(o));
        }
        int payType = Fmt.payType(o);
        BigDecimal total = Fmt.amount(o, "money");
        BigDecimal received = Fmt.received(o);
        JsonObject d = new JsonObject();
        d.addProperty("order_sn", o.get("orderNo").getAsString());
        d.add("transaction_id", strOrNull(o, "tradeNo"));
        d.addProperty("pay_way", payType == Fmt.MEMBER_RECHARGE ? 5 : Call.integer(o, "payWay", 4));
        d.addProperty("pay_type", payType);
        d.addProperty("order_price", Fmt.money(received));
        d.addProperty("total_fee", Fmt.money(total));
        d.addProperty("quota", Call.str(o, "quota", "0.00"));
        JsonArray discount = new JsonArray();
        if (total.compareTo(received) > 0) {
            JsonObject dis = new JsonObject();
            dis.addProperty("discount_name", Call.str(o, "discountName", "优惠"));
            dis.addProperty("discount_fee", Fmt.money(total.subtract(received)));
            discount.add(dis);
        }
        d.add("discount", discount);
        d.addProperty("pay_time", Fmt.format(Fmt.time(o), "yyyy-MM-dd HH:mm:ss"));
        d.addProperty("store_name", c.storeName(o));
        JsonObject member = member(c, Call.str(o, "memberNo", null));
        if (member != null) {
            d.addProperty("member_blance", Fmt.money(Fmt.amount(member, "balance")));
        }
        d.addProperty("status", status);
        return Call.ok("支付成功", d);
    }

    private static JsonObject member(Call c, String memberNo) {
        for (JsonObject m : c.ofCompany("members")) {
            if (memberNo != null && m.get("memberNo").getAsString().equals(memberNo)) {
                return m;
            }
        }
        return null;
    }

    /**
     * day (7 or 30), storeId (store ids, comma separated; absent or "0" = all) → top level online
     * {total, data[] {percent (share of the amount, a fraction), type (source id), total (count)}}
     * and live {total, data[] {percent, source, total}} over the paid orders of the last `day`
     * days. An order's source is its own sourceId / source, else by payWay: 1 (public account) →
     * online 15 (store pay code), 3 (card) → live "POS机", else live "APP收银台".
     */
    static JsonObject incomeSource(Call c) {
        int day = c.intParam("day", 7);
        String storeIds = c.param("storeId");
        List<String> stores = storeIds == null || storeIds.equals("0") ? null : Arrays.asList(storeIds.split(","));
        long from = Fmt.dayStart(-(day - 1));
        long to = Fmt.dayStart(1);
        Map<String, BigDecimal> onlineMoney = new LinkedHashMap<>();
        Map<String, Integer> onlineCount = new LinkedHashMap<>();
        Map<String, BigDecimal> liveMoney = new LinkedHashMap<>();
        Map<String, Integer> liveCount = new LinkedHashMap<>();
        for (JsonObject o : c.ofCompany("orders")) {
            long t = Fmt.time(o);
            if (!Fmt.paid(o) || t < from || t >= to) {
                continue;
            }
            if (stores != null && !stores.contains(Call.str(o, "storeId", ""))) {
                continue;
            }
            int payWay = Call.integer(o, "payWay", 4);
            boolean online = o.has("sourceId") || (!o.has("source") && payWay == 1);
            if (online) {
                String key = String.valueOf(Call.integer(o, "sourceId", 15));
                onlineMoney.put(key, onlineMoney.getOrDefault(key, BigDecimal.ZERO).add(Fmt.received(o)));
                onlineCount.put(key, onlineCount.getOrDefault(key, 0) + 1);
            } else {
                String key = Call.str(o, "source", payWay == 3 ? "POS机" : "APP收银台");
                liveMoney.put(key, liveMoney.getOrDefault(key, BigDecimal.ZERO).add(Fmt.received(o)));
                liveCount.put(key, liveCount.getOrDefault(key, 0) + 1);
            }
        }
        JsonObject reply = Call.ok("获取成功");
        reply.add("online", sources(onlineMoney, onlineCount, "type"));
        reply.add("live", sources(liveMoney, liveCount, "source"));
        return reply;
    }

    private static JsonObject sources(Map<String, BigDecimal> money, Map<String, Integer> count, String keyName) {
        BigDecimal sum = BigDecimal.ZERO;
        int n = 0;
        for (String k : money.keySet()) {
            sum = sum.add(money.get(k));
            n += count.get(k);
        }
        JsonArray data = new JsonArray();
        for (String k : money.keySet()) {
            JsonObject r = new JsonObject();
            double share = sum.signum() == 0 ? 0 : money.get(k).divide(sum, 4, RoundingMode.HALF_UP).doubleValue();
            r.addProperty("percent", share);
            if (keyName.equals("type")) {
                r.addProperty("type", Integer.parseInt(k));
            } else {
                r.addProperty("source", k);
            }
            r.addProperty("total", String.valueOf(count.get(k)));
            data.add(r);
        }
        JsonObject o = new JsonObject();
        o.addProperty("total", String.valueOf(n));
        o.add("data", data);
        return o;
    }

    /** data[] {store_id, store_name} of the company's stores that are online (may send red packets). */
    static JsonObject redPacketStores(Call c) {
        JsonArray rows = new JsonArray();
        for (JsonObject s : c.ofCompany("stores")) {
            if (Call.integer(s, "is_online", 1) == 1) {
                JsonObject r = new JsonObject();
                r.addProperty("store_id", s.get("store_id").getAsString());
                r.addProperty("store_name", s.get("store_name").getAsString());
                rows.add(r);
            }
        }
        return Call.ok("获取成功", rows);
    }

    /** data {licenseNo, licenseName, licenseRound} of the company's licence (data.licences); -1 if none. */
    static JsonObject verityInfo(Call c) {
        for (JsonObject l : c.ofCompany("licences")) {
            JsonObject d = new JsonObject();
            d.addProperty("licenseNo", Call.str(l, "licenseNo", ""));
            d.addProperty("licenseName", Call.str(l, "licenseName", ""));
            d.addProperty("licenseRound", Call.str(l, "licenseRound", ""));
            return Call.ok("获取成功", d);
        }
        return Call.fail(-1, "暂未提交经营信息");
    }

    // ------------------------------------------------------------------ life-circle withdrawal

    private static JsonObject account(Call c) {
        List<JsonObject> accounts = c.ofCompany("lifeCircleAccounts");
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /** All-time takings of the company and what its withdrawals (not failed) took out. */
    private static BigDecimal[] balance(Call c) {
        BigDecimal income = Fmt.takings(c.ofCompany("orders"), Long.MIN_VALUE, Long.MAX_VALUE);
        BigDecimal out = BigDecimal.ZERO;
        for (JsonObject w : c.ofCompany("withdrawals")) {
            if (Call.integer(w, "status", 0) != 2) {
                out = out.add(Fmt.amount(w, "money")).add(Fmt.amount(w, "fee"));
            }
        }
        return new BigDecimal[]{income, out, income.subtract(out)};
    }

    /**
     * data {maxMoney (what may be withdrawn now), minMoney, cardNo, name, cashTime (arrival
     * date), totalMoney (all-time takings), totalBalance (withdrawn so far)}; owner only.
     */
    static JsonObject cashPre(Call c) {
        JsonObject a = account(c);
        if (!c.isOwner() || a == null) {
            return Call.fail(-1, "您没有提现权限");
        }
        BigDecimal[] b = balance(c);
        JsonObject d = new JsonObject();
        d.addProperty("maxMoney", Fmt.money(b[2].max(BigDecimal.ZERO)));
        d.addProperty("minMoney", Fmt.money(Fmt.amount(a, "minMoney")));
        d.addProperty("cardNo", Call.str(a, "cardNo", ""));
        d.addProperty("name", Call.str(a, "name", ""));
        d.addProperty("cashTime", Fmt.format(Fmt.dayStart(Call.integer(a, "cashDays", 1)), "yyyy-MM-dd"));
        d.addProperty("totalMoney", Fmt.money(b[0]));
        d.addProperty("totalBalance", Fmt.money(b[1]));
        return Call.ok("获取成功", d);
    }

    /**
     * money, password (lower-case md5 of the withdrawal password) → a new withdrawal in
     * data.withdrawals (status 0 processing), 200 with the arrival date in msg; -1 for a wrong
     * password or an amount outside min..available.
     */
    static JsonObject cash(Call c) {
        JsonObject a = account(c);
        if (!c.isOwner() || a == null) {
            return Call.fail(-1, "您没有提现权限");
        }
        String password = c.param("password");
        if (password == null || !StandInServer.md5(Call.str(a, "payPassword", "")).equalsIgnoreCase(password)) {
            return Call.fail(-1, "提现密码错误");
        }
        BigDecimal money = Fmt.amount(c.param("money"));
        BigDecimal[] b = balance(c);
        if (money.signum() <= 0 || money.compareTo(b[2]) > 0) {
            return Call.fail(-1, "提现金额超过可提现余额");
        }
        if (money.compareTo(Fmt.amount(a, "minMoney")) < 0) {
            return Call.fail(-1, "提现金额不能小于" + Fmt.money(Fmt.amount(a, "minMoney")) + "元");
        }
        JsonArray all = StandInServer.array(c.data(), "withdrawals");
        JsonObject w = new JsonObject();
        w.addProperty("withdrawNo", "WD" + Fmt.format(Fmt.now(), "yyyyMMdd") + String.format("%04d", all.size() + 1));
        w.addProperty("companyId", c.company().get("id").getAsInt());
        w.addProperty("uid", c.uid());
        w.addProperty("money", Fmt.money(money));
        w.addProperty("fee", "0.00");
        w.addProperty("type", 1);
        w.addProperty("status", 0);
        w.addProperty("cardNo", Call.str(a, "cardNo", ""));
        w.addProperty("time", Fmt.now());
        all.add(w);
        String arrival = Fmt.format(Fmt.dayStart(Call.integer(a, "cashDays", 1)), "yyyy-MM-dd");
        return Call.ok("提现申请已提交，预计" + arrival + "前到账");
    }
}
