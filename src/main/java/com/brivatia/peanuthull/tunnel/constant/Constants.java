/*
 * Collects shared constants used as request header names, JSON and storage keys, URL pieces and
 * numeric result codes. As interface fields they are implicitly public static final and hold no
 * state, so any class can read them directly or by implementing the interface.
 */
package com.brivatia.peanuthull.tunnel.constant;

public interface Constants {
    /**
     * Negative, so it cannot equal any of the positive HTTP-style or result codes declared in this
     * interface.
     */
    int DEFAULT_ERROR_CODE = -1024;
    String X_CHANNEL = "X-Channel";
    /**
     * 英文环境设置请求头
     */
    String ACCEPT_LANGUAGE = "Accept-Language";
    String XAPP_ID = "X-AppId";
    String XAPP_VALUE = "YOUR_X_APP_ID";

    String AUTH_TOKEN = "AUTH_TOKEN";
    String TYPE = "type";
    /**
     * Holds a scheme together with its separator, so a host appended directly yields a full
     * address base.
     */
    String HTTPS_SUFFIX = "https://";
    String HTTP_SUFFIX = "http://";
    /**
     * Values are standard HTML link targets: _self opens in the current browsing context and
     * _blank in a new one.
     */
    String OPEN_OWNER = "_self";
    String OPEN_BLACK = "_blank";
    String API = "api";
    //mgr
    String MGR = "mgr";


    String HEADER_TOKEN = "token";
    String STATUS = "status";
    String KEY_VERSION_FORBIDDEN_DIALOG_LAST_SHOW_TIME = "KEY_VERSION_FORBIDDEN_DIALOG_LAST_SHOW_TIME";
    String KEY_VERSION_FORBIDDEN_JSON_DATA = "KEY_VERSION_FORBIDDEN_JSON_DATA";
    String VERSION_NO = "versionno";
    String VERSION = "version";
    String DOWNLOAD_URL = "downloadurl";
    String URL = "url";
    String PARAMETER = "parameter";
    String EXTERNAL = "external";
    String DESCRIPTION = "description";
    String CODE = "code";
    String SUCCESS = "success";
    String ERROR = "error";
    String DATA = "data";
    String USER_AGENT = "User-Agent";

    // =====================================微信相关
    String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * WeChat login outcome codes, kept apart from the CODE_ result values further down.
     */
    int WECHAT_LOGIN_CANCEL = 1010;
    int WECHAT_LOGIN_DENIED = 1011;
    // =====================================微信相关

    // =====================================反馈相关
    String PHTUNNEL_FORWARD = "hskforward";
    String PHTUNNEL_TYPE = "HSK";
    String SECRET = "Secret";
    String PHTUNNEL_VERSION = "1.1.5.1";
    String HSK_ADVERTISE_KEY = "HSKFORWARD_ANDROID_ADVERTISEMENT";
    String HSK_REGISTER_CODE_KEY = "YOUR_REGISTER_CODE_KEY";
    // =====================================反馈相关

    int AUTHORIZATION_ERROR = 401;//提醒用户去登录
    int AUTHORIZATION_UNREGISTER = 404;//花生壳账号已被删除
    int AUTHORIZATION_LOGOUT = 403;//花生壳账号被踢掉
    int AUTHORIZATION_UNBIND = 202;//controllerSN正在操作中
    int AUTHORIZATION_FREQUENCY_ERROR = 429; // 账号请求频繁错误

    String ACCOUNT = "account";
    String PASSWORD = "PASSWORD";
    String MD5_PASSWORD = "MD5_PASSWORD";
    String USER_NAME = "USER_NAME";
    String USER_ID = "userid";

    String AGREEMENT = "agreement";
    String LAST_VERSION = "LAST_VERSION";
    String LAST_TIME = "LAST_TIME";
    String LOGOUT = "LOGOUT";
    String RAMDOM_SYSTEM_MAC_KEY = "RAMDOM_SYSTEM_MAC_KEY";

    String REQUEST_PERMISSION_DENIED = "request_permission_denied"; //用来判断用户是否拒绝了权限
    String REQUEST_POLICY_PERMISSION = "REQUEST_POLICY_PERMISSION";
    String ACCESS_TOKEN = "access_token";
    /**
     * Computed in int arithmetic as 3 * 60 * 60 * 1000 = 10,800,000 milliseconds, well under
     * Integer.MAX_VALUE, then widened to long.
     */
    long REJECT_PERMISSION_LIMIT = 3 * 60 * 60 * 1000;//三小时的间隔

    String REFRESH_URL = "refresh_url";
    String REFRESH_EXPIRES_DATA = "refresh_expires_data";
    String REFRESH_TOKEN = "refresh_token";
    String REFRESH_ADDR_KEY = "ser";
    /**
     * Begins with a slash, so it attaches to a base address that has no trailing slash.
     */
    String AUTH_REFRESH = "/authorize/refreshing";
    //wechat
    String WECHAT_CODE = "wechat_code";
    String WECHAT_AUTH_CODE = "wechat_auth_code";
    /**
     * Result codes in the 1000 and 2000 ranges, separate from the HTTP-style values above.
     */
    int CODE_CONTACT_SERVICE = 1001; // 联系客服
    int CODE_SUCCESS = 1000; // 成功
    int CODE_FAILED = 2001; // 失败
    int CODE_INVALID_TYPE = 2002; // 授权类型无效

    String TIMES = "times";
    String TOKEN_ESTABLISH_TIME = "isa";
    String TOKEN_EXPIRE_TIME = "exp";
    String REFRESH_TOKEN_ERROR = "REFRESH_TOKEN_ERROR";
    /**
     * Paired with HEAD_VALUE, whose trailing space separates the scheme from the token, giving the
     * header Authorization: Bearer abc for a token abc.
     */
    String HEAD_KEY = "Authorization";
    String HEAD_VALUE = "Bearer ";
    String MESSAGE = "message";
    String EXPIRE_DATA = "expiretime";
    String UID = "uid";
    String UMENG_APP_ID = "YOUR_UMENG_APP_KEY";
    String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    String LOGIN_RESULT = "login_result";
    String PAY_ID = "paymentid";

    //推送
    String ISCHINA = "ischina";

    String PIC = "pic";
    String DATAS = "datas";

    //购买页
    String MEMO = "memo";
    String MOBILE = "mobile";
    String EXISTS = "exists";
    String NICK = "nick";


    String ORDER_ID = "orderid";
    String ORDER_SN = "ordersn";
    String VERIFY_CODE = "verifycode";

    //商品
    String PRODUCT_ID = "productid";
    String PRICE = "price";

    //密码
    String ACCOUNT_BIND = "account_bind";
    String SHORT_NAME = "shortname";

    //    支付方式
    String ALIPAY = "alipay";


    // SN
    String SN = "sn";

    //版本更新
    String IS_UPGRADE = "isupgrade";
    String IS_FORCE = "isforce";
}
