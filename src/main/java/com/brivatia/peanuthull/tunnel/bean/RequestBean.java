/*
 * Holds the settings for one HTTP request as a fluent builder. Each setter stores one value and
 * returns this same instance, so calls can be chained, for example new
 * RequestBean<Foo>().setUrl(u).setPostType(p).header(k, v). The getters hand those values back
 * unchanged. Nothing is validated or defaulted here, so unset object fields stay null, unset flags
 * stay false and unset ints stay 0. T links the stored Class to the result type the caller
 * expects.
 */
package com.brivatia.peanuthull.tunnel.bean;

import com.brivatia.peanuthull.tunnel.constant.PostType;
import com.yolanda.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

public class RequestBean<T> {

    /**
     * Stays null until header() is first called, so getHeader() returns null for a request that
     * never had a header added.
     */
    private Map<String,String> headers;
    private PostType postType;
    private RequestMethod requestMethod;

    private String contentType;
    private boolean parseGson;
    /**
     * Kept together with parseGson; this class only stores both and never reads either itself.
     */
    private Class<T> cls;
    private boolean removeAuthHeader;
    private String url;
    private Map<String, String> params;
    private int messageWhat;
    private boolean refreshToken;
    /**
     * Written by setErrorResponseCode and read back through getHandleErrorResponseCode; the setter
     * and getter names do not match each other.
     */
    private int handleErrorResponseCode;
    private boolean noSupportReplaceApi;
    /**
     * 整个body使用的json格式的数据作为参数，获取数据node 或者数组 [{},{}]
     */
    private String requestBody;

    /**
     * header构造器
     */
    public RequestBean<T> header(String key,String value){
        if (headers==null){
            // Creating the map lazily means a request with no headers allocates no map.
            headers = new HashMap<>();
        }
        // HashMap.put replaces an existing entry, so when the same key is added twice, the last
        // header() call wins.
        headers.put(key,value);
        return this;
    }

    public Map<String, String> getHeader(){
        return headers;
    }

    /**
     * 获取数据node 或者数组 [{},{}]
     */
    public String getRequestBody() {
        return requestBody;
    }

    public RequestBean<T> setRequestBody(String requestBody){
        this.requestBody = requestBody;
        return this;
    }

    public PostType getPostType() {
        return postType;
    }

    public RequestBean<T> setPostType(PostType postType) {
        this.postType = postType;
        return this;
    }

    public String getContentType() {
        return contentType;
    }

    public RequestBean<T> setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public boolean isParseGson() {
        return parseGson;
    }

    public RequestBean<T> setParseGson(boolean parseGson) {
        this.parseGson = parseGson;
        return this;
    }

    public Class<T> getCls() {
        return cls;
    }

    public RequestBean<T> setCls(Class<T> cls) {
        this.cls = cls;
        return this;
    }

    public RequestBean<T> setRemoveAuthHeader(boolean removeAuthHeader) {
        this.removeAuthHeader = removeAuthHeader;
        return this;
    }

    public boolean isRemoveAuthHeader() {
        return removeAuthHeader;
    }

    public String getUrl() {
        return url;
    }

    public RequestBean<T> setUrl(String url) {
        this.url = url;
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Stores the caller's map reference without copying it, so later changes the caller makes to
     * that map show up through getParams().
     */
    public RequestBean<T> setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public int getMessageWhat() {
        return messageWhat;
    }

    public RequestBean<T> setMessageWhat(int messageWhat) {
        this.messageWhat = messageWhat;
        return this;
    }

    public boolean isRefreshToken() {
        return refreshToken;
    }

    public RequestBean<T> setRefreshToken(boolean refreshToken) {
        this.refreshToken = refreshToken;
        return this;
    }

    public RequestBean<T> setErrorResponseCode(int errorResponseCode) {
        // Writes handleErrorResponseCode; there is no matching getErrorResponseCode.
        this.handleErrorResponseCode = errorResponseCode;
        return this;
    }

    public int getHandleErrorResponseCode(){
        return handleErrorResponseCode;
    }

    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public RequestBean<T> setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
        return this;
    }

    public boolean isNoSupportReplaceApi() {
        return noSupportReplaceApi;
    }

    public RequestBean<T> setNoSupportReplaceApi(boolean noSupportReplaceApi) {
        this.noSupportReplaceApi = noSupportReplaceApi;
        return this;
    }
}
