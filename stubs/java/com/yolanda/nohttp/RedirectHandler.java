// Stand-in for the NoHttp library API (1.0.x), written for this project.
package com.yolanda.nohttp;

/**
 * Asked on a 3xx reply that carries a Location.
 */
public interface RedirectHandler {

    /**
     * @return the request to execute for the redirect, or null to repeat this request at the
     * Location
     */
    IBasicRequest onRedirect(Headers responseHeaders);

    /**
     * @return true to keep the 3xx reply as the response
     */
    boolean isDisallowedRedirect(Headers responseHeaders);
}
