// Stand-in for the NoHttp library API (1.0.x), written for this project.
package com.yolanda.nohttp.rest;

import com.yolanda.nohttp.BasicRequest;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.RequestMethod;

/**
 * A request whose reply body becomes a result of type T.
 */
public abstract class Request<T> extends BasicRequest {

    public Request(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;
}
