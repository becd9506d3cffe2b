package com.brivatia.peanuthull.tunnel.nohttp;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.Response;

/**
 * Holds the app's one request queue and one download queue; replies reach the listeners on the
 * main thread.
 */
public class CallServer {

    private static CallServer callServer;
    private static DownloadQueue downloadQueue;

    /**
     * One queue per CallServer; since there is only one instance, all requests share it.
     */
    private final RequestQueue requestQueue = NoHttp.newRequestQueue();

    private CallServer() {
    }

    /**
     * Both getters are static synchronized, so they share the class lock, and concurrent first
     * calls still create only one instance.
     */
    public static synchronized CallServer getRequestInstance() {
        if (callServer == null) {
            callServer = new CallServer();
        }
        return callServer;
    }

    /**
     * Created lazily on first use, separately from the request queue.
     */
    public static synchronized DownloadQueue getDownloadInstance() {
        if (downloadQueue == null) {
            downloadQueue = NoHttp.newDownloadQueue();
        }
        return downloadQueue;
    }

    /**
     * Queues a request; the callback gets onSucceed for any HTTP reply and onFailed when no reply
     * came.
     *
     * @param canCancel whether the caller may drop the request; queued requests are never
     *                  cancelled here, a caller that no longer wants the reply ignores it
     */
    public <T> void add(int what, Request<T> request, HttpListener<T> callback, boolean canCancel) {
        // what is passed through unchanged so a listener can tell its requests apart. onStart and
        // onFinish are not forwarded.
        requestQueue.add(what, request, new OnResponseListener<T>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<T> response) {
                // callback must not be null; it is first used only when the reply arrives, so a
                // null fails late, on delivery.
                callback.onSucceed(what, response);
            }

            @Override
            public void onFailed(int what, Response<T> response) {
                callback.onFailed(what, response);
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }
}
