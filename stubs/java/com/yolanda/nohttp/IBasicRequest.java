// Stand-in for the NoHttp library API (1.0.x), written for this project.
package com.yolanda.nohttp;

import java.net.Proxy;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * Configuration of a request: URL, method, headers, params or body, TLS and proxy.
 */
public interface IBasicRequest {

    String url();

    RequestMethod getRequestMethod();

    Headers headers();

    /**
     * Sets a header, replacing any value it had.
     */
    void setHeader(String key, String value);

    /**
     * Removes the header key.
     */
    void remove(String key);

    /**
     * Adds form params, sent url-encoded in the body or, for methods without a body, in the query.
     */
    void add(Map<String, String> params);

    void setDefineRequestBody(String body, String contentType);

    void setDefineRequestBodyForJson(String body);

    void setDefineRequestBodyForXML(String body);

    void setSSLSocketFactory(SSLSocketFactory socketFactory);

    SSLSocketFactory getSSLSocketFactory();

    void setHostnameVerifier(HostnameVerifier hostnameVerifier);

    void setProxy(Proxy proxy);

    Proxy getProxy();
}
