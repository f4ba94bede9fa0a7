/*
 * Stand-in for the merchant API server: the home screens (takings, notices, status flags,
 * pop-ups, the overview panel, messages, the bill list).
 */
package com.meltara.app.morning.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class HomeEndpoints {
    private HomeEndpoints() {
    }

    static void register(StandInServer s) {
        s.register("lifeCircleCommon/homePage", true, HomeEndpoints::homePage);
        s.register("LifeCircle/Notice/getSystemNotice", true, HomeEndpoints::systemNotice);
        s.register("LifeCircle/status/checkHasAlipay", true, HomeEndpoints::checkHasAlipay);
        s.register("lifeCircle/checkLifeCircleStatus", true, HomeEndpoints::lifeCircleStatus);
        s.register("LifeCircle/MerchantRequired/Update", true, HomeEndpoints::merchantRequiredUpdate);
        s.register("LifeCircle/Order/TodayMoney", true, HomeEndpoints::yesterdaySummary);
        s.register("popupWindow/getWindow", true, HomeEndpoints::popupWindow);
        s.register("pay/checkReceivablesRole", true, HomeEndpoints::checkReceivablesRole);
        s.register("account/todayInfo", true, HomeEndpoints::todayInfo);
        s.register("account/yesterdayInfo", true, HomeEndpoints::yesterdayInfo);
        s.register("LifeCircle/Order/ListByTime", true, HomeEndpoints::listByTime);
        s.register("LifeCircle/news/getId", true, HomeEndpoints::newsId);
        s.register("LifeCircle/news/news", true, HomeEndpoints::news);
        s.register("notice/sysnotice/list", true, HomeEndpoints::sysNotices);
        s.register("lifeCircle/getLifeCirclePush", true, HomeEndpoints::lifeCirclePush);
        s.register("LifeCircle/Order/ListWithHeadImg", true, HomeEndpoints::orderList);
    }

    /** data {moneyByToday, moneyByWeek, moneyByMonth, moneyByAll, orderCountByToday}. */
    static JsonObject homePage(Call c) {
        List<JsonObject> orders = c.orders();
        long tomorrow = Fmt.dayStart(1);
        JsonObject d = new JsonObject();
        d.addProperty("moneyByToday", Fmt.money(Fmt.takings(orders, Fmt.dayStart(0), tomorrow)));
        d.addProperty("moneyByWeek", Fmt.money(Fmt.takings(orders, Fmt.weekStart(), tomorrow)));
        d.addProperty("moneyByMonth", Fmt.money(Fmt.takings(orders, Fmt.monthStart(), tomorrow)));
        d.addProperty("moneyByAll", Fmt.money(Fmt.takings(orders, Long.MIN_VALUE, Long.MAX_VALUE)));
        int count = 0;
        for (JsonObject o : orders) {
            if (Fmt.paid(o) && Fmt.time(o) >= Fmt.dayStart(0) && Fmt.time(o) < tomorrow) {
                count++;
            }
        }
        d.addProperty("orderCountByToday", count);
        return Call.ok("获取成功", d);
    }

    /**
     * Top level: url (the merchant notice page, always present: the app reads it before the
     * result), content; result 200 while data.systemNotice has content and is active, else -1.
     */
    static JsonObject systemNotice(Call c) {
        JsonObject n = c.data().getAsJsonObject("systemNotice");
        String content = n == null ? "" : Call.str(n, "content", "");
        boolean active = n != null && Call.bool(n, "active", true) && !content.isEmpty();
        JsonObject reply = active ? Call.ok("获取成功") : Call.fail(-1, "暂无公告");
        reply.addProperty("url", n == null ? "" : c.pageUrl(Call.str(n, "page", "merchant_read.html")));
        reply.addProperty("content", active ? content : "");
        return reply;
    }

    /** data {isOpenAlipay (boolean), alipay_total_fee, wechat_total_fee (rates as strings)}. */
    static JsonObject checkHasAlipay(Call c) {
        JsonObject company = c.company();
        JsonObject d = new JsonObject();
        d.addProperty("isOpenAlipay", Call.bool(company, "isOpenAlipay", false));
        d.addProperty("alipay_total_fee", Call.str(company, "alipay_total_fee", "0"));
        d.addProperty("wechat_total_fee", Call.str(company, "wechat_total_fee", "0"));
        return Call.ok("获取成功", d);
    }

    /**
     * data {isShow, isOpen, platform, realNameStatus, realNameStatusType, bankBindStatus,
     * hasStoreManager} of the user's company (hasStoreManager 1 only for the owner's account).
     */
    static JsonObject lifeCircleStatus(Call c) {
        JsonObject company = c.company();
        JsonObject d = new JsonObject();
        d.addProperty("isShow", Call.integer(company, "isShow", 1));
        d.addProperty("isOpen", Call.integer(company, "isOpen", 0));
        d.addProperty("platform", Call.integer(company, "platform", 3));
        d.addProperty("realNameStatus", Call.integer(company, "realNameStatus", 0));
        d.addProperty("realNameStatusType", Call.integer(company, "realNameStatusType", 1));
        d.addProperty("bankBindStatus", Call.integer(company, "bankBindStatus", 0));
        d.addProperty("hasStoreManager", c.isOwner() ? Call.integer(company, "hasStoreManager", 1) : 0);
        return Call.ok("获取成功", d);
    }

    /** Top level updateTime (int) of the merchant notice page. */
    static JsonObject merchantRequiredUpdate(Call c) {
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("updateTime", c.data().getAsJsonObject("merchantRequired").get("updateTime").getAsInt());
        return reply;
    }

    /**
     * Yesterday's summary, top level: type (2 if the company has members, else 1),
     * yesterdayIncome, yesterdayRank ("NN%" of peers below), yesterdayWechatIncome,
     * yesterdayMemberIncome (member-card consumption), merchantStore, recommedStore.
     */
    static JsonObject yesterdaySummary(Call c) {
        List<JsonObject> orders = c.orders();
        long from = Fmt.dayStart(-1);
        long to = Fmt.dayStart(0);
        BigDecimal income = Fmt.takings(orders, from, to);
        JsonObject company = c.company();
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("type", c.ofCompany("members").isEmpty() ? 1 : 2);
        reply.addProperty("yesterdayIncome", Fmt.money(income));
        reply.addProperty("yesterdayRank", Fmt.rank(income, StandInServer.array(company, "peerYesterdayIncomes")) + "%");
        reply.addProperty("yesterdayWechatIncome", Fmt.money(Fmt.sumOfPayType(orders, 1, from, to)));
        reply.addProperty("yesterdayMemberIncome", Fmt.money(Fmt.sumOfPayType(orders, Fmt.MEMBER_CONSUME, from, to)));
        List<JsonObject> stores = c.ofCompany("stores");
        reply.addProperty("merchantStore", stores.isEmpty() ? "" : stores.get(0).get("store_name").getAsString());
        reply.addProperty("recommedStore", Call.str(company, "recommendStore", ""));
        return reply;
    }

    /**
     * type (which window: "1" home, "2" pay code, "3" collect, ...) → the active entry of
     * data.popups for it: 200 popupWindow {type, isOnce, version, title, text}; none → -1.
     */
    static JsonObject popupWindow(Call c) {
        String window = c.param("type", "");
        for (JsonElement e : StandInServer.array(c.data(), "popups")) {
            JsonObject p = e.getAsJsonObject();
            if (Call.str(p, "window", "").equals(window) && Call.bool(p, "active", true)) {
                JsonObject w = new JsonObject();
                w.addProperty("type", Call.integer(p, "type", 1));
                w.addProperty("isOnce", Call.integer(p, "isOnce", 0));
                w.addProperty("version", Call.str(p, "version", "1"));
                w.addProperty("title", Call.str(p, "title", ""));
                w.addProperty("text", Call.str(p, "text", ""));
                JsonObject reply = Call.ok("获取成功");
                reply.add("popupWindow", w);
                return reply;
            }
        }
        return Call.fail(-1, "暂无弹窗");
    }

    /**
     * 200 when the user may collect money: the company's real-name check passed (status 2) and,
     * for staff, the account has collecting rights. Otherwise -1 with msg, auth_stauts (sic, the
     * company's real-name status) and type (its real-name type).
     */
    static JsonObject checkReceivablesRole(Call c) {
        JsonObject company = c.company();
        int status = Call.integer(company, "realNameStatus", 0);
        if (!c.isOwner() && !Call.bool(c.user, "canCollect", false)) {
            JsonObject reply = Call.fail(-1, "您没有收款权限，请联系店长开通");
            reply.addProperty("auth_stauts", status);
            reply.addProperty("type", Call.integer(company, "realNameStatusType", 1));
            return reply;
        }
        if (status == 2) {
            return Call.ok("可以收款");
        }
        String msg = status == 0 ? "您还未进行实名认证，认证通过后才能收款"
                : status == 1 ? "您的实名认证正在审核中，审核通过后才能收款"
                : "您的实名认证未通过，请查看认证信息";
        JsonObject reply = Call.fail(-1, msg);
        reply.addProperty("auth_stauts", status);
        reply.addProperty("type", Call.integer(company, "realNameStatusType", 1));
        return reply;
    }

    /** Top level todayMoney (today's takings), memberMoney (sum of member-card balances). */
    static JsonObject todayInfo(Call c) {
        BigDecimal balance = BigDecimal.ZERO;
        for (JsonObject m : c.ofCompany("members")) {
            balance = balance.add(Fmt.amount(m, "balance"));
        }
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("todayMoney", Fmt.money(Fmt.takings(c.orders(), Fmt.dayStart(0), Fmt.dayStart(1))));
        reply.addProperty("memberMoney", Fmt.money(balance));
        return reply;
    }

    /** Top level yesterdayMoney, yesterdayRank ("NN%": share of peer merchants below it). */
    static JsonObject yesterdayInfo(Call c) {
        BigDecimal income = Fmt.takings(c.orders(), Fmt.dayStart(-1), Fmt.dayStart(0));
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("yesterdayMoney", Fmt.money(income));
        reply.addProperty("yesterdayRank", Fmt.rank(income, StandInServer.array(c.company(), "peerYesterdayIncomes")) + "%");
        return reply;
    }

    /**
     * dateType 1 today, 2 yesterday, 3 this week, 4 this month, 5 today's latest five → data[]
     * newest first {orderNo, money (signed: "-" for member consumption), status (text), time,
     * type (1 customer payment, 2 member consumption, 3 member recharge), storeName}.
     */
    static JsonObject listByTime(Call c) {
        int dateType = c.intParam("dateType", 1);
        long from;
        long to = Fmt.dayStart(1);
        switch (dateType) {
            case 2:
                from = Fmt.dayStart(-1);
                to = Fmt.dayStart(0);
                break;
            case 3:
                from = Fmt.weekStart();
                break;
            case 4:
                from = Fmt.monthStart();
                break;
            default:
                from = Fmt.dayStart(0);
                break;
        }
        JsonArray rows = new JsonArray();
        for (JsonObject o : c.orders()) {
            long t = Fmt.time(o);
            if (t < from || t >= to) {
                continue;
            }
            if (dateType == 5 && rows.size() >= 5) {
                break;
            }
            int type = Fmt.overviewType(o);
            JsonObject r = new JsonObject();
            r.addProperty("orderNo", o.get("orderNo").getAsString());
            r.addProperty("money", (type == 2 ? "-" : "+") + Fmt.money(Fmt.received(o)));
            r.addProperty("status", Fmt.statusText(o));
            r.addProperty("time", String.valueOf(t));
            r.addProperty("type", type);
            r.addProperty("storeName", c.storeName(o));
            rows.add(r);
        }
        return Call.ok("获取成功", rows);
    }

    /** Top level random (newest activity id) and member (the member offer's id); "0" = none. */
    static JsonObject newsId(Call c) {
        JsonObject member = memberNews(c);
        List<JsonObject> random = randomNews(c);
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("random", random.isEmpty() ? "0" : random.get(0).get("id").getAsString());
        reply.addProperty("member", member == null ? "0" : member.get("id").getAsString());
        return reply;
    }

    /**
     * page → member {id, time, title, title_week, title_wx, descriptions, day_time} (id "" when
     * the company has no member offer) and random[] {id, time, title, title_max, title_wx,
     * descriptions, stores}, a page of ten.
     */
    static JsonObject news(Call c) {
        JsonObject m = memberNews(c);
        JsonObject member = new JsonObject();
        String[] memberFields = {"id", "time", "title", "title_week", "title_wx", "descriptions", "day_time"};
        for (String f : memberFields) {
            member.addProperty(f, m == null ? "" : Call.str(m, f, ""));
        }
        JsonArray random = new JsonArray();
        String[] randomFields = {"id", "time", "title", "title_max", "title_wx", "descriptions", "stores"};
        for (JsonObject n : c.page(randomNews(c))) {
            JsonObject r = new JsonObject();
            for (String f : randomFields) {
                r.addProperty(f, Call.str(n, f, ""));
            }
            random.add(r);
        }
        JsonObject reply = Call.ok("获取成功");
        reply.add("member", member);
        reply.add("random", random);
        return reply;
    }

    private static JsonObject memberNews(Call c) {
        for (JsonObject n : c.ofCompany("news")) {
            if (Call.str(n, "kind", "").equals("member")) {
                return n;
            }
        }
        return null;
    }

    /** The company's activity news, newest (highest id) first. */
    private static List<JsonObject> randomNews(Call c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : c.ofCompany("news")) {
            if (Call.str(n, "kind", "").equals("random")) {
                out.add(n);
            }
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Long.parseLong(b.get("id").getAsString()), Long.parseLong(a.get("id").getAsString()));
            }
        });
        return out;
    }

    /**
     * page → data[] {id, title, content, createTime ("yyyy-MM-dd HH:mm", shown as is)}, newest
     * first: the row fields MessegeNoticeData.DataEntity holds.
     */
    static JsonObject sysNotices(Call c) {
        List<JsonObject> all = new ArrayList<>(c.ofCompany("sysNotices"));
        Collections.sort(all, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(Fmt.parse(b.get("time").getAsString()), Fmt.parse(a.get("time").getAsString()));
            }
        });
        JsonArray rows = new JsonArray();
        for (JsonObject n : c.page(all)) {
            JsonObject r = new JsonObject();
            r.addProperty("id", n.get("id").getAsString());
            r.addProperty("title", Call.str(n, "title", ""));
            r.addProperty("content", Call.str(n, "content", ""));
            r.addProperty("createTime", Fmt.format(Fmt.parse(n.get("time").getAsString()), "yyyy-MM-dd HH:mm"));
            rows.add(r);
        }
        return Call.ok("获取成功", rows);
    }

    /**
     * Today's payment messages: page → data[] {time ("yyyy-MM-dd HH:mm", shown as is), money,
     * orderNo, title, url (the payment's page)} for today's paid orders, newest first.
     */
    static JsonObject lifeCirclePush(Call c) {
        List<JsonObject> today = new ArrayList<>();
        for (JsonObject o : c.orders()) {
            if (Fmt.paid(o) && Fmt.time(o) >= Fmt.dayStart(0) && Fmt.time(o) < Fmt.dayStart(1)) {
                today.add(o);
            }
        }
        JsonArray rows = new JsonArray();
        for (JsonObject o : c.page(today)) {
            String money = Fmt.money(Fmt.received(o));
            int type = Fmt.overviewType(o);
            JsonObject r = new JsonObject();
            r.addProperty("time", Fmt.format(Fmt.time(o), "yyyy-MM-dd HH:mm"));
            r.addProperty("money", money);
            r.addProperty("orderNo", o.get("orderNo").getAsString());
            r.addProperty("title", (type == 2 ? "会员消费" : type == 3 ? "会员充值" : "收款到账") + money + "元");
            r.addProperty("url", c.pageUrl("order.html?orderNo=" + o.get("orderNo").getAsString()));
            rows.add(r);
        }
        return Call.ok("获取成功", rows);
    }

    /**
     * The bill list: page (ten orders a page), optional keys (order number, name or amount),
     * storeId and date (yyyy-MM-dd) → data[] of month groups {month, yearMonth, data[] rows}; each
     * row {orderNo, month ("本月" or "yyyy年M月"), yearMonth ("yyyy-MM"), day ("MM-dd HH:mm"), week,
     * time, money, payWay, payType, type, status, nickName, realName, headImg (URL), storeName}.
     */
    static JsonObject orderList(Call c) {
        String keys = c.anyParam("keys", "keyword");
        String date = c.param("date");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject o : c.orders()) {
            if (keys != null && !matches(o, keys.trim())) {
                continue;
            }
            if (date != null && !Fmt.format(Fmt.time(o), "yyyy-MM-dd").equals(date)) {
                continue;
            }
            matching.add(o);
        }
        String thisMonth = Fmt.format(Fmt.now(), "yyyy-MM");
        JsonArray groups = new JsonArray();
        JsonObject group = null;
        for (JsonObject o : c.page(matching)) {
            long t = Fmt.time(o);
            String yearMonth = Fmt.format(t, "yyyy-MM");
            String month = yearMonth.equals(thisMonth) ? "本月" : Fmt.format(t, "yyyy年M月");
            JsonObject r = new JsonObject();
            r.addProperty("orderNo", o.get("orderNo").getAsString());
            r.addProperty("month", month);
            r.addProperty("yearMonth", yearMonth);
            r.addProperty("day", Fmt.format(t, "MM-dd HH:mm"));
            r.addProperty("week", Fmt.week(t));
            r.addProperty("time", String.valueOf(t));
            r.addProperty("money", Fmt.money(Fmt.received(o)));
            r.addProperty("payWay", Call.integer(o, "payWay", 4));
            r.addProperty("payType", Fmt.payType(o));
            r.addProperty("type", Fmt.overviewType(o));
            r.addProperty("status", o.get("status").getAsInt());
            r.addProperty("nickName", Call.str(o, "nickName", ""));
            r.addProperty("realName", Call.str(o, "realName", ""));
            r.addProperty("headImg", c.fileUrl(Call.str(o, "headImg", "")));
            r.addProperty("storeName", c.storeName(o));
            if (group == null || !group.get("month").getAsString().equals(month)) {
                group = new JsonObject();
                group.addProperty("month", month);
                group.addProperty("yearMonth", yearMonth);
                group.add("data", new JsonArray());
                groups.add(group);
            }
            group.getAsJsonArray("data").add(r);
        }
        return Call.ok("获取成功", groups);
    }

    private static boolean matches(JsonObject o, String keys) {
        String[] fields = {"orderNo", "nickName", "realName", "money", "realMoney"};
        for (String f : fields) {
            if (Call.str(o, f, "").contains(keys)) {
                return true;
            }
        }
        return false;
    }
}
