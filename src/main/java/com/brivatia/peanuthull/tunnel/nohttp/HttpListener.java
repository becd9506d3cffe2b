package com.brivatia.peanuthull.tunnel.nohttp;

import com.yolanda.nohttp.rest.Response;

/**
 * Callback pair for a request; what is the id the request was queued with, so one listener can
 * tell requests apart.
 */
public interface HttpListener<T> {
    /**
     * response succeed.
     *
     * @param what     the flag of request.
     * @param response response data.
     */
    void onSucceed(int what, Response<T> response);

    /**
     * response failed.
     *
     * @param what     the flag of request.
     * @param response response data.
     */
    void onFailed(int what, Response<T> response);



}
