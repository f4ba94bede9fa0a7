/*
 * Stand-in for the merchant API server: members (totals, lists, one member's records, recharge and
 * consumption records, member activities, the member-card template, member-card payment and its
 * QR), the merchant news ticker and ranking, and the store-code and withdrawal messages.
 *
 * Member records: a recharge is a paid order of payType 4 (recharge type "rechargeType", default 1
 * 常规充值) or an entry of data.memberRecharges (types 2 充值满送, 3 消费返现, 4 激活奖励,
 * 5 推荐奖励; "money" is what the card was credited, "realMoney" what was paid, "baseMoney" the
 * consumption a cash-back was given for); a consumption is a paid order of payType 3. Rows of the
 * order-type lists carry type 3 (consumption) or 5 (recharge), as the app's adapters read them.
 */
package com.meltara.app.morning.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class MemberEndpoints {
    /** Row type of a consumption / a recharge in the order lists. */
    static final int ROW_CONSUME = 3;
    static final int ROW_RECHARGE = 5;

    private MemberEndpoints() {
    }

    static void register(StandInServer s) {
        s.register("lifecricleMember/getTotalIncomeAndBalance", true, MemberEndpoints::totalIncomeAndBalance);
        s.register("lifecricleMember/getTotalNum", true, MemberEndpoints::totalNum);
        s.register("lifecricleMember/getMemberList", true, MemberEndpoints::memberList);
        s.register("lifecricleMember/getTotalByMemberNo", true, MemberEndpoints::totalByMemberNo);
        s.register("lifecricleMember/getOrderListByMemberNo", true, MemberEndpoints::orderListByMemberNo);
        s.register("lifecricleMember/rechargeTotal", true, MemberEndpoints::rechargeTotal);
        s.register("LifeCircle/Order/MemberRechargeList", true, MemberEndpoints::rechargeList);
        s.register("lifecricleMember/MemberRechargeAmount", true, MemberEndpoints::rechargeAmountByType);
        s.register("lifecricleMember/MemberRechargeList", true, MemberEndpoints::rechargeListByType);
        s.register("lifecricleMember/shopTotal", true, MemberEndpoints::consumeTotal);
        s.register("LifeCircle/Order/MemberConsumeList", true, MemberEndpoints::consumeList);
        s.register("lifecricleMember/activityList", true, MemberEndpoints::activityList);
        s.register("lifecricleMember/activityDetails", true, MemberEndpoints::activityDetails);
        s.register("lifecricleMember/addMemberActivity", true, MemberEndpoints::addActivity);
        s.register("LifeCircle/member/getUserMemberCardInfo", true, MemberEndpoints::cardTemplate);
        s.register("LifeCircle/member/setTemplate", true, MemberEndpoints::setCardTemplate);
        s.register("pay/getUrl", true, MemberEndpoints::memberPayUrl);
        s.register("lifeCircle/merchantDynamic/dynamicList", true, MemberEndpoints::merchantDynamic);
        s.register("accountBook/getShopCodeList", true, MemberEndpoints::shopCodeMessages);
        s.register("lifeCircle/getLifeCircleCashPush", true, MemberEndpoints::withdrawMessages);
    }

    // ------------------------------------------------------------------ members

    static boolean activated(JsonObject m) {
        return Call.bool(m, "activated", true);
    }

    static JsonObject member(Call c, String memberNo) {
        for (JsonObject m : c.ofCompany("members")) {
            if (m.get("memberNo").getAsString().equals(memberNo)) {
                return m;
            }
        }
        return null;
    }

    /** Top level realMoney (all money paid in by recharges), totalBalance (sum of card balances). */
    static JsonObject totalIncomeAndBalance(Call c) {
        BigDecimal paid = BigDecimal.ZERO;
        for (JsonObject r : recharges(c, null, 0)) {
            paid = paid.add(Fmt.amount(r, "realMoney"));
        }
        BigDecimal balance = BigDecimal.ZERO;
        for (JsonObject m : c.ofCompany("members")) {
            balance = balance.add(Fmt.amount(m, "balance"));
        }
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("realMoney", Fmt.money(paid));
        reply.addProperty("totalBalance", Fmt.money(balance));
        return reply;
    }

    /** Top level memberTotal, memberTotolByActivate (sic). */
    static JsonObject totalNum(Call c) {
        int all = 0;
        int active = 0;
        for (JsonObject m : c.ofCompany("members")) {
            all++;
            if (activated(m)) {
                active++;
            }
        }
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("memberTotal", String.valueOf(all));
        reply.addProperty("memberTotolByActivate", String.valueOf(active));
        return reply;
    }

    /**
     * type 0 all, 1 activated; optional keys (part of the name or card number); page → data[]
     * {memberCardNo, memberName, headUrl, totalAmount (balance)}.
     */
    static JsonObject memberList(Call c) {
        boolean onlyActive = c.intParam("type", 0) == 1;
        String keys = c.param("keys");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject m : c.ofCompany("members")) {
            if (onlyActive && !activated(m)) {
                continue;
            }
            if (keys != null && !Call.str(m, "name", "").contains(keys.trim()) && !m.get("memberNo").getAsString().contains(keys.trim())) {
                continue;
            }
            matching.add(m);
        }
        JsonArray rows = new JsonArray();
        for (JsonObject m : c.page(matching)) {
            JsonObject r = new JsonObject();
            r.addProperty("memberCardNo", m.get("memberNo").getAsString());
            r.addProperty("memberName", Call.str(m, "name", ""));
            r.addProperty("headUrl", c.fileUrl(Call.str(m, "headImg", "")));
            r.addProperty("totalAmount", Fmt.money(Fmt.amount(m, "balance")));
            rows.add(r);
        }
        return Call.ok("获取成功", rows);
    }

    /** memberNo → top level cz (recharged, credited), xf (consumed). */
    static JsonObject totalByMemberNo(Call c) {
        String memberNo = c.param("memberNo", "");
        if (member(c, memberNo) == null) {
            return Call.fail(-1, "会员不存在");
        }
        BigDecimal cz = BigDecimal.ZERO;
        BigDecimal xf = BigDecimal.ZERO;
        for (JsonObject r : memberRecords(c, memberNo)) {
            if (r.get("type").getAsInt() == ROW_RECHARGE) {
                cz = cz.add(Fmt.amount(r, "money"));
            } else {
                xf = xf.add(Fmt.amount(r, "money"));
            }
        }
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("cz", Fmt.money(cz));
        reply.addProperty("xf", Fmt.money(xf));
        return reply;
    }

    /**
     * memberNo, page, optional orderNo (part of it) → data[] {orderNo, money, type (3 consumption,
     * 5 recharge), day, week, realName, headImg}, newest first.
     */
    static JsonObject orderListByMemberNo(Call c) {
        String memberNo = c.param("memberNo", "");
        if (member(c, memberNo) == null) {
            return Call.fail(-1, "会员不存在");
        }
        String orderNo = c.param("orderNo");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject r : memberRecords(c, memberNo)) {
            if (orderNo == null || r.get("orderNo").getAsString().contains(orderNo.trim())) {
                matching.add(r);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject r : c.page(matching)) {
            rows.add(row(c, r));
        }
        return Call.ok("获取成功", rows);
    }

    /** One member's recharges (type 5) and consumptions (type 3), newest first. */
    private static List<JsonObject> memberRecords(Call c, String memberNo) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : recharges(c, null, 0)) {
            if (Call.str(r, "memberNo", "").equals(memberNo)) {
                out.add(r);
            }
        }
        for (JsonObject r : consumptions(c, null)) {
            if (Call.str(r, "memberNo", "").equals(memberNo)) {
                out.add(r);
            }
        }
        return newestFirst(out);
    }

    // ------------------------------------------------------------------ records

    /** The posted stores ("11,12"), or null for all stores. */
    private static Set<String> stores(Call c) {
        String s = c.param("stores");
        if (s == null) {
            return null;
        }
        Set<String> out = new HashSet<>();
        for (String id : s.split(",")) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static boolean inStores(JsonObject r, Set<String> stores) {
        return stores == null || stores.contains(Call.str(r, "storeId", ""));
    }

    /**
     * Recharge records of the company, newest first: {orderNo, memberNo, storeId, time,
     * rechargeType, type (5), money, realMoney, baseMoney}; rechargeType 0 = any.
     */
    static List<JsonObject> recharges(Call c, Set<String> stores, int rechargeType) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : c.ofCompany("orders")) {
            if (Fmt.payType(o) != Fmt.MEMBER_RECHARGE || !Fmt.paid(o) || !inStores(o, stores)) {
                continue;
            }
            JsonObject r = record(o, Call.integer(o, "rechargeType", 1), ROW_RECHARGE);
            r.addProperty("money", Fmt.money(Fmt.amount(o, "money")));
            r.addProperty("realMoney", Fmt.money(Fmt.received(o)));
            out.add(r);
        }
        for (JsonObject e : c.ofCompany("memberRecharges")) {
            if (!inStores(e, stores)) {
                continue;
            }
            JsonObject r = record(e, Call.integer(e, "type", 1), ROW_RECHARGE);
            r.addProperty("time", timeOf(e));
            r.addProperty("money", Fmt.money(Fmt.amount(e, "money")));
            r.addProperty("realMoney", Fmt.money(Fmt.amount(e, "realMoney")));
            r.addProperty("baseMoney", Fmt.money(Fmt.amount(e, "baseMoney")));
            out.add(r);
        }
        List<JsonObject> filtered = new ArrayList<>();
        for (JsonObject r : out) {
            if (rechargeType == 0 || r.get("rechargeType").getAsInt() == rechargeType) {
                filtered.add(r);
            }
        }
        return newestFirst(filtered);
    }

    /** Member-card consumptions of the company (paid orders of payType 3), newest first. */
    static List<JsonObject> consumptions(Call c, Set<String> stores) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : c.ofCompany("orders")) {
            if (Fmt.payType(o) != Fmt.MEMBER_CONSUME || !Fmt.paid(o) || !inStores(o, stores)) {
                continue;
            }
            JsonObject r = record(o, 0, ROW_CONSUME);
            r.addProperty("money", Fmt.money(Fmt.amount(o, "money")));
            r.addProperty("realMoney", Fmt.money(Fmt.received(o)));
            out.add(r);
        }
        return newestFirst(out);
    }

    private static JsonObject record(JsonObject src, int rechargeType, int type) {
        JsonObject r = new JsonObject();
        r.addProperty("orderNo", src.get("orderNo").getAsString());
        r.addProperty("memberNo", Call.str(src, "memberNo", ""));
        r.addProperty("storeId", Call.str(src, "storeId", ""));
        if (src.has("time")) {
            r.addProperty("time", src.get("time").getAsLong());
        }
        r.addProperty("rechargeType", rechargeType);
        r.addProperty("type", type);
        r.addProperty("realName", Call.str(src, "realName", ""));
        r.addProperty("headImg", Call.str(src, "headImg", ""));
        return r;
    }

    /** Epoch seconds of a data entry dated like the orders ("day" offset and "clock"). */
    private static long timeOf(JsonObject e) {
        if (e.has("time")) {
            return e.get("time").getAsLong();
        }
        int day = Call.integer(e, "day", 0);
        LocalTime clock = e.has("clock") ? LocalTime.parse(e.get("clock").getAsString()) : LocalTime.NOON;
        return LocalDate.now(Fmt.zone()).plusDays(day).atTime(clock).atZone(Fmt.zone()).toEpochSecond();
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
            }
        });
        return list;
    }

    /** A list row {orderNo, money, type, day, week, month, yearMonth, realName, headImg}. */
    private static JsonObject row(Call c, JsonObject r) {
        long t = r.get("time").getAsLong();
        String name = Call.str(r, "realName", "");
        String head = Call.str(r, "headImg", "");
        JsonObject m = member(c, Call.str(r, "memberNo", ""));
        if (m != null) {
            name = name.isEmpty() ? Call.str(m, "name", "") : name;
            head = head.isEmpty() ? Call.str(m, "headImg", "") : head;
        }
        String yearMonth = Fmt.format(t, "yyyy-MM");
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", r.get("orderNo").getAsString());
        o.addProperty("money", r.get("money").getAsString());
        o.addProperty("type", r.get("type").getAsInt());
        o.addProperty("day", Fmt.format(t, "MM-dd HH:mm"));
        o.addProperty("week", Fmt.week(t));
        o.addProperty("month", yearMonth.equals(Fmt.format(Fmt.now(), "yyyy-MM")) ? "本月" : Fmt.format(t, "yyyy年M月"));
        o.addProperty("yearMonth", yearMonth);
        o.addProperty("realName", name);
        o.addProperty("headImg", c.fileUrl(head));
        return o;
    }

    /** A page of records as data[] of month groups {month, yearMonth, data[] rows}. */
    private static JsonObject grouped(Call c, List<JsonObject> records) {
        JsonArray groups = new JsonArray();
        JsonObject group = null;
        for (JsonObject r : c.page(records)) {
            JsonObject row = row(c, r);
            if (group == null || !group.get("month").getAsString().equals(row.get("month").getAsString())) {
                group = new JsonObject();
                group.addProperty("month", row.get("month").getAsString());
                group.addProperty("yearMonth", row.get("yearMonth").getAsString());
                group.add("data", new JsonArray());
                groups.add(group);
            }
            group.getAsJsonArray("data").add(row);
        }
        return Call.ok("获取成功", groups);
    }

    /** Records whose order number, member card number or member name contains keys (if posted). */
    private static List<JsonObject> withKeys(Call c, List<JsonObject> records) {
        String keys = c.param("keys");
        if (keys == null) {
            return records;
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : records) {
            JsonObject m = member(c, Call.str(r, "memberNo", ""));
            if (r.get("orderNo").getAsString().contains(keys.trim()) || Call.str(r, "memberNo", "").contains(keys.trim())
                    || (m != null && Call.str(m, "name", "").contains(keys.trim()))) {
                out.add(r);
            }
        }
        return out;
    }

    /** stores → top level money (credited by recharges), realMoney (paid in). */
    static JsonObject rechargeTotal(Call c) {
        BigDecimal money = BigDecimal.ZERO;
        BigDecimal real = BigDecimal.ZERO;
        for (JsonObject r : recharges(c, stores(c), 0)) {
            money = money.add(Fmt.amount(r, "money"));
            real = real.add(Fmt.amount(r, "realMoney"));
        }
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("money", Fmt.money(money));
        reply.addProperty("realMoney", Fmt.money(real));
        return reply;
    }

    /** page, stores, optional keys → recharge records grouped by month. */
    static JsonObject rechargeList(Call c) {
        return grouped(c, withKeys(c, recharges(c, stores(c), 0)));
    }

    /** stores → top level money (member-card consumption). */
    static JsonObject consumeTotal(Call c) {
        BigDecimal money = BigDecimal.ZERO;
        for (JsonObject r : consumptions(c, stores(c))) {
            money = money.add(Fmt.amount(r, "money"));
        }
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("money", Fmt.money(money));
        return reply;
    }

    /** page, stores, optional keys → consumption records grouped by month. */
    static JsonObject consumeList(Call c) {
        return grouped(c, withKeys(c, consumptions(c, stores(c))));
    }

    /**
     * type (1-5), stores (types 1-3) → top level totalAmount, realityAmount: credited / paid for
     * 1 and 2; the consumption / the cash-back for 3; the count / the rewards for 4 and 5.
     */
    static JsonObject rechargeAmountByType(Call c) {
        int type = c.intParam("type", 0);
        if (type < 1 || type > 5) {
            return Call.fail(-1, "充值类型错误");
        }
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal reality = BigDecimal.ZERO;
        List<JsonObject> records = recharges(c, type <= 3 ? stores(c) : null, type);
        for (JsonObject r : records) {
            total = total.add(Fmt.amount(r, type == 3 ? "baseMoney" : "money"));
            reality = reality.add(Fmt.amount(r, type == 3 || type >= 4 ? "money" : "realMoney"));
        }
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("totalAmount", type >= 4 ? String.valueOf(records.size()) : Fmt.money(total));
        reply.addProperty("realityAmount", Fmt.money(reality));
        return reply;
    }

    /** page, type (1-5), stores (types 1-3) → data[] rows of that recharge type. */
    static JsonObject rechargeListByType(Call c) {
        int type = c.intParam("type", 0);
        if (type < 1 || type > 5) {
            return Call.fail(-1, "充值类型错误");
        }
        JsonArray rows = new JsonArray();
        for (JsonObject r : c.page(recharges(c, type <= 3 ? stores(c) : null, type))) {
            rows.add(row(c, r));
        }
        return Call.ok("获取成功", rows);
    }

    // ------------------------------------------------------------------ activities

    private static final String[] TYPE_NAMES = {"", "充值送", "消费返", "激活送", "推荐人"};

    /** pages (sic) → data[] {activityId, activityType, activityName, activityContent, activityCreateTime, startTime, endTime}, newest first. */
    static JsonObject activityList(Call c) {
        List<JsonObject> all = new ArrayList<>(c.ofCompany("memberActivities"));
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(b.get("activityId").getAsInt(), a.get("activityId").getAsInt());
            }
        });
        int page = Math.max(1, c.intParam("pages", 1));
        int from = (page - 1) * Call.PAGE_SIZE;
        JsonArray rows = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + Call.PAGE_SIZE); i++) {
            JsonObject a = all.get(i);
            JsonObject r = new JsonObject();
            r.addProperty("activityId", a.get("activityId").getAsInt());
            r.addProperty("activityType", a.get("activityType").getAsInt());
            r.addProperty("activityName", Call.str(a, "activityName", ""));
            r.addProperty("activityContent", content(a));
            r.addProperty("activityCreateTime", Call.str(a, "activityCreateTime", ""));
            r.addProperty("startTime", Call.str(a, "startTime", "").isEmpty() ? "长期有效" : Call.str(a, "startTime", ""));
            r.addProperty("endTime", Call.str(a, "endTime", "").isEmpty() ? "永久" : Call.str(a, "endTime", ""));
            rows.add(r);
        }
        return Call.ok("获取成功", rows);
    }

    /** The activity's rules in words, from its amounts. */
    static String content(JsonObject a) {
        switch (a.get("activityType").getAsInt()) {
            case 1:
            case 2: {
                boolean recharge = a.get("activityType").getAsInt() == 1;
                String[] base = Call.str(a, recharge ? "rechargeMoney" : "consumAmount", "").split(",");
                String[] back = Call.str(a, recharge ? "returnMoney" : "consumReturn", "").split(",");
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < base.length && i < back.length; i++) {
                    if (sb.length() > 0) {
                        sb.append("；");
                    }
                    sb.append(recharge ? "充值" : "消费满").append(base[i]).append(recharge ? "元送" : "元返").append(back[i]).append("元");
                }
                return sb.toString();
            }
            case 3:
                return "激活会员卡送" + Call.str(a, "presentMoney", "0") + "元";
            default:
                return "首单充值满" + Call.str(a, "rechargeMin", "0") + "元，推荐人与被推荐人各奖励" + Call.str(a, "recommendMoney", "0") + "元";
        }
    }

    /**
     * activityId → data {activityName, activityContent, activityCreateTime, startTime, endTime,
     * joinStoreCount ("N家"), joinStoreName (names, comma-separated), isPush, isMemberJoin,
     * memberJoinLimit}; unknown id → -1.
     */
    static JsonObject activityDetails(Call c) {
        String id = c.param("activityId", "");
        for (JsonObject a : c.ofCompany("memberActivities")) {
            if (!a.get("activityId").getAsString().equals(id)) {
                continue;
            }
            List<String> names = new ArrayList<>();
            for (String s : Call.str(a, "stores", "").split(",")) {
                JsonObject store = s.trim().isEmpty() ? null : c.store(s.trim());
                if (store != null) {
                    names.add(store.get("store_name").getAsString());
                }
            }
            JsonObject d = new JsonObject();
            d.addProperty("activityId", a.get("activityId").getAsInt());
            d.addProperty("activityType", a.get("activityType").getAsInt());
            d.addProperty("activityName", Call.str(a, "activityName", ""));
            d.addProperty("activityContent", content(a));
            d.addProperty("activityCreateTime", Call.str(a, "activityCreateTime", ""));
            d.addProperty("startTime", Call.str(a, "startTime", "").isEmpty() ? "长期有效" : Call.str(a, "startTime", ""));
            d.addProperty("endTime", Call.str(a, "endTime", "").isEmpty() ? "永久" : Call.str(a, "endTime", ""));
            d.addProperty("joinStoreCount", names.size() + "家");
            d.addProperty("joinStoreName", String.join(",", names));
            d.addProperty("isPush", Call.integer(a, "isNotice", 0));
            d.addProperty("isMemberJoin", Call.integer(a, "returnCash", 0));
            d.addProperty("memberJoinLimit", Call.integer(a, "counts", 0) == 0 ? "不限" : Call.str(a, "counts", "0") + "次");
            return Call.ok("获取成功", d);
        }
        return Call.fail(-1, "活动不存在");
    }

    /**
     * activityType 1 (rechargeMoney, returnMoney lists, isNotice), 2 (consumAmount, consumReturn
     * lists, returnMode, returnCash, counts), 3 (presentMoney), 4 (rechargeMin, recommendMoney);
     * activityName; stores (types 1-3); optional startTime/endTime. Adds the activity.
     */
    static JsonObject addActivity(Call c) {
        int type = c.intParam("activityType", 0);
        if (type < 1 || type > 4) {
            return Call.fail(-1, "活动类型错误");
        }
        String name = c.param("activityName");
        if (name == null) {
            return Call.fail(-1, "活动名称不能为空");
        }
        if (type <= 3 && c.param("stores") == null) {
            return Call.fail(-1, "门店不能为空");
        }
        String[][] fields = {{}, {"rechargeMoney", "returnMoney", "isNotice"},
                {"consumAmount", "consumReturn", "returnMode", "returnCash", "counts"},
                {"presentMoney"}, {"rechargeMin", "recommendMoney"}};
        JsonObject a = new JsonObject();
        int id = 1;
        for (JsonElement e : StandInServer.array(c.data(), "memberActivities")) {
            id = Math.max(id, e.getAsJsonObject().get("activityId").getAsInt() + 1);
        }
        a.addProperty("activityId", id);
        a.addProperty("companyId", c.user.get("companyId").getAsInt());
        a.addProperty("activityType", type);
        a.addProperty("activityName", name);
        a.addProperty("stores", c.param("stores", ""));
        a.addProperty("activityCreateTime", Fmt.format(Fmt.now(), "yyyy-MM-dd HH:mm:ss"));
        a.addProperty("startTime", c.param("startTime", ""));
        a.addProperty("endTime", c.param("endTime", ""));
        for (String f : fields[type]) {
            if (c.param(f) == null) {
                return Call.fail(-1, "活动内容不能为空");
            }
            a.addProperty(f, c.param(f));
        }
        if (type <= 2) {
            String[] base = a.get(fields[type][0]).getAsString().split(",");
            String[] back = a.get(fields[type][1]).getAsString().split(",");
            if (base.length != back.length) {
                return Call.fail(-1, "活动内容不能为空");
            }
        }
        StandInServer.array(c.data(), "memberActivities").add(a);
        return Call.ok("添加成功");
    }

    // ------------------------------------------------------------------ card template

    private static JsonObject template(Call c) {
        for (JsonObject t : c.ofCompany("memberCardTemplates")) {
            return t;
        }
        JsonObject t = new JsonObject();
        t.addProperty("companyId", c.user.get("companyId").getAsInt());
        StandInServer.array(c.data(), "memberCardTemplates").add(t);
        return t;
    }

    /** data {title, servicePhone, description, quantity (0 = unlimited), headerpic (URL), color (#RRGGBB), status}. */
    static JsonObject cardTemplate(Call c) {
        JsonObject t = template(c);
        JsonObject d = new JsonObject();
        d.addProperty("title", Call.str(t, "title", c.company().get("name").getAsString() + "会员卡"));
        d.addProperty("servicePhone", Call.str(t, "servicePhone", ""));
        d.addProperty("description", Call.str(t, "description", ""));
        d.addProperty("quantity", Call.integer(t, "quantity", 0));
        d.addProperty("headerpic", c.fileUrl(Call.str(t, "headerpic", Call.str(c.user, "headerpic", ""))));
        d.addProperty("color", Call.str(t, "color", "#E64B27"));
        d.addProperty("status", Call.integer(t, "status", 1));
        return Call.ok("获取成功", d);
    }

    /** title, service_phone, description, quantity, color (#RRGGBB) → saves the template. */
    static JsonObject setCardTemplate(Call c) {
        String title = c.param("title");
        String phone = c.param("service_phone");
        String description = c.param("description");
        String color = c.param("color", "");
        if (title == null || phone == null || description == null) {
            return Call.fail(-1, "会员卡信息不完整");
        }
        if (!color.matches("#[0-9A-Fa-f]{6}")) {
            return Call.fail(-1, "会员卡颜色错误");
        }
        JsonObject t = template(c);
        t.addProperty("title", title);
        t.addProperty("servicePhone", phone);
        t.addProperty("description", description);
        t.addProperty("quantity", c.intParam("quantity", 0));
        t.addProperty("color", color);
        return Call.ok("保存成功");
    }

    // ------------------------------------------------------------------ member payment

    /**
     * type 5: orderMoney (the total), additionalPrice (the part of it not discounted), authCode (a
     * member's payCode) → charges the card: 200 with data {discount[], quota, total_fee,
     * order_price, pay_time, store_name, order_sn, transaction_id, member_blance} and a paid
     * payType-3 order; an unknown code, a short balance or an extra above the total → -1.
     */
    static JsonObject memberCardPay(Call c) {
        BigDecimal total = Fmt.amount(c.param("orderMoney"));
        BigDecimal extra = Fmt.amount(c.param("additionalPrice"));
        if (total.signum() <= 0) {
            return Call.fail(-1, "金额错误");
        }
        if (extra.compareTo(total) > 0) {
            return Call.fail(-1, "不参与优惠金额不能大于总金额");
        }
        String code = c.param("authCode", "").trim();
        JsonObject m = null;
        for (JsonObject x : c.ofCompany("members")) {
            if (Call.str(x, "payCode", "").equals(code)) {
                m = x;
            }
        }
        if (m == null) {
            return Call.fail(-1, "无效的会员码");
        }
        BigDecimal balance = Fmt.amount(m, "balance");
        if (balance.compareTo(total) < 0) {
            return Call.fail(-1, "会员卡余额不足");
        }
        balance = balance.subtract(total);
        m.addProperty("balance", Fmt.money(balance));
        long now = Fmt.now();
        String storeId = c.user.has("storeId") ? c.user.get("storeId").getAsString() : c.ofCompany("stores").get(0).get("store_id").getAsString();
        String orderNo = "LC" + now + StandInServer.array(c.data(), "orders").size();
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", orderNo);
        o.addProperty("companyId", c.user.get("companyId").getAsInt());
        o.addProperty("storeId", Integer.parseInt(storeId));
        o.addProperty("cashierUid", c.uid());
        o.addProperty("time", now);
        o.addProperty("money", Fmt.money(total));
        o.addProperty("realMoney", Fmt.money(total));
        o.addProperty("payWay", 3);
        o.addProperty("payType", Fmt.MEMBER_CONSUME);
        o.addProperty("status", Fmt.PAID);
        o.addProperty("nickName", "");
        o.addProperty("realName", Call.str(m, "name", ""));
        o.addProperty("memberNo", m.get("memberNo").getAsString());
        o.addProperty("headImg", Call.str(m, "headImg", ""));
        StandInServer.array(c.data(), "orders").add(o);
        JsonObject d = new JsonObject();
        d.add("discount", new JsonArray());
        d.addProperty("quota", Fmt.money(extra));
        d.addProperty("total_fee", Fmt.money(total));
        d.addProperty("order_price", Fmt.money(total));
        d.addProperty("pay_time", Fmt.format(now, "yyyy-MM-dd HH:mm:ss"));
        JsonObject store = c.store(storeId);
        d.addProperty("store_name", store == null ? "" : store.get("store_name").getAsString());
        d.addProperty("order_sn", orderNo);
        d.addProperty("transaction_id", "MC" + orderNo.substring(2));
        d.addProperty("member_blance", Fmt.money(balance));
        return Call.ok("支付成功", d);
    }

    /** Top level url: the merchant's member-payment link, with a fresh stamp on every call. */
    static JsonObject memberPayUrl(Call c) {
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("url", c.base() + "memberpay?companyId=" + c.user.get("companyId").getAsString()
                + "&uid=" + c.uid() + "&ts=" + System.currentTimeMillis());
        return reply;
    }

    // ------------------------------------------------------------------ merchant news

    /**
     * dynamicList[] {mark (numeric string: the item's kind), text} from data.merchantDynamics;
     * rankList[] merchant names from data.merchantRanking, highest score first.
     */
    static JsonObject merchantDynamic(Call c) {
        JsonArray dynamics = new JsonArray();
        for (JsonElement e : StandInServer.array(c.data(), "merchantDynamics")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject r = new JsonObject();
            r.addProperty("mark", Call.str(d, "mark", "0"));
            r.addProperty("text", Call.str(d, "text", ""));
            dynamics.add(r);
        }
        List<JsonObject> ranking = new ArrayList<>();
        for (JsonElement e : StandInServer.array(c.data(), "merchantRanking")) {
            ranking.add(e.getAsJsonObject());
        }
        Collections.sort(ranking, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Fmt.amount(b, "score").compareTo(Fmt.amount(a, "score"));
            }
        });
        JsonArray names = new JsonArray();
        for (JsonObject r : ranking) {
            names.add(new JsonPrimitive(r.get("name").getAsString()));
        }
        JsonObject reply = Call.ok("获取成功");
        reply.add("dynamicList", dynamics);
        reply.add("rankList", names);
        return reply;
    }

    // ------------------------------------------------------------------ messages

    /**
     * Store payment-code messages: page → data[] {title, time ("yyyy-MM-dd HH:mm"), price, url
     * (the payment's page)} for the paid scan-code (payWay 4) orders, newest first.
     */
    static JsonObject shopCodeMessages(Call c) {
        List<JsonObject> paid = new ArrayList<>();
        for (JsonObject o : c.orders()) {
            if (Fmt.paid(o) && Call.integer(o, "payWay", 0) == 4) {
                paid.add(o);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject o : c.page(paid)) {
            JsonObject r = new JsonObject();
            r.addProperty("title", c.storeName(o) + "付款码收款");
            r.addProperty("time", Fmt.format(Fmt.time(o), "yyyy-MM-dd HH:mm"));
            r.addProperty("price", Fmt.money(Fmt.received(o)));
            r.addProperty("url", c.pageUrl("order.html?orderNo=" + o.get("orderNo").getAsString()));
            rows.add(r);
        }
        return Call.ok("获取成功", rows);
    }

    private static final String[] WITHDRAW_STATUS = {"处理中", "提现成功", "提现失败", "已退款"};

    /**
     * Withdrawal messages: page → data[] {time ("yyyy-MM-dd HH:mm"), money, tradeNo, title,
     * status (0 processing, 1 done, 2 failed, 3 refunded)} from data.withdrawMessages, newest first.
     */
    static JsonObject withdrawMessages(Call c) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject w : c.ofCompany("withdrawMessages")) {
            JsonObject copy = w.deepCopy();
            copy.addProperty("time", timeOf(w));
            all.add(copy);
        }
        newestFirst(all);
        JsonArray rows = new JsonArray();
        for (JsonObject w : c.page(all)) {
            int status = Call.integer(w, "status", 0);
            JsonObject r = new JsonObject();
            r.addProperty("time", Fmt.format(w.get("time").getAsLong(), "yyyy-MM-dd HH:mm"));
            r.addProperty("money", Fmt.money(Fmt.amount(w, "money")));
            r.addProperty("tradeNo", w.get("tradeNo").getAsString());
            r.addProperty("title", "提现" + Fmt.money(Fmt.amount(w, "money")) + "元" + WITHDRAW_STATUS[Math.max(0, Math.min(3, status))]);
            r.addProperty("status", status);
            rows.add(r);
        }
        return Call.ok("获取成功", rows);
    }
}
