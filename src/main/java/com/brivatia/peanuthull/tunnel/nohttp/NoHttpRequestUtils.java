/*
 * Builds NoHttp string requests from a RequestBean and wraps each in a Flowable that emits one
 * result or fails with an RxThrowable. callRequest is the main entry: when the bean asks for token
 * handling and a refresh token exists, a token error triggers one refresh and a resubscription, so
 * doRealCall and getRequest run again and pick up the new access token. getRequest sets headers,
 * then body or params, SSL settings and a redirect handler that rebuilds the request for the new
 * location. DEBUG and mainActivity are static and shared by every call, and mainActivity is read
 * when callRequest builds its chain, so setMainContext must run before that.
 */
package com.brivatia.peanuthull.tunnel.nohttp;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.bean.RequestBean;
import com.brivatia.peanuthull.tunnel.constant.Constants;
import com.brivatia.peanuthull.tunnel.constant.PostType;
import com.brivatia.peanuthull.tunnel.rxjava.RxUtils;
import com.brivatia.peanuthull.tunnel.throwable.RxThrowable;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.brivatia.peanuthull.tunnel.util.RefreshTokenUtils;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.IBasicRequest;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RedirectHandler;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.rest.StringRequest;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

import org.reactivestreams.Publisher;

public class NoHttpRequestUtils {
    /**
     * Code put into RxThrowable and debug logs whenever a response has no headers to read a status
     * from.
     */
    private static final int NORMAL_HTTP_ERROR_CODE = 1000;
    /**
     * Read when callRequest builds its Flowable and handed to RxUtils.handleGlobalError; only the
     * token-refresh path uses it.
     */
    private static BaseActivity mainActivity;
    private static final String TAG = "NoHttpRequestUtils";
    /**
     * Gates all request, response, redirect and retry logging in this class.
     */
    private static boolean DEBUG;


    public static void setDebug(boolean DEBUG) {
        NoHttpRequestUtils.DEBUG = DEBUG;
    }

    public static void setMainContext(BaseActivity mainActivity) {
        NoHttpRequestUtils.mainActivity = mainActivity;
    }

    public static boolean isDEBUG() {
        return DEBUG;
    }

    private static final String HTTP_REQUEST_TAG = "HTTP_Request";

    /**
     * 网络请求统一入口
     */
    public static <T> Flowable<T> callRequest(RequestBean<T> requestBean) {
        // Only beans that ask for token handling, with a refresh token on hand, take the retrying
        // path; all others go straight to doRealCall without the global error handler.
        if (doRefreshToken(requestBean)) {
            // defer makes each subscription, including the resubscription retryWhen triggers,
            // start afresh; the emitted token is not used, and prepareRefreshToken builds a new
            // request whose Authorization header reads the token current at that moment.
            return Flowable.defer(() ->
                            Flowable.just(RefreshTokenUtils.getInstance().getAccessToken()))
                    .flatMap(accessToken ->
                            NoHttpRequestUtils.prepareRefreshToken(requestBean)
                    )
                    .retryWhen(new Function<Flowable<Throwable>, Publisher<String>>() {

                        // The counter lives on this handler, created once per callRequest call, so
                        // at most one refresh is tried: the first token error sets it to 1 and
                        // resubscribes once the refresh emits; any later error passes straight
                        // through.
                        private int mRetryCount;

                        @Override
                        public Publisher<String> apply(Flowable<Throwable> attemps) throws Exception {
                            return attemps.flatMap(throwable -> {
                                if (DEBUG) {
                                    LogUtil.i(TAG, "请求出错  " + throwable + "retryCount" + mRetryCount + "requestUrl" + requestBean.getUrl());
                                }
                                if (mRetryCount > 0) {
                                    return Flowable.error(throwable);
                                }
                                // Only errors RxUtils classifies as token errors trigger a
                                // refresh; an emission from the refresh Flowable makes retryWhen
                                // resubscribe, and an error from it ends the chain with that
                                // error.
                                if (RxUtils.isTokenError(throwable)) {
                                    mRetryCount++;
                                    return RefreshTokenUtils.getInstance().onRefreshToken();
                                } else {
                                    return Flowable.error(throwable);
                                }
                            });
                        }
                    }).compose(RxUtils.handleGlobalError(mainActivity));

        } else {
            return NoHttpRequestUtils.doRealCall(requestBean);
        }
    }

    private static <T> Flowable<T> prepareRefreshToken(RequestBean<T> bean) {
        // An expired token fails at once with AUTHORIZATION_ERROR instead of sending the request.
        if (RefreshTokenUtils.getInstance().isTokenExpires()) {
            return Flowable.error(new RxThrowable(Constants.AUTHORIZATION_ERROR, "REFRESH_TOKEN_ERROR"));
        } else {
            return doRealCall(bean);
        }
    }

