package com.meltara.app.morning.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the merchant API server: the endpoints for cashiers, data, bills and marketing. */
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

    /** Paid orders the user may see in [from, to), of the stores (null: all) and cashier (null: all). */
    private static List<JsonObject> paidOrders(Call c, List<String> stores, String cashierId, long from, long to) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : c.orders()) {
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
        return Call.ok("获取成功", summary(c, paidOrders(c, stores, c.param("cashierId"), day(start), day(end) + 86400)));
    }

    /** startTime, endTime, cashierId → data {orderCount, orderMoney, realIncome} of that cashier (a cashier: only their own). */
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
        return Call.ok("获取成功", summary(c, paidOrders(c, stores, cashierId, day(start), day(end) + 86400)));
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
            List<JsonObject> orders = paidOrders(c, stores, null, from, to);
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
        for (JsonObject o : c.page(paidOrders(c, null, null, p[0], p[1]))) {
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
}
