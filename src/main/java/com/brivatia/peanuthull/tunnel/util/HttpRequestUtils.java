package com.brivatia.peanuthull.tunnel.util;

import android.net.Uri;
import android.text.TextUtils;

import com.brivatia.peanuthull.tunnel.bean.RequestBean;
import com.brivatia.peanuthull.tunnel.constant.Api;
import com.brivatia.peanuthull.tunnel.constant.PHTUNNEL;
import com.brivatia.peanuthull.tunnel.constant.PostType;
import com.brivatia.peanuthull.tunnel.nohttp.NoHttpRequestUtils;
import com.yolanda.nohttp.RequestMethod;

import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

/**
 * 接口请求入口：每个方法描述一个接口（地址、请求方式、请求体），由 NoHttpRequestUtils 执行，
 * 2xx 时发出原始响应体（空响应体发出状态码文本），其余情况为 RxThrowable(状态码, 响应体)。
 * 只有携带用户 Bearer token 的接口走 token 刷新重试；登录、注册、验证码、版本、广告和本地守护进程不走。
 */
public class HttpRequestUtils {

    /**
     * Each request gets its own what id, so replies of concurrent requests never cross.
     */
    private static final AtomicInteger MESSAGE_WHAT = new AtomicInteger(100);

    // ============================== 客户端接口（未登录也可调用）

    public static Flowable<String> loadAD() {
        // Works without login; any stored token is removed from the request.
        return anonymous(request(Api.URL_ADVER, RequestMethod.GET));
    }

    /**
     * userName is null before login, then the account parameter is left out.
     */
    public static Flowable<String> checkUpgrade(String version, String userName) {
        // Example: version "1.2" and user "a b" give "?version=1.2&account=a%20b".
        String url = String.format(Api.WEB_VERSION_CHECK, PHTUNNEL.APP_KEY) + "?version=" + Uri.encode(version)
                + (TextUtils.isEmpty(userName) ? "" : "&account=" + Uri.encode(userName));
        return anonymous(request(url, RequestMethod.GET));
    }

    public static Flowable<String> checkWebVersion(String localVersion) {
        // Same endpoint as checkUpgrade, but keyed with H5_KEY and with no account parameter.
        return anonymous(request(String.format(Api.WEB_VERSION_CHECK, PHTUNNEL.H5_KEY) + "?version=" + Uri.encode(localVersion), RequestMethod.GET));
    }

    /**
     * 204 (no notice) is emitted as the text "204".
     */
    public static Flowable<String> requestVersionCheck(String version) {
        return anonymous(request(Api.VERSION_CHECK_URL + "?version=" + Uri.encode(version), RequestMethod.GET));
    }

    // ============================== 账号接口

    public static Flowable<String> loginAccount(String account, String md5Password) {
        // ismd5 is sent as a JSON boolean. md5Password is passed through as given.
        return anonymous(post(Api.API_LOGIN, body("account", account, "password", md5Password, "ismd5", true)));
    }

    public static Flowable<String> verifyWeChatAccount(String authCode) {
        return anonymous(post(Api.WX_AUTHORIZATION, JSONUtils.generationAuthorizationJSON(authCode)));
    }

    /**
     * The URL comes from the token itself and is used as given.
     */
    public static Flowable<String> refreshToken(String url, String jsonBody) {
        // Anonymous, so refreshing never depends on the token that is being refreshed.
        return anonymous(post(url, jsonBody).setNoSupportReplaceApi(true));
    }

    /**
     * 注册验证码
     */
    public static Flowable<String> sendCode(String phone, String account) {
        // Anonymous because it runs before there is an account to authorize.
        return anonymous(post(Api.SEND_REGISTER_MOBILE_CODE, body("mobile", phone, "account", account)));
    }

    /**
     * 手机验证验证码，响应体中的 code 为 0 表示发送成功
     */
    public static Flowable<String> registerSendSMSCode(String phone) {
        return anonymous(post(Api.SEND_MOBILE_CODE, body("mobile", phone)));
    }

    /**
     * 202 (mobile belongs to an account to bind) must reach the caller as an error with its body.
     */
    public static Flowable<String> verifyMobile(String mobile, String code) {
        return anonymous(post(Api.WX_MOBILE_VERIFY, JSONUtils.generationMobileVerifyJSON(mobile, code))
                .setErrorResponseCode(202));
    }

    /**
     * Registration, WeChat bind and WeChat mobile registration; the caller builds the body.
     */
    public static Flowable<String> weChatRegister(String json) {
        return anonymous(post(Api.WX_AUTHORIZATION_REGISTER, json));
    }

    public static Flowable<String> getPolicy(String userName) {
        // userName is appended encoded, so characters such as '/' or spaces cannot change the
        // path.
        return user(request(Api.ORAY_POLICY_REQUEST + Uri.encode(userName), RequestMethod.GET));
    }

    /**
     * 同意更新后的协议
     */
    public static Flowable<Boolean> setPolicy(String userName) {
        // The reply body is discarded and becomes true; failures still arrive as errors.
        return user(post(Api.ORAY_POLICY_REQUEST + Uri.encode(userName), body("agreement", true))).map(result -> true);
    }

    // ============================== 本地守护进程

    public static Flowable<String> requestPhtunnelSN() {
        // Local daemon endpoint; the user's Bearer token is never sent to it.
        return daemon(request(PeanuthullLaunchUtils.generationRequestUrl(PHTUNNEL.PATH_GET_SN), RequestMethod.GET));
    }

