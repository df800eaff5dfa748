/*
 * Runs every comment-server request on one daemon thread. get sends no body and post sends a JSON
 * body, and both go through request. request opens the server URL plus the path, sends the body if
 * any, and reads the whole answer as UTF-8. It parses the answer into a JSONObject; any failure
 * leaves null. The result, object or null, is then posted to the main thread through ThreadUtils
 * for the callback; post passes no callback, so its answers are only logged.
 */
package com.tencent.qqlive.mediaplayer.bullet;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The comment client's requests: JSON over HTTP to the comment server at
 * PlayerConfig.server_url, one at a time on a background thread. Answers come back on the main
 * thread, null when the server can't be reached or sends no JSON.
 */
class DanmuHttp {
    private static final String FILENAME = "DanmuHttp";

    interface Callback {
        void onResult(JSONObject json);
    }

    /**
     * One thread means requests run strictly in the order issued, and a slow answer delays every
     * later one. The daemon flag keeps this thread from holding the process alive.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, FILENAME);
            thread.setDaemon(true);
            return thread;
        }
    });

    static String encode(String value) {
        try {
            // Null becomes an empty value. Example: "a b&c" encodes to "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this branch returns "" only in theory.
            return "";
        }
    }

    static void get(String pathAndQuery, Callback callback) {
        request(pathAndQuery, null, callback);
    }

    /**
     * POSTs a JSON object of the given names and values.
     */
    static void post(String path, Object... namesAndValues) {
        JSONObject body = new JSONObject();
        try {
            // Reads the arguments as name, value pairs. A trailing name without a value is
            // dropped, so ("a", 1, "b") sends {"a":1}.
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                body.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            Logger.log(FILENAME, 0, 10, "MediaPlayerMgr", "post " + path + ": " + e);
            // On a JSONException nothing is sent.
            return;
        }
        // The null callback means the server's answer is read and logged but reaches no caller.
        request(path, body.toString(), null);
    }

    private static void request(final String path, final String body, final Callback callback) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                HttpURLConnection conn = null;
                try {
                    // The path is appended to the configured base as is, so callers pass it with
                    // its leading slash.
                    conn = (HttpURLConnection) new URL(MediaPlayerConfig.PlayerConfig.server_url + path).openConnection();
                    // Each limit is 5 s. The read timeout bounds each wait for data, not the whole
                    // answer.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    // Without a body the connection keeps HttpURLConnection's default method, GET.
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    // HttpURLConnection throws here for error statuses such as 404 or 500, so
                    // those end in the catch with json null.
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the loop.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        text.write(buf, 0, n);
                    }
                    in.close();
                    // A body that is not a JSON object throws JSONException, which the catch below
                    // turns into a null result.
                    json = new JSONObject(text.toString("UTF-8"));
                    Logger.log(FILENAME, 0, 50, "MediaPlayerMgr", path + " status " + json.optInt("status"));
                } catch (Exception e) {
                    Logger.log(FILENAME, 0, 20, "MediaPlayerMgr", path + " failed: " + e);
                } finally {
                    if (conn != null) {
                        // Runs on both success and failure, so no connection stays open after a
                        // request.
                        conn.disconnect();
                    }
                }
                // The callback runs even when json is null, so every callback has to handle null.
                if (callback != null) {
                    // Copied into a final local because the inner Runnable can only capture final
                    // variables.
                    final JSONObject result = json;
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }
        });
    }
}
