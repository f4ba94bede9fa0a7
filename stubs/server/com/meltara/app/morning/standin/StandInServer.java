/*
 * Stand-in for the merchant API server (the real one can't be had). It answers the app's form POSTs
 * (http/HttpUtil + MJsonRequest) from one JSON data file, data.json, beside this class, on
 * 127.0.0.1 with the JDK's com.sun.net.httpserver. Replies are computed from the posted params and
 * that data. It also takes the cloud-storage stand-in's uploads and serves files and pages, so URLs
 * in replies point back at it.
 *
 * Adding an endpoint: write a small method in an *Endpoints class and register it there with
 * server.register(path, needsToken, endpoint); the area class is listed in registerAll().
 */
package com.meltara.app.morning.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public final class StandInServer {

    /** One endpoint: computes the reply from the call's params, user and the live data. */
    public interface Endpoint {
        JsonObject handle(Call call) throws Exception;
    }

    /** System property that Config.JAVA_URL / JAVA_UPDATE_URL read. */
    public static final String PROPERTY = "morning.server";
    /** Optional system property: path of another data file. */
    public static final String DATA_PROPERTY = "morning.server.data";
    static final String DATA_RESOURCE = "com/meltara/app/morning/standin/data.json";
    static final String DATA_SOURCE_PATH = "/stubs/server/" + DATA_RESOURCE;
    static final String FILES_SOURCE_DIR = "/stubs/server/com/meltara/app/morning/standin/files";

    private static StandInServer instance;

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final Object lock = new Object();
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private final Set<String> openPaths = new HashSet<>();
    /** access_token → uid of the user it was handed to. */
    private final Map<String, String> sessions = new HashMap<>();
    /** Uploaded files by key. */
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, String>> calls = new ArrayList<>();
    private JsonObject data;
    private HttpServer http;
    private String baseUrl;

    private StandInServer() {
    }

    // ------------------------------------------------------------------ public API for tests

    /**
     * Starts the server once per JVM (per class loader), sets the system property
     * {@value #PROPERTY} to its base URL ("http://127.0.0.1:port/") and returns that URL.
     */
    public static synchronized String startOnce() {
        if (instance == null) {
            StandInServer server = new StandInServer();
            server.data = loadData();
            server.registerAll();
            server.start();
            instance = server;
        }
        System.setProperty(PROPERTY, instance.baseUrl);
        return instance.baseUrl;
    }

    /** The live data (a Gson tree); replies read it and adds/updates change it. */
    public static JsonObject data() {
        return server().data;
    }

    /** Reloads data.json and forgets sessions, uploads and the call log (test isolation). */
    public static void reset() {
        StandInServer s = server();
        synchronized (s.lock) {
            s.data = loadData();
            s.sessions.clear();
            s.files.clear();
            s.calls.clear();
        }
    }

    /** Base URL, e.g. "http://127.0.0.1:41234/". */
    public static String baseUrl() {
        return server().baseUrl;
    }

    /** Bytes of an uploaded file, or null. */
    public static byte[] file(String key) {
        StandInServer s = server();
        synchronized (s.lock) {
            return s.files.get(key);
        }
    }

    /** The endpoint calls received so far: each map holds the params plus "_path". */
    public static List<Map<String, String>> calls() {
        StandInServer s = server();
        synchronized (s.lock) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> c : s.calls) {
                copy.add(new LinkedHashMap<>(c));
            }
            return copy;
        }
    }

    /** The paths that have an endpoint. */
    public static Set<String> paths() {
        return Collections.unmodifiableSet(server().endpoints.keySet());
    }

    private static StandInServer server() {
        if (instance == null) {
            startOnce();
        }
        return instance;
    }

    // ------------------------------------------------------------------ registry

    private void registerAll() {
        UserEndpoints.register(this);
        HomeEndpoints.register(this);
        BankEndpoints.register(this);
        CashierEndpoints.register(this);
        MemberEndpoints.register(this);
        StoreEndpoints.register(this);
        OrderEndpoints.register(this);
    }

    /** Adds an endpoint; without needsToken it answers without a valid access_token too. */
    public void register(String path, boolean needsToken, Endpoint endpoint) {
        String p = normalize(path);
        endpoints.put(p, endpoint);
        if (!needsToken) {
            openPaths.add(p);
        }
    }

    // ------------------------------------------------------------------ sessions and data

    String newSession(String uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, uid);
        return token;
    }

    void endSession(String token) {
        if (token != null) {
            sessions.remove(token);
        }
    }

    JsonObject userOfToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        String uid = sessions.get(token);
        return uid == null ? null : findUser(uid);
    }

    JsonObject findUser(String uid) {
        for (JsonElement e : array(data, "users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("uid").getAsString().equals(uid)) {
                return u;
            }
        }
        return null;
    }

    String base() {
        return baseUrl;
    }

    JsonObject liveData() {
        return data;
    }

    static JsonArray array(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            o.add(name, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    static JsonObject loadData() {
        String override = System.getProperty(DATA_PROPERTY);
        File file = override != null ? new File(override)
                : new File(System.getProperty("user.dir") + DATA_SOURCE_PATH);
        try {
            InputStream in;
            if (file.isFile()) {
                in = new FileInputStream(file);
            } else {
                in = StandInServer.class.getClassLoader().getResourceAsStream(DATA_RESOURCE);
                if (in == null) {
                    throw new IllegalStateException("stand-in data not found: " + file);
                }
            }
            try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                Fmt.resolveOrderTimes(o);
                return o;
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data unreadable: " + file, e);
        }
    }

    // ------------------------------------------------------------------ HTTP

    private void start() {
        final IOException[] failure = new IOException[1];
        // Started from a daemon thread so the dispatcher thread is a daemon too and never keeps
        // a JVM alive.
        Thread starter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                    http.createContext("/", new HttpHandler() {
                        @Override
                        public void handle(HttpExchange exchange) throws IOException {
                            serve(exchange);
                        }
                    });
                    ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "stand-in-server");
                            t.setDaemon(true);
                            return t;
                        }
                    });
                    http.setExecutor(pool);
                    http.start();
                } catch (IOException e) {
                    failure[0] = e;
                }
            }
        }, "stand-in-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null || http == null) {
            throw new IllegalStateException("stand-in server did not start", failure[0]);
        }
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            // A path that starts with "//" (the bind-list URL) parses as an authority and a path.
            String rawPath = uri.getRawAuthority() == null ? uri.getRawPath() : "/" + uri.getRawAuthority() + uri.getRawPath();
            String path = normalize(URLDecoder.decode(rawPath == null ? "" : rawPath, "UTF-8"));
            String method = ex.getRequestMethod().toUpperCase();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");

            if (path.equals("upload") && method.equals("POST")) {
                upload(ex, params, body, contentType);
                return;
            }
            if (method.equals("GET") || method.equals("HEAD")) {
                if (serveFileOrPage(ex, path, params, method.equals("HEAD"))) {
                    return;
                }
            }
            if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                JsonObject reply = Call.fail(404, "stand-in server has no endpoint " + path);
                System.err.println("[stand-in server] no endpoint for " + method + " /" + path + " " + params.keySet());
                sendJson(ex, 404, reply);
                return;
            }
            JsonObject reply;
            synchronized (lock) {
                Map<String, String> logged = new LinkedHashMap<>(params);
                logged.put("_path", path);
                calls.add(logged);
                Call call = new Call(this, path, params, headersOf(ex.getRequestHeaders()));
                call.user = userOfToken(params.get("access_token"));
                if (call.user == null && !openPaths.contains(path)) {
                    reply = Call.fail(-102, "登录失效，请重新登录");
                } else {
                    reply = endpoint.handle(call);
                }
            }
            sendJson(ex, 200, reply);
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, Call.fail(500, "stand-in server error: " + e));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> headersOf(Headers h) {
        Map<String, String> m = new HashMap<>();
        for (Map.Entry<String, List<String>> e : h.entrySet()) {
            if (e.getKey() != null && !e.getValue().isEmpty()) {
                m.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
        }
        return m;
    }

    /** "/a//b/" → "a/b". */
    static String normalize(String path) {
        String p = path.replaceAll("/+", "/");
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p;
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(k, v);
            } catch (IOException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject reply) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8), false);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes, boolean head) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(bytes);
            os.close();
        }
    }

    // ------------------------------------------------------------------ uploads, files, pages

    /**
     * POST /upload?key=..&token=.. from the cloud-storage stand-in: the body is the file (raw bytes,
     * or a multipart form with a "file" part and optional "key"/"token" fields). Replies
     * {"key", "hash"} like the storage service does.
     */
    private void upload(HttpExchange ex, Map<String, String> params, byte[] body, String contentType) throws IOException {
        byte[] content = body;
        if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
            Map<String, byte[]> parts = Multipart.parse(body, contentType);
            for (Map.Entry<String, byte[]> p : parts.entrySet()) {
                if (!p.getKey().equals("file") && !params.containsKey(p.getKey())) {
                    params.put(p.getKey(), new String(p.getValue(), StandardCharsets.UTF_8));
                }
            }
            content = parts.containsKey("file") ? parts.get("file") : new byte[0];
        }
        String token = params.get("token");
        JsonObject reply = new JsonObject();
        if (token == null || token.isEmpty()) {
            reply.addProperty("error", "token not specified");
            sendJson(ex, 401, reply);
            return;
        }
        String hash = sha1(content);
        String key = params.get("key");
        if (key == null || key.isEmpty()) {
            key = hash;
        }
        synchronized (lock) {
            files.put(normalize(key), content);
        }
        reply.addProperty("key", key);
        reply.addProperty("hash", hash);
        sendJson(ex, 200, reply);
    }

    /** GET files/<name>, pages/<name>, or any uploaded key. Returns false if nothing matched. */
    private boolean serveFileOrPage(HttpExchange ex, String path, Map<String, String> params, boolean head) throws IOException {
        if (path.startsWith("pages/")) {
            String html;
            synchronized (lock) {
                html = Pages.render(this, path.substring("pages/".length()), params);
            }
            if (html == null) {
                send(ex, 404, "text/plain;charset=UTF-8", ("no page " + path).getBytes(StandardCharsets.UTF_8), head);
            } else {
                send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), head);
            }
            return true;
        }
        String name = path.startsWith("files/") ? path.substring("files/".length()) : path;
        byte[] bytes;
        synchronized (lock) {
            bytes = files.get(name);
            if (bytes == null && path.startsWith("files/")) {
                bytes = fileFromSourceOrImage(name);
            }
        }
        if (bytes != null) {
            send(ex, 200, contentTypeOf(name), bytes, head);
            return true;
        }
        if (path.startsWith("files/")) {
            send(ex, 404, "text/plain;charset=UTF-8", ("no file " + name).getBytes(StandardCharsets.UTF_8), head);
            return true;
        }
        return false;
    }

    /** A file kept beside the data, or a plain image drawn in the colour data.images names. */
    private byte[] fileFromSourceOrImage(String name) throws IOException {
        if (name.contains("..")) {
            return null;
        }
        File f = new File(System.getProperty("user.dir") + FILES_SOURCE_DIR, name);
        if (f.isFile()) {
            return Files.readAllBytes(f.toPath());
        }
        JsonElement colour = data.has("images") ? data.getAsJsonObject("images").get(name) : null;
        if (colour == null) {
            return null;
        }
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color c = Color.decode(colour.getAsString());
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg") ? "jpg" : "png", out);
        return out.toByteArray();
    }

    private static String contentTypeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        if (n.endsWith(".html") || n.endsWith(".htm")) {
            return "text/html;charset=UTF-8";
        }
        if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    static String sha1(byte[] bytes) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
