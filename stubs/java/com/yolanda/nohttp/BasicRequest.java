// Stand-in for the NoHttp library API (1.0.x), written for this project.
package com.yolanda.nohttp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * A request over HttpURLConnection. The connection never follows redirects itself; execute()
 * does, through the RedirectHandler.
 */
public abstract class BasicRequest implements IBasicRequest {

    private static final String CONTENT_TYPE = "Content-Type";

    private final String url;
    private final RequestMethod requestMethod;
    private final Headers headers = new Headers();
    private final Map<String, String> params = new LinkedHashMap<>();
    private String requestBody;
    private String contentType;
    private SSLSocketFactory sslSocketFactory;
    private HostnameVerifier hostnameVerifier;
    private Proxy proxy;
    private RedirectHandler redirectHandler;

    public BasicRequest(String url, RequestMethod requestMethod) {
        this.url = url;
        this.requestMethod = requestMethod;
    }

    @Override
    public String url() {
        return url;
    }

    @Override
    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    @Override
    public Headers headers() {
        return headers;
    }

    @Override
    public void setHeader(String key, String value) {
        headers.set(key, value);
    }

    @Override
    public void remove(String key) {
        headers.remove(key);
    }

    @Override
    public void add(Map<String, String> params) {
        this.params.putAll(params);
    }

    @Override
    public void setDefineRequestBody(String body, String contentType) {
        this.requestBody = body;
        this.contentType = contentType;
    }

    @Override
    public void setDefineRequestBodyForJson(String body) {
        setDefineRequestBody(body, "application/json");
    }

    @Override
    public void setDefineRequestBodyForXML(String body) {
        setDefineRequestBody(body, "application/xml");
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory socketFactory) {
        this.sslSocketFactory = socketFactory;
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
        this.hostnameVerifier = hostnameVerifier;
    }

    @Override
    public void setProxy(Proxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public Proxy getProxy() {
        return proxy;
    }

    public void setRedirectHandler(RedirectHandler redirectHandler) {
        this.redirectHandler = redirectHandler;
    }

    /**
     * Sends the request and returns the connection of the final reply, its status already read.
     * A 3xx reply with a Location is followed unless the redirect handler disallows it: with the
     * request the handler returns, or with this request sent to the Location.
     */
    public HttpURLConnection execute() throws IOException {
        return execute(url);
    }

    private HttpURLConnection execute(String target) throws IOException {
        HttpURLConnection connection = open(target);
        int code = connection.getResponseCode();
        if (code < 300 || code >= 400 || connection.getHeaderField("Location") == null) {
            return connection;
        }
        Headers responseHeaders = new Headers(connection);
        if (redirectHandler != null && redirectHandler.isDisallowedRedirect(responseHeaders)) {
            return connection;
        }
        IBasicRequest redirect = redirectHandler == null ? null : redirectHandler.onRedirect(responseHeaders);
        connection.disconnect();
        return redirect != null ? ((BasicRequest) redirect).execute() : execute(responseHeaders.getLocation());
    }

    private HttpURLConnection open(String target) throws IOException {
        String body = requestBody;
        String type = contentType;
        if (body == null && !params.isEmpty()) {
            if (requestMethod.allowRequestBody()) {
                body = encodeParams();
                type = "application/x-www-form-urlencoded";
            } else {
                String separator = target.indexOf('?') < 0 ? "?" : target.endsWith("?") || target.endsWith("&") ? "" : "&";
                target = target + separator + encodeParams();
            }
        }
        URL address = new URL(target);
        HttpURLConnection connection = (HttpURLConnection) (proxy == null ? address.openConnection() : address.openConnection(proxy));
        connection.setConnectTimeout(NoHttp.getDefaultConnectTimeout());
        connection.setReadTimeout(NoHttp.getDefaultReadTimeout());
        connection.setInstanceFollowRedirects(false);
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            if (sslSocketFactory != null) {
                https.setSSLSocketFactory(sslSocketFactory);
            }
            if (hostnameVerifier != null) {
                https.setHostnameVerifier(hostnameVerifier);
            }
        }
        // HttpURLConnection knows no PATCH: it goes out as POST naming PATCH in the override header.
        if (requestMethod == RequestMethod.PATCH) {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        } else {
            connection.setRequestMethod(requestMethod.name());
        }
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            for (String value : entry.getValue()) {
                connection.addRequestProperty(entry.getKey(), value);
            }
        }
        if (body != null && requestMethod.allowRequestBody()) {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            if (type != null) {
                connection.setRequestProperty(CONTENT_TYPE, type);
            }
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
        }
        return connection;
    }

    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(entry.getValue() == null ? "" : URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }
}
