/*
 * Stand-in for the merchant API server: the web pages its replies link to (agreement, merchant
 * notice, a payment's detail, a system notice), served at <base>/pages/<name>. Fixed pages are
 * the HTML strings under "pages" in data.json; order.html and notice.html are drawn from the data.
 */
package com.meltara.app.morning.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Pages {
    private Pages() {
    }

    /** The page's HTML, or null if there is none. */
    static String render(StandInServer server, String name, Map<String, String> params) {
        JsonObject data = server.liveData();
        if (name.equals("order.html")) {
            JsonObject order = find(data, "orders", "orderNo", params.get("orderNo"));
            if (order == null) {
                return null;
            }
            String storeName = "";
            JsonObject store = find(data, "stores", "store_id", Call.str(order, "storeId", ""));
            if (store != null) {
                storeName = store.get("store_name").getAsString();
            }
            return page("收款详情",
                    "<p>订单号：" + esc(order.get("orderNo").getAsString()) + "</p>"
                            + "<p>门店：" + esc(storeName) + "</p>"
                            + "<p>金额：" + Fmt.money(Fmt.received(order)) + " 元</p>"
                            + "<p>时间：" + Fmt.format(Fmt.time(order), "yyyy-MM-dd HH:mm:ss") + "</p>"
                            + "<p>状态：" + Fmt.statusText(order) + "</p>");
        }
        if (name.equals("notice.html")) {
            JsonObject notice = find(data, "sysNotices", "id", params.get("id"));
            if (notice == null) {
                return null;
            }
            return page(Call.str(notice, "title", ""),
                    "<p>" + esc(Call.str(notice, "time", "")) + "</p><p>" + esc(Call.str(notice, "content", "")) + "</p>");
        }
        JsonObject pages = data.has("pages") ? data.getAsJsonObject("pages") : null;
        if (pages != null && pages.has(name)) {
            return pages.get(name).getAsString();
        }
        return null;
    }

    private static JsonObject find(JsonObject data, String array, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement e : StandInServer.array(data, array)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
