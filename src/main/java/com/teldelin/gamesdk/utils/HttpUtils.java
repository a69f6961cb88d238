/*
 * Blocking HTTP helpers: a connectivity check, form encoding of a parameter map, a GET or POST
 * that returns the body as UTF-8 text, and a download that saves the body to a file. request and
 * downloadFile each read the whole response into memory through readAll before returning.
 * doPostRequest wraps request so that a failure becomes a log line and "" instead of an exception.
 * Every connection opened here uses the same connect and read timeout.
 */
package com.teldelin.gamesdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls to the SDK's server; run them off the main thread.
 */
public final class HttpUtils {
    /**
     * In milliseconds; used as both the connect and the read timeout by request and downloadFile.
     */
    private static final int TIMEOUT = 15000;

    private HttpUtils() {
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as not connected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // The separator goes before every pair except the first, in the map's iteration
                // order, so {a=1, b=x y} becomes a=1&b=x+y.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value is sent as an empty value, giving key= in the output.
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        return sb.toString();
    }

    /**
     * GET with the params in the query string when post is false, else a form POST. Throws on any
     * connection failure or HTTP error.
     */
    public static String request(String url, Map<String, String> params, boolean post) throws IOException {
        String query = encodeParams(params);
        // For a GET the query goes after ? or, when the URL already has one, after &; an empty
        // query leaves the URL unchanged.
        if (!post && query.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        try {
            if (post) {
                // Output mode, method and headers must be set before getOutputStream, because that
                // call opens the connection.
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200, including other 2xx codes, becomes an IOException
            // carrying the code and the URL.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
            }
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } finally {
            // Runs both on success and when any exception is thrown above.
            conn.disconnect();
        }
    }

    public static String doPostRequest(String url, Map<String, String> params) {
        try {
            return request(url, params, true);
        } catch (IOException e) {
            Log.e("HttpUtils", "post failed: " + e);
            return "";
        }
    }

    /**
     * Saves the file at url into dir under its own name and returns its path, or "" on failure.
     */
    public static String downloadFile(String url, String dir) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // A non-200 status returns "" without writing a log line.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            byte[] data = readAll(conn.getInputStream());
            // The name is the text after the last slash, with every character other than letters,
            // digits, dot, underscore and hyphen replaced by _. For example, a/b?x=1 gives b_x_1.
            // An existing file with that name is overwritten.
            String name = url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
            File file = new File(dir, name);
            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e("HttpUtils", "download failed: " + e);
            return "";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until end of stream, then closes the input, so the whole body is held in memory.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
