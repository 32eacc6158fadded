// Stand-in for the party-building server, which can't be had here: a small HTTP server on the
// address of the newpartybuild.server setting, answering the app's paths (see NetUrl) from the
// data files under classpath folder server/ (users, titles, files, pages, pictures).
package partyserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class PartyServer {

    private static final String JSON_TYPE = "application/json;charset=UTF-8";
    private static final String HTML_TYPE = "text/html;charset=UTF-8";
    private static final List<JSONObject> UPLOADS = new CopyOnWriteArrayList<>();
    private static final Map<String, JSONObject> SESSIONS = new ConcurrentHashMap<>();
    private static boolean started;
    private static volatile int outage;
    private static String base;
    private static String prefix;
    private static JSONArray users;
    private static JSONObject titles;
    private static JSONObject files;
    private static JSONObject pages;

    public static synchronized void ensureStarted() {
        if (started) {
            return;
        }
        base = System.getProperty("newpartybuild.server", "http://127.0.0.1:8080/");
        if (!base.endsWith("/")) {
            base += "/";
        }
        URI uri = URI.create(base);
        prefix = uri.getPath();
        try {
            users = JSON.parseArray(text("users.json"));
            titles = JSON.parseObject(text("titles.json"));
            files = JSON.parseObject(text("files.json"));
            pages = JSON.parseObject(text("pages.json"));
            HttpServer server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            server.createContext("/", PartyServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "party-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("party server could not start on " + base, e);
        }
        started = true;
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("party server on " + base);
        Thread.currentThread().join();
    }

    /**
     * An outage for tests: 0 answers normally, -1 drops every connection unanswered (as a server
     * that can't be reached), any other code answers every request with that status.
     */
    public static void setOutage(int code) {
        outage = code;
    }

    public static List<JSONObject> uploads() {
        return UPLOADS;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            if (outage < 0) {
                ex.close();
                return;
            }
            if (outage > 0) {
                send(ex, outage, HTML_TYPE, html(String.valueOf(outage), "").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith(prefix + "app/")) {
                send(ex, 404, HTML_TYPE, html("404", "").getBytes(StandardCharsets.UTF_8));
                return;
            }
            String p = path.substring(prefix.length());
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            Map<String, String> posted = "POST".equals(ex.getRequestMethod())
                    ? form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)) : new HashMap<>();
            q.putAll(posted);
            JSONObject user = SESSIONS.get(String.valueOf(ex.getRequestHeaders().getFirst("djSessionId")));
            switch (p) {
                case "app/login":
                    // The credentials count only in a POST form, never in the address.
                    login(ex, posted);
                    return;
                case "app/loginStatus":
                    if (user == null) {
                        json(ex, fail(1002, "登录已失效，请重新登录"));
                    } else {
                        json(ex, ok(userData(user, ex.getRequestHeaders().getFirst("djSessionId"))));
                    }
                    return;
                case "app/downloadPic":
                    String id = q.get("attachmentId");
                    byte[] png = id != null && id.matches("[\\w-]+") ? bytes("pic/" + id + ".png") : null;
                    if (png == null) {
                        send(ex, 404, HTML_TYPE, html("404", "").getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(ex, 200, "image/png", png);
                    }
                    return;
                case "app/title/getTitle":
                    if (user == null) {
                        json(ex, fail(1002, "登录已失效，请重新登录"));
                        return;
                    }
                    JSONArray list = new JSONArray();
                    JSONArray found = titles.getJSONArray(String.valueOf(q.get("type")));
                    for (int i = 0; found != null && i < found.size(); i++) {
                        JSONObject t = found.getJSONObject(i);
                        list.add(new JSONObject().fluentPut("name", t.getString("name"))
                                .fluentPut("url", base + t.getString("url")));
                    }
                    json(ex, ok(new JSONObject().fluentPut("dataList", list)));
                    return;
                case "app/meeting/uploadInfo":
                    JSONObject info = null;
                    try {
                        info = JSON.parseObject(q.get("jsonStr"));
                    } catch (RuntimeException ignored) {
                        // answered below as a parameter error
                    }
                    if (info == null) {
                        json(ex, fail(1003, "参数错误"));
                    } else {
                        UPLOADS.add(info);
                        json(ex, ok(new JSONObject()));
                    }
                    return;
                case "app/partyUser/fileList":
                    JSONArray userFiles = files.getJSONArray(String.valueOf(q.get("userId")));
                    json(ex, ok(new JSONObject().fluentPut("dataList", userFiles == null ? new JSONArray() : userFiles)));
                    return;
                case "app/org/index":
                    if (user == null && SESSIONS.get(String.valueOf(cookie(ex, "djSessionId"))) == null) {
                        send(ex, 401, HTML_TYPE, html("401", "登录已失效，请重新登录").getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    break;
                default:
                    break;
            }
            StringBuilder links = new StringBuilder();
            JSONArray hrefs = pages.getJSONArray(p);
            for (int i = 0; hrefs != null && i < hrefs.size(); i++) {
                String href = hrefs.getString(i);
                href = href.startsWith("http") ? href : base + href;
                links.append("<p><a href=\"").append(href).append("\">").append(href).append("</a></p>\n");
            }
            send(ex, 200, HTML_TYPE, html(p, links.toString()).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void login(HttpExchange ex, Map<String, String> q) throws IOException {
        for (int i = 0; i < users.size(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("userCode").equals(q.get("userCode")) && u.getString("tenantCode").equals(q.get("tenantCode"))
                    && u.getString("passWord").equals(q.get("passWord"))) {
                String sid = UUID.randomUUID().toString();
                SESSIONS.put(sid, u);
                json(ex, ok(userData(u, sid)));
                return;
            }
        }
        json(ex, fail(1001, "用户名或密码错误"));
    }

    private static JSONObject userData(JSONObject user, String sid) {
        JSONObject data = new JSONObject(new HashMap<>(user));
        data.remove("tenantCode");
        data.remove("passWord");
        return data.fluentPut("djSessionId", sid);
    }

    private static JSONObject ok(JSONObject data) {
        return new JSONObject().fluentPut("status", 1000).fluentPut("data", data);
    }

    private static JSONObject fail(int status, String message) {
        return new JSONObject().fluentPut("status", status).fluentPut("message", message);
    }

    private static String cookie(HttpExchange ex, String name) {
        String header = ex.getRequestHeaders().getFirst("Cookie");
        for (String part : header == null ? new String[0] : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(name)) {
                return kv[1];
            }
        }
        return null;
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return map;
    }

    private static String html(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3>\n" + body + "</body></html>";
    }

    private static void json(HttpExchange ex, JSONObject answer) throws IOException {
        send(ex, 200, JSON_TYPE, JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(String name) throws IOException {
        byte[] data = bytes(name);
        if (data == null) {
            throw new IOException("missing resource /server/" + name);
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String name) throws IOException {
        InputStream in = PartyServer.class.getResourceAsStream("/server/" + name);
        return in == null ? null : read(in);
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = stream.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
