/*
 * Stand-in for the merchant API server: money, time and order helpers shared by its endpoints.
 * Times go out as epoch seconds in strings (the app formats them with MyUtil.getFormatTime);
 * amounts as strings with two decimals. Order dates in data.json are relative ("day": 0 today,
 * -1 yesterday, "clock": "HH:mm:ss") and get an absolute "time" when the data is loaded, so
 * "today's takings" mean today whenever the tests run.
 */
package com.meltara.app.morning.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

public final class Fmt {
    /** Order status: 0 unpaid, 1 paid, 2 cancelled, 3 refunded. */
    public static final int PAID = 1;
    /** payType: 1 WeChat, 2 Alipay, 3 member consumption, 4 member recharge, 5 JD. */
    public static final int MEMBER_CONSUME = 3;
    public static final int MEMBER_RECHARGE = 4;

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] WEEK = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private Fmt() {
    }

    static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    public static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    public static BigDecimal amount(String s) {
        if (s == null || s.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    public static BigDecimal amount(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? BigDecimal.ZERO : amount(e.getAsString());
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Epoch seconds of the start of the day `offset` days from today. */
    public static long dayStart(int offset) {
        return LocalDate.now(zone()).plusDays(offset).atStartOfDay(zone()).toEpochSecond();
    }

    public static long weekStart() {
        return LocalDate.now(zone()).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atStartOfDay(zone()).toEpochSecond();
    }

    public static long monthStart() {
        return LocalDate.now(zone()).withDayOfMonth(1).atStartOfDay(zone()).toEpochSecond();
    }

    /** "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") → epoch seconds. */
    public static long parse(String dateTime) {
        String s = dateTime.trim();
        if (s.length() == 10) {
            s = s + " 00:00:00";
        }
        return LocalDateTime.parse(s, DATE_TIME).atZone(zone()).toEpochSecond();
    }

    public static LocalDateTime local(long epochSeconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), zone());
    }

    public static String format(long epochSeconds, String pattern) {
        return local(epochSeconds).format(DateTimeFormatter.ofPattern(pattern));
    }

    public static String week(long epochSeconds) {
        return WEEK[local(epochSeconds).getDayOfWeek().getValue() - 1];
    }

    /** Gives every order without a "time" one from its relative "day" and "clock". */
    static void resolveOrderTimes(JsonObject data) {
        for (JsonElement e : StandInServer.array(data, "orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("time")) {
                continue;
            }
            int day = o.has("day") ? o.get("day").getAsInt() : 0;
            LocalTime clock = o.has("clock") ? LocalTime.parse(o.get("clock").getAsString()) : LocalTime.NOON;
            long t = LocalDate.now(zone()).plusDays(day).atTime(clock).atZone(zone()).toEpochSecond();
            o.addProperty("time", t);
        }
    }

    // ------------------------------------------------------------------ orders

    public static long time(JsonObject order) {
        return order.get("time").getAsLong();
    }

    public static boolean paid(JsonObject order) {
        return order.get("status").getAsInt() == PAID;
    }

    public static int payType(JsonObject order) {
        return order.get("payType").getAsInt();
    }

    /** Overview order type: 1 customer payment, 2 member consumption, 3 member recharge. */
    public static int overviewType(JsonObject order) {
        int p = payType(order);
        return p == MEMBER_CONSUME ? 2 : p == MEMBER_RECHARGE ? 3 : 1;
    }

    public static String statusText(JsonObject order) {
        switch (order.get("status").getAsInt()) {
            case 0:
                return "未付款";
            case 1:
                return "交易成功";
            case 2:
                return "已取消";
            case 3:
                return "退款成功";
            default:
                return "其他";
        }
    }

    /**
     * Takings between two instants: the received amount ("realMoney", else "money") of paid
     * orders, member-card consumption left out (that money came in as a recharge).
     */
    public static BigDecimal takings(List<JsonObject> orders, long from, long to) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject o : orders) {
            long t = time(o);
            if (t >= from && t < to && paid(o) && payType(o) != MEMBER_CONSUME) {
                sum = sum.add(received(o));
            }
        }
        return sum;
    }

    /** Sum of paid orders of one payType between two instants. */
    public static BigDecimal sumOfPayType(List<JsonObject> orders, int payType, long from, long to) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject o : orders) {
            long t = time(o);
            if (t >= from && t < to && paid(o) && payType(o) == payType) {
                sum = sum.add(received(o));
            }
        }
        return sum;
    }

    public static BigDecimal received(JsonObject order) {
        return order.has("realMoney") ? amount(order, "realMoney") : amount(order, "money");
    }

    /** Share (0-100, whole percent) of peer figures strictly below the value. */
    public static int rank(BigDecimal value, Iterable<JsonElement> peers) {
        int below = 0;
        int all = 0;
        for (JsonElement p : peers) {
            all++;
            if (amount(p.getAsString()).compareTo(value) < 0) {
                below++;
            }
        }
        return all == 0 ? 0 : below * 100 / all;
    }

    /** Compares dotted version strings numerically ("5.0.10" > "5.0.9"). */
    public static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? toInt(x[i]) : 0;
            int q = i < y.length ? toInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
