// Stand-in for the NoHttp library API (1.0.x), written for this project.
package com.yolanda.nohttp.rest;

/**
 * Called on the main thread: onStart, then onSucceed or onFailed, then onFinish.
 */
public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
