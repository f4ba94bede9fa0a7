/*
 * Stand-in for the merchant API server: one call to an endpoint (its posted params, headers, the
 * user its access_token belongs to) plus the lookups the endpoints share (the user's company,
 * stores and orders, paging) and the reply shapes {result, msg, ...}.
 */
package com.meltara.app.morning.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public final class Call {
    public static final int PAGE_SIZE = 10;

    public final StandInServer server;
    public final String path;
    public final Map<String, String> params;
    /** Request headers, names in lower case. */
    public final Map<String, String> headers;
    /** The user of the posted access_token; null only on endpoints registered without a token. */
    public JsonObject user;

    Call(StandInServer server, String path, Map<String, String> params, Map<String, String> headers) {
        this.server = server;
        this.path = path;
        this.params = params;
        this.headers = headers;
    }

    // ------------------------------------------------------------------ params

    /** The posted value, or null when absent or empty (HttpUtil drops empty values). */
    public String param(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    public int intParam(String name, int def) {
        String v = param(name);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The first of several alternative param names that was posted. */
    public String anyParam(String... names) {
        for (String n : names) {
            String v = param(n);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ data

    public JsonObject data() {
        return server.liveData();
    }

    public String base() {
        return server.base();
    }

    public boolean isOwner() {
        return user != null && user.get("role_id").getAsInt() == 0;
    }

    public String uid() {
        return user.get("uid").getAsString();
    }

    public JsonObject company() {
        return company(user);
    }

    public JsonObject company(JsonObject u) {
        String id = u.get("companyId").getAsString();
        for (JsonElement e : StandInServer.array(data(), "companies")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("user " + u.get("uid") + " has no company " + id);
    }

    /** Items of a top-level data array that belong to the user's company ("companyId"). */
    public List<JsonObject> ofCompany(String arrayName) {
        String cid = user.get("companyId").getAsString();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : StandInServer.array(data(), arrayName)) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("companyId") || o.get("companyId").getAsString().equals(cid)) {
                out.add(o);
            }
        }
        return out;
    }

    public JsonObject store(String storeId) {
        for (JsonElement e : StandInServer.array(data(), "stores")) {
            if (e.getAsJsonObject().get("store_id").getAsString().equals(storeId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public String storeName(JsonObject order) {
        JsonObject s = order.has("storeId") ? store(order.get("storeId").getAsString()) : null;
        return s == null ? "" : s.get("store_name").getAsString();
    }

    /**
     * The orders this user may see, newest first: the owner sees the company's, a cashier only
     * those taken by them. A posted store id (storeId / store_id) narrows them to that store.
     */
    public List<JsonObject> orders() {
        List<JsonObject> out = new ArrayList<>();
        String storeId = anyParam("storeId", "store_id");
        for (JsonObject o : ofCompany("orders")) {
            if (!isOwner() && !(o.has("cashierUid") && o.get("cashierUid").getAsString().equals(uid()))) {
                continue;
            }
            if (storeId != null && !storeId.equals("0") && !(o.has("storeId") && o.get("storeId").getAsString().equals(storeId))) {
                continue;
            }
            out.add(o);
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong());
            }
        });
        return out;
    }

    /** The posted page (from 1) of a list, PAGE_SIZE a page; empty past the end. */
    public <T> List<T> page(List<T> all) {
        return page(all, PAGE_SIZE);
    }

    public <T> List<T> page(List<T> all, int size) {
        int page = Math.max(1, intParam("page", 1));
        int from = (page - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** URL of a file served by the stand-in ("files/<name>"); full URLs stay as they are. */
    public String fileUrl(String name) {
        if (name == null || name.isEmpty()) {
            return "";
        }
        if (name.startsWith("http://") || name.startsWith("https://")) {
            return name;
        }
        return base() + "files/" + name;
    }

    public String pageUrl(String name) {
        return base() + "pages/" + name;
    }

    // ------------------------------------------------------------------ replies

    public static JsonObject ok(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", 200);
        o.addProperty("msg", msg);
        return o;
    }

    public static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = ok(msg);
        o.add("data", data);
        return o;
    }

    public static JsonObject fail(int result, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("msg", msg);
        return o;
    }

    static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    static String str(JsonObject o, String name, String def) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? def : e.getAsString();
    }

    static int integer(JsonObject o, String name, int def) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    static boolean bool(JsonObject o, String name, boolean def) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? def : e.getAsBoolean();
    }
}
