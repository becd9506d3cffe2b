// Stand-in for the NoHttp library API (1.0.x), written for this project.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.Headers;

/**
 * Outcome of a request: any HTTP reply, whatever its status, is a succeeded response with its
 * headers and body; a failed one carries the exception that stopped the exchange.
 */
public class Response<T> {

    private final Request<T> request;
    private final Headers headers;
    private final T result;
    private final Exception exception;

    public Response(Request<T> request, Headers headers, T result, Exception exception) {
        this.request = request;
        this.headers = headers;
        this.result = result;
        this.exception = exception;
    }

    public boolean isSucceed() {
        return exception == null;
    }

    public T get() {
        return result;
    }

    /**
     * Headers of the reply; null when no reply was read.
     */
    public Headers getHeaders() {
        return headers;
    }

    public Request<T> request() {
        return request;
    }

    public Exception getException() {
        return exception;
    }
}
