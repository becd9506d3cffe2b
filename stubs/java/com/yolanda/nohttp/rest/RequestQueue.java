// Stand-in for the NoHttp library API (1.0.x), written for this project.
package com.yolanda.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yolanda.nohttp.Headers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on three background threads and reports to the listener on the main thread.
 */
public class RequestQueue {

    private final ExecutorService executor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "NoHttp-Request");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param what passed back to every callback, so one listener can tell requests apart
     */
    public <T> void add(int what, Request<T> request, OnResponseListener<T> listener) {
        handler.post(() -> listener.onStart(what));
        executor.execute(() -> {
            Response<T> response = execute(request);
            handler.post(() -> {
                if (response.isSucceed()) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                listener.onFinish(what);
            });
        });
    }

    private static <T> Response<T> execute(Request<T> request) {
        Headers headers = null;
        try {
            HttpURLConnection connection = request.execute();
            try {
                headers = new Headers(connection);
                byte[] body;
                try (InputStream in = headers.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                    body = in == null ? new byte[0] : in.readAllBytes();
                }
                return new Response<>(request, headers, request.parseResponse(headers, body), null);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return new Response<>(request, headers, null, e);
        }
    }
}
