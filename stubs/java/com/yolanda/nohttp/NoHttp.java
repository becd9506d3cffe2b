// Stand-in for the NoHttp library API (1.0.x), written for this project.
package com.yolanda.nohttp;

import android.app.Application;
import android.content.Context;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;
import com.yolanda.nohttp.rest.StringRequest;

/**
 * Entry point: keeps the application context and the timeouts every connection uses, and creates
 * requests and queues.
 */
public class NoHttp {

    private static Application sContext;
    private static int sConnectTimeout = 10 * 1000;
    private static int sReadTimeout = 10 * 1000;

    public static void initialize(Application application) {
        sContext = application;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setDefaultConnectTimeout(int millis) {
        sConnectTimeout = millis;
    }

    public static int getDefaultConnectTimeout() {
        return sConnectTimeout;
    }

    public static void setDefaultReadTimeout(int millis) {
        sReadTimeout = millis;
    }

    public static int getDefaultReadTimeout() {
        return sReadTimeout;
    }

    public static Request<String> createStringRequest(String url, RequestMethod requestMethod) {
        return new StringRequest(url, requestMethod);
    }

    /**
     * @param isRange     resume a partial download left in the folder
     * @param isDeleteOld delete a file of that name before downloading; when false an existing file
     *                    counts as already downloaded
     */
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, fileName, isRange, isDeleteOld);
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }

    public static DownloadQueue newDownloadQueue() {
        return new DownloadQueue();
    }
}
