/*
 * Lists server and page addresses as interface constants. Most entries are built by joining a
 * suffix onto one of the base addresses. Some carry format specifiers and must go through
 * String.format first. API_SERVICE pairs %s with %x, so its second argument must be an integer and
 * is written in hexadecimal: 255 becomes ff. Two base hosts exist side by side, HSK_API_BASE and
 * HSK_API_DOMAIN, and each endpoint is tied to one of them by its concatenation. API_LOGIN and
 * WX_AUTHORIZATION resolve to the same address.
 */
package com.brivatia.peanuthull.tunnel.constant;

/**
 * Interface fields are implicitly public static final. These Strings are compile-time constants
 * that javac copies into every class using them, so a changed value only takes effect once those
 * classes are rebuilt.
 */
public interface Api {

    /**
     * 调试模式
     */
    boolean DEBUG = true;

    /**
     * 用户api域名
     */
    String BASE_USER_API_V2 = "https://user-api-v2.example/";
    /**
     * 客户端api地址
     */
    String BASE_CLIENT_DOMAIN = "https://client-api.example/";
    /**
     * 花生壳api地址v2
     */
    String HSK_API_DOMAIN = "https://tunnel-api-v2.example";
    /**
     * 花生壳v2的api域名
     */
    String HSK_API_DOMAIN_PATH = "tunnel-api-v2.example";

    /**
     * Plain http base ending in a slash; no other constant here is built on it.
     */
    String CONTRACT_SERVICE = "http://service.example/";

    /**
     * Has no trailing slash, so every suffix joined to it starts with "/", as in "/mappings".
     */
    String HSK_API_BASE = "https://tunnel-api.example";

    /**
     * Ends in "/api/", so suffixes such as "register/send-mobile-code" follow it directly without
     * a leading slash.
     */
    String LOGIN_DOMAIN = "https://login.example/api/";

    /**
     * Same host as LOGIN_DOMAIN but with no path and no trailing slash; the login paths built on
     * it begin with "/login/".
     */
    String BASE_DOMAIN_LOGIN = "https://login.example";

    /**
     * 短域名地址
     */
    String URL_API_DOMAIN = "http://url.example/";

    /**
     * Has one %s slot to fill with String.format. Used unformatted, the literal "%s" would end up
     * in the path.
     */
    String API_MAPPINGS = HSK_API_BASE + "/mappings/%s";

    /**
     * 创建映射
     */
    String API_MAPPINGS_ADD = HSK_API_BASE + "/mappings";

    /**
     * 内网服务接口
     */
    String API_FORWARD_SERVICE = HSK_API_BASE + "/forward/%s/service";

    /**
     * 激活
     */
    String API_FORWARD_ACTIVE = HSK_API_BASE + "/forward/active";

    /**
     * 诊断接口
     */
    String API_DIAGNOSIS = HSK_API_DOMAIN + "/diagnosis/%s/basic";

    /**
     * Ends in "/" with no placeholder, so the caller appends the value directly instead of
     * formatting.
     */
    String API_DOMAIN_DIAGNOSIS = HSK_API_DOMAIN + "/diagnosis/domain/";


    /**
     * 域名接口
     */
    String API_DOMAINS = HSK_API_DOMAIN + "/domains/%s";

    /**
     * 获取花生壳服务接口
     */
    String API_PEANUTHULL_SERVICE = HSK_API_DOMAIN + "/peanuthull/%s";

    /**
     * 客户端登录授权接口
     */
    String URL_CLIENT_LOGIN = BASE_DOMAIN_LOGIN + "/login/client-login";

    /**
     * token登录授权接口
     */
    String URL_TOKEN_LOGIN = BASE_DOMAIN_LOGIN + "/login/token-login";

    /**
     * 授权登录
     */
    String API_LOGIN = BASE_USER_API_V2+"authorization";

    /**
     * 微信扫码授权登录
     */
    String WX_AUTHORIZATION = BASE_USER_API_V2+"authorization";

    /**
     * 微信扫码授权绑定接口
     */
    String WX_AUTHORIZATION_UNBIND = BASE_USER_API_V2+"authorize/wechat";

    /**
     * 针对未绑定的微信账号创建
     */
    String WX_AUTHORIZATION_REGISTER = BASE_USER_API_V2 + "users/register";

    /**
     * 设备绑定
     */
    String API_DEVICES_BIND = HSK_API_BASE + "/devices/binding";

    /**
     * 免流量服务价格页
     */
    String NOT_FLOW = "https://tunnel.example/price/";

    /**
     * 获取付费服务列表
     */
    String API_PRODUCTS = HSK_API_DOMAIN + "/products";

    /**
     * 创建订单
     */
    String API_ORDER = HSK_API_DOMAIN+"/orders";

    /**
     * 订单支付接口
     */
    String API_ORDER_PAYMENT = "https://store-api.example/payments/app";

    /**
     * web版本发布检测接口
     */
    String WEB_VERSION_CHECK = BASE_CLIENT_DOMAIN+"softwares/%s/publish";

    /**
     * 服务购买页
     */
    String API_SERVICE = "https://tunnel.example/price/go-buy-page?serviceid=%s&typeid=%x";

    /**
     * 忘记密码链接
     */
    String FORGET_PASSWORD = "https://login.example/passport/forgot-password.html?tplname=hskmgr";

    /**
     * 远程web访问地址
     */
    String URL_REMOTE_WEB = "https://m-forward.tunnel.example";

    /**
     * 广告信息获取接口
     */
    String URL_ADVER = BASE_CLIENT_DOMAIN+"advertisements/HSK_FORWARD_ANDROID_ADV";

    /**
     * 版本禁用检测接口
     */
    String VERSION_CHECK_URL = BASE_CLIENT_DOMAIN+"softwares/HSK_FORWARD_ANDROID/prohibition";

    /**
     * 获取用户协议信息
     */
    String ORAY_POLICY_REQUEST = BASE_USER_API_V2+"privacy/";

    /**
     * 实名认证页面
     */
    String REAL_NAME = "https://console.example/account/real-name/";

    /**
     * 实名认证状态
     */
    String REAL_NAME_STATUS = HSK_API_BASE + "/realname/status";

    /**
     * 隐私政策
     */
    String ORAY_POLICY = URL_API_DOMAIN + "dYJtss";

    /**
     * 个人信息采集清单
     */
    String PERSONAL_PRIVACY = URL_API_DOMAIN + "HHtGJt";

    /**
     * 用户条款
     */
    String ORAY_USER_POLICY = URL_API_DOMAIN + "XJbIXb";

    /**
     * 域名免费注册
     */
    String REGISTER_DOMAIN = URL_API_DOMAIN + "aGtWds";

    /*
     * 升级服务
     */
    String UPGRADE_SERVICE = URL_API_DOMAIN + "bqWXJb";

    /*
     * 微信外部账号信息
     */
    String WX_INFO = BASE_USER_API_V2+"externals/wechat";

    /**
     * 微信用户手机验证
     */
    String WX_MOBILE_VERIFY = BASE_USER_API_V2+"users/mobile-verify";

    /**
     * 支付宝支付接口
     */
    String PAYMENT_ALI = "https://payment.example/api/alipay?";

    /**
     * 发送验证码手机接口
     */
    String SEND_MOBILE_CODE = LOGIN_DOMAIN + "register/send-mobile-code";

    /**
     * 发送注册验证码接口
     */
    String SEND_REGISTER_MOBILE_CODE = BASE_USER_API_V2 + "users/register/code";

}
