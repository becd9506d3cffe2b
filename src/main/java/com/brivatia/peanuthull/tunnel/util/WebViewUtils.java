package com.brivatia.peanuthull.tunnel.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.bean.RequestBean;
import com.brivatia.peanuthull.tunnel.bean.UploadFileParams;
import com.brivatia.peanuthull.tunnel.constant.Api;
import com.brivatia.peanuthull.tunnel.constant.Constants;
import com.brivatia.peanuthull.tunnel.constant.PostType;
import com.brivatia.peanuthull.tunnel.listeners.BaseWebViewCallBack;
import com.brivatia.peanuthull.tunnel.nohttp.NoHttpRequestUtils;
import com.brivatia.peanuthull.tunnel.rxjava.TokenExpireDialog;
import com.brivatia.peanuthull.tunnel.throwable.RxThrowable;
import com.yolanda.nohttp.RequestMethod;

import io.reactivex.Flowable;

/**
 * WebView set-up for the in-app pages and the two web logins: with the token for the in-app
 * page, with the account for pages opened in the browser.
 */
public class WebViewUtils {
    private static final String TAG = WebViewUtils.class.getSimpleName();

    /**
     * Name of the bridge object on the page: window.client.login(''), window.client.jump('{...}').
     */
    public static final String JS_INTERFACE_NAME = "client";

    /**
     * Chrome client codes, handled by BaseWebViewActivity next to the bridge codes.
     */
    public static final int MSG_FILE_CHOOSER = 1001;
    public static final int MSG_FILE_CHOOSER_FOR_ANDROID_5 = 1002;
    public static final int MSG_RECEIVED_TITLE = 1003;
    public static final int MSG_LOAD_COMPLETE = 1004;

    private static final int MESSAGE_WHAT_TOKEN_LOGIN = 1101;

    /**
     * WebView data may be used by one process only (API 28+), so each process gets its own
     * folder, named after the process.
     */
    public static void setDataSuffix(Context context) {
        // setDataDirectorySuffix exists from API 28. It must run before any WebView is created in
        // the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.setDataDirectorySuffix(UIUtils.getProcessName(context));
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public static void loadSetting(WebView webView, BaseWebViewCallBack callBack) {
        WebSettings settings = webView.getSettings();
        // The pages run on JavaScript and keep the token handed over by setAuthToken in
        // localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode fits pages laid out for a wider screen to the device
        // width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Pages see the object only from the next load on, so this must run before loadUrl.
        webView.addJavascriptInterface(callBack, JS_INTERFACE_NAME);
        StatisticUtil.showSupportWebView(webView);
    }

    /**
     * Signs the in-app page in with the stored tokens: an expiring access token is refreshed
     * first, then the token pair goes to the token login of the login service named in the token.
     * Emits the reply once; any failure means the session is over.
     */
    public static Flowable<String> loginClientWithToken() {
        RefreshTokenUtils tokenUtils = RefreshTokenUtils.getInstance();
        // defer reads the token state at each subscription, not when this method is called. With
        // no refresh token it fails at once with AUTHORIZATION_ERROR.
        return Flowable.defer(() -> !tokenUtils.haveRefreshToken()
                        ? Flowable.<String>error(new RxThrowable(Constants.AUTHORIZATION_ERROR, "REFRESH_TOKEN_ERROR"))
                        : tokenUtils.isTokenExpires() ? tokenUtils.onRefreshToken() : Flowable.just(tokenUtils.getAccessToken()))
                .flatMap(accessToken -> NoHttpRequestUtils.callRequest(new RequestBean<String>()
                        .setUrl(getTokenLoginUrl())
                        .setRequestMethod(RequestMethod.POST)
                        .setPostType(PostType.JSON)
                        .setRequestBody(tokenUtils.generationTokenInfo())
                        .setMessageWhat(MESSAGE_WHAT_TOKEN_LOGIN)
                        .setNoSupportReplaceApi(true)))
                .compose(Subscribe.switchSchedulers());
    }

    /**
     * The token names its login service ("ser"); without it the default login host is used.
     */
    private static String getTokenLoginUrl() {
        String loginHost = RefreshTokenUtils.getInstance().getAccessTokenLoginUrl();
        // The default login base in the address is swapped for https plus the token's host; the
        // path is kept.
        return TextUtils.isEmpty(loginHost) ? Api.URL_TOKEN_LOGIN
                : Api.URL_TOKEN_LOGIN.replace(Api.BASE_DOMAIN_LOGIN, "https://" + loginHost);
    }

    public static void showExpireDialog(BaseActivity activity) {
        // No dialog is shown on a finishing activity.
        if (activity.isFinishing()) return;
        TokenExpireDialog.setShowTokenExpireDialog(true);
        TokenExpireDialog.showTokenExpireDialog(activity).subscribe();
    }

    /**
     * Opens url in the browser signed in: the client login takes the account and the MD5 password
     * and forwards to url. Without an account (pages shown before login) url opens as it is.
     */
    public static void redirectURL(String url, Activity activity, String userName, String md5Pwd) {
        if (TextUtils.isEmpty(url)) return;
        // With a user name, url becomes the redirect parameter of the client login.
        // appendQueryParameter encodes each value.
        String loginUrl = TextUtils.isEmpty(userName) ? url : Uri.parse(Api.URL_CLIENT_LOGIN).buildUpon()
                .appendQueryParameter("account", userName)
                .appendQueryParameter("password", md5Pwd)
                .appendQueryParameter("redirect", url)
                .build().toString();
        LogUtil.i(TAG, "redirectURL >>>" + url);
        // When no browser exists, the page opens in the app.
        UIUtils.openBrowser(loginUrl, activity);
    }

    /**
     * Hands the page's title, load end and file requests to the activity handler.
     */
    public static class ApplyDefaultWebChromeClient extends WebChromeClient {
        private final Handler mHandler;

        public ApplyDefaultWebChromeClient(Handler handler) {
            mHandler = handler;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Every report at 100 sends a message. Repeats are not filtered here.
            if (newProgress >= 100) sendMessage(MSG_LOAD_COMPLETE, null);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            sendMessage(MSG_RECEIVED_TITLE, title);
        }

        /**
         * Called instead of onShowFileChooser by WebViews older than Lollipop (not part of the
         * public API, hence no @Override).
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // The single-Uri callback is passed on as is for the handler to answer.
            sendMessage(MSG_FILE_CHOOSER, uploadMsg);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The activity answers the callback once the chooser returns.
            sendMessage(MSG_FILE_CHOOSER_FOR_ANDROID_5, new UploadFileParams(filePathCallback, fileChooserParams));
            // Returning true means the callback will be answered. It must get a value, or null on
            // cancel, or the next chooser may not open.
            return true;
        }

        private void sendMessage(int what, Object obj) {
            // Without a handler every message is dropped, file callbacks included.
            if (mHandler != null) Message.obtain(mHandler, what, obj).sendToTarget();
        }
    }
}