    public static Flowable<String> bindAccount(String accessToken, String sn, String snPassword) {
        // Binds with an access token; the other overload binds with account and password.
        return daemon(post(PeanuthullLaunchUtils.generationRequestUrl(PHTUNNEL.PATH_BIND_ACCOUNT),
                body("token", accessToken, "device_sn", sn, "device_sn_pwd", snPassword)));
    }

    public static Flowable<String> bindAccount(String account, String password, String sn, String snPassword) {
        return daemon(post(PeanuthullLaunchUtils.generationRequestUrl(PHTUNNEL.PATH_BIND_ACCOUNT),
                body("account", account, "password", password, "device_sn", sn, "device_sn_pwd", snPassword)));
    }

    // ============================== 内网穿透服务接口

    public static Flowable<String> getMappings(int userId) {
        // Sent with the UDP module header, like addMappings.
        return user(request(String.format(Api.API_MAPPINGS, userId), RequestMethod.GET)
                .header(PHTUNNEL.HSK_MODULES, PHTUNNEL.MODULES_UDP));
    }

    public static Flowable<String> addMappings(String json) {
        return user(post(Api.API_MAPPINGS_ADD, json).header(PHTUNNEL.HSK_MODULES, PHTUNNEL.MODULES_UDP));
    }

    public static Flowable<String> getDomains(int userId) {
        return user(request(String.format(Api.API_DOMAINS, userId), RequestMethod.GET));
    }

    public static Flowable<String> getForwardInfo(int userId) {
        return user(request(String.format(Api.API_FORWARD_SERVICE, userId), RequestMethod.GET));
    }

    public static Flowable<String> getPeanuThullInfo(int userId) {
        return user(request(String.format(Api.API_PEANUTHULL_SERVICE, userId), RequestMethod.GET));
    }

    /**
     * 开通转发服务，成功时响应体为 {"code":200}
     */
    public static Flowable<String> forwardActive() {
        // A POST with no request body.
        return user(request(Api.API_FORWARD_ACTIVE, RequestMethod.POST));
    }

    public static Flowable<String> domainDiagnosis(String domain, int port) {
        // The domain is encoded into the path, so '/' becomes %2F and cannot add path segments.
        return user(request(Api.API_DOMAIN_DIAGNOSIS + Uri.encode(domain) + "?port=" + port, RequestMethod.GET));
    }

    public static Flowable<String> domainDiagnosis(int userId) {
        return user(request(String.format(Api.API_DIAGNOSIS, userId), RequestMethod.GET));
    }

    // ============================== 购买与支付

    public static Flowable<String> getHttpProduct() {
        return user(request(Api.API_PRODUCTS, RequestMethod.GET));
    }

    /**
     * The order names a product feature the caller does not pass: it is the featureid of the
     * first product, the same one whose price the purchase dialog shows.
     */
    public static Flowable<String> getOrderInfo(int userId, String userName) {
        // An empty product list makes the JSON lookup throw. That reaches the subscriber as an
        // error, and no order is posted.
        return getHttpProduct()
                .map(products -> new JSONArray(products).getJSONObject(0).getString("featureid"))
                .flatMap(featureId -> user(post(Api.API_ORDER, JSONUtils.generationOrderInfoJSON(userId, userName, featureId))));
    }

    public static Flowable<String> aliPayOrder(int orderId) {
        // orderId goes out as a JSON number, and type is always "alipay".
        return user(post(Api.API_ORDER_PAYMENT, body("orderid", orderId, "type", "alipay")));
    }

    /**
     * 获取支付宝支付参数
     */
    public static Flowable<String> getPayInfo(String serialno, String serialSign) {
        // The query is appended straight after the base URL, so PAYMENT_ALI must end where
        // parameters may begin.
        return user(request(Api.PAYMENT_ALI + "paymentid=" + Uri.encode(serialno) + "&sn=" + Uri.encode(serialSign), RequestMethod.GET));
    }

    // ============================== 请求构造

    private static RequestBean<String> request(String url, RequestMethod method) {
        // Ids start at 101 (100 is incremented first) and are unique for the life of the process.
        return new RequestBean<String>().setUrl(url).setRequestMethod(method).setMessageWhat(MESSAGE_WHAT.incrementAndGet());
    }

    private static RequestBean<String> post(String url, String json) {
        // Every post body is sent as JSON.
        return request(url, RequestMethod.POST).setPostType(PostType.JSON).setRequestBody(json);
    }

    /**
     * JSON object from alternating keys and values.
     */
    private static String body(Object... keyValues) {
        // A HashMap does not keep key order in the JSON. A repeated key keeps its last value, and
        // an odd argument count throws ArrayIndexOutOfBoundsException.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            // Keys must be Strings; anything else throws ClassCastException.
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return JSONUtils.generationJSon(map);
    }

    /**
     * Sent with the user's Bearer token: a 401 or an expired token refreshes it once and retries.
     */
    private static Flowable<String> user(RequestBean<String> bean) {
        // Every user endpoint goes through here; the flag is what enables the token refresh and
        // retry.
        return NoHttpRequestUtils.callRequest(bean.setRefreshToken(true));
    }

    /**
     * No token: a stale one must not reach login, registration or public client endpoints, and a
     * 401 here means wrong credentials, not an expired token.
     */
    private static Flowable<String> anonymous(RequestBean<String> bean) {
        // Every endpoint that must not carry a token goes through here, including daemon calls.
        return NoHttpRequestUtils.callRequest(bean.setRemoveAuthHeader(true));
    }

    private static Flowable<String> daemon(RequestBean<String> bean) {
        // Daemon calls are anonymous too, so the local process never receives the user's token.
        return anonymous(bean.setNoSupportReplaceApi(true));
    }
}
