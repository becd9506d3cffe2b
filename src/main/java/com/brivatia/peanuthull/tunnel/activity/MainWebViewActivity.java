/*
 * Hosts the app's main web page in a WebView: the URL comes from the MAIN_URL intent extra and is
 * loaded only after the token login stream from WebViewUtils emits. Page callbacks update two
 * pieces of shared state. webViewSuccess decides whether loadComplete reveals the WebView or
 * leaves the error view. backUrl decides what the back key does. Base-class callbacks inject the
 * access token, reload the page, redirect to OtherWebViewActivity or force a logout. The
 * isHandleResult flag limits redirects and login jumps to one per resume.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.base.BaseWebViewActivity;
import com.brivatia.peanuthull.tunnel.bean.JumpInfo;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.brivatia.peanuthull.tunnel.util.NetWorkUtil;
import com.brivatia.peanuthull.tunnel.util.RefreshTokenUtils;
import com.brivatia.peanuthull.tunnel.util.Subscribe;
import com.brivatia.peanuthull.tunnel.util.WebViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.disposables.Disposable;

public class MainWebViewActivity extends BaseWebViewActivity implements View.OnClickListener {

    /**
     * Empty means normal history navigation, CLOSE_APP means finish on back, and any other value
     * is loaded as a page on back; it is reset to empty on each page start while the network is
     * up.
     */
    private String backUrl;
    /**
     * Starts as the intent extra and is overwritten in shouldOverrideUrlLoading, so the reload
     * button reloads the last link followed rather than the first page.
     */
    private String url;
    private WebView webView;
    private View ll_load_error;
    /**
     * Cleared when a page starts without network or hits an SSL error; loadComplete shows the
     * WebView only while this is true.
     */
    private boolean webViewSuccess = true;
    /**
     * Kept so onDestroy can cancel the login subscription.
     */
    private Disposable doLoginWeb;

    private final static String TAG = MainWebViewActivity.class.getSimpleName();
    public static final String MAIN_URL = "MAIN_URL";
    private static final String JS_SET_AUTH_TOKEN = "setAuthToken";
    private static final String JS_OFFLINE_VERSION = "offlineVersionon";
    public static final String CLOSE_APP = "close";
    public static final String LOGIN = "LOGIN";

    /**
     * Set by handleRedirect and jumpLogin so repeated callbacks start only one activity or logout;
     * onResume clears it.
     */
    private boolean isHandleResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_main);
        setStatusBar(findViewById(R.id.content_view));

        // Read before initView because the login subscription started there loads this URL.
        url = getIntent().getStringExtra(MAIN_URL);
        initView();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_reload) {
            // Without a network the reload only shows a toast, and the error view stays up.
            if (!NetWorkUtil.hasActiveNet(this)) {
                showToast(R.string.neterror);
            } else {
                loadUrl(webView,url);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void initView() {
        webView = findViewById(R.id.webview);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        ll_load_error = findViewById(R.id.ll_load_error);
        View loadingView = findViewById(R.id.ll_loading_web);
        TextView tvLoading = findViewById(R.id.tv_loading);
        View btnReload = findViewById(R.id.btn_reload);
        btnReload.setOnClickListener(this);
        // A WebView holds one client at a time, so the client that initWebView installs afterwards
        // replaces any client set here.
        setWebViewClient(webView);
        initLoadingView(loadingView, ll_load_error, tvLoading, webView);
        initWebView();


    }

    private void initWebView() {
        showLoading();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                MainWebViewActivity.this.url = url;
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.e(TAG, "onPageStarted" + url);
                // Network is checked at every page start: online clears the back override and
                // shows the spinner, offline marks failure and shows the error view.
                if (NetWorkUtil.hasActiveNet(MainWebViewActivity.this)) {
                    backUrl = "";
                    webViewSuccess = true;
                    showLoading();
                } else {
                    webViewSuccess = false;
                    showErrorView();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LogUtil.i(TAG, "onLoadResource url" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.e(TAG, "onPageFinished" + url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default WebViewClient handling cancels the load, so the page is abandoned
                // and the error view stays until a reload.
                super.onReceivedSslError(view, handler, error);
                hideLoading();
                showErrorView();
                webViewSuccess = false;
            }

        });
        // The page is loaded only when the token login emits; on error no page is loaded and the
        // expiry dialog is shown instead.
        doLoginWeb = WebViewUtils.loginClientWithToken().subscribe(o -> {
            loadUrl(webView, url);
        }, throwable -> {
            WebViewUtils.showExpireDialog(this);
        });
    }

    /**
     * Hides the spinner, then shows the WebView only when online and no failure was recorded;
     * online with a recorded failure leaves the error view as it is.
     */
    @Override
    protected void loadComplete() {
        super.loadComplete();
        LogUtil.e(TAG, "loadComplete" + url);
        hideLoading();
        if (NetWorkUtil.hasActiveNet(this)) {
            if (webViewSuccess) {
                ll_load_error.setVisibility(View.INVISIBLE);
                webView.setVisibility(View.VISIBLE);
            }
        } else {
            showErrorView();
            webViewSuccess = false;
        }
    }

    @Override
    protected void handleSetToken() {
        super.handleSetToken();
        setLocalStorageToken(webView,
                RefreshTokenUtils.getInstance().getAccessToken());
    }

    /**
     * The log reports only whether a token exists, and an empty token is never passed to the page
     * script.
     */
    protected void setLocalStorageToken(WebView webView, String accessToken) {
        Log.i(TAG, "Token>>>>" + !TextUtils.isEmpty(accessToken));
        if (!TextUtils.isEmpty(accessToken)) {
            jsFunction(webView, JS_SET_AUTH_TOKEN, accessToken);
        }
    }

    @Override
    protected void applySuccess() {
        super.applySuccess();
        if (webView != null) {
            // The reload runs 200 ms later on the WebView's message queue rather than at once.
            webView.postDelayed(() -> {
                webView.reload();
            },200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        isHandleResult = false;
        // The shared PAY_SUCCESS flag is reset before reloading, so one payment triggers only one
        // reload.
        if (webView != null && PAY_SUCCESS) {
            PAY_SUCCESS = false;
            webView.reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void handleBack(String url) {
        super.handleBack(url);
        this.backUrl = url;
    }

    @Override
    protected void handleCloseApp(boolean closed) {
        super.handleCloseApp(closed);
        backUrl = closed ? CLOSE_APP : "";
    }

    @Override
    public void onBackPressed() {
        // Both the back button and the back key go through the same handleBack logic.
        handleBack(backUrl, webView);
    }

    /**
     * A feedback popup is dismissed first and consumes the press. For example, an empty backUrl
     * with history goes back one page; an empty backUrl without history finishes; "close"
     * finishes; any other value, such as a page URL, is loaded instead of navigating history.
     */
    protected void handleBack(String backUrl, WebView webView) {
        if (isFeedBackPopShow()) {
            dismissFeedBackPop();
            return;
        }
        if (TextUtils.isEmpty(backUrl)) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        } else {
            if (TextUtils.equals(backUrl, CLOSE_APP)) {
                finish();
            } else {
                loadUrl(webView, backUrl);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here and returns true, so the key never reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack(backUrl, webView);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void handleCloseWindow() {
        super.handleCloseWindow();
        finish();
    }

    @Override
    protected void handleSessionTimeout() {
        // Unlike the other handlers, this one skips the superclass call and only jumps to login
        // and shows a toast.
        jumpLogin();
        showToast(R.string.relogin_msg2);
    }

    @Override
    protected void handleRedirect(JumpInfo info) {
        super.handleRedirect(info);
        // Once a redirect or login jump has started, further redirects are ignored until the next
        // onResume.
        if (isHandleResult) return;
        // Null info or an empty URL does nothing and leaves the flag unset, so a later valid
        // redirect can still open.
        if (info != null && !TextUtils.isEmpty(info.getUrl())) {
            isHandleResult = true;
            Intent intent = new Intent(this, OtherWebViewActivity.class);
            intent.putExtra("other_url", info.getUrl());
            intent.putExtra(LOGIN, info.isLogin());
            startActivity(intent);
        }
    }

    @Override
    protected void handleLogin() {
        super.handleLogin();
        Log.i(TAG, "handleLogin>>>>");
        jumpLogin();
    }

    @Override
    protected void handleLogout() {
        super.handleLogout();
        jumpLogin();
    }

    @Override
    protected void handleSendLog() {
        super.handleSendLog();
    }

    /**
     * Logs out at most once between resumes, sharing the guard flag with handleRedirect.
     */
    private void jumpLogin() {
        if (isHandleResult) return;
        isHandleResult = true;
        logout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disabling scripts and clearing history come before destroy, because the WebView must not
        // be used after destroy.
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
       // Cancelling stops a late login result from calling loadUrl on the destroyed WebView.
       Subscribe.cancelDisposable(doLoginWeb);
    }
}
