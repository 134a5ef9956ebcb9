/*
 * Stand-in for NoHttp's request queue: runs each request on its worker threads through
 * HttpURLConnection (so the JVM's proxy settings apply) and hands the result to the main thread,
 * unless the request was cancelled by then.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.RequestMethod;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService executor;
    private final int connectTimeout;
    private final int readTimeout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> pending = new HashSet<>();

    public RequestQueue(int threadPoolSize, int connectTimeout, int readTimeout) {
        this.executor = Executors.newFixedThreadPool(threadPoolSize);
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    @SuppressWarnings("unchecked")
    public <T> void add(final int what, final Request<T> request, final SimpleResponseListener<T> listener) {
        pending.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response<T> response;
                try {
                    String[] answer = execute(request);
                    JSONObject json = null;
                    try {
                        json = new JSONObject(answer[1]);
                    } catch (JSONException e) {
                        // not a JSON body: get() returns null
                    }
                    // Every answer is parsed as a JSONObject whatever T is, while in NoHttp each
                    // request type parses its own response.
                    response = new Response<>(Integer.parseInt(answer[0]), (T) json, null);
                } catch (IOException e) {
                    response = new Response<>(0, null, e);
                }
                final Response<T> result = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pending.remove(request);
                        if (request.canceled) {
                            return;
                        }
                        // Only onSucceed or onFailed is called here, while NoHttp's listeners also
                        // hear onStart before and onFinish after each request.
                        if (result.getException() == null) {
                            listener.onSucceed(what, result);
                        } else {
                            listener.onFailed(what, result);
                        }
                    }
                });
            }
        });
    }

    /** Cancels the requests given this sign that are not answered yet: their listener hears nothing. */
    public void cancelBySign(Object sign) {
        for (Request<?> request : pending) {
            if (request.cancelSign == sign) {
                request.canceled = true;
            }
        }
    }

    private String[] execute(Request<?> request) throws IOException {
        boolean get = request.method == RequestMethod.GET;
        String query = request.query();
        String url = get && !query.isEmpty() ? request.url + (request.url.contains("?") ? "&" : "?") + query : request.url;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setRequestMethod(request.method.name());
        if (!get) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(request.body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = conn.getResponseCode();
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
        }
        conn.disconnect();
        return new String[]{String.valueOf(code), body.toString("UTF-8")};
    }
}
