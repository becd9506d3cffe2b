/*
 * Bridge object whose @JavascriptInterface methods a WebView page calls, usually with a JSON
 * string. Each method turns the call into a Message on the handler given to the constructor, so
 * the actual work runs on that handler's thread rather than the JavaScript bridge thread. Parsed
 * payloads travel as Message.obj: a DownloadInfo, a PayInfo, a JumpInfo, a url or phone String, or
 * a Boolean. Bad or empty input is reported as MSG_SERVICE_FAIL, MSG_SEND_PAY_PARAMS_FAIL or
 * MSG_DOWNLOAD_LATER depending on the method, while back and closeApp drop it without sending. The
 * MSG_ codes are the contract the receiving handler switches on.
 */
package com.brivatia.peanuthull.tunnel.listeners;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.brivatia.peanuthull.tunnel.bean.DownloadInfo;
import com.brivatia.peanuthull.tunnel.bean.JumpInfo;
import com.brivatia.peanuthull.tunnel.bean.PayInfo;
import com.brivatia.peanuthull.tunnel.util.JsonFormat;
import com.brivatia.peanuthull.tunnel.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseWebViewCallBack {
    private static final String TAG = BaseWebViewCallBack.class.getSimpleName();

    /**
     * Message.what values the receiving handler switches on; each must stay distinct from the
     * others.
     */
    public static final int MSG_SEND_PAY_PARAMS = 1;
    public static final int MSG_SEND_PAY_PARAMS_FAIL = 2;
    public static final int MSG_BROWSER = 3;
    public static final int MSG_JUMP = 4;
    public static final int MSG_IN_APP_JUMP = 5;
    public static final int MSG_BACK = 6;
    public static final int MSG_LOGIN = 7;
    public static final int MSG_SESSION_TIME_OUT = 8;
    public static final int MSG_CALL_TEL = 9;
    public static final int MSG_SCAN_QR_CODE = 10;
    public static final int MSG_SCAN_QR_CODE_GET_CODE = 11;
    public static final int MSG_LOGOUT = 12;
    public static final int MSG_CLOSE_WINDOW = 13;
    public static final int MSG_SERVICE_FAIL = 14;
    public static final int MSG_CLOSE_WEB_NEW_NAVIGATION = 15;
    public static final int MSG_CLOSE_APP = 16;
    public static final int MSG_SEND_LOG = 17;
    public static final int MSG_DOWNLOAD_INFO = 18;
    public static final int MSG_TO_SETTING = 19;
    public static final int MSG_SET_TOKEN = 20;
    public static final int MSG_DOWNLOAD_LATER = 21;
    public static final int MSG_OPEN_PRIVACY_SETTING = 22;
    public static final int MSG_OPEN_PERSONAL_PRIVACY = 23;

    /**
     * Keys looked up in the JSON parameters the page passes.
     */
    private static final String URL = "url";
    private static final String PHONE_CODE = "phonecode";
    private static final String LOGIN = "login";
    private static final String SESSION_TIME_OUT = "sesstimeout";
    private static final String CALL_TEL = "calltel";
    private static final String CLOSE = "close";
    private static final String CLOSE_WINDOW = "close_window";
    private static final String LOGOUT = "logout";
    private static final String BROWSER = "openUrl";
    private static final String REDIRECT = "redirect";
    private static final String BACK = "back";
    private static final String LOG = "log";
    private static final String CLOSE_WEB_NAVIAGTION = "closeWebNavigation";
    private static final String ENABLE = "enabled";
    private static final String CLOSE_APP = "closeApp";
    private static final String SHOW_TAB_BAR = "showtabbar";

    /**
     * Target of every message sent here; protected so subclasses can post to it as well.
     */
    protected Handler mHandler;

    /**
     * The handler decides which thread runs the work and what each MSG_ code does.
     */
    public BaseWebViewCallBack(Handler handler) {
        mHandler = handler;
    }

    /**
     * 扫码绑定
     */
    @JavascriptInterface
    public void scanQrcode(String params) {
        // The parameters are ignored; only the request itself is forwarded.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SCAN_QR_CODE);
        }
    }

    /**
     * 扫码获取sn码,进行扫码绑定
     */
    @JavascriptInterface
    public void scanQrcodeGetSn(String params) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SCAN_QR_CODE_GET_CODE);
        }
    }

    /**
     * 用户登录
     */
    @JavascriptInterface
    public void login(String params) {
        // Parameters ignored; the handler starts the login flow on MSG_LOGIN.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_LOGIN);
        }
    }

    /**
     * web页面登录超时 app 跳转登录
     */
    @JavascriptInterface
    public void sesstimeout(String params) {
        if (mHandler != null) {
            // The parameters are ignored; only the timeout is reported.
            mHandler.sendEmptyMessage(MSG_SESSION_TIME_OUT);
        }
    }

    /**
     * 登录超时 重新登录 app手动登录操作
     */
    @JavascriptInterface
    public void loginTimeout(String params) {
        if (mHandler != null) {
            // Sends the same code as sesstimeout, so the handler cannot tell the two calls apart.
            mHandler.sendEmptyMessage(MSG_SESSION_TIME_OUT);
        }
    }

    /**
     * 下载提示
     */
    @JavascriptInterface
    public void softwareupgrade(String params) {
        // The raw parameters are logged before parsing.
        LogUtil.i(TAG, "softwareupgrade" + params);
        if (!TextUtils.isEmpty(params)) {
            try {
                // Any exception from parsing, not only JSONException, falls back to
                // MSG_DOWNLOAD_LATER, as does an empty string; on success the DownloadInfo is sent
                // as Message.obj.
                DownloadInfo downloadInfo = JsonFormat.parseDownloadInfo(params);
                Message.obtain(mHandler, MSG_DOWNLOAD_INFO, downloadInfo).sendToTarget();
            } catch (Exception e) {
                sendDownloadLater();
            }
        } else {
            sendDownloadLater();
        }
    }


    private void sendDownloadLater() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_DOWNLOAD_LATER);
        }
    }

    /**
     * 跳转拨号界面
     */
    @JavascriptInterface
    public void calltel(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject object = new JSONObject(params);
                // The check looks for the key text anywhere in the raw string, so it can also
                // match inside a value; getString then throws JSONException for a missing key,
                // which also ends in MSG_SERVICE_FAIL.
                if (params.contains(PHONE_CODE)) {
                    String calltel = object.getString(PHONE_CODE);
                    if (mHandler != null) {
                        // The phone number string is sent as Message.obj.
                        Message.obtain(mHandler, MSG_CALL_TEL, calltel).sendToTarget();
                    }
                } else {
                    sendServiceError();
                }
            } catch (JSONException e) {
                sendServiceError();
            }
        } else {
            sendServiceError();
        }
    }

    /**
     * 获取充值的sn码，支付类型等参数，跳转到支付界面
     * {
     * "sn" : 设备SN码,
     * "paymentid" : 充值方式
     * }
     */
    @JavascriptInterface
    public void orderinfo(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject object = new JSONObject(params);
                PayInfo payInfo = new PayInfo();
                // Each field is copied only when its key text appears in the raw string, and the
                // message is sent either way; e.g. {"sn":"A1"} calls setSn("A1") and skips
                // setPayId.
                if (params.contains("sn")) {
                    payInfo.setSn(object.getString("sn"));
                }
                if (params.contains("paymentid")) {
                    payInfo.setPayId(object.getString("paymentid"));
                }
                Message.obtain(mHandler, MSG_SEND_PAY_PARAMS, payInfo).sendToTarget();
            } catch (JSONException e) {
                // Invalid JSON is reported with the payment-specific failure code, not
                // MSG_SERVICE_FAIL.
                e.printStackTrace();
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_SEND_PAY_PARAMS_FAIL);
                }
            }
        } else {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(MSG_SEND_PAY_PARAMS_FAIL);
            }
        }
    }


    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void closeWindow(String params) {
        LogUtil.i(TAG, "closeWindow>>>>");
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_CLOSE_WINDOW);
        }
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public void logout(String params) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_LOGOUT);
        }
    }

    /**
     * 页面跳转
     * {
     * "url" : 页面地址,
     * "login" : true,
     * "close" : true
     * }
     */
    @JavascriptInterface
    public void jump(String params) {
        if (!TextUtils.isEmpty(params)) {
            LogUtil.i(TAG, "jump>>>" + params);
            try {
                JSONObject object = new JSONObject(params);
                // Missing keys take defaults of an empty url, login true and close true; e.g.
                // {"url":"a","close":false} yields url a, login true, close false.
                String url = "";
                if (object.has(URL)) {
                    url = object.getString(URL);
                }

                boolean isLogin = true;
                if (object.has(LOGIN)) {
                    // getBoolean accepts a boolean or the strings "true"/"false" and throws
                    // otherwise, which ends in MSG_SERVICE_FAIL.
                    isLogin = object.getBoolean(LOGIN);
                }

                boolean isClose = true;
                if (object.has(CLOSE)){
                    isClose = object.getBoolean(CLOSE);
                }

                JumpInfo info = new JumpInfo();
                info.setUrl(url);
                info.setClose(isClose);
                info.setLogin(isLogin);
                // The JumpInfo is sent as Message.obj with MSG_JUMP.
                Message.obtain(mHandler, MSG_JUMP, info).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
                sendServiceError();
            }
        } else {
            sendServiceError();
        }
    }

    /**
     * 应用内部跳转
     * {
     * "url" : 页面地址
     * }
     */
    @JavascriptInterface
    public void inAppJump(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject object = new JSONObject(params);
                // Without the url text in the payload the call counts as a failure; otherwise the
                // url string itself is sent as Message.obj.
                if (params.contains(URL)) {
                    String url = object.getString(URL);
                    Message.obtain(mHandler, MSG_IN_APP_JUMP, url).sendToTarget();
                } else {
                    sendServiceError();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sendServiceError();
            }
        } else {
            sendServiceError();
        }
    }

    /**
     * 新窗口打开
     * {
     * "url" : 页面地址,
     * "login" : true
     * }
     */
    @JavascriptInterface
    public void openUrl(String params) {
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject object = new JSONObject(params);
                // Same defaults as jump, but there is no close flag, so setClose is never called
                // on this JumpInfo.
                String url = "";
                if (object.has(URL)) {
                    url = object.getString(URL);
                }
                boolean isLogin = true;
                if (object.has(LOGIN)) {
                    isLogin = object.getBoolean(LOGIN);
                }

                JumpInfo info = new JumpInfo();
                info.setUrl(url);
                info.setLogin(isLogin);
                Message.obtain(mHandler, MSG_BROWSER, info).sendToTarget();
            } catch (JSONException e) {
                e.printStackTrace();
                sendServiceError();
            }
        } else {
            sendServiceError();
        }
    }

    /**
     * 返回指定页面
     * {
     * "url" : 页面地址
     * }
     */
    @JavascriptInterface
    public void back(String params) {
        // Empty input, a missing url key or invalid JSON all return without sending anything,
        // unlike the other navigation calls.
        if (!TextUtils.isEmpty(params)) {
            if (params.contains(URL)) {
                try {
                    JSONObject object = new JSONObject(params);
                    String url = object.getString(URL);
                    // The target url string is sent as Message.obj with MSG_BACK.
                    Message.obtain(mHandler, MSG_BACK, url).sendToTarget();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 发送日志
     */
    @JavascriptInterface
    public void sendClientLog(String params) {
        // Parameters ignored; the handler gathers and sends the log on MSG_SEND_LOG.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SEND_LOG);
        }
    }

    /**
     * 关闭WebView 导航栏，替换成原生的导航栏
     */
    @JavascriptInterface
    public void closeWebNavigation(String params) {
        if (mHandler != null) {
            // Parameters ignored; the handler swaps in the native navigation bar.
            mHandler.sendEmptyMessage(MSG_CLOSE_WEB_NEW_NAVIGATION);
        }
    }

    /**
     * 关闭当前app
     */
    @JavascriptInterface
    public void closeApp(String params) {
        // Only a payload containing the enabled key sends MSG_CLOSE_APP, with its value boxed as a
        // Boolean in Message.obj; anything else is dropped.
        if (!TextUtils.isEmpty(params)) {
            try {
                JSONObject object = new JSONObject(params);
                if (params.contains(ENABLE)) {
                    boolean isClose = object.getBoolean(ENABLE);
                    Message.obtain(mHandler, MSG_CLOSE_APP, isClose).sendToTarget();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 打开用户隐私政策设置页面
     */
    @JavascriptInterface
    public void privacyPolicy(String params) {
        // Logs the raw parameters, then forwards the request to open the privacy settings page.
        LogUtil.i(TAG, "action: privacyPolicy" + "params: " + params);
        mHandler.sendEmptyMessage(MSG_OPEN_PRIVACY_SETTING);
    }

    /**
     * 页面加载完成
     */
    @JavascriptInterface
    public void pageLoaded(String params) {
        // Page load completion is forwarded as MSG_SET_TOKEN, so the handler reacts once the page
        // is ready.
        LogUtil.i("phtunnel", "pageLoader" + params);
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SET_TOKEN);
        }
    }

    @JavascriptInterface
    public void goBgSetting(String params) {
        // Parameters ignored; MSG_TO_SETTING asks the handler to open the settings screen.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_TO_SETTING);
        }
    }

    /**
     * 打开个人信息列表页面
     */
    @JavascriptInterface
    public void personalInfoList(String params) {
        LogUtil.i(TAG , "action: personalInfoList" + "params: " + params);
        // Returns without action when no handler was given.
        if (mHandler == null) return;
        mHandler.sendEmptyMessage(MSG_OPEN_PERSONAL_PRIVACY);
    }


    /**
     * Shared failure path for calltel, jump, inAppJump and openUrl.
     */
    private void sendServiceError() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_SERVICE_FAIL);
        }
    }

}
