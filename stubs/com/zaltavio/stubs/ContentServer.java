// Stands in for the app's content server, which can't be had: a small in-memory HTTP server on
// localhost:8765 answering the endpoints the app calls. Data comes from stubs/content.json, loaded
// fresh at each start(), so every start begins from the same data.
package com.zaltavio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentServer {
    public static final String BASE = "http://localhost:8765/";
    private static final String[] KINDS = {"wallpaper", "ringtone", "video"};
    private static final String[] USER_FIELDS = {"name", "email", "phone", "city", "address"};
    private static final Object LOCK = new Object();

    private static HttpServer server;
    private static Map<String, List<JSONObject>> items;          // "wallpaper"/"ringtone"/"video"/"users" -> entries
    private static Map<String, Map<String, Double>> ratings;     // "kind:id" -> device -> rate
    private static byte[] thumb;

    public static void start() throws IOException {
        start("stubs/content.json");
    }

    /** Starts on another data file of the same form, such as a test's own. */
    public static synchronized void start(String dataFile) throws IOException {
        stop();
        Map<String, List<JSONObject>> loaded = new HashMap<>();
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
            for (String kind : new String[] {"wallpaper", "ringtone", "video", "users"}) {
                JSONArray arr = data.getJSONArray(kind);
                List<JSONObject> list = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++) list.add(arr.getJSONObject(i));
                loaded.put(kind, list);
            }
            for (String kind : KINDS) for (JSONObject it : loaded.get(kind)) {
                String id = it.getString("id"), img = BASE + "images/" + kind + id + ".png";
                it.put(kind + "_thumbnail_b", img).put(kind + "_thumbnail_s", img);
                if (kind.equals("ringtone")) it.put("ringtone_url", BASE + "ringtones/" + id + ".mp3");
                if (kind.equals("video")) it.put("video_url", BASE + "videos/" + id + ".mp4");
            }
        } catch (JSONException e) {
            throw new IOException("bad " + dataFile, e);
        }
        byte[] png = Files.readAllBytes(Paths.get("stubs/thumb.png"));
        synchronized (LOCK) {
            items = loaded;
            ratings = new HashMap<>();
            thumb = png;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/", ContentServer::handle);
        server.setExecutor(null);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            String q = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            if (path.startsWith("/images/") && method.equals("GET")) { send(ex, 200, "image/png", thumb); return; }
            byte[] json = null;
            synchronized (LOCK) {
                Object answer = null;
                if (path.equals("/api.php") && method.equals("GET")) answer = api(q);
                else if (path.equals("/api_rating.php") && method.equals("GET")) answer = rate(params(q, false));
                else if (path.equals("/user_profile_api.php") && method.equals("GET")) answer = profile(params(q, false).get("id"));
                else if (path.equals("/user_profile_update_api.php") && method.equals("POST"))
                    answer = update(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true));
                if (answer != null) json = new JSONObject().put("FUNDRIVE_APP", answer).toString().getBytes(StandardCharsets.UTF_8);
            }
            if (json == null) send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "application/json; charset=utf-8", json);
        } catch (Exception e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** api.php?KEY or api.php?KEY=VALUE; the value is everything after the first '='. */
    private static Object api(String q) throws JSONException {
        int eq = q.indexOf('=');
        String key = eq < 0 ? q : q.substring(0, eq);
        String val = eq < 0 ? null : dec(q.substring(eq + 1), false);
        if (key.equals("home") && val == null) {
            JSONObject home = new JSONObject();
            for (String kind : KINDS) home.put("latest_" + kind, new JSONArray(sorted(kind, false).subList(0, Math.min(5, items.get(kind).size()))));
            return home;
        }
        for (String kind : KINDS) {
            if (val == null && key.equals("latest_" + kind)) return new JSONArray(sorted(kind, false));
            if (val == null && key.equals("popular_" + kind)) return new JSONArray(sorted(kind, true));
            if (val != null && key.equals("search_" + kind)) {
                JSONArray out = new JSONArray();
                for (JSONObject it : sorted(kind, false))   // wallpapers have no title: optString gives ""
                    if (it.getString("tags").toLowerCase().contains(val.toLowerCase()) || it.optString(kind + "_title").toLowerCase().contains(val.toLowerCase())) out.put(it);
                return out;
            }
        }
        if (val != null && (key.equals("ringtone_id") || key.equals("ringtone_download_id"))) {
            JSONObject it = find("ringtone", val.trim());
            if (it == null) return new JSONArray();
            String field = key.equals("ringtone_id") ? "total_views" : "total_download";
            it.put(field, String.valueOf(Integer.parseInt(it.getString(field)) + 1));
            return new JSONArray().put(it);
        }
        return null;
    }

    private static Object rate(Map<String, String> p) throws JSONException {
        String type = p.getOrDefault("post_type", ""), device = p.getOrDefault("device_id", "");
        JSONObject it = Arrays.asList(KINDS).contains(type) ? find(type, p.getOrDefault("post_id", "")) : null;
        String result = "";
        try {
            double r = Double.parseDouble(p.getOrDefault("rate", ""));
            Map<String, Double> got = ratings.computeIfAbsent(type + ":" + it.getString("id"), k -> new LinkedHashMap<>());
            if (r >= 0 && r <= 5 && !got.containsKey(device)) {
                got.put(device, r);
                result = String.valueOf(Math.round(got.values().stream().mapToDouble(v -> v).average().getAsDouble() * 10) / 10.0);
                it.put("rate_avg", result);
            }
        } catch (NumberFormatException | NullPointerException e) { // bad rate or unknown post: nothing changes
        }
        return new JSONArray().put(new JSONObject().put("rate_avg", result));
    }

    private static Object profile(String id) throws JSONException {
        JSONObject u = id == null ? null : find("users", id.trim());
        JSONObject out = new JSONObject();
        for (String f : USER_FIELDS) out.put(f, u == null ? "" : u.optString(f));
        return new JSONArray().put(out.put("success", u == null ? "0" : "1"));
    }

    private static Object update(Map<String, String> form) throws JSONException {
        JSONObject u = find("users", form.getOrDefault("user_id", "").trim());
        if (u != null) for (String f : USER_FIELDS) if (form.containsKey(f)) u.put(f, form.get(f));
        return new JSONArray().put(new JSONObject().put("msg", u == null ? "No user found" : "Updated").put("success", u == null ? "0" : "1"));
    }

    /** Items of a kind, newest (highest numeric id) first, or most viewed first. */
    private static List<JSONObject> sorted(String kind, boolean popular) {
        Comparator<JSONObject> byId = Comparator.comparingInt(it -> -num(it, "id"));
        List<JSONObject> list = new ArrayList<>(items.get(kind));
        list.sort(popular ? Comparator.<JSONObject>comparingInt(it -> -num(it, "total_views")).thenComparing(byId) : byId);
        return list;
    }

    private static int num(JSONObject it, String field) { return Integer.parseInt(it.optString(field, "0")); }

    private static JSONObject find(String kind, String id) throws JSONException {
        for (JSONObject it : items.get(kind)) if (it.getString("id").equals(id)) return it;
        return null;
    }

    /** Splits a=b&c=d and URL-decodes each part. */
    private static Map<String, String> params(String s, boolean form) {
        Map<String, String> m = new HashMap<>();
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!pair.isEmpty()) m.put(dec(kv[0], form), kv.length > 1 ? dec(kv[1], form) : "");
        }
        return m;
    }

    /** '+' means a space only in form bodies: the app's URLs give spaces as %20. */
    private static String dec(String s, boolean form) {
        return URLDecoder.decode(form ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
