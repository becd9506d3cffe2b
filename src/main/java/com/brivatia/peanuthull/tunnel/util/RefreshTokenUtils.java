/*
 * Stores the access and refresh tokens in SharedPreferences via SPUtils, along with an expiry
 * second derived from the access token. The class also runs a single shared refresh of those
 * tokens, exposed as an RxJava Flowable. An AtomicBoolean marks a refresh in flight, and a
 * PublishSubject carries its result. Callers that arrive while a request is pending get the same
 * subject instead of sending a second request. The token claims "ser", "uid", "exp" and "isa" are
 * read by Base64-decoding the part between a token's first and last dot and parsing it as JSON.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.text.TextUtils;
import android.util.Base64;

import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.constant.Constants;
import com.brivatia.peanuthull.tunnel.throwable.RxThrowable;
import com.yolanda.nohttp.NoHttp;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.subjects.PublishSubject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshTokenUtils {

    private static final String TAG = RefreshTokenUtils.class.getSimpleName();

    /**
     * True from the moment onRefreshToken starts a request until mapRefreshToken handles its
     * response or the request errors.
     */
    private volatile AtomicBoolean mRefreshing = new AtomicBoolean(false);

    /**
     * A new subject is created for each refresh. Because it is a PublishSubject, a subscriber only
     * gets results emitted after it subscribes.
     */
    private PublishSubject<String> publishSubject;

   private RefreshTokenUtils(){

   }

    /**
     * The instance is built when getInstance first loads Holder, and the same one is returned
     * after that.
     */
    private static class Holder{
        private static final RefreshTokenUtils INSTANCE=new RefreshTokenUtils();
    }

    public static RefreshTokenUtils getInstance(){
       return Holder.INSTANCE;
    }

    /**
     * The stored value is in seconds and is scaled to milliseconds here. It counts as expiring
     * when 10 seconds or less remain, including after expiry. When nothing has been stored, the
     * default -1 gives a negative delta, so the result is true.
     */
    public boolean isTokenExpires() {
        // access_token 是否即将过期
        long tokenExpires = SPUtils.getLong("refresh_expires_data", -1L, ContextHolder.getContext());
        long deltaTime = tokenExpires * 1000L - DateUtils.getSystemCurrentGMTTimeMillis();
        return deltaTime <= 10000L;
    }

    /**
     * 保存 accessToken
     */
    public void setAccessToken(String token) {
        SPUtils.putString("access_token", token, NoHttp.getContext());
    }

    /**
     * 保存loginResult
     */
    private void setLoginResult(String resultJson) {
        SPUtils.putString("login_result", resultJson, NoHttp.getContext());
    }

    public String getLoginResult() {
        return SPUtils.getString("login_result", "", NoHttp.getContext());
    }

    /**
     * 获取 accessToken
     */
    public String getAccessToken() {
        return SPUtils.getString("access_token", "", NoHttp.getContext());
    }

    /**
     * 获取 accessToken 中的登录服务地址
     */
    public String getAccessTokenLoginUrl() {
        String token = getAccessToken();
        return getTokenInfo(token, "ser");
    }

    /**
     * 保存 refreshToken
     */
    public void setRefreshToken(String token) {
        SPUtils.putString("refresh_token", token, NoHttp.getContext());
    }

    /**
     * 获取 refreshToken
     */
    public String getRefreshToken() {
        return SPUtils.getString("refresh_token", "", NoHttp.getContext());
    }

    /**
     * 判断有无refreshToken
     */
    public boolean haveRefreshToken() {
        // Both tokens must be non-empty; a refresh token alone returns false.
        return !TextUtils.isEmpty(getAccessToken()) && !TextUtils.isEmpty(getRefreshToken());
    }

    /**
     * 清除 token
     */
    public void clearAccessToken() {
        // Only the two tokens are removed. The stored expiry and login_result stay.
        SPUtils.remove("access_token", NoHttp.getContext());
        SPUtils.remove("refresh_token", NoHttp.getContext());
    }

    /**
     * 刷新token
     */
    public Flowable<String> onRefreshToken() {
        // compareAndSet lets exactly one caller move the flag from false to true and start the
        // request. Every other caller during that time skips the request and subscribes to the
        // same subject.
        if (mRefreshing.compareAndSet(false, true)) {
            LogUtil.i(TAG,"没有请求，发起Token请求操作");
            this.publishSubject = PublishSubject.create();
            startPublish();
        } else {
            LogUtil.i(TAG,"已有请求，等待Token请求结果");
        }
        return publishSubject.toFlowable(BackpressureStrategy.BUFFER);
    }

    public boolean isRefreshToken() {
        return mRefreshing.get();
    }

    /**
     * 开始发布请求
     */
    private void startPublish() {
        String accessToken = getAccessToken();
        String refreshToken = getRefreshToken();
        String ser = getTokenInfo(accessToken, "ser");
        String location = "https://" + ser + "/authorize/refreshing";
        String jsonBody = JSONUtils.generationJSon("refresh_token", refreshToken);
        // The host comes from the current access token's "ser" claim, and the body carries the
        // stored refresh token. The response is parsed by mapRefreshToken and then fed into the
        // subject, so every waiting subscriber gets the same token or error. The doOnError step
        // clears the flag when the request fails, so a later call can try again.
        HttpRequestUtils.refreshToken(location, jsonBody)
                .flatMap(this::mapRefreshToken)
                .doOnError(throwable -> mRefreshing.set(false))
                .toObservable()
                .subscribe(publishSubject);
    }

    /**
     * 解析refreshToken
     */
    public Flowable<String> mapRefreshToken(String result) {
        // Clears the flag before parsing, so a call that arrives after the response has come back
        // starts a new request. An empty access token in the response becomes an RxThrowable with
        // AUTHORIZATION_ERROR.
        return Flowable.create((emitter) -> {
            if (!emitter.isCancelled()) {
                mRefreshing.set(false);
                String token = parseTokenResult(result);
                if (!TextUtils.isEmpty(token)) {
                    emitter.onNext(token);
                } else {
                    emitter.onError(new RxThrowable(Constants.AUTHORIZATION_ERROR, "REFRESH_TOKEN_ERROR"));
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    /**
     * 解析储存 result
     */
    private String parseTokenResult(String result) {
        String accessToken = JSONUtils.parseJsonString(result, "access_token");
        String refreshToken = JSONUtils.parseJsonString(result, "refresh_token");
        JSONUtils.parseJsonString(result, "mgr");
        String api = JSONUtils.parseJsonString(result, "api");
        // A non-empty "api" value is applied even when the tokens below are missing and nothing is
        // persisted.
        if (!TextUtils.isEmpty(api)) {
            TunnelApplication.setApi(api);
        }
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
            saveParseResult(accessToken, refreshToken);
            setLoginResult(result);
        }
        // Returns the access token even when the refresh token is empty and nothing was saved, so
        // the caller still gets a non-empty value in that case.
        return accessToken;
    }

    public String generationTokenInfo() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", getAccessToken());
            jsonObject.put("refresh_token", getRefreshToken());
            return jsonObject.toString();
        } catch (JSONException exception) {
            return "";
        }
    }

    /**
     * 解析token中的数据
     */
    public void saveParseResult(String accessToken, String refreshToken) {
        // Saves the tokens and their expiry only as a pair. If either is empty, the stored tokens
        // and expiry are left as they were.
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
            setAccessToken(accessToken);
            setRefreshToken(refreshToken);
            int exp = getTokenIntInfo(accessToken, "exp");
            int exs = getTokenIntInfo(accessToken, "isa");
            long expiresDate = getExpireTime(exs, exp);
            SPUtils.putLong("refresh_expires_data", expiresDate, ContextHolder.getContext());
        }
    }

    /**
     * 获取token中的 userId
     */
    public String getUserId() {
        String accessToken = getAccessToken();
        return getTokenInfo(accessToken, "uid");
    }

    /**
     * Returns the expiry in local-clock seconds. If the local clock is within 30 seconds after
     * "isa", "exp" is kept as is. Otherwise the token's lifetime (exp − isa) is added to the local
     * time. Example: isa 1000, exp 8200 and a local time of 5000 give 5000 − 1000 = 4000, which is
     * more than 30, so the result is 5000 + 7200 = 12200.
     */
    private int getExpireTime(int exs, int exp) {
        int systemCurrent = (int) (DateUtils.getSystemCurrentGMTTimeMillis() / 1000L);
        int serverTime;
        if (systemCurrent < exs || systemCurrent - exs > 30) {
            serverTime = systemCurrent + exp - exs;
        } else {
            serverTime = exp;
        }
        return serverTime;
    }

    /**
     * 获取token中信息
     *
     * @param token access_token
     * @param key   access_token中内容的Key值
     * @return access_token中内容的Key对应的Value
     */
    public String getTokenInfo(String token, String key) {
        // An empty token gives "" without any decoding. Otherwise the text between the first and
        // last dot is Base64-decoded as UTF-8 JSON and the key is looked up.
        if (!TextUtils.isEmpty(token)) {
            int first = token.indexOf(".");
            int last = token.lastIndexOf(".");
            String body = token.substring(first, last + 1);
            byte[] bytes = Base64.decode(body, Base64.DEFAULT);
            String json = new String(bytes, StandardCharsets.UTF_8);
            return JSONUtils.parseJsonString(json, key);
        } else {
            return "";
        }
    }

    /**
     * This is the integer form of getTokenInfo, but with no empty-token check; it is called here
     * only with an access token already checked as non-empty.
     */
    public int getTokenIntInfo(String token, String key) {
        int first = token.indexOf(".");
        int last = token.lastIndexOf(".");
        String body = token.substring(first, last + 1);
        byte[] bytes = Base64.decode(body, Base64.DEFAULT);
        String json = new String(bytes, StandardCharsets.UTF_8);
        return JSONUtils.parseJsonInt(json, key);
    }
}
