// Stand-in for the NoHttp library API (1.0.x), written for this project.
package com.yolanda.nohttp;

public enum RequestMethod {
    GET, POST, PUT, DELETE, PATCH, HEAD;

    /**
     * Form params of methods without a body go into the query string.
     */
    public boolean allowRequestBody() {
        return this == POST || this == PUT || this == DELETE || this == PATCH;
    }
}
