/*
 * Static helpers for the app's JSON traffic, built on org.json. Readers pull fields out of server
 * response strings and fall back to a default when a key is missing, holds a value whose text is
 * "null", or the text is malformed. Builders assemble request bodies for authorization, ordering,
 * phone verification, WeChat binding, registration and port mapping. RxJava adapters turn a parse
 * result into a single-value Flowable or a failure carrying PARSE_JSON_ERROR. Everything is static
 * and no mutable state is shared, so calls need no particular order.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.text.TextUtils;

import com.brivatia.peanuthull.tunnel.bean.UserPolicy;
import com.brivatia.peanuthull.tunnel.constant.Constants;
import com.brivatia.peanuthull.tunnel.constant.FIDStatus;
import com.brivatia.peanuthull.tunnel.throwable.RxThrowable;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {
    private static final String TAG = JSONUtils.class.getSimpleName();
    /**
     * Android's org.json getString renders a JSON null as the text "null", so the readers compare
     * against this string to treat null as absent; a real string value "null" is treated the same
     * way.
     */
    private final static String NULL_VALUE = "null";

    private static final String DATA = "data";
    private static final String DATAS = "datas";
    private static final String CODE = "code";
    /**
     * Message carried by every error Flowable this class creates, both from generationDefaultError
     * and from flatMapJSONSecondInfo.
     */
    private static final String PARSE_JSON_ERROR = "PARSE_JSON_ERROR";
    private static final String EXTERNAL = "external";
    private static final String WEIXIN = "wechat";
    private static final String TIME = "time";
    private static final String BASIC = "basic";
    private static final String MOBILE = "mobile";
    private static final String EXCLUSIVE = "exclusive";
    private static final String VERIFY_TYPE = "verifytype";
    private static final String INTERNAL = "internal";
    private static final String ACCOUNT_TYPE = "accounttype";
    private static final String ACCOUNT = "account";
    private static final String PASSWORD = "password";
    private static final String AGREEMENT = "agreement";
    private static final String TYPE = "type";
    private static final String AUTHORIZE = "authorize";
    private static final String AUTH_USER = "authuser";
    private static final String COUPON_COUNT = "couponcount";
    private static final String IS_AUTH = "isauth";
    private static final String IS_MD5 = "ismd5";
    private static final String AUTH_PASSWORD = "authpassword";
    private static final String LOGO_ID = "logoid";
    private static final String FW_TYPE = "fwtype";
    private static final String PRIVACY = "privacy";
    private static final String LICENSE = "license";
    private static final String URL = "url";
    private static final String DOMAIN = "domain";
    private static final String PORT = "port";
    private static final String SERVICE_HOST = "servicehost";
    private static final String SERVICE_PORT = "serviceport";
    private static final String MEMO = "memo";

    //解析data数据
    public static HashMap<String, String> parseJSONData(String result, String... keys) {
        // Reads the payload object stored under "data"; keys and failure handling are those of
        // parseJSON.
        return parseJSON(result, DATA, keys);
    }

    //解析datas数据
    public static HashMap<String, String> parseJSONDatas(String result, String... keys) {
        return parseJSON(result, DATAS, keys);
    }

    /**
     * Always puts "code" into the returned map as a string; only when code is 0 are the requested
     * keys read from the tag object, each mapped to its text or to "" when missing or null. For
     * example, {"code":0,"data":{"a":1}} with keys a and b gives code=0, a=1, b="". A nonzero code
     * returns only the code entry.
     */
    private static HashMap<String, String> parseJSON(String result, String tag, String... keys) {
        HashMap<String, String> map = new HashMap<>();
        // An empty or null result yields just the default error code, with no parsing attempted.
        if (TextUtils.isEmpty(result)) {
            setJSONDefaultErrorCode(map);
            return map;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // -1024 marks a response without a code
            final int code = jsonObject.has(CODE) ? jsonObject.getInt(CODE) : Constants.DEFAULT_ERROR_CODE;
            map.put(CODE, String.valueOf(code));
            switch (code) {
                case 0:
                    // getJSONObject throws when code is 0 but the tag object is absent or not an
                    // object, which lands in the catch below.
                    final JSONObject jsonData = jsonObject.getJSONObject(tag);
                    for (String key : keys) {
                        map.put(key, getNotEmptyInfo(jsonData, key));
                    }
                    break;
            }

        } catch (JSONException e) {
            // Overwrites code with the default error code; any keys already written before the
            // failure stay in the map.
            setJSONDefaultErrorCode(map);
        }
        return map;
    }

    private static void setJSONDefaultErrorCode(Map<String, String> jsonMap) {
        jsonMap.put(CODE, String.valueOf(Constants.DEFAULT_ERROR_CODE));
    }

    //判断json中是否包含有效值
    public static boolean isValidValue(JSONObject jsonObject, String key) throws JSONException {
        // getString turns numbers and booleans into text, so any present non-null value counts as
        // valid.
        return jsonObject.has(key) && !NULL_VALUE.equals(jsonObject.getString(key));
    }

    public static String getNotEmptyInfo(JSONObject jsonObject, String key) throws JSONException {
        // Reads the key as text, giving "" when it is missing or its text is "null"; for example
        // {"n":null} gives "" and {"n":5} gives "5".
        return NULL_VALUE.equals(jsonObject.has(key) ? jsonObject.getString(key) : "") ? "" : jsonObject.has(key) ? jsonObject.getString(key) : "";
    }

    /**
     * 判断获取String信息
     */
    public static String safeStringInfo(JSONObject jsonData, String key) throws JSONException {
        return getNotEmptyInfo(jsonData, key);
    }

    /**
     * 判断获取int值
     */
    public static int safeIntInfo(JSONObject jsonData, String key) throws JSONException {
        // Missing or null gives -1; any other value goes to getInt, which throws JSONException
        // when it cannot be read as an int, so callers must still handle that.
        return jsonData.has(key) && !NULL_VALUE.equals(jsonData.getString(key)) ? jsonData.getInt(key) : -1;
    }

    //安全获取long
    public static long safeLongInfo(JSONObject jsonData, String key) throws JSONException {
        // Long counterpart of safeIntInfo, with the same -1 fallback and the same exception from
        // getLong on unreadable values.
        return jsonData.has(key) && !NULL_VALUE.equals(jsonData.getString(key)) ? jsonData.getLong(key) : -1;
    }

    //安全获取boolean
    public static boolean safeBooleanInfo(JSONObject jsonData, String key) throws JSONException {
        // Missing or null gives false; otherwise getBoolean decides and throws JSONException when
        // the value cannot be read as a boolean.
        return jsonData.has(key) && !NULL_VALUE.equals(jsonData.getString(key)) && jsonData.getBoolean(key);
    }

    /**
     * Builds a one-pair object; a JSONException from put is printed and the empty object "{}" is
     * returned instead.
     */
    public static String generationJSon(String key, String value) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public static String generationJSon(Map<String, Object> map) {
        JSONObject jsonObject = new JSONObject();
        // Each entry is put separately, so one failing entry is printed and skipped while the rest
        // are kept.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    public static int parseJsonInt(String result, String key) {
        // Uses -1 as the fallback value.
        return parseJsonInt(result, key, -1);
    }

    /**
     * Returns defaultValue when result is not valid JSON, the key is missing or null, or getInt
     * cannot read the value; every JSONException is swallowed.
     */
    public static int parseJsonInt(String result, String key, int defaultValue) {
        int resultInt = defaultValue;
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has(key) && !NULL_VALUE.equals(jsonObject.getString(key))) {
                resultInt = jsonObject.getInt(key);
            }
        } catch (JSONException ignored) {
        }
        return resultInt;
    }

    //获取data内容
    public static JSONObject getDataInfo(JSONObject jsonObject) throws JSONException {
        // Prefers "datas" when that key exists and otherwise uses "data"; it throws if the chosen
        // key is missing or is not an object.
        return jsonObject.getJSONObject(!jsonObject.has("datas") ? "data" : "datas");
    }


    //解析Json中是否包含boolean值
    public static boolean parseJsonBoolean(String result, String key) {
        boolean booleanResult = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A missing key, a value getBoolean rejects, or malformed JSON all give false.
            if (jsonObject.has(key) && jsonObject.getBoolean(key)) {
                booleanResult = true;
            }
        } catch (JSONException ignored) {
        }
        return booleanResult;
    }

    /**
     * Emits the key's value as text and completes; a missing key or malformed JSON yields an error
     * Flowable instead. A JSON null value is emitted as "null".
     */
    public static Flowable<String> flatMapJSONString(String result, String key) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has(key)) {
                return Flowable.just(jsonObject.getString(key));
            }
            return generationDefaultError();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return generationDefaultError();
    }

    public static <T> Flowable<T> generationDefaultError() {
        // Fails with a plain Throwable; the int overload below wraps the same message in an
        // RxThrowable that also carries a code.
        return Flowable.error(new Throwable(PARSE_JSON_ERROR));
    }

    public static <T> Flowable<T> generationDefaultError(int code) {
        return Flowable.error(new RxThrowable(code, PARSE_JSON_ERROR));
    }

    public static Flowable<String> flatMapJSONSecondInfo(String result, String key, String innerKey) {
        // Flowable.create defers the parse until subscription and repeats it for each subscriber;
        // an empty result, which includes every fallback case, is reported through onError rather
        // than onNext.
        return Flowable.create(e -> {
            String info = parseJSONSecondInfo(result, key, innerKey);
            if (!TextUtils.isEmpty(info)) {
                e.onNext(info);
                e.onComplete();
            } else {
                e.onError(new Throwable(PARSE_JSON_ERROR));
            }
        }, BackpressureStrategy.BUFFER);
    }

    public static String parseJSONSecondInfo(String result, String key, String innerKey) {
        return parseJSONSecondInfo(result, key, innerKey, "");
    }


    /**
     * Reads result[key][innerKey]. A missing outer key, a non-object, a null value or bad JSON all
     * give defaultValue.
     */
    public static String parseJSONSecondInfo(String result, String key, String innerKey, String defaultValue) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has(key)) {
                return getJSONResult(jsonObject.getJSONObject(key), innerKey, defaultValue);
            }
        } catch (JSONException ignored) {
        }
        return defaultValue;
    }

    private static String getJSONResult(JSONObject jsonObject, String key, String defaultValue) throws JSONException {
        // Returns the value's text, or defaultValue when the key is missing or its text is "null".
        return jsonObject.has(key) && !NULL_VALUE.equals(jsonObject.getString(key)) ? jsonObject.getString(key) : defaultValue;
    }

    private static int getJSONResult(JSONObject jsonObject, String key, int defaultValue) throws JSONException {
        return jsonObject.has(key) && !NULL_VALUE.equals(key) ? jsonObject.getInt(key) : defaultValue;
    }

    public static String parseJsonString(String result, String key) {
        // Falls back to ""; the three-argument overload it calls is private.
        return parseJsonString(result, key, "");
    }

    private static String parseJsonString(String result, String key, String defaultValue) {
        String stringResult = defaultValue;
        // An empty or null result returns the default without parsing.
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                stringResult = getJSONResult(jsonObject, key, defaultValue);
            } catch (JSONException e) {
            }
        }
        return stringResult;
    }

    public static int parseJSONSecondIntInfo(String result, String key, String innerKey) {
        // Falls back to 0, unlike parseJsonInt, which falls back to -1.
        return parseJSONSecondInfo(result, key, innerKey, 0);
    }

    /**
     * Reads result[key][innerKey] as an int. Malformed JSON, a missing outer key, a non-object
     * outer value, or an inner value getInt rejects all leave defaultValue in place.
     */
    public static int parseJSONSecondInfo(String result, String key, String innerKey, int defaultValue) {
        int resultInt = defaultValue;
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has(key)) {
                resultInt = getJSONResult(jsonObject.getJSONObject(key), innerKey, defaultValue);
            }
        } catch (JSONException ignored) {
        }
        return resultInt;
    }

    /**
     * 设备授权json
     */
    public static String generationAuthorizationJSON(String code) {
        // Produces {"type":"external","authorize":{"type":"wechat","code":code}}; a failure is
        // logged through LogUtil and the partly built object is returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(TYPE, EXTERNAL);
            JSONObject authorize = new JSONObject();
            authorize.put(TYPE, WEIXIN);
            authorize.put(CODE, code);
            jsonObject.put(AUTHORIZE, authorize);
        } catch (JSONException e) {
            LogUtil.i(TAG, "generationAuthorizationJSON >>>" + e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * 生成购买json
     */
    public static String generationOrderInfoJSON(int deviceId, String sn, String code) {
        // Builds an order with a single product: code goes under featureid, deviceId under userid
        // and sn under account, with fixed attributes period 12 and quantity 1.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray products = new JSONArray();
            JSONObject product = new JSONObject();
            product.put("featureid", code);
            product.put("userid", deviceId);
            product.put("account", sn);
            JSONObject attributes = new JSONObject();
            attributes.put("period", 12);
            attributes.put("quantity", 1);
            product.put("attributes", attributes);
            products.put(product);
            jsonObject.put("products", products);
        } catch (JSONException e) {
            LogUtil.i(TAG, "generationOrderInfoJSON >>>" + e.getMessage());
        }
        return jsonObject.toString();
    }

    /**
     * 手机号json
     */
    public static String generationMobileVerifyJSON(String mobile, String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(MOBILE, mobile);
            jsonObject.put(CODE, code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * 绑定微信json
     */
    public static String generationWeChatBindJSON(String account, String pwd, String code, boolean isDeBind) {
        // Password-verified binding body: pwd passes through MD5.getMd5 before it is sent, time is
        // the current epoch milliseconds, and isDeBind travels as authorize.exclusive next to the
        // WeChat code.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(VERIFY_TYPE, PASSWORD);
            jsonObject.put(TIME, System.currentTimeMillis());
            jsonObject.put(ACCOUNT_TYPE, EXTERNAL);
            jsonObject.put(ACCOUNT, account);
            jsonObject.put(PASSWORD, MD5.getMd5(pwd));
            JSONObject authorize = new JSONObject();
            authorize.put(TYPE, WEIXIN);
            authorize.put(CODE, code);
            authorize.put(EXCLUSIVE, isDeBind);
            jsonObject.put(AUTHORIZE, authorize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 微信注册json
     */
    public static String generationMobileRegisterJSON(String account, String mobile, String pwd, String verifyCode, String wxCode) {
        // WeChat registration body with verifytype internal and accounttype mobile; pwd is sent as
        // given, not passed through MD5 as in the bind body, and privacy.agreement is always true.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(VERIFY_TYPE, INTERNAL);
            jsonObject.put(TIME, System.currentTimeMillis());
            jsonObject.put(ACCOUNT_TYPE, MOBILE);
            jsonObject.put(ACCOUNT, account);
            jsonObject.put(MOBILE, mobile);
            jsonObject.put(PASSWORD, pwd);
            jsonObject.put(CODE, verifyCode);
            JSONObject authorize = new JSONObject();
            authorize.put(TYPE, WEIXIN);
            authorize.put(CODE, wxCode);
            jsonObject.put(AUTHORIZE, authorize);
            JSONObject jsonAgreement = new JSONObject();
            jsonAgreement.put(AGREEMENT, true);
            jsonObject.put(PRIVACY, jsonAgreement);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Same registration body without the WeChat authorize block, using verifytype mobile and
     * accounttype basic.
     */
    public static String generationMobileRegisterJSON(String account, String mobile, String pwd, String verifyCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(VERIFY_TYPE, MOBILE);
            jsonObject.put(TIME, System.currentTimeMillis());
            jsonObject.put(ACCOUNT_TYPE, BASIC);
            jsonObject.put(ACCOUNT, account);
            jsonObject.put(MOBILE, mobile);
            jsonObject.put(PASSWORD, pwd);
            jsonObject.put(CODE, verifyCode);
            JSONObject jsonAgreement = new JSONObject();
            jsonAgreement.put(AGREEMENT, true);
            jsonObject.put(PRIVACY, jsonAgreement);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public static String generationMappingJSON(String hostName, boolean onlyBind) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put(TYPE, 1);
        paramsMap.put(FW_TYPE, onlyBind ? FIDStatus.FwType.HTTP : FIDStatus.FwType.TCP);
        paramsMap.put(IS_AUTH, 0);
        paramsMap.put(AUTH_USER, "");
        paramsMap.put(AUTH_PASSWORD, "");
        paramsMap.put(LOGO_ID, 0);
        paramsMap.put(DOMAIN, hostName);
        paramsMap.put(PORT, onlyBind ? 80 : -1);
        paramsMap.put(SERVICE_HOST, "127.0.0.1");
        paramsMap.put(SERVICE_PORT, 80);
        paramsMap.put(MEMO, "安卓设备映射");
        return JSONUtils.generationJSon(paramsMap);
    }

    //解析协议，获取协议内容
    public static UserPolicy parseUserPolicy(String data) {
        // Each flag stored is the negation of the server's agreement value; for example
        // {"license":{"agreement":false,"time":5}} sets updateAgreement true and agreeUpdateTime
        // 5. Absent fields keep UserPolicy's defaults, and a JSONException stops parsing but keeps
        // the fields already set.
        UserPolicy userPolicy = new UserPolicy();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has(AGREEMENT)) {
                    userPolicy.setAgreement(!jsonObject.getBoolean(AGREEMENT));
                }
                if (jsonObject.has(PRIVACY)) {
                    JSONObject privacy = jsonObject.getJSONObject(PRIVACY);
                    if (privacy.has(TIME)) {
                        userPolicy.setPrivateUpdateTime(privacy.getLong(TIME));
                    }
                    if (privacy.has(AGREEMENT)) {
                        userPolicy.setUpdatePrivate(!privacy.getBoolean(AGREEMENT));
                    }
                }
                if (jsonObject.has(LICENSE)) {
                    JSONObject license = jsonObject.getJSONObject(LICENSE);
                    if (license.has(TIME)) {
                        userPolicy.setAgreeUpdateTime(license.getLong(TIME));
                    }
                    if (license.has(AGREEMENT)) {
                        userPolicy.setUpdateAgreement(!license.getBoolean(AGREEMENT));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userPolicy;
    }
}
