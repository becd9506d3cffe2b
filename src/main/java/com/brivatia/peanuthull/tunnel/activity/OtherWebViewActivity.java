/*
 * Shows an outside web page, whose address comes from the OTHER_URL intent extra, in a WebView
 * with a title bar and with loading and error views supplied by the base web activity. onCreate
 * keeps the start address twice: as url, which the WebViewClient installed in initWebView updates
 * on each navigation, and as originalUrl, which never changes. Page starts, SSL errors and
 * loadComplete share the webViewSuccess flag to decide whether the page or the error view ends up
 * visible. Back presses combine backUrl with the WebView history. Login and logout callbacks go
 * through jumpLogin, which is guarded by isHandleResult.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.base.BaseWebViewActivity;
import com.brivatia.peanuthull.tunnel.bean.JumpInfo;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.brivatia.peanuthull.tunnel.util.NetWorkUtil;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Description:第三方外部页面，仅限外部页面
 */
public class OtherWebViewActivity extends BaseWebViewActivity implements View.OnClickListener {
    public static final String OTHER_URL = "other_url";
    public static final String LOGIN = "LOGIN";
    private static final String TAG = "OtherWebViewActivity";
    private WebView webView;
    private TextView tv_web_title;
    private String url;
    private View ll_load_error;
    /**
     * Turns false when a page starts with no network, when an SSL error arrives, or when
     * loadComplete finds no network; loadComplete reveals the WebView only while it is true.
     */
    private boolean webViewSuccess = true;
    /**
     * Target for the next back press: empty means walk the WebView history, "close" means finish,
     * and any other value is loaded. It is cleared at every page start that has network.
     */
    private String backUrl;
    /**
     * The first address opened; a back press on a page equal to it, or starting with it, finishes
     * the activity instead of walking history.
     */
    private String originalUrl;
    /**
     * Makes jumpLogin call logout at most once until the next onResume resets it.
     */
    private boolean isHandleResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra(OTHER_URL);
        originalUrl = url;
        setContentView(R.layout.other_web);
        setStatusBar(findViewById(R.id.content_view));
        initView();
    }


    private void initView() {
        webView = findViewById(R.id.m_web_view);
        // Returning true consumes long clicks, so the WebView runs no default long-press action.
        webView.setOnLongClickListener(view -> true);
        tv_web_title = findViewById(R.id.tv_web_title);
        View ll_loading = findViewById(R.id.ll_loading_web);
        TextView tv_loading = findViewById(R.id.tv_loading);
        setWebViewClient(webView);
        findViewById(R.id.iv_web_close).setOnClickListener(this);
        findViewById(R.id.iv_web_back).setOnClickListener(this);
        ll_load_error = findViewById(R.id.ll_other_web_error);
        findViewById(R.id.btn_other_web_reload).setOnClickListener(this);
        initLoadingView(ll_loading, ll_load_error, tv_loading, webView);
        initWebView();
    }

    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Keeps url on the latest page so the reload button reloads where the user is, not
                // the start page; returning false lets the WebView load it itself.
                OtherWebViewActivity.this.url = url;
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.i(TAG, "onPagerStarted>>>>>>" + url);
                // Network is checked at each page start: with network, a pending backUrl is
                // dropped and success is assumed again; without it, the error view shows at once.
                if (NetWorkUtil.hasActiveNet(OtherWebViewActivity.this)) {
                    backUrl = "";
                    webViewSuccess = true;
                    showLoading();
                } else {
                    webViewSuccess = false;
                    showErrorView();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.i(TAG, "onPageFinished>>>" + url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling cancels the load, so the page is marked failed and
                // loadComplete will not reveal it.
                super.onReceivedSslError(view, handler, error);
                LogUtil.i(TAG, "onReceivedSslError>>>" + url);
                hideLoading();
                showErrorView();
                webViewSuccess = false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LogUtil.i(TAG, "onLoadResource>>>" + url);
            }
        });
        showLoading();
        loadUrl(webView, url);
    }

    @Override
    protected void loadComplete() {
        // When a load ends, loading is hidden and the WebView is swapped in only if there is
        // network and no earlier failure; with no network the error view stays and the page is
        // marked failed.
        super.loadComplete();
        LogUtil.i(TAG, "loadComplete>>>" + url);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_web_close:
                finish();
                break;
            case R.id.iv_web_back:
                onBackPressed();
                break;
            case R.id.btn_other_web_reload:
                if (!NetWorkUtil.hasActiveNet(this)) {
                    showToast(R.string.neterror);
                } else {
                    // Reloads url, the last address navigated to, rather than originalUrl.
                    loadUrl(webView, url);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public void onBackPressed() {
        if (isFeedBackPopShow()) {
            dismissFeedBackPop();
        } else {
            // Closing the feedback popup takes priority; only when it is not showing does the back
            // press act on the page.
            handleBack(backUrl, webView);
        }

    }

    @Override
    protected void handleBack(String backUrl) {
        super.handleBack(backUrl);
        this.backUrl = backUrl;
    }

    protected void handleBack(String backUrl, WebView webView) {
        // Checks run in order: backUrl "close" finishes; a null WebView finishes; any other
        // non-empty backUrl is loaded. Only with an empty backUrl and a live WebView is the
        // history used.
        if (!TextUtils.isEmpty(backUrl) || webView == null) {
            if (TextUtils.equals(backUrl, "close")) {
                finish();
            } else if (webView == null) {
                finish();
            } else {
                loadUrl(webView, backUrl);
            }
        } else {
            WebBackForwardList forwardList = webView.copyBackForwardList();
            // An index of -1 means the history is empty, so there is nothing to go back to.
            if (forwardList == null || forwardList.getCurrentIndex() == -1) {
                finish();
            } else {
                int currentIndex = forwardList.getCurrentIndex();
                String url = "";
                String previousUrl = "";
                if (forwardList.getItemAtIndex(currentIndex) != null) {
                    url = forwardList.getItemAtIndex(currentIndex).getUrl();
                }
                // At index 0 there is no item at -1, so previousUrl stays empty and the activity
                // finishes. With history [original, A] on A, goBack runs; on the original page the
                // next press finishes.
                if (forwardList.getItemAtIndex(currentIndex - 1) != null) {
                    previousUrl = forwardList.getItemAtIndex(currentIndex - 1).getUrl();
                }
                if (!TextUtils.isEmpty(url) && (UIUtils.urlEquals(originalUrl, url) || url.startsWith(originalUrl))) {
                    finish();
                } else if (TextUtils.isEmpty(previousUrl)) {
                    finish();
                } else {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            }
        }
    }

    @Override
    protected void applySuccess() {
        super.applySuccess();
        if (webView != null) {
            // Sets the shared PAY_SUCCESS flag and finishes 200 ms later, posted through the
            // WebView; nothing happens if the WebView was never created.
            webView.postDelayed(() -> {
                PAY_SUCCESS = true;
                finish();
            }, 200);
        }
    }


    @Override
    protected void handleCloseWindow() {
        super.handleCloseWindow();
        finish();
    }

    @Override
    protected void handleCloseWebNewNavigation() {
        super.handleCloseWebNewNavigation();
        // Makes the next back press finish the activity instead of walking history.
        backUrl = "close";
    }

    @Override
    protected void handleReceiverTitle(String title) {
        // The page title received by the base class replaces the text of the title bar.
        tv_web_title.setText(title);
    }

    @Override
    protected void handleSessionTimeout() {
        showToast(R.string.relogin_msg2);
        jumpLogin();
    }

    @Override
    protected void handleRedirect(JumpInfo jumpInfo) {
        super.handleRedirect(jumpInfo);
        if (jumpInfo != null && !TextUtils.isEmpty(jumpInfo.getUrl())) {
            loadUrl(webView, jumpInfo.getUrl());
        }
    }

    @Override
    protected void handleLogin() {
        super.handleLogin();
        jumpLogin();
    }

    @Override
    protected void handleLogout() {
        super.handleLogout();
        jumpLogin();
    }

    /**
     * Several callbacks can request login in the same foreground period; the flag lets only the
     * first one call logout.
     */
    private void jumpLogin() {
        if (!isHandleResult) {
            isHandleResult = true;
            logout();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        isHandleResult = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // JavaScript is turned off and history cleared before the WebView is destroyed; the
            // field still refers to the destroyed view afterwards.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
