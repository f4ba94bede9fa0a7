/*
 * Stand-in for the merchant API server: the endpoints for cashiers, data, bills and marketing.
 */
package com.meltara.app.morning.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class CashierEndpoints {
    private CashierEndpoints() {
    }

    static void register(StandInServer s) {
        s.register("storeManager/getCashierByStore", true, CashierEndpoints::cashiersByStore);
        s.register("storeManager/getAddCashierBefore", true, CashierEndpoints::addCashierBefore);
        s.register("storeManager/addCashier", true, CashierEndpoints::addCashier);
        s.register("storeManager/updateCashierStatus", true, CashierEndpoints::updateStatus);
        s.register("storeManager/updateCashierRole", true, CashierEndpoints::updateRole);
        s.register("storeManager/updateCashierRealName", true, CashierEndpoints::updateRealName);
        s.register("storeManager/checkManagerPassword", true, CashierEndpoints::checkManagerPassword);
        s.register("storeManager/updateCashierPassword", true, CashierEndpoints::updatePassword);
        s.register("admin/getLifeCircleDiscountableStores", true, CashierEndpoints::storesByCity);
        s.register("push/addPushStore", true, CashierEndpoints::addPushStores);
        s.register("LifeCircle/Order/SumOfData", true, CashierEndpoints::sumOfData);
        s.register("LifeCircle/Order/getCashier", true, CashierEndpoints::cashiersByInitial);
        s.register("LifeCircle/User/SubAccountOfData", true, CashierEndpoints::subAccountData);
        s.register("admin/getLifeCircleDataCompass", true, CashierEndpoints::dataCompass);
        s.register("LifeCircle/Order/IncomeByTime", true, CashierEndpoints::incomeByTime);
        s.register("LifeCircle/Order/BillList", true, CashierEndpoints::billList);
        s.register("comment/info", true, CashierEndpoints::commentInfo);
        s.register("admin/getLifeCircleDiscountList", true, CashierEndpoints::discountList);
        s.register("store/undercarriage", true, CashierEndpoints::takeDiscountDown);
        s.register("admin/addLifeCircleDiscount", true, CashierEndpoints::addDiscount);
        s.register("LifeCircle/Message/list", true, CashierEndpoints::messageList);
        s.register("message/info", true, CashierEndpoints::messageInfo);
        s.register("message/send", true, CashierEndpoints::sendMessage);
        s.register("message/add", true, CashierEndpoints::addMessage);
        s.register("LifeCircle/Message/getCanAddRedpacketStoreList", true, CashierEndpoints::redPacketPushStores);
        s.register("LifeCircle/Message/redpacketPush", true, CashierEndpoints::pushRedPacket);
        s.register("LifeCircle/redPacket/getList", true, CashierEndpoints::redPacketList);
        s.register("LifeCircle/redPacket/getRedpacketOrderList", true, CashierEndpoints::redPacketOrders);
        s.register("LifeCircle/redPacket/getRedpacketOrderInfo", true, CashierEndpoints::redPacketOrderInfo);
        s.register("notice/list", true, CashierEndpoints::noticeList);
        s.register("notice/add", true, CashierEndpoints::addNotice);
        s.register("admin/getStoreBySort", true, CashierEndpoints::reviewStores);
        s.register("admin/getComments", true, CashierEndpoints::comments);
    }

    // ------------------------------------------------------------------ cashiers

    /** The stores the user manages: all the company's for the owner, their own for a store manager. */
    private static List<JsonObject> managedStores(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : c.ofCompany("stores")) {
            if (c.isOwner() || st.get("store_id").getAsString().equals(Call.str(c.user, "storeId", ""))) {
                out.add(st);
            }
        }
        return out;
    }

    private static boolean canManage(Call c) {
        return c.isOwner() || Call.integer(c.user, "role_type", 2) == 1;
    }

    /** A cashier (a sub-account of the user's company in a store the user manages), or null. */
    private static JsonObject cashier(Call c, String id) {
        JsonObject u = id == null ? null : c.server.findUser(id);
        if (u == null || u.get("role_id").getAsInt() == 0
                || !u.get("companyId").getAsString().equals(c.user.get("companyId").getAsString())) {
            return null;
        }
        for (JsonObject st : managedStores(c)) {
            if (st.get("store_id").getAsString().equals(Call.str(u, "storeId", ""))) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject profile(Call c, JsonObject u) {
        JsonObject all = c.data().has("cashierProfiles") ? c.data().getAsJsonObject("cashierProfiles") : null;
        if (all == null) {
            all = new JsonObject();
            c.data().add("cashierProfiles", all);
        }
        String uid = u.get("uid").getAsString();
        if (!all.has(uid)) {
            all.add(uid, new JsonObject());
        }
        return all.getAsJsonObject(uid);
    }

    private static JsonObject role(Call c, int roleId) {
        for (JsonElement e : StandInServer.array(c.data(), "roles")) {
            if (e.getAsJsonObject().get("roleId").getAsInt() == roleId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A cashier's takings between two instants (paid orders they took). */
    private static BigDecimal takingsOf(Call c, String uid, long from, long to) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : c.ofCompany("orders")) {
            if (uid.equals(Call.str(o, "cashierUid", ""))) {
                mine.add(o);
            }
        }
        return Fmt.takings(mine, from, to);
    }

    /**
     * data[]{storeName, data[]{id, userName, realName, role, status, password, createIp, createTime,
     * lastTime, todayIncome, weekIncome, monthIncome}} per managed store; -100 for a plain cashier.
     */
    static JsonObject cashiersByStore(Call c) {
        if (!canManage(c)) {
            return Call.fail(-100, "您没有管理收银员的权限");
        }
        long tomorrow = Fmt.dayStart(1);
        JsonArray groups = new JsonArray();
        for (JsonObject st : managedStores(c)) {
            JsonArray list = new JsonArray();
            for (JsonElement e : StandInServer.array(c.data(), "users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("role_id").getAsInt() == 0 || !st.get("store_id").getAsString().equals(Call.str(u, "storeId", ""))) {
                    continue;
                }
                JsonObject p = profile(c, u);
                String uid = u.get("uid").getAsString();
                JsonObject r = role(c, u.get("role_id").getAsInt());
                JsonObject d = new JsonObject();
                d.addProperty("id", uid);
                d.addProperty("userName", u.get("username").getAsString());
                d.addProperty("realName", Call.str(p, "realName", ""));
                d.addProperty("role", r == null ? "" : r.get("roleName").getAsString());
                d.addProperty("status", Call.integer(u, "status", 1));
                d.addProperty("password", "******");
                d.addProperty("createIp", Call.str(p, "createIp", ""));
                d.addProperty("createTime", Call.str(p, "createTime", ""));
                d.addProperty("lastTime", Call.str(p, "lastTime", "未登录"));
                d.addProperty("todayIncome", Fmt.money(takingsOf(c, uid, Fmt.dayStart(0), tomorrow)));
                d.addProperty("weekIncome", Fmt.money(takingsOf(c, uid, Fmt.weekStart(), tomorrow)));
                d.addProperty("monthIncome", Fmt.money(takingsOf(c, uid, Fmt.monthStart(), tomorrow)));
                list.add(d);
            }
            JsonObject g = new JsonObject();
            g.addProperty("storeName", st.get("store_name").getAsString());
            g.add("data", list);
            groups.add(g);
        }
        return Call.ok("获取成功", groups);
    }

    /** Top level: randomNo (a free work-number suffix), stores[]{storeName, storeId}, roles[]{roleName, roleId}. */
    static JsonObject addCashierBefore(Call c) {
        if (!canManage(c)) {
            return Call.fail(-100, "您没有管理收银员的权限");
        }
        JsonObject reply = Call.ok("获取成功");
        int n = StandInServer.array(c.data(), "users").size();
        String no;
        do {
            n++;
            no = String.format("%03d", n);
        } while (usernameTakenWithSuffix(c, no));
        reply.addProperty("randomNo", no);
        JsonArray stores = new JsonArray();
        for (JsonObject st : managedStores(c)) {
            JsonObject o = new JsonObject();
            o.addProperty("storeName", st.get("store_name").getAsString());
            o.addProperty("storeId", st.get("store_id").getAsInt());
            stores.add(o);
        }
        reply.add("stores", stores);
        JsonArray roles = new JsonArray();
        for (JsonElement e : StandInServer.array(c.data(), "roles")) {
            JsonObject o = new JsonObject();
            o.addProperty("roleName", e.getAsJsonObject().get("roleName").getAsString());
            o.addProperty("roleId", e.getAsJsonObject().get("roleId").getAsInt());
            roles.add(o);
        }
        reply.add("roles", roles);
        return reply;
    }

    private static boolean usernameTakenWithSuffix(Call c, String suffix) {
        for (JsonElement e : StandInServer.array(c.data(), "users")) {
            if (e.getAsJsonObject().get("username").getAsString().endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * userName, password, rpassword (md5), storeId, roleId, realName → a new sub-account in that
     * store; its password is kept as the posted md5 ("passwordMd5").
     */
    static JsonObject addCashier(Call c) {
        if (!canManage(c)) {
            return Call.fail(-100, "您没有管理收银员的权限");
        }
        String userName = c.param("userName");
        String password = c.param("password");
        String realName = c.param("realName");
        String storeId = c.param("storeId");
        JsonObject r = role(c, c.intParam("roleId", -1));
        if (userName == null || realName == null || password == null) {
            return Call.fail(-1, "请填写完整的收银员信息");
        }
        if (!password.equals(c.param("rpassword"))) {
            return Call.fail(-1, "两次输入的密码不一致");
        }
        boolean storeOk = false;
        for (JsonObject st : managedStores(c)) {
            storeOk |= st.get("store_id").getAsString().equals(storeId);
        }
        if (!storeOk || r == null) {
            return Call.fail(-1, "门店或角色不存在");
        }
        for (JsonElement e : StandInServer.array(c.data(), "users")) {
            if (e.getAsJsonObject().get("username").getAsString().equals(userName)) {
                return Call.fail(-1, "该工号已存在");
            }
        }
        int max = 0;
        for (JsonElement e : StandInServer.array(c.data(), "users")) {
            max = Math.max(max, e.getAsJsonObject().get("uid").getAsInt());
        }
        JsonObject u = new JsonObject();
        u.addProperty("uid", String.valueOf(max + 1));
        u.addProperty("username", userName);
        u.addProperty("password", "");
        u.addProperty("passwordMd5", password.toLowerCase());
        u.addProperty("role_id", r.get("roleId").getAsInt());
        u.addProperty("role_type", r.get("role_type").getAsInt());
        u.addProperty("companyId", c.user.get("companyId").getAsInt());
        u.addProperty("storeId", Integer.parseInt(storeId));
        u.addProperty("status", 1);
        u.addProperty("canCollect", true);
        u.addProperty("mobile", "");
        u.addProperty("qq", "");
        u.addProperty("email", "");
        u.addProperty("headerpic", "");
        StandInServer.array(c.data(), "users").add(u);
        JsonObject p = profile(c, u);
        p.addProperty("realName", realName);
        p.addProperty("createIp", "127.0.0.1");
        p.addProperty("createTime", Fmt.format(Fmt.now(), "yyyy-MM-dd HH:mm:ss"));
        p.addProperty("lastTime", "未登录");
        return Call.ok("收银员" + realName + "添加成功，工号" + userName);
    }

    /** id, status (1 enabled / 0 disabled). */
    static JsonObject updateStatus(Call c) {
        JsonObject u = cashier(c, c.param("id"));
        if (u == null) {
            return Call.fail(-1, "收银员不存在");
        }
        int status = c.intParam("status", -1);
        if (status != 0 && status != 1) {
            return Call.fail(-1, "状态错误");
        }
        u.addProperty("status", status);
        return Call.ok(status == 1 ? "已启用该收银员" : "已停用该收银员");
    }

    /** id, roleId. */
    static JsonObject updateRole(Call c) {
        JsonObject u = cashier(c, c.param("id"));
        JsonObject r = role(c, c.intParam("roleId", -1));
        if (u == null || r == null) {
            return Call.fail(-1, u == null ? "收银员不存在" : "角色不存在");
        }
        u.addProperty("role_id", r.get("roleId").getAsInt());
        u.addProperty("role_type", r.get("role_type").getAsInt());
        return Call.ok("角色修改成功");
    }

    /** id, realName. */
    static JsonObject updateRealName(Call c) {
        JsonObject u = cashier(c, c.param("id"));
        String name = c.param("realName");
        if (u == null || name == null) {
            return Call.fail(-1, u == null ? "收银员不存在" : "用户名不能为空");
        }
        profile(c, u).addProperty("realName", name.trim());
        return Call.ok("修改成功");
    }

    /** password (md5 of the manager's own password). */
    static JsonObject checkManagerPassword(Call c) {
        String posted = c.param("password", "");
        if (!canManage(c) || !posted.equalsIgnoreCase(md5Of(c.user))) {
            return Call.fail(-1, "店长密码错误");
        }
        return Call.ok("验证成功");
    }

    private static String md5Of(JsonObject u) {
        String md5 = Call.str(u, "passwordMd5", "");
        return md5.isEmpty() ? StandInServer.md5(u.get("password").getAsString()) : md5;
    }

    /** id, password, rpassword (md5): the cashier's new password, kept as "passwordMd5". */
    static JsonObject updatePassword(Call c) {
        JsonObject u = cashier(c, c.param("id"));
        String password = c.param("password");
        if (u == null || password == null) {
            return Call.fail(-1, u == null ? "收银员不存在" : "请输入密码");
        }
        if (!password.equals(c.param("rpassword"))) {
            return Call.fail(-1, "两次输入的密码不一致");
        }
        u.addProperty("passwordMd5", password.toLowerCase());
        return Call.ok("密码重置成功");
    }

    // ------------------------------------------------------------------ stores

    /** The stores the user may pick: the company's for the owner, their own store otherwise. */
    private static List<JsonObject> visibleStores(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : c.ofCompany("stores")) {
            if (c.isOwner() || st.get("store_id").getAsString().equals(Call.str(c.user, "storeId", ""))) {
                out.add(st);
            }
        }
        return out;
    }

    private static String city(Call c, JsonObject store) {
        JsonObject cities = c.data().has("storeCities") ? c.data().getAsJsonObject("storeCities") : new JsonObject();
        return Call.str(cities, store.get("store_id").getAsString(), "其他");
    }

    /**
     * type (1 discount, 2 data, 3 single store) → data[]{city, data[]{id, name, isPush}}: the
     * visible stores grouped by city (isPush: whether it gets voice/print pushes, 1 unless turned off).
     */
    static JsonObject storesByCity(Call c) {
        JsonArray groups = new JsonArray();
        for (JsonObject st : visibleStores(c)) {
            String city = city(c, st);
            JsonObject group = null;
            for (JsonElement g : groups) {
                if (g.getAsJsonObject().get("city").getAsString().equals(city)) {
                    group = g.getAsJsonObject();
                }
            }
            if (group == null) {
                group = new JsonObject();
                group.addProperty("city", city);
                group.add("data", new JsonArray());
                groups.add(group);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", st.get("store_id").getAsInt());
            o.addProperty("name", st.get("store_name").getAsString());
            o.addProperty("isPush", Call.integer(st, "isPush", 1));
            group.getAsJsonArray("data").add(o);
        }
        return Call.ok("获取成功", groups);
    }

    /** stores (comma list, may be empty): the stores that get pushes; the others' "isPush" turns 0. */
    static JsonObject addPushStores(Call c) {
        List<String> ids = idList(c.param("stores", ""));
        for (JsonObject st : visibleStores(c)) {
            st.addProperty("isPush", ids.contains(st.get("store_id").getAsString()) ? 1 : 0);
        }
        return Call.ok("设置成功");
    }

    static List<String> idList(String commaList) {
        List<String> out = new ArrayList<>();
        for (String s : commaList.split(",")) {
            if (!s.trim().isEmpty()) {
                out.add(s.trim());
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ data summaries

    /** "yyyy-M-d" (unpadded) → epoch seconds of that day's start. */
    static long day(String yMd) {
        String[] p = yMd.trim().split("-");
        return java.time.LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]))
                .atStartOfDay(Fmt.zone()).toEpochSecond();
    }

    /** Paid orders of the list in [from, to), of the stores (null: all) and cashier (null: all). */
    private static List<JsonObject> paidOrders(List<JsonObject> orders, List<String> stores, String cashierId, long from, long to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : orders) {
            long t = Fmt.time(o);
            if (!Fmt.paid(o) || t < from || t >= to) {
                continue;
            }
            if (stores != null && !stores.contains(Call.str(o, "storeId", ""))) {
                continue;
            }
            if (cashierId != null && !cashierId.equals(Call.str(o, "cashierUid", ""))) {
                continue;
            }
            out.add(o);
        }
        return out;
    }

    /** {orderCount, orderMoney (sum of order amounts), realIncome (takings), netIncome (takings less service fees)}. */
    private static JsonObject summary(Call c, List<JsonObject> orders) {
        BigDecimal orderMoney = BigDecimal.ZERO;
        BigDecimal fees = BigDecimal.ZERO;
        JsonObject company = c.company();
        BigDecimal wechat = Fmt.amount(Call.str(company, "wechat_total_fee", "0"));
        BigDecimal alipay = Fmt.amount(Call.str(company, "alipay_total_fee", "0"));
        for (JsonObject o : orders) {
            orderMoney = orderMoney.add(Fmt.amount(o, "money"));
            int pt = Fmt.payType(o);
            if (pt == 1 || pt == 2) {
                fees = fees.add(Fmt.received(o).multiply(pt == 1 ? wechat : alipay).divide(new BigDecimal(100)));
            }
        }
        BigDecimal real = Fmt.takings(orders, Long.MIN_VALUE, Long.MAX_VALUE);
        JsonObject d = new JsonObject();
        d.addProperty("orderCount", String.valueOf(orders.size()));
        d.addProperty("orderMoney", Fmt.money(orderMoney));
        d.addProperty("realIncome", Fmt.money(real));
        d.addProperty("netIncome", Fmt.money(real.subtract(fees)));
        return d;
    }

    /** stores (comma list), startTime, endTime ("yyyy-M-d", both days included), cashierId? → data summary. */
    static JsonObject sumOfData(Call c) {
        String start = c.param("startTime");
        String end = c.param("endTime");
        if (start == null || end == null) {
            return Call.fail(-200, "请选择时间");
        }
        List<String> stores = idList(c.param("stores", ""));
        if (stores.isEmpty()) {
            return Call.fail(-200, "请选择门店");
        }
        return Call.ok("获取成功", summary(c, paidOrders(c.orders(), stores, c.param("cashierId"), day(start), day(end) + 86400)));
    }

    /**
     * startTime, endTime, cashierId → data {orderCount, orderMoney, realIncome} of that cashier in
     * the user's stores (a cashier: only their own); without cashierId, of the user's own orders.
     */
    static JsonObject subAccountData(Call c) {
        String cashierId = c.param("cashierId");
        if (!canManage(c) && cashierId != null && !cashierId.equals(c.uid())) {
            return Call.fail(-200, "只能查看自己的数据");
        }
        if (cashierId != null && !cashierId.equals(c.uid()) && cashier(c, cashierId) == null) {
            return Call.fail(-200, "收银员不存在");
        }
        List<String> stores = null;
        if (!c.isOwner()) {
            stores = new ArrayList<>();
            for (JsonObject st : visibleStores(c)) {
                stores.add(st.get("store_id").getAsString());
            }
        }
        String start = c.param("startTime", "1970-1-1");
        String end = c.param("endTime", Fmt.format(Fmt.now(), "yyyy-M-d"));
        List<JsonObject> orders = cashierId == null ? c.orders() : c.ofCompany("orders");
        return Call.ok("获取成功", summary(c, paidOrders(orders, stores, cashierId, day(start), day(end) + 86400)));
    }

    /** data[]{pinyin (initial letter), data[]{id:int, real_name}}: the cashiers the user manages, by initial. */
    static JsonObject cashiersByInitial(Call c) {
        java.util.TreeMap<String, JsonArray> byLetter = new java.util.TreeMap<>();
        for (JsonObject st : managedStores(c)) {
            for (JsonElement e : StandInServer.array(c.data(), "users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("role_id").getAsInt() == 0 || !st.get("store_id").getAsString().equals(Call.str(u, "storeId", ""))) {
                    continue;
                }
                JsonObject p = profile(c, u);
                String letter = Call.str(p, "initial", u.get("username").getAsString().substring(0, 1)).toLowerCase();
                JsonObject o = new JsonObject();
                o.addProperty("id", u.get("uid").getAsInt());
                o.addProperty("real_name", Call.str(p, "realName", u.get("username").getAsString()));
                byLetter.computeIfAbsent(letter, k -> new JsonArray()).add(o);
            }
        }
        JsonArray groups = new JsonArray();
        for (java.util.Map.Entry<String, JsonArray> e : byLetter.entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("pinyin", e.getKey());
            g.add("data", e.getValue());
            groups.add(g);
        }
        return Call.ok("获取成功", groups);
    }

    /**
     * dateType (2 today by hour, 1 the last 7 days by day), storeIds (comma list), dataCompassType
     * (2 takings, 1 paid order count) → total, data[]{time, total (number)}.
     */
    static JsonObject dataCompass(Call c) {
        List<String> stores = idList(c.param("storeIds", ""));
        if (stores.isEmpty()) {
            return Call.fail(-1, "请选择门店");
        }
        boolean money = c.intParam("dataCompassType", 2) == 2;
        boolean today = c.intParam("dateType", 2) == 2;
        JsonArray points = new JsonArray();
        BigDecimal total = BigDecimal.ZERO;
        int slots = today ? 24 : 7;
        for (int i = 0; i < slots; i++) {
            long from = today ? Fmt.dayStart(0) + i * 3600L : Fmt.dayStart(i - 6);
            long to = today ? from + 3600 : Fmt.dayStart(i - 5);
            List<JsonObject> orders = paidOrders(c.orders(), stores, null, from, to);
            BigDecimal v = money ? Fmt.takings(orders, from, to) : new BigDecimal(orders.size());
            total = total.add(v);
            JsonObject p = new JsonObject();
            p.addProperty("time", today ? String.format("%02d:00", i) : Fmt.format(from, "MM-dd"));
            p.add("total", new com.google.gson.JsonPrimitive(money ? v.setScale(2, java.math.RoundingMode.HALF_UP) : v));
            points.add(p);
        }
        JsonObject reply = Call.ok("获取成功", points);
        reply.addProperty("total", money ? Fmt.money(total) : total.toPlainString());
        return reply;
    }

    // ------------------------------------------------------------------ bills

    /** The period a bill request names: dateType 2 + date (a day), 3 this week, 4 last week, 1 + date (a month "yyyy-MM"). */
    private static long[] period(Call c) {
        int type = c.intParam("dateType", 2);
        String date = c.param("date");
        if (type == 3) {
            return new long[] {Fmt.weekStart(), Fmt.weekStart() + 7 * 86400L};
        }
        if (type == 4) {
            return new long[] {Fmt.weekStart() - 7 * 86400L, Fmt.weekStart()};
        }
        if (type == 1) {
            java.time.YearMonth ym = date == null ? java.time.YearMonth.now(Fmt.zone()) : java.time.YearMonth.parse(date.trim());
            return new long[] {ym.atDay(1).atStartOfDay(Fmt.zone()).toEpochSecond(),
                    ym.plusMonths(1).atDay(1).atStartOfDay(Fmt.zone()).toEpochSecond()};
        }
        long from = date == null ? Fmt.dayStart(0) : Fmt.parse(date);
        return new long[] {from, from + 86400};
    }

    /** The period's takings ("money") and the company's member-card balance ("totalBalance"), top level. */
    static JsonObject incomeByTime(Call c) {
        long[] p = period(c);
        BigDecimal balance = BigDecimal.ZERO;
        for (JsonObject m : c.ofCompany("members")) {
            balance = balance.add(Fmt.amount(m, "balance"));
        }
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("money", Fmt.money(Fmt.takings(c.orders(), p[0], p[1])));
        reply.addProperty("totalBalance", Fmt.money(balance));
        return reply;
    }

    /** page + the period → data[]{orderNo, money, day, week, type, payWay, payType, nickName, realName, headImg}: paid orders, newest first. */
    static JsonObject billList(Call c) {
        long[] p = period(c);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : c.page(paidOrders(c.orders(), null, null, p[0], p[1]))) {
            long t = Fmt.time(o);
            JsonObject r = new JsonObject();
            r.addProperty("orderNo", o.get("orderNo").getAsString());
            r.addProperty("money", Fmt.money(Fmt.received(o)));
            r.addProperty("day", Fmt.format(t, "MM-dd HH:mm"));
            r.addProperty("week", Fmt.week(t));
            r.addProperty("type", Fmt.overviewType(o));
            r.addProperty("payWay", Call.integer(o, "payWay", 4));
            r.addProperty("payType", Fmt.payType(o));
            r.addProperty("nickName", Call.str(o, "nickName", ""));
            r.addProperty("realName", Call.str(o, "realName", ""));
            r.addProperty("headImg", c.fileUrl(Call.str(o, "headImg", "")));
            rows.add(r);
        }
        return Call.ok("获取成功", Call.toArray(rows));
    }

    // ------------------------------------------------------------------ reviews

    /**
     * Top level: myCommentCount, myAverage (the company's reviews' mean level, one decimal),
     * allAverage (the mean over the company and its peers), commentRank ("NN%" of peers below).
     */
    static JsonObject commentInfo(Call c) {
        List<JsonObject> mine = c.ofCompany("comments");
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject o : mine) {
            sum = sum.add(Fmt.amount(o, "level"));
        }
        BigDecimal my = mine.isEmpty() ? BigDecimal.ZERO : sum.divide(new BigDecimal(mine.size()), 1, java.math.RoundingMode.HALF_UP);
        JsonArray peers = StandInServer.array(c.data(), "peerCommentAverages");
        BigDecimal all = my;
        for (JsonElement p : peers) {
            all = all.add(Fmt.amount(p.getAsString()));
        }
        all = all.divide(new BigDecimal(peers.size() + 1), 1, java.math.RoundingMode.HALF_UP);
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("myCommentCount", String.valueOf(mine.size()));
        reply.addProperty("myAverage", my.toPlainString());
        reply.addProperty("allAverage", all.toPlainString());
        reply.addProperty("commentRank", Fmt.rank(my, peers) + "%");
        return reply;
    }

    // ------------------------------------------------------------------ marketing: shared

    /** The ids of the stores the user may see, as strings. */
    private static List<String> visibleStoreIds(Call c) {
        List<String> out = new ArrayList<>();
        for (JsonObject st : visibleStores(c)) {
            out.add(st.get("store_id").getAsString());
        }
        return out;
    }

    /** An item's "storeIds" array as strings. */
    private static List<String> storeIdsOf(JsonObject o) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : StandInServer.array(o, "storeIds")) {
            out.add(e.getAsString());
        }
        return out;
    }

    /** The company's items of a data array that name at least one store the user may see, newest (highest id) first. */
    private static List<JsonObject> visibleItems(Call c, String arrayName) {
        List<String> mine = visibleStoreIds(c);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : c.ofCompany(arrayName)) {
            for (String id : storeIdsOf(o)) {
                if (mine.contains(id)) {
                    out.add(o);
                    break;
                }
            }
        }
        out.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
        return out;
    }

    private static JsonObject visibleItem(Call c, String arrayName, String id) {
        for (JsonObject o : visibleItems(c, arrayName)) {
            if (o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static int nextId(Call c, String arrayName, int first) {
        int max = first - 1;
        for (JsonElement e : StandInServer.array(c.data(), arrayName)) {
            max = Math.max(max, e.getAsJsonObject().get("id").getAsInt());
        }
        return max + 1;
    }

    /**
     * A posted comma list of store ids, each one the user may see, as a JSON array of ints; null
     * if the list is empty or names another store.
     */
    private static JsonArray postedStores(Call c, String param) {
        List<String> ids = idList(c.param(param, ""));
        List<String> mine = visibleStoreIds(c);
        JsonArray out = new JsonArray();
        for (String id : ids) {
            if (!mine.contains(id)) {
                return null;
            }
            out.add(Integer.parseInt(id));
        }
        return ids.isEmpty() ? null : out;
    }

    private static String storeNames(Call c, List<String> ids) {
        StringBuilder b = new StringBuilder();
        for (String id : ids) {
            JsonObject st = c.store(id);
            if (st != null) {
                b.append(b.length() == 0 ? "" : "、").append(st.get("store_name").getAsString());
            }
        }
        return b.toString();
    }

    // ------------------------------------------------------------------ discounts

    private static JsonObject discountRow(Call c, JsonObject d) {
        JsonObject r = new JsonObject();
        r.addProperty("discountId", d.get("id").getAsString());
        String total = Call.str(d, "total", "");
        r.addProperty("total", total.isEmpty() ? "不限" : total);
        r.addProperty("startTime", d.get("startTime").getAsString());
        r.addProperty("endTime", d.get("endTime").getAsString());
        r.addProperty("status", d.get("status").getAsInt());
        r.addProperty("discount", d.get("discount").getAsString());
        JsonArray stores = new JsonArray();
        for (String id : storeIdsOf(d)) {
            JsonObject st = c.store(id);
            if (st != null) {
                JsonObject o = new JsonObject();
                o.addProperty("id", st.get("store_id").getAsInt());
                o.addProperty("name", st.get("store_name").getAsString());
                stores.add(o);
            }
        }
        r.add("stores", stores);
        r.addProperty("maxDiscount", Fmt.money(Fmt.amount(Call.str(d, "maxMoney", "0"))));
        r.addProperty("discountTotal", String.valueOf(Call.integer(d, "used", 0)));
        return r;
    }

    /** page → data[]{discountId, total, startTime, endTime, status, discount, stores[]{id, name}, maxDiscount, discountTotal}, newest first. */
    static JsonObject discountList(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : c.page(visibleItems(c, "discounts"))) {
            rows.add(discountRow(c, d));
        }
        return Call.ok("获取成功", Call.toArray(rows));
    }

    /** discountId: takes a listed discount down (status 0). */
    static JsonObject takeDiscountDown(Call c) {
        JsonObject d = visibleItem(c, "discounts", c.param("discountId", ""));
        if (d == null) {
            return Call.fail(-1, "折扣不存在");
        }
        if (d.get("status").getAsInt() != 1) {
            return Call.fail(-1, "该折扣已下架");
        }
        d.addProperty("status", 0);
        return Call.ok("下架成功");
    }

    private static boolean wholeNumber(String s) {
        return s != null && s.matches("\\d{1,9}");
    }

    /**
     * storeIds (comma list), discount (above 0, below 10), startTime, endTime ("yyyy-MM-dd
     * HH:mm:ss", end after start), isExtension 1/0, maxMoney (0 or none: no cap), total?,
     * userTotal?, userDayTotal? (whole numbers, 0 no limit) → a new listed discount.
     */
    static JsonObject addDiscount(Call c) {
        JsonArray stores = postedStores(c, "storeIds");
        if (stores == null) {
            return Call.fail(-1, "请选择门店");
        }
        java.math.BigDecimal discount = Fmt.amount(c.param("discount"));
        if (discount.signum() <= 0 || discount.compareTo(java.math.BigDecimal.TEN) >= 0) {
            return Call.fail(-1, "折扣须大于0且小于10");
        }
        long start;
        long end;
        try {
            start = Fmt.parse(c.param("startTime", ""));
            end = Fmt.parse(c.param("endTime", ""));
        } catch (RuntimeException e) {
            return Call.fail(-1, "时间格式错误");
        }
        if (end <= start) {
            return Call.fail(-1, "结束时间必须晚于开始时间");
        }
        for (String n : new String[] {"total", "userTotal", "userDayTotal"}) {
            if (c.param(n) != null && !wholeNumber(c.param(n))) {
                return Call.fail(-1, "数量须为整数");
            }
        }
        if (c.param("total") != null && Integer.parseInt(c.param("total")) < 1) {
            return Call.fail(-1, "发放数量至少为1");
        }
        JsonObject d = new JsonObject();
        d.addProperty("id", nextId(c, "discounts", 301));
        d.addProperty("companyId", c.user.get("companyId").getAsInt());
        d.add("storeIds", stores);
        d.addProperty("discount", discount.stripTrailingZeros().toPlainString());
        d.addProperty("startTime", Fmt.format(start, "yyyy-MM-dd HH:mm:ss"));
        d.addProperty("endTime", Fmt.format(end, "yyyy-MM-dd HH:mm:ss"));
        d.addProperty("status", 1);
        d.addProperty("total", c.param("total", ""));
        d.addProperty("used", 0);
        d.addProperty("maxMoney", Fmt.money(Fmt.amount(c.param("maxMoney", "0"))));
        d.addProperty("isExtension", c.intParam("isExtension", 0) == 1 ? 1 : 0);
        d.addProperty("userTotal", c.param("userTotal", ""));
        d.addProperty("userDayTotal", c.param("userDayTotal", ""));
        StandInServer.array(c.data(), "discounts").add(d);
        return Call.ok("折扣发布成功");
    }

    // ------------------------------------------------------------------ pushes

    /** page → data[]{id, storeName, discribe, title, pic (URL), status, messageType}, newest first. */
    static JsonObject messageList(Call c) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : c.page(visibleItems(c, "messages"))) {
            JsonObject r = new JsonObject();
            r.addProperty("id", m.get("id").getAsInt());
            r.addProperty("storeName", storeNames(c, storeIdsOf(m)));
            r.addProperty("discribe", Call.str(m, "discribe", ""));
            r.addProperty("title", Call.str(m, "title", ""));
            r.addProperty("pic", c.fileUrl(Call.str(m, "pic", "")));
            r.addProperty("status", m.get("status").getAsInt());
            r.addProperty("messageType", m.get("messageType").getAsInt());
            rows.add(r);
        }
        return Call.ok("获取成功", Call.toArray(rows));
    }

    /**
     * Top level: pushConunt (delivered pushes), browseCount (their views), saveMoney (the text
     * messages the fans reached would have cost).
     */
    static JsonObject messageInfo(Call c) {
        int pushes = 0;
        int views = 0;
        int reach = 0;
        for (JsonObject m : visibleItems(c, "messages")) {
            if (m.get("status").getAsInt() == 2) {
                pushes++;
                views += Call.integer(m, "views", 0);
                reach += Call.integer(m, "reach", 0);
            }
        }
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("saveMoney", Fmt.money(Fmt.amount(Call.str(c.data(), "smsPrice", "0")).multiply(new BigDecimal(reach))));
        reply.addProperty("browseCount", String.valueOf(views));
        reply.addProperty("pushConunt", String.valueOf(pushes));
        return reply;
    }

    private static int fans(Call c, List<String> storeIds) {
        JsonObject all = c.data().has("storeFans") ? c.data().getAsJsonObject("storeFans") : new JsonObject();
        int n = 0;
        for (String id : storeIds) {
            n += Call.integer(all, id, 0);
        }
        return n;
    }

    private static String today() {
        return Fmt.format(Fmt.now(), "yyyy-MM-dd");
    }

    /** messageId: delivers an approved push (status 1) to its stores' fans. */
    static JsonObject sendMessage(Call c) {
        JsonObject m = visibleItem(c, "messages", c.param("messageId", ""));
        if (m == null) {
            return Call.fail(-1, "消息不存在");
        }
        int status = m.get("status").getAsInt();
        if (status != 1) {
            return Call.fail(-1, status == 2 ? "该消息已推送，不能重复推送" : "该消息还未通过审核");
        }
        int reach = fans(c, storeIdsOf(m));
        m.addProperty("status", 2);
        m.addProperty("reach", reach);
        m.addProperty("date", today());
        return Call.ok("推送成功，已送达" + reach + "位粉丝");
    }

    /** title, discribe (up to 80), storeId, pic (an uploaded key, may be empty) → a push awaiting review. */
    static JsonObject addMessage(Call c) {
        String discribe = c.param("discribe");
        String title = c.param("title", "");
        String pic = c.param("pic", "");
        if (discribe == null) {
            return Call.fail(-1, "摘要不能为空");
        }
        if (discribe.length() > 80 || title.length() > 16) {
            return Call.fail(-1, discribe.length() > 80 ? "摘要不能超过80个字" : "标题不能超过16个字");
        }
        if (!pic.isEmpty() && title.isEmpty()) {
            return Call.fail(-1, "标题不能为空");
        }
        if (!pic.isEmpty() && StandInServer.file(StandInServer.normalize(pic)) == null) {
            return Call.fail(-1, "图片不存在");
        }
        JsonArray stores = postedStores(c, "storeId");
        if (stores == null || stores.size() != 1) {
            return Call.fail(-1, "请选择门店");
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId(c, "messages", 401));
        m.addProperty("companyId", c.user.get("companyId").getAsInt());
        m.addProperty("messageType", 1);
        m.add("storeIds", stores);
        m.addProperty("title", title);
        m.addProperty("discribe", discribe);
        m.addProperty("pic", pic);
        m.addProperty("status", 0);
        m.addProperty("reach", 0);
        m.addProperty("views", 0);
        m.addProperty("date", today());
        StandInServer.array(c.data(), "messages").add(m);
        return Call.ok("提交成功，审核通过后即可推送");
    }

    // ------------------------------------------------------------------ red packets

    /** The stores that already had a red packet pushed today (one push a store a day). */
    private static List<String> pushedRedPacketToday(Call c) {
        List<String> out = new ArrayList<>();
        for (JsonObject m : visibleItems(c, "messages")) {
            if (m.get("messageType").getAsInt() == 2 && today().equals(Call.str(m, "date", ""))) {
                out.addAll(storeIdsOf(m));
            }
        }
        return out;
    }

    /** data[]{city, data[]{id, name}}: the visible stores that may still push a red packet today. */
    static JsonObject redPacketPushStores(Call c) {
        JsonObject all = storesByCity(c);
        List<String> pushed = pushedRedPacketToday(c);
        JsonArray groups = new JsonArray();
        for (JsonElement g : all.getAsJsonArray("data")) {
            JsonArray left = new JsonArray();
            for (JsonElement st : g.getAsJsonObject().getAsJsonArray("data")) {
                if (!pushed.contains(st.getAsJsonObject().get("id").getAsString())) {
                    left.add(st);
                }
            }
            if (left.size() > 0) {
                JsonObject o = new JsonObject();
                o.addProperty("city", g.getAsJsonObject().get("city").getAsString());
                o.add("data", left);
                groups.add(o);
            }
        }
        return Call.ok("获取成功", groups);
    }

    /**
     * redpacket_money (at least 1), store_id (comma list), limit_money (minimum spend, 0 none) →
     * a red packet delivered at once to the stores' fans (a messageType 2 push).
     */
    static JsonObject pushRedPacket(Call c) {
        BigDecimal money = Fmt.amount(c.param("redpacket_money"));
        BigDecimal limit = Fmt.amount(c.param("limit_money"));
        if (money.compareTo(BigDecimal.ONE) < 0) {
            return Call.fail(-1, "红包金额最低1元");
        }
        if (limit.signum() < 0) {
            return Call.fail(-1, "最低消费金额有误");
        }
        JsonArray stores = postedStores(c, "store_id");
        if (stores == null) {
            return Call.fail(-1, "请选择门店");
        }
        List<String> ids = idList(c.param("store_id", ""));
        for (String id : pushedRedPacketToday(c)) {
            if (ids.contains(id)) {
                return Call.fail(-1, c.store(id).get("store_name").getAsString() + "今天已推送过红包");
            }
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", nextId(c, "messages", 401));
        m.addProperty("companyId", c.user.get("companyId").getAsInt());
        m.addProperty("messageType", 2);
        m.add("storeIds", stores);
        m.addProperty("title", Fmt.money(money) + "元红包" + (limit.signum() > 0 ? "，满" + Fmt.money(limit) + "元可用" : "，无门槛"));
        m.addProperty("discribe", "");
        m.addProperty("pic", "");
        m.addProperty("status", 2);
        m.addProperty("reach", fans(c, ids));
        m.addProperty("views", 0);
        m.addProperty("date", today());
        m.addProperty("redpacket_money", Fmt.money(money));
        m.addProperty("limit_money", Fmt.money(limit));
        StandInServer.array(c.data(), "messages").add(m);
        return Call.ok("红包推送成功");
    }

    /** The company's red-packet campaigns, newest first. */
    private static List<JsonObject> redPackets(Call c) {
        List<JsonObject> out = c.ofCompany("redPackets");
        out.sort((a, b) -> Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt()));
        return out;
    }

    private static JsonObject order(Call c, String orderNo) {
        for (JsonObject o : c.ofCompany("orders")) {
            if (o.get("orderNo").getAsString().equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    /** The orders paid with the red packet, newest first, each with "_use" (the use record). */
    private static List<JsonObject> usesOf(Call c, JsonObject packet) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : StandInServer.array(c.data(), "redPacketUses")) {
            JsonObject u = e.getAsJsonObject();
            JsonObject o = u.get("redPacketId").getAsInt() == packet.get("id").getAsInt() ? order(c, u.get("orderNo").getAsString()) : null;
            if (o != null) {
                out.add(u);
            }
        }
        out.sort((a, b) -> Long.compare(Fmt.time(order(c, b.get("orderNo").getAsString())), Fmt.time(order(c, a.get("orderNo").getAsString()))));
        return out;
    }

    /** Takings of the orders paid with the red packet. */
    private static BigDecimal revenueOf(Call c, JsonObject packet) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject u : usesOf(c, packet)) {
            JsonObject o = order(c, u.get("orderNo").getAsString());
            if (Fmt.paid(o)) {
                sum = sum.add(Fmt.received(o));
            }
        }
        return sum;
    }

    /**
     * page → top level receive_num, use_num, revenue (all the company's campaigns) and data[]{id,
     * num (received), useNum, discount_amount, minimum, status, create_time}.
     */
    static JsonObject redPacketList(Call c) {
        int received = 0;
        int used = 0;
        BigDecimal revenue = BigDecimal.ZERO;
        for (JsonObject p : redPackets(c)) {
            received += Call.integer(p, "receiveNum", 0);
            used += usesOf(c, p).size();
            revenue = revenue.add(revenueOf(c, p));
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject p : c.page(redPackets(c))) {
            JsonObject r = new JsonObject();
            r.addProperty("id", p.get("id").getAsInt());
            r.addProperty("num", Call.integer(p, "receiveNum", 0));
            r.addProperty("useNum", usesOf(c, p).size());
            r.addProperty("discount_amount", Fmt.money(Fmt.amount(p, "discount_amount")));
            r.addProperty("minimum", Fmt.money(Fmt.amount(p, "minimum")));
            r.addProperty("status", Call.integer(p, "status", 1));
            r.addProperty("create_time", Fmt.format(p.get("time").getAsLong(), "yyyy-MM-dd HH:mm"));
            rows.add(r);
        }
        JsonObject reply = Call.ok("获取成功", Call.toArray(rows));
        reply.addProperty("receive_num", String.valueOf(received));
        reply.addProperty("use_num", String.valueOf(used));
        reply.addProperty("revenue", Fmt.money(revenue));
        return reply;
    }

    private static JsonObject redPacket(Call c, String id) {
        for (JsonObject p : redPackets(c)) {
            if (p.get("id").getAsString().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** Source of an order as the red-packet screens name it: payWay 1 公众号收款, 3 刷卡支付, 4 扫码支付, else 用户付款. */
    private static int sourceType(JsonObject o) {
        int way = Call.integer(o, "payWay", 2);
        return way == 1 || way == 3 || way == 4 ? way : 2;
    }

    private static String sourceText(int type) {
        return type == 1 ? "公众号收款" : type == 3 ? "刷卡支付" : type == 4 ? "扫码支付" : "用户付款";
    }

    private static String customer(JsonObject o) {
        String nick = Call.str(o, "nickName", "");
        return nick.isEmpty() ? Call.str(o, "realName", "") : nick;
    }

    /** page, id (campaign) → top level total (takings of its orders), data[]{id, week, day, order_price (order total), nickName, typeString, type, headImg}. */
    static JsonObject redPacketOrders(Call c) {
        JsonObject p = redPacket(c, c.param("id", ""));
        if (p == null) {
            return Call.fail(-1, "红包不存在");
        }
        BigDecimal red = Fmt.amount(p, "discount_amount");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : c.page(usesOf(c, p))) {
            JsonObject o = order(c, u.get("orderNo").getAsString());
            int type = sourceType(o);
            JsonObject r = new JsonObject();
            r.addProperty("id", u.get("id").getAsInt());
            r.addProperty("week", Fmt.week(Fmt.time(o)));
            r.addProperty("day", Fmt.format(Fmt.time(o), "MM-dd HH:mm"));
            r.addProperty("order_price", Fmt.money(Fmt.received(o).add(red)));
            r.addProperty("nickName", customer(o));
            r.addProperty("typeString", sourceText(type));
            r.addProperty("type", type);
            r.addProperty("headImg", c.fileUrl(Call.str(o, "headImg", "")));
            rows.add(r);
        }
        JsonObject reply = Call.ok("获取成功", Call.toArray(rows));
        reply.addProperty("total", Fmt.money(revenueOf(c, p)));
        return reply;
    }

    /**
     * id (an order paid with a red packet) → data{headImg, nickName, order_price (total before the
     * packet), order_sumprice (paid), additional_price, red_money, pay_time, typeString, type,
     * order_sn, pay_status, store_name, discount (the store's listed discount, or 无)}.
     */
    static JsonObject redPacketOrderInfo(Call c) {
        String id = c.param("id", "");
        for (JsonObject p : redPackets(c)) {
            for (JsonObject u : usesOf(c, p)) {
                if (!u.get("id").getAsString().equals(id)) {
                    continue;
                }
                JsonObject o = order(c, u.get("orderNo").getAsString());
                BigDecimal red = Fmt.amount(p, "discount_amount");
                int type = sourceType(o);
                String storeId = Call.str(o, "storeId", "");
                String discount = "无";
                for (JsonObject d : visibleItems(c, "discounts")) {
                    if (d.get("status").getAsInt() == 1 && storeIdsOf(d).contains(storeId)) {
                        discount = d.get("discount").getAsString() + "折";
                        break;
                    }
                }
                JsonObject d = new JsonObject();
                d.addProperty("headImg", c.fileUrl(Call.str(o, "headImg", "")));
                d.addProperty("nickName", customer(o));
                d.add("order_price", new com.google.gson.JsonPrimitive(Fmt.received(o).add(red).setScale(2, java.math.RoundingMode.HALF_UP)));
                d.add("order_sumprice", new com.google.gson.JsonPrimitive(Fmt.received(o).setScale(2, java.math.RoundingMode.HALF_UP)));
                d.addProperty("additional_price", 0);
                d.addProperty("red_money", Fmt.money(red));
                d.addProperty("pay_time", Fmt.format(Fmt.time(o), "yyyy-MM-dd HH:mm:ss"));
                d.addProperty("typeString", sourceText(type));
                d.addProperty("type", type);
                d.addProperty("order_sn", o.get("orderNo").getAsString());
                d.addProperty("pay_status", o.get("status").getAsInt());
                d.addProperty("store_name", c.storeName(o));
                d.addProperty("cashier_id", Call.str(o, "cashierUid", ""));
                d.addProperty("discount", discount);
                return Call.ok("获取成功", d);
            }
        }
        return Call.fail(-1, "订单不存在");
    }

    // ------------------------------------------------------------------ notices

    /** page → data[]{content, createTime, stores[]{name}}, newest first; -100 for a plain cashier. */
    static JsonObject noticeList(Call c) {
        if (!canManage(c)) {
            return Call.fail(-100, "您没有管理公告的权限");
        }
        List<JsonObject> all = visibleItems(c, "notices");
        all.sort((a, b) -> b.get("createTime").getAsString().compareTo(a.get("createTime").getAsString()));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : c.page(all)) {
            JsonObject r = new JsonObject();
            r.addProperty("content", n.get("content").getAsString());
            r.addProperty("createTime", n.get("createTime").getAsString());
            JsonArray stores = new JsonArray();
            for (String id : storeIdsOf(n)) {
                JsonObject st = c.store(id);
                if (st != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("name", st.get("store_name").getAsString());
                    stores.add(o);
                }
            }
            r.add("stores", stores);
            rows.add(r);
        }
        return Call.ok("获取成功", Call.toArray(rows));
    }

    /** content (up to 80), stores (comma list) → a new notice on those stores. */
    static JsonObject addNotice(Call c) {
        if (!canManage(c)) {
            return Call.fail(-100, "您没有管理公告的权限");
        }
        String content = c.param("content");
        if (content == null || content.trim().isEmpty()) {
            return Call.fail(-1, "公告内容不能为空");
        }
        if (content.length() > 80) {
            return Call.fail(-1, "公告内容不能超过80个字");
        }
        JsonArray stores = postedStores(c, "stores");
        if (stores == null) {
            return Call.fail(-1, "请选择店铺");
        }
        JsonObject n = new JsonObject();
        n.addProperty("id", nextId(c, "notices", 701));
        n.addProperty("companyId", c.user.get("companyId").getAsInt());
        n.addProperty("content", content.trim());
        n.add("storeIds", stores);
        n.addProperty("createTime", Fmt.format(Fmt.now(), "yyyy-MM-dd HH:mm:ss"));
        StandInServer.array(c.data(), "notices").add(n);
        return Call.ok("发布成功");
    }

    // ------------------------------------------------------------------ reviews

    /** data[]{city, data[]{id, name, tags[]{content}}}: the visible stores by city, with their review tags. */
    static JsonObject reviewStores(Call c) {
        JsonObject reply = storesByCity(c);
        JsonObject tags = c.data().has("storeTags") ? c.data().getAsJsonObject("storeTags") : new JsonObject();
        for (JsonElement g : reply.getAsJsonArray("data")) {
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("data")) {
                JsonObject st = e.getAsJsonObject();
                st.remove("isPush");
                JsonArray list = new JsonArray();
                for (JsonElement t : StandInServer.array(tags, st.get("id").getAsString())) {
                    JsonObject o = new JsonObject();
                    o.addProperty("content", t.getAsString());
                    list.add(o);
                }
                st.add("tags", list);
            }
        }
        return reply;
    }

    /** storeId, page → data[]{time, userName, imgs[] (URLs), content, level}: that store's reviews, newest first. */
    static JsonObject comments(Call c) {
        String storeId = c.param("storeId", "");
        if (!visibleStoreIds(c).contains(storeId)) {
            return Call.fail(-1, "门店不存在");
        }
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : c.ofCompany("comments")) {
            if (Call.str(o, "storeId", "").equals(storeId)) {
                all.add(o);
            }
        }
        all.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : c.page(all)) {
            JsonObject r = new JsonObject();
            r.addProperty("time", o.get("time").getAsString());
            r.addProperty("userName", o.get("userName").getAsString());
            JsonArray imgs = new JsonArray();
            for (JsonElement i : StandInServer.array(o, "imgs")) {
                imgs.add(c.fileUrl(i.getAsString()));
            }
            r.add("imgs", imgs);
            r.addProperty("content", o.get("content").getAsString());
            r.addProperty("level", o.get("level").getAsString());
            rows.add(r);
        }
        return Call.ok("获取成功", Call.toArray(rows));
    }
}
