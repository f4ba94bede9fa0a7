/*
 * Stand-in for the merchant API server: red envelopes, member services (their orders and write-off),
 * stores (list, detail, adding one, its pickers, payment QR), announcements and the image-upload
 * token.
 */
package com.meltara.app.morning.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class StoreEndpoints {
    private StoreEndpoints() {
    }

    static void register(StandInServer s) {
        s.register("LifeCircle/redPacket/addRedPacket", true, StoreEndpoints::addRedPacket);
        s.register("LifeCircle/member/homePage", true, StoreEndpoints::serviceHome);
        s.register("LifeCircle/member/getStore", true, StoreEndpoints::serviceStores);
        s.register("LifeCircle/member/addService", true, StoreEndpoints::addService);
        s.register("LifeCircle/member/closeService", true, StoreEndpoints::closeService);
        s.register("LifeCircle/member/orderList", true, StoreEndpoints::serviceOrders);
        s.register("LifeCircle/member/historyService", true, StoreEndpoints::historyServices);
        s.register("LifeCircle/member/reOpen", true, StoreEndpoints::reopenService);
        s.register("LifeCircle/member/writeOff", true, StoreEndpoints::writeOffLookup);
        s.register("LifeCircle/member/writeOffByIds", true, StoreEndpoints::writeOffByIds);
        s.register("store/getStoreList", true, StoreEndpoints::storeList);
        s.register("store/getStoreInfo", true, StoreEndpoints::storeInfo);
        s.register("store/updateStoreStatus", true, StoreEndpoints::takeStoreDown);
        s.register("store/updateShow", true, StoreEndpoints::showStore);
        s.register("store/idUrl", true, StoreEndpoints::storeCodeUrl);
        s.register("store/getService", true, StoreEndpoints::serviceTypes);
        s.register("LifeCircle/Notice/getRecommendStoreList", true, StoreEndpoints::recommendStores);
        s.register("LifeCircle/city/getProvince", true, StoreEndpoints::provinces);
        s.register("LifeCircle/city/getCity", true, StoreEndpoints::cities);
        s.register("LifeCircle/city/getCityArea", true, StoreEndpoints::cityAreas);
        s.register("LifeCircle/category/getCategory", true, StoreEndpoints::categories);
        s.register("store/addStore", true, StoreEndpoints::addStore);
    }

    // ------------------------------------------------------------------ red envelopes

    /** num, discount_amount, minimum, shops (store ids, comma separated) → a new red-packet campaign. */
    static JsonObject addRedPacket(Call c) {
        int num = c.intParam("num", 0);
        String amount = c.param("discount_amount");
        String shops = c.param("shops");
        if (num < 1 || amount == null || Fmt.amount(amount).compareTo(java.math.BigDecimal.ONE) < 0) {
            return Call.fail(-1, "红包数量或金额有误");
        }
        if (shops == null) {
            return Call.fail(-1, "请选择店铺");
        }
        for (String id : shops.split(",")) {
            JsonObject st = c.store(id.trim());
            if (st == null || !st.get("companyId").getAsString().equals(c.user.get("companyId").getAsString())) {
                return Call.fail(-1, "店铺不存在");
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", nextId(c, "redPackets", 1));
        p.addProperty("companyId", c.user.get("companyId").getAsInt());
        p.addProperty("num", num);
        p.addProperty("useNum", 0);
        p.addProperty("receiveNum", 0);
        p.addProperty("discount_amount", Fmt.money(Fmt.amount(amount)));
        p.addProperty("minimum", Fmt.money(Fmt.amount(c.param("minimum", "0"))));
        p.addProperty("shops", shops);
        p.addProperty("status", 1);
        p.addProperty("time", Fmt.now());
        StandInServer.array(c.data(), "redPackets").add(p);
        return Call.ok("添加成功");
    }

    // ------------------------------------------------------------------ member services

    private static List<JsonObject> services(Call c) {
        List<JsonObject> out = c.ofCompany("memberServices");
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(b.get("id").getAsInt(), a.get("id").getAsInt());
            }
        });
        return out;
    }

    private static JsonObject service(Call c, String id) {
        if (id == null) {
            return null;
        }
        for (JsonObject s : services(c)) {
            if (s.get("id").getAsString().equals(id.trim())) {
                return s;
            }
        }
        return null;
    }

    private static List<JsonObject> ordersOf(Call c, JsonObject service) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : StandInServer.array(c.data(), "serviceOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("serviceId").getAsInt() == service.get("id").getAsInt()) {
                out.add(o);
            }
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("create_time").getAsString().compareTo(a.get("create_time").getAsString());
            }
        });
        return out;
    }

    /** Sold = orders not refunded (status 2). */
    private static int sold(Call c, JsonObject service) {
        int n = 0;
        for (JsonObject o : ordersOf(c, service)) {
            if (o.get("status").getAsInt() != 2) {
                n += Call.integer(o, "buy_num", 1);
            }
        }
        return n;
    }

    private static String storeNameOf(Call c, JsonObject service) {
        JsonObject st = c.store(service.get("storeId").getAsString());
        return st == null ? "" : st.get("store_name").getAsString();
    }

    /** data of the newest running service {id, image, title, createTime, percent, surplus, oldMoney, money, store, stock}; -200 without one. */
    static JsonObject serviceHome(Call c) {
        for (JsonObject s : services(c)) {
            if (s.get("status").getAsInt() == 1) {
                int stock = s.get("stock_num").getAsInt();
                int sold = sold(c, s);
                JsonObject d = new JsonObject();
                d.addProperty("id", s.get("id").getAsInt());
                d.addProperty("image", c.fileUrl(Call.str(s, "image", "")));
                d.addProperty("title", s.get("title").getAsString());
                d.addProperty("createTime", s.get("createTime").getAsString());
                d.addProperty("percent", stock == 0 ? 0f : Math.min(1f, sold / (float) stock));
                d.addProperty("surplus", Math.max(0, stock - sold));
                d.addProperty("stock", stock);
                d.addProperty("oldMoney", Call.str(s, "old_money", ""));
                d.addProperty("money", s.get("money").getAsString());
                d.addProperty("store", storeNameOf(c, s));
                return Call.ok("获取成功", d);
            }
        }
        return Call.fail(-200, "暂无进行中的服务");
    }

    /** The company's stores without a running service: data[] {store_id (int), store_name}. */
    static JsonObject serviceStores(Call c) {
        JsonArray a = new JsonArray();
        for (JsonObject st : c.ofCompany("stores")) {
            boolean busy = false;
            for (JsonObject s : services(c)) {
                if (s.get("status").getAsInt() == 1 && s.get("storeId").getAsString().equals(st.get("store_id").getAsString())) {
                    busy = true;
                }
            }
            if (!busy && Call.integer(st, "is_online", 1) != 2) {
                JsonObject o = new JsonObject();
                o.addProperty("store_id", st.get("store_id").getAsInt());
                o.addProperty("store_name", st.get("store_name").getAsString());
                a.add(o);
            }
        }
        return Call.ok("获取成功", a);
    }

    /** title, money, old_money (optional), stock_num, image (upload key), store_id → a new running service. */
    static JsonObject addService(Call c) {
        String title = c.param("title");
        String money = c.param("money");
        int stock = c.intParam("stock_num", 0);
        String image = c.param("image");
        JsonObject st = c.store(c.param("store_id", ""));
        if (title == null || money == null || image == null) {
            return Call.fail(-1, "参数不完整");
        }
        if (st == null || !st.get("companyId").getAsString().equals(c.user.get("companyId").getAsString())) {
            return Call.fail(-1, "门店不存在");
        }
        if (stock < 1 || stock > 99) {
            return Call.fail(-1, "库存必须在1到99之间");
        }
        for (JsonObject s : services(c)) {
            if (s.get("status").getAsInt() == 1 && s.get("storeId").getAsString().equals(st.get("store_id").getAsString())) {
                return Call.fail(-1, "该门店已有进行中的服务");
            }
        }
        JsonObject s = new JsonObject();
        s.addProperty("id", nextId(c, "memberServices", 301));
        s.addProperty("companyId", c.user.get("companyId").getAsInt());
        s.addProperty("storeId", st.get("store_id").getAsInt());
        s.addProperty("title", title);
        s.addProperty("image", image);
        s.addProperty("money", money);
        s.addProperty("old_money", c.param("old_money", ""));
        s.addProperty("stock_num", stock);
        s.addProperty("createTime", Fmt.format(Fmt.now(), "yyyy-MM-dd HH:mm"));
        s.addProperty("status", 1);
        StandInServer.array(c.data(), "memberServices").add(s);
        return Call.ok("添加成功");
    }

    /** id → the running service is closed. */
    static JsonObject closeService(Call c) {
        JsonObject s = service(c, c.param("id"));
        if (s == null) {
            return Call.fail(-1, "服务不存在");
        }
        if (s.get("status").getAsInt() != 1) {
            return Call.fail(-1, "服务已关闭");
        }
        s.addProperty("status", 0);
        s.addProperty("closeTime", Fmt.format(Fmt.now(), "yyyy-MM-dd HH:mm"));
        return Call.ok("关闭成功");
    }

    private static final String[] STATUS_TEXT = {"等待到店", "已完成", "已退款"};
    private static final String[] STATUS_COLOR = {"#FF9800", "#4CB158", "#999999"};

    /**
     * id, status (3 all, 0 waiting, 1 completed, 2 refunded), page → data[] {headimgurl, username,
     * create_time, money, statusText, statusColor, status} and the counts per status.
     */
    static JsonObject serviceOrders(Call c) {
        JsonObject s = service(c, c.param("id"));
        if (s == null) {
            return Call.fail(-1, "服务不存在");
        }
        int status = c.intParam("status", 3);
        int[] counts = new int[3];
        List<JsonObject> chosen = new ArrayList<>();
        List<JsonObject> all = ordersOf(c, s);
        for (JsonObject o : all) {
            int st = o.get("status").getAsInt();
            counts[st]++;
            if (status == 3 || status == st) {
                chosen.add(o);
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject o : c.page(chosen)) {
            int st = o.get("status").getAsInt();
            JsonObject r = new JsonObject();
            r.addProperty("headimgurl", c.fileUrl(Call.str(o, "headimgurl", "")));
            r.addProperty("username", o.get("username").getAsString());
            r.addProperty("create_time", o.get("create_time").getAsString());
            r.addProperty("money", o.get("money").getAsString());
            r.addProperty("statusText", STATUS_TEXT[st]);
            r.addProperty("statusColor", STATUS_COLOR[st]);
            r.addProperty("status", st);
            a.add(r);
        }
        JsonObject reply = Call.ok("获取成功", a);
        reply.addProperty("total_count", all.size());
        reply.addProperty("wait_count", counts[0]);
        reply.addProperty("complete_count", counts[1]);
        reply.addProperty("refund_count", counts[2]);
        return reply;
    }

    /** page → the closed services, newest first: data[] {id, time, store, price, stock_num, surplus, title, image}. */
    static JsonObject historyServices(Call c) {
        List<JsonObject> closed = new ArrayList<>();
        for (JsonObject s : services(c)) {
            if (s.get("status").getAsInt() == 0) {
                closed.add(s);
            }
        }
        JsonArray a = new JsonArray();
        for (JsonObject s : c.page(closed)) {
            int stock = s.get("stock_num").getAsInt();
            JsonObject r = new JsonObject();
            r.addProperty("id", s.get("id").getAsInt());
            r.addProperty("time", s.get("createTime").getAsString());
            r.addProperty("store", storeNameOf(c, s));
            r.addProperty("price", s.get("money").getAsString());
            r.addProperty("stock_num", stock);
            r.addProperty("surplus", Math.max(0, stock - sold(c, s)));
            r.addProperty("title", s.get("title").getAsString());
            r.addProperty("image", c.fileUrl(Call.str(s, "image", "")));
            a.add(r);
        }
        return Call.ok("获取成功", a);
    }

    /** id, stock → the closed service runs again with that stock (on top of what it sold). */
    static JsonObject reopenService(Call c) {
        JsonObject s = service(c, c.param("id"));
        if (s == null) {
            return Call.fail(-1, "服务不存在");
        }
        int stock;
        try {
            stock = (int) Float.parseFloat(c.param("stock", ""));
        } catch (NumberFormatException e) {
            return Call.fail(-1, "库存格式错误");
        }
        if (stock < 1 || stock > 99) {
            return Call.fail(-1, "库存必须在1到99之间");
        }
        if (s.get("status").getAsInt() == 1) {
            return Call.fail(-1, "服务正在进行中");
        }
        for (JsonObject o : services(c)) {
            if (o.get("status").getAsInt() == 1 && o.get("storeId").getAsString().equals(s.get("storeId").getAsString())) {
                return Call.fail(-1, "该门店已有进行中的服务");
            }
        }
        s.addProperty("status", 1);
        s.addProperty("stock_num", sold(c, s) + stock);
        return Call.ok("重新打开成功");
    }

    /** code (the customer's service code) → its orders waiting to be written off: data[] {id, price, buy_num, order_sn, image}. */
    static JsonObject writeOffLookup(Call c) {
        String code = c.param("code");
        if (code == null) {
            return Call.fail(-1, "请扫描核销码");
        }
        JsonArray a = new JsonArray();
        boolean known = false;
        for (JsonObject s : services(c)) {
            for (JsonObject o : ordersOf(c, s)) {
                if (code.trim().equals(Call.str(o, "code", ""))) {
                    known = true;
                    if (o.get("status").getAsInt() == 0) {
                        JsonObject r = new JsonObject();
                        r.addProperty("id", o.get("id").getAsInt());
                        r.addProperty("price", o.get("money").getAsString());
                        r.addProperty("buy_num", Call.integer(o, "buy_num", 1));
                        r.addProperty("order_sn", o.get("order_sn").getAsString());
                        r.addProperty("image", c.fileUrl(Call.str(s, "image", "")));
                        a.add(r);
                    }
                }
            }
        }
        if (!known) {
            return Call.fail(-1, "无效的核销码");
        }
        return Call.ok("获取成功", a);
    }

    /** id (order ids, comma separated) → those waiting orders are completed. */
    static JsonObject writeOffByIds(Call c) {
        String ids = c.param("id");
        if (ids == null) {
            return Call.fail(-1, "请选择订单");
        }
        Map<String, JsonObject> mine = new LinkedHashMap<>();
        for (JsonObject s : services(c)) {
            for (JsonObject o : ordersOf(c, s)) {
                mine.put(o.get("id").getAsString(), o);
            }
        }
        List<JsonObject> picked = new ArrayList<>();
        for (String id : ids.split(",")) {
            JsonObject o = mine.get(id.trim());
            if (o == null || o.get("status").getAsInt() != 0) {
                return Call.fail(-1, "订单" + id.trim() + "不可核销");
            }
            picked.add(o);
        }
        for (JsonObject o : picked) {
            o.addProperty("status", 1);
            o.addProperty("writeOffTime", Fmt.now());
        }
        return Call.ok("核销成功" + picked.size() + "笔");
    }

    // ------------------------------------------------------------------ stores

    /** The company's stores (an owner's), newest first. */
    private static List<JsonObject> myStores(Call c) {
        List<JsonObject> out = c.ofCompany("stores");
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(b.get("store_id").getAsInt(), a.get("store_id").getAsInt());
            }
        });
        return out;
    }

    private static JsonObject myStore(Call c, String id) {
        JsonObject st = id == null ? null : c.store(id.trim());
        if (st == null || !st.get("companyId").getAsString().equals(c.user.get("companyId").getAsString())) {
            return null;
        }
        return st;
    }

    /** A store's fields, with those kept apart in storeDetails (for the stores of data.json) merged in. */
    private static JsonObject detail(Call c, JsonObject st) {
        JsonObject d = st.deepCopy();
        for (JsonElement e : StandInServer.array(c.data(), "storeDetails")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("store_id").getAsString().equals(st.get("store_id").getAsString())) {
                for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                    if (!d.has(f.getKey())) {
                        d.add(f.getKey(), f.getValue());
                    }
                }
            }
        }
        return d;
    }

    /** page → data[] {store_id, store_name, store_area, is_online (0 not yet, 1 online, 2 taken down)}. */
    static JsonObject storeList(Call c) {
        JsonArray a = new JsonArray();
        for (JsonObject st : c.page(myStores(c))) {
            JsonObject r = new JsonObject();
            r.addProperty("store_id", st.get("store_id").getAsInt());
            r.addProperty("store_name", st.get("store_name").getAsString());
            r.addProperty("store_area", Call.str(st, "store_area", ""));
            r.addProperty("is_online", Call.integer(st, "is_online", 0));
            a.add(r);
        }
        return Call.ok("获取成功", a);
    }

    /** storeId → data {store_id, store_name, store_area, brand_name, categoryid (the category's name), tel, service, service_more, businessHours, is_online, is_show}. */
    static JsonObject storeInfo(Call c) {
        JsonObject st = myStore(c, c.param("storeId"));
        if (st == null) {
            return Call.fail(-1, "门店不存在");
        }
        JsonObject d = detail(c, st);
        JsonObject r = new JsonObject();
        r.addProperty("store_id", d.get("store_id").getAsInt());
        r.addProperty("store_name", d.get("store_name").getAsString());
        r.addProperty("store_area", Call.str(d, "address", "") + Call.str(d, "store_area", ""));
        r.addProperty("brand_name", Call.str(d, "brand_name", ""));
        r.addProperty("categoryid", categoryName(c, Call.str(d, "categoryid", "")));
        r.addProperty("tel", Call.str(d, "tel", ""));
        r.addProperty("service", serviceNames(c, Call.str(d, "service", "")));
        r.addProperty("service_more", Call.str(d, "service_more", ""));
        r.addProperty("businessHours", Call.str(d, "start_time", "") + "-" + Call.str(d, "end_time", ""));
        r.addProperty("is_online", Call.integer(d, "is_online", 0));
        r.addProperty("is_show", String.valueOf(Call.integer(d, "is_show", 1)));
        return Call.ok("获取成功", r);
    }

    /** storeId → an online store is taken down (is_online 2) for good. */
    static JsonObject takeStoreDown(Call c) {
        JsonObject st = myStore(c, c.param("storeId"));
        if (st == null) {
            return Call.fail(-1, "门店不存在");
        }
        if (Call.integer(st, "is_online", 0) != 1) {
            return Call.fail(-1, "只有已上架的门店可以下架");
        }
        st.addProperty("is_online", 2);
        return Call.ok("下架成功");
    }

    /** storeId, isShow (0 hide, 1 show) of an online store. */
    static JsonObject showStore(Call c) {
        JsonObject st = myStore(c, c.param("storeId"));
        int show = c.intParam("isShow", -1);
        if (st == null || (show != 0 && show != 1)) {
            return Call.fail(-1, "参数错误");
        }
        if (Call.integer(st, "is_online", 0) != 1) {
            return Call.fail(-1, "门店未上架");
        }
        st.addProperty("is_show", show);
        return Call.ok(show == 1 ? "显示成功" : "隐藏成功");
    }

    /** storeId → storeId: the text of the store's payment QR code (its payment page). */
    static JsonObject storeCodeUrl(Call c) {
        JsonObject st = myStore(c, c.param("storeId"));
        if (st == null && !c.isOwner() && c.user.has("storeId")) {
            st = myStore(c, c.user.get("storeId").getAsString());
        }
        if (st == null) {
            return Call.fail(-1, "门店不存在");
        }
        JsonObject reply = Call.ok("获取成功");
        reply.addProperty("storeId", c.base() + "pay/store?storeId=" + st.get("store_id").getAsString());
        return reply;
    }

    /** data[] {name, type} of the services a store can offer. */
    static JsonObject serviceTypes(Call c) {
        return Call.ok("获取成功", c.data().getAsJsonArray("storeServices").deepCopy());
    }

    private static String serviceNames(Call c, String types) {
        StringBuilder sb = new StringBuilder();
        for (String t : types.split(",")) {
            for (JsonElement e : StandInServer.array(c.data(), "storeServices")) {
                if (e.getAsJsonObject().get("type").getAsString().equals(t.trim())) {
                    sb.append(sb.length() > 0 ? "、" : "").append(e.getAsJsonObject().get("name").getAsString());
                }
            }
        }
        return sb.toString();
    }

    /** The company's online, shown stores by city (announcements go to these): data[] {city, data[] {name}}. */
    static JsonObject recommendStores(Call c) {
        Map<String, JsonArray> byCity = new LinkedHashMap<>();
        for (JsonObject st : c.ofCompany("stores")) {
            JsonObject d = detail(c, st);
            if (Call.integer(d, "is_online", 0) != 1 || Call.integer(d, "is_show", 1) != 1) {
                continue;
            }
            String city = Call.str(d, "cityName", "");
            if (!byCity.containsKey(city)) {
                byCity.put(city, new JsonArray());
            }
            JsonObject o = new JsonObject();
            o.addProperty("name", st.get("store_name").getAsString());
            byCity.get(city).add(o);
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byCity.entrySet()) {
            JsonObject g = new JsonObject();
            g.addProperty("city", e.getKey());
            g.add("data", e.getValue());
            a.add(g);
        }
        return Call.ok("获取成功", a);
    }

    /** Regions whose "parent" is the given code, filtered by keys (name contains), paged: data[] {code, name}. */
    private static JsonObject regions(Call c, String parent) {
        String keys = c.param("keys");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : StandInServer.array(c.data(), "regions")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("parent").getAsString().equals(parent) && (keys == null || o.get("name").getAsString().contains(keys))) {
                JsonObject r = new JsonObject();
                r.addProperty("code", o.get("code").getAsString());
                r.addProperty("name", o.get("name").getAsString());
                found.add(r);
            }
        }
        return Call.ok("获取成功", Call.toArray(c.page(found, 20)));
    }

    static JsonObject provinces(Call c) {
        return regions(c, "0");
    }

    static JsonObject cities(Call c) {
        String p = c.param("provinceCode");
        return p == null ? Call.fail(-1, "请先选择省份") : regions(c, p);
    }

    static JsonObject cityAreas(Call c) {
        String p = c.param("cityCode");
        return p == null ? Call.fail(-1, "请先选择城市") : regions(c, p);
    }

    /** id (parent category, "0" for the top), keys, page → data[] {id, category}. */
    static JsonObject categories(Call c) {
        String parent = c.param("id", "0");
        String keys = c.param("keys");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : StandInServer.array(c.data(), "categories")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("parent").getAsString().equals(parent) && (keys == null || o.get("category").getAsString().contains(keys))) {
                JsonObject r = new JsonObject();
                r.addProperty("id", o.get("id").getAsString());
                r.addProperty("category", o.get("category").getAsString());
                found.add(r);
            }
        }
        return Call.ok("获取成功", Call.toArray(c.page(found, 20)));
    }

    private static String categoryName(Call c, String id) {
        for (JsonElement e : StandInServer.array(c.data(), "categories")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject().get("category").getAsString();
            }
        }
        return id;
    }

    private static final String[] ADD_STORE_REQUIRED = {"store_name", "brand_name", "tel", "avg_price", "store_area",
            "province", "city", "county", "store_logo", "categoryid", "store_image", "start_time", "end_time",
            "licensePhoto", "licenseBegin", "licenseEnd"};

    /** The add-store form (see AddStoreModel) → a new store, not yet online (is_online 0). */
    static JsonObject addStore(Call c) {
        for (String name : ADD_STORE_REQUIRED) {
            if (c.param(name) == null) {
                return Call.fail(-1, "缺少" + name);
            }
        }
        for (JsonObject st : c.ofCompany("stores")) {
            if (st.get("store_name").getAsString().equals(c.param("store_name").trim())) {
                return Call.fail(-1, "门店名已存在");
            }
        }
        JsonObject st = new JsonObject();
        int id = 11;
        for (JsonElement e : StandInServer.array(c.data(), "stores")) {
            id = Math.max(id, e.getAsJsonObject().get("store_id").getAsInt() + 1);
        }
        st.addProperty("store_id", id);
        st.addProperty("companyId", c.user.get("companyId").getAsInt());
        st.addProperty("is_online", 0);
        st.addProperty("is_show", 1);
        for (Map.Entry<String, String> p : c.params.entrySet()) {
            if (!p.getKey().equals("access_token") && !p.getKey().equals("sign") && !p.getKey().equals("apb_nonce")
                    && !p.getValue().isEmpty()) {
                st.addProperty(p.getKey(), p.getValue());
            }
        }
        st.addProperty("store_name", c.param("store_name").trim());
        for (JsonElement e : StandInServer.array(c.data(), "regions")) {
            if (e.getAsJsonObject().get("code").getAsString().equals(c.param("city"))) {
                st.addProperty("cityName", e.getAsJsonObject().get("name").getAsString());
            }
        }
        StandInServer.array(c.data(), "stores").add(st);
        return Call.ok("门店添加成功，请等待审核");
    }

    // ------------------------------------------------------------------ helpers

    /** One more than the largest numeric "id" of a data array (at least first). */
    static int nextId(Call c, String array, int first) {
        int max = first - 1;
        for (JsonElement e : StandInServer.array(c.data(), array)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("id")) {
                try {
                    max = Math.max(max, Integer.parseInt(o.get("id").getAsString()));
                } catch (NumberFormatException ignored) {
                    // ids that are not numbers are skipped
                }
            }
        }
        return max + 1;
    }
}
