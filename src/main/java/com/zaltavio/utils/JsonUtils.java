/*
 * Blocking HTTP helpers that fetch a URL's body as text or JSON through one request method, which
 * GETs or POSTs an encoded form with 15-second connect and read timeouts. Failures come back as an
 * empty string or null, so callers must check for those and call from a background thread.
 */
package com.zaltavio.utils;

import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * GETs url and returns the body, or "" on any failure.
     */
    public static String getJSONString(String url) {
        try {
            return request(url, null);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * GET, or POST of params as a form when method is "POST"; returns the parsed body, or null on
     * any failure.
     */
    public static JSONObject makeHttpRequest(String url, String method, ArrayList<Pair<String, String>> params) {
        try {
            // Any method other than POST, in any letter case, sends a GET and ignores params; an
            // empty or non-JSON body makes the constructor throw, giving null.
            return new JSONObject(request(url, "POST".equalsIgnoreCase(method) ? params : null));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * GET when form is null, else POST of form as application/x-www-form-urlencoded.
     */
    private static String request(String url, ArrayList<Pair<String, String>> form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (form != null) {
                StringBuilder body = new StringBuilder();
                for (Pair<String, String> p : form) {
                    if (body.length() > 0) body.append('&');
                    // Pairs become key=value joined by '&', each side URL-encoded in UTF-8, so
                    // (name, 'A B') and (city, 'X') give 'name=A+B&city=X'; a null key or value
                    // throws.
                    body.append(URLEncoder.encode(p.first, "UTF-8")).append('=').append(URLEncoder.encode(p.second, "UTF-8"));
                }
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // A 4xx or 5xx status makes getInputStream throw, so error bodies are never returned.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) bytes.write(buf, 0, n);
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and failure alike, releasing the connection.
            conn.disconnect();
        }
    }
}