    /**
     * 判断是否需要对token进行验证
     */
    private static <T> boolean doRefreshToken(RequestBean<T> bean) {
        return bean.isRefreshToken() && RefreshTokenUtils.getInstance().haveRefreshToken();
    }

    /**
     * Sends without the refresh-and-retry wrapper and without RxUtils.handleGlobalError, logging
     * the id and refresh flag when DEBUG is set.
     */
    public static <T> Flowable<T> callRealRequest(RequestBean<T> requestBean) {
        if (DEBUG) {
            LogUtil.i(TAG, "callRealRequest>>>>" + requestBean.getMessageWhat() + "request" + requestBean.isRefreshToken());
        }
        return doRealCall(requestBean);
    }

    /**
     * 真正进行网络请求操作
     */
    private static <T> Flowable<T> doRealCall(RequestBean<T> requestBean) {
        // The body runs on each subscription and queues one request; BUFFER holds the single value
        // if downstream has not requested it yet.
        return Flowable.create(emitter -> {
            int messageWhat = requestBean.getMessageWhat();
            if (DEBUG) {
                // getRequest here builds a second request only to print its URL; it also writes
                // GET into the bean if no method was set, before the queued request is built.
                LogUtil.i(HTTP_REQUEST_TAG, " messageWhat   " + messageWhat
                        + "\n requestUrl     " + NoHttpRequestUtils.getRequest(requestBean).url()
                        + "\n params:        " + (requestBean.getParams() != null ? requestBean.getParams().toString() : "null")
                        + "\n requestBody:   " + requestBean.getRequestBody()
                        + "\n requestMethod  " + requestBean.getRequestMethod());
            }
            HttpListener<String> httpListener = new HttpListener<String>() {

                @Override
                @SuppressWarnings("unchecked")
                public void onSucceed(int what, Response<String> response) {
                    // A mismatched id, or a response NoHttp does not mark as succeeded, makes this
                    // callback return without emitting anything.
                    if (what != messageWhat || !response.isSucceed()) {
                        return;
                    }
                    if (DEBUG) {
                        String responseCode;
                        if (response.getHeaders() == null) {
                            responseCode = String.valueOf(NORMAL_HTTP_ERROR_CODE);
                        } else {
                            responseCode = response.getHeaders().getResponseCode() + "\n requestHeader  " + response.request().headers();
                        }
                        LogUtil.i(HTTP_REQUEST_TAG, " messageWhat      " + messageWhat
                                + "\n response       " + response.get()
                                + "\n responseHeader " + response.getHeaders()
                                + "\n responseCode   " + responseCode);
                    }
                    // Once downstream has cancelled, nothing more is emitted.
                    if (emitter.isCancelled()) {
                        return;
                    }
                    Headers headers = response.getHeaders();
                    // Success needs headers, a 2xx code, and a code other than the bean's
                    // handleErrorResponseCode; e.g. with handleErrorResponseCode 204, a 204 reply
                    // goes to the error branch below with its body as the message.
                    if (headers != null && isSuccessful(headers.getResponseCode())
                            && !isAuthorizationError(requestBean.getHandleErrorResponseCode(), headers.getResponseCode())) {
                        // With a target class, the body is parsed by Gson into it or passed
                        // through as the raw string; the cast to T is unchecked, so a wrong type
                        // only surfaces where the subscriber uses the value.
                        if (requestBean.getCls() != null) {
                            try {
                                Object result;
                                if (requestBean.isParseGson()) {
                                    Gson gson = new Gson();
                                    result = gson.fromJson(response.get(), requestBean.getCls());
                                } else {
                                    result = response.get();
                                }
                                // A null result, such as a null from Gson, becomes an error
                                // carrying the status and raw body.
                                if (result != null) {
                                    emitter.onNext((T) result);
                                    emitter.onComplete();
                                } else {
                                    emitter.onError(new RxThrowable(headers.getResponseCode(), response.get()));
                                }
                            } catch (Exception e) {
                                // Parse failures keep the HTTP status but carry the exception
                                // message.
                                emitter.onError(new RxThrowable(headers.getResponseCode(), e.getMessage()));
                            }
                        } else {
                            try {
                                // Without a class, an empty body emits the status code as text,
                                // e.g. a 204 with no body emits "204"; otherwise the body string
                                // is emitted.
                                if (TextUtils.isEmpty(response.get())) {
                                    emitter.onNext((T) String.valueOf(headers.getResponseCode()));
                                    emitter.onComplete();
                                } else {
                                    emitter.onNext((T) response.get());
                                    emitter.onComplete();
                                }
                            } catch (Exception e) {
                                emitter.onError(new RxThrowable(headers.getResponseCode(), e.getMessage()));
                            }
                        }
                    } else {
                        // A non-2xx code, the handled error code, or missing headers (code 1000)
                        // end here with the body as the message.
                        emitter.onError(new RxThrowable(headers != null ? headers.getResponseCode() : NORMAL_HTTP_ERROR_CODE, response.get()));
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    int responseCode;
                    // responseCode is only assigned for logging, and this logging runs before the
                    // id filter below.
                    if (DEBUG) {
                        if (response.getHeaders() == null) {
                            responseCode = NORMAL_HTTP_ERROR_CODE;
                        } else {
                            responseCode = response.getHeaders().getResponseCode();
                        }
                        LogUtil.i(HTTP_REQUEST_TAG, "  messageWhat          " + messageWhat + " \n response Exception " + response.getException() + " \n responseCode       " + responseCode);
                    }
                    if (what != messageWhat) {
                        return;
                    }
                    if (emitter.isCancelled()) {
                        return;
                    }
                    // The status comes from the headers when present, else 1000; the message comes
                    // from the exception attached to the failed response.
                    emitter.onError(new RxThrowable(response.getHeaders() != null ? response.getHeaders().getResponseCode() : NORMAL_HTTP_ERROR_CODE, response.getException().getMessage()));
                }
            };
            // Request and listener are queued under messageWhat; the emitter is completed or
            // failed only from the listener callbacks above.
            CallServer.getRequestInstance().add(messageWhat, getRequest(requestBean), httpListener, true);
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * Assembles the request in order: default method, URL, headers, redirect handler, then body or
     * params and SSL settings.
     */
    private static <T> Request<String> getRequest(RequestBean<T> requestBean) {
        // Writes GET back into the bean, so later builds from the same bean also use GET.
        if (requestBean.getRequestMethod() == null) {
            requestBean.setRequestMethod(RequestMethod.GET);
        }
        // Beans flagged isNoSupportReplaceApi keep their URL unchanged; others go through
        // TunnelApplication.replaceApi.
        String requestUrl = requestBean.isNoSupportReplaceApi() ? requestBean.getUrl() : TunnelApplication.replaceApi(requestBean.getUrl());
        Request<String> request = NoHttp.createStringRequest(requestUrl, requestBean.getRequestMethod());
        setHeader(NoHttp.getContext(), request, requestBean);
        // Each redirect is rebuilt rather than reused, so headers, body and SSL settings are
        // applied again for the new location.
        request.setRedirectHandler(new RedirectHandler() {
            @Override
            public IBasicRequest onRedirect(Headers responseHeaders) {
                if (DEBUG) {
                    LogUtil.i(HTTP_REQUEST_TAG, "  messageWhat          " + requestBean.getMessageWhat() + " \n onRedirect       " + responseHeaders.getLocation() + " \nstatusCode      " + responseHeaders.getResponseCode());
                }
                // Keeps the original method, so a redirected POST is sent again as POST with the
                // same body.
                IBasicRequest redirectRequest = new StringRequest(responseHeaders.getLocation(), request.getRequestMethod());
                redirectRequest.setSSLSocketFactory(request.getSSLSocketFactory());
                redirectRequest.setProxy(request.getProxy());
                setHeader(NoHttp.getContext(), redirectRequest, requestBean);
                // The origin check compares host and scheme only; moving to another host, or from
                // https to http on the same host, drops the Authorization header that setHeader
                // just added.
                if (!isSameOrigin(request.url(), responseHeaders.getLocation())) {
                    redirectRequest.remove("Authorization");
                }
                buildParams(redirectRequest, requestBean);
                // Applies the system default factory again, replacing the one copied above
                // whenever it is non-null.
                buildSSLFactory(redirectRequest);
                return redirectRequest;
            }

            @Override
            public boolean isDisallowedRedirect(Headers responseHeaders) {
                // Returning false lets every redirect through to onRedirect.
                return false;
            }

        });
        buildParams(request, requestBean);
        buildSSLFactory(request);
        return request;
    }

    /**
     * Content type used for the TEXT_PLAIN post type in buildParams.
     */
    private static final String HEAD_VALUE_ACCEPT_TEXT_PLAIN = "text/plain";

    /**
     * Custom headers go last, so a key such as Authorization or Accept-Encoding given in the bean
     * is set after the defaults and after the Accept-Encoding removal.
     */
    private static <T> void setHeader(Context context, IBasicRequest request, RequestBean<T> bean) {
        setUserAgent(context, request);
        setAcceptLanguage(request);
        setToken(request, bean);
        removeGzip(request);
        setCustomerHeader(request, bean);
    }

    private static void setCustomerHeader(IBasicRequest request, RequestBean<?> bean) {
        // A null or empty header map adds nothing.
        if (bean.getHeader() != null && bean.getHeader().size() > 0) {
            for (Map.Entry<String, String> entry : bean.getHeader().entrySet()) {
                request.setHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    private static void removeGzip(IBasicRequest request) {
        //去除Accept-Encoding请求头
        request.remove("Accept-Encoding");
    }

    private static void setToken(IBasicRequest request, RequestBean<?> bean) {
        // No header is set when no access token is stored or the bean opts out; the token is read
        // at build time, which is how a request rebuilt after a refresh carries the new one.
        if (!TextUtils.isEmpty(RefreshTokenUtils.getInstance().getAccessToken()) && !bean.isRemoveAuthHeader()) {
            request.setHeader("Authorization", "Bearer " + RefreshTokenUtils.getInstance().getAccessToken());
        }
    }

    private static void setAcceptLanguage(IBasicRequest request) {
        request.setHeader("Accept-Language", "zh-CN");
    }

    /**
     * A null context leaves the User-Agent unset.
     */
    private static void setUserAgent(Context context, IBasicRequest request) {
        if (context != null) {
            request.setHeader("User-Agent", UIUtils.getUserAgent(context));
        }
    }

    /**
     * build Params
     */
    private static <T> void buildParams(IBasicRequest request, RequestBean<T> requestBean) {
        // A raw body with an explicit content type wins; else a body with a post type picks XML,
        // JSON or text/plain; only when neither applies are the params added. E.g. body "{}" with
        // an empty content type and PostType.JSON sends a JSON body and ignores the params.
        if (!TextUtils.isEmpty(requestBean.getContentType()) && !TextUtils.isEmpty(requestBean.getRequestBody())) {
            request.setDefineRequestBody(requestBean.getRequestBody(), requestBean.getContentType());
        } else {
            // A post type other than the three handled, with a non-empty body, sends neither body
            // nor params.
            if (requestBean.getPostType() != null && !TextUtils.isEmpty(requestBean.getRequestBody())) {
                if (requestBean.getPostType() == PostType.TEXT_XML) {
                    request.setDefineRequestBodyForXML(requestBean.getRequestBody());
                } else if (requestBean.getPostType() == PostType.JSON) {
                    request.setDefineRequestBodyForJson(requestBean.getRequestBody());
                } else if (requestBean.getPostType() == PostType.TEXT_PLAIN) {
                    request.setDefineRequestBody(requestBean.getRequestBody(), HEAD_VALUE_ACCEPT_TEXT_PLAIN);
                }
            } else {
                if (requestBean.getParams() != null) {
                    request.add(requestBean.getParams());
                }
            }
        }
    }

    private static void buildSSLFactory(IBasicRequest request) {
        // Uses the platform default trust manager; if no factory comes back, the request keeps the
        // one it already had.
        SSLSocketFactory sslSocketFactory = SSLContextUtil.systemDefaultSslSocketFactory(SSLContextUtil.systemDefaultTrustManager());
        if (sslSocketFactory != null) {
            request.setSSLSocketFactory(sslSocketFactory);
        }
        // The hostname verifier is set in every case, whatever the factory result.
        request.setHostnameVerifier(SSLContextUtil.getHostnameVerifier());
    }

    /**
     * Null on either side counts as a different origin. Ports are not compared, so the same host
     * and scheme on two ports match, while the same host over http and https does not.
     */
    private static boolean isSameOrigin(String url, String otherUrl) {
        if (url == null || otherUrl == null) {
            return false;
        }
        Uri first = Uri.parse(url);
        Uri second = Uri.parse(otherUrl);
        return first.getHost() != null && first.getHost().equalsIgnoreCase(second.getHost())
                && first.getScheme() != null && first.getScheme().equalsIgnoreCase(second.getScheme());
    }

    /**
     * Exact match only; because isSuccessful is checked first, this changes the outcome only when
     * the bean's code lies in 200–299.
     */
    private static boolean isAuthorizationError(int handleErrorResponseCode, int responseCode) {
        return responseCode == handleErrorResponseCode;
    }

    /**
     * 200 through 299 pass; 300 and 304 do not.
     */
    private static boolean isSuccessful(int responseCode) {
        return responseCode >= 200 && responseCode < 300;
    }

}
