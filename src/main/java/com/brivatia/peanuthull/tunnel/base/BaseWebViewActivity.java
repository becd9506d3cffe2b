/*
 * Hosts a WebView. The settings callback and chrome client built in setWebViewClient post coded
 * messages to one Handler made in onCreate. That Handler casts each message's payload and routes
 * it to a handler method, many of which are empty or log-only hooks for subclasses to override. A
 * subclass must call initLoadingView and setWebViewClient after super.onCreate so the views and
 * the Handler are in place. The activity also runs the Alipay flow behind a timed loading dialog,
 * returns file-chooser picks to the page through onActivityResult, and shows a full-screen popup
 * for emailing or copying logs.
 */
package com.brivatia.peanuthull.tunnel.base;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.activity.PrivacySettingActivity;
import com.brivatia.peanuthull.tunnel.activity.ToSettingActivity;
import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.bean.DownloadInfo;
import com.brivatia.peanuthull.tunnel.bean.JumpInfo;
import com.brivatia.peanuthull.tunnel.bean.PayInfo;
import com.brivatia.peanuthull.tunnel.bean.UploadFileParams;
import com.brivatia.peanuthull.tunnel.dialog.LoadingDialog;
import com.brivatia.peanuthull.tunnel.dialog.UpdateDialog;
import com.brivatia.peanuthull.tunnel.listeners.BaseWebViewCallBack;
import com.brivatia.peanuthull.tunnel.listeners.PayCallBack;
import com.brivatia.peanuthull.tunnel.util.AliPayUtils;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.brivatia.peanuthull.tunnel.util.NetWorkUtil;
import com.brivatia.peanuthull.tunnel.util.PermissionUtils;
import com.brivatia.peanuthull.tunnel.util.StatisticUtil;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.brivatia.peanuthull.tunnel.util.WebViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.Random;

/**
 * Implements OnTimeoutListener so the loading dialog's timeout lands in onTimeOut, and
 * OnClickListener for the three buttons in the log popup.
 */
public class BaseWebViewActivity extends BaseActivity implements LoadingDialog.OnTimeoutListener, View.OnClickListener {

    private static final String TAG = BaseWebViewActivity.class.getSimpleName();
    public static final String JS_SET_AUTH_TOKEN = "setAuthToken"; //设置Token
    public static final String JS_CLEAR_AUTH_TOKEN = "clearAuthToken"; //清除授权

    /**
     * Created in onCreate on the main thread, so every bridge message is handled there;
     * setWebViewClient reads it, which is why that call must come after onCreate.
     */
    private Handler mHandler;
    /**
     * 一般启动加载
     */
    private LoadingDialog loadingDialog;
    private WebView mWebView;
    private View feedBackView;
    private PopupWindow feedBackPop;
    public boolean PAY_SUCCESS = false;

    private View loadingView;
    private TextView tv_loading;
    /**
     * 网络失败提示布局
     */
    private View errorView;

    /**
     * Request codes that let onActivityResult tell the single-Uri chooser result from the
     * Uri-array one.
     */
    private static final int FILECHOOSER_RESULTCODE = 9;
    private static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 10;

    /**
     * Pending file-chooser callbacks. Each is answered once and then cleared, so a later result
     * never reaches a request the page has already finished with.
     */
    private ValueCallback<Uri> uploadMsg;
    private ValueCallback<Uri[]> mUploadMultMessage;

    /**
     * showLoading picks one of these four at random on each call.
     */
    private String[] loadingText = new String[]{"正在加载中...", "一言不合就加载...", "等就等，谁怕谁...", "嘿咻嘿咻..."};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFeedBackPopup();

        // A 30 000 ms timeout calls back into onTimeOut. The dialog is private and shown only by
        // handleAliPay.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setTimeOut(30 * 1000);
        loadingDialog.setTips(R.string.connecteing);
        loadingDialog.setOnTimeoutListener(this);

        // Each case casts msg.obj to the type its sender puts there. A mismatched or missing
        // object throws on the main thread, for example the unboxing in the MSG_CLOSE_APP case
        // when obj is null.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case BaseWebViewCallBack.MSG_IN_APP_JUMP:
                        String localHash = (String) msg.obj;
                        handleLocalJump(localHash);
                        break;
                    case BaseWebViewCallBack.MSG_BACK:
                        String url = (String) msg.obj;
                        handleBack(url);
                        break;
                    case WebViewUtils.MSG_RECEIVED_TITLE:
                        String title = (String) msg.obj;
                        handleReceiverTitle(title);
                        break;
                    case BaseWebViewCallBack.MSG_BROWSER:
                        JumpInfo info = (JumpInfo) msg.obj;
                        handleOpenBrowser(info);
                        break;
                    case BaseWebViewCallBack.MSG_JUMP:
                        JumpInfo redirectInfo = (JumpInfo) msg.obj;
                        handleRedirect(redirectInfo);
                        break;
                    case BaseWebViewCallBack.MSG_SESSION_TIME_OUT:
                        handleSessionTimeout();
                        break;
                    case WebViewUtils.MSG_LOAD_COMPLETE:
                        loadComplete();
                        break;
                    // Codes 1 and 2 are literal values rather than named constants. Code 1 carries
                    // a PayInfo whose sn and payId start the Alipay flow, and code 2 only shows a
                    // toast.
                    case 1://支付
                        PayInfo payInfo = (PayInfo) msg.obj;
                        String payId = payInfo.getPayId();
                        String sn = payInfo.getSn();

                        handleAliPay(sn, payId);
                        break;
                    case 2:
                        showToast(R.string.get_pay_info_fail);
                        break;
                    case BaseWebViewCallBack.MSG_SCAN_QR_CODE_GET_CODE://请求SN扫码支付
                        handleQrScanGetSn();
                        break;
                    case BaseWebViewCallBack.MSG_LOGIN:
                        handleLogin();
                        break;
                    case BaseWebViewCallBack.MSG_LOGOUT:
                        handleLogout();
                        break;
                    case BaseWebViewCallBack.MSG_CALL_TEL:
                        String phoneNumber = (String) msg.obj;
                        StatisticUtil.onEvent(BaseWebViewActivity.this, "call_tel");
                        PermissionUtils.callTel(phoneNumber, BaseWebViewActivity.this);
                        break;
                    case BaseWebViewCallBack.MSG_SCAN_QR_CODE://扫码登录
                        handleQrScan();
                        break;
                    case BaseWebViewCallBack.MSG_CLOSE_WINDOW:
                        handleCloseWindow();
                        break;
                    case BaseWebViewCallBack.MSG_SERVICE_FAIL:
                        showToast(R.string.server_error);
                        break;
                    case BaseWebViewCallBack.MSG_CLOSE_WEB_NEW_NAVIGATION:
                        handleCloseWebNewNavigation();
                        break;
                    case BaseWebViewCallBack.MSG_CLOSE_APP:
                        boolean closeApp = (boolean) msg.obj;
                        handleCloseApp(closeApp);
                        break;
                    case WebViewUtils.MSG_FILE_CHOOSER:
                        // Unchecked cast to the single-Uri callback. It is answered in
                        // onActivityResult under FILECHOOSER_RESULTCODE.
                        uploadMsg = (ValueCallback<Uri>) msg.obj;
                        if (uploadMsg != null) uploadGallery();
                        break;
                    case WebViewUtils.MSG_FILE_CHOOSER_FOR_ANDROID_5:
                        //上一次的回调正常取消
                        if (mUploadMultMessage != null) {
                            mUploadMultMessage.onReceiveValue(null);
                            mUploadMultMessage = null;
                        }
                        UploadFileParams params = (UploadFileParams) msg.obj;
                        // The return leaves handleMessage early. The previous callback was already
                        // cancelled above, so nothing is left pending.
                        if (params == null || params.getFileChooserParams() == null || params.getFilePathCallback() == null)
                            return;
                        mUploadMultMessage = params.getFilePathCallback();
                        uploadGallery(params.getFileChooserParams());
                        break;
                    case BaseWebViewCallBack.MSG_SEND_LOG:
                        handleSendLog();
                        break;
                    case BaseWebViewCallBack.MSG_DOWNLOAD_INFO:
                        DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
                        handleDownloadInfo(downloadInfo);
                        break;
                    case BaseWebViewCallBack.MSG_TO_SETTING:
                        handleToSetting();
                        break;
                    case BaseWebViewCallBack.MSG_SET_TOKEN:
                        handleSetToken();
                        break;
                    case BaseWebViewCallBack.MSG_DOWNLOAD_LATER:
                        showToast(R.string.current_version_is_later);
                        break;
                    case BaseWebViewCallBack.MSG_OPEN_PRIVACY_SETTING:
                        handlePrivacySetting();
                        break;
                    case BaseWebViewCallBack.MSG_OPEN_PERSONAL_PRIVACY:
                        StatisticUtil.sendSensorEvent("主界面", "主界面_设置_个人信息收集清单");
                        // Built as a non-login jump and routed through handleRedirect, so a
                        // subclass's override decides how the page opens.
                        JumpInfo announcementInfo = new JumpInfo();
                        announcementInfo.setLogin(false);
                        announcementInfo.setUrl("http://links.example/info-list");
                        handleRedirect(announcementInfo);
                        break;
                }
            }
        };


    }


    /**
     * Hook for subclasses. The flag is the Boolean carried by the MSG_CLOSE_APP message.
     */
    protected void handleCloseApp(boolean closeApp) {

    }


    protected void handleCloseWebNewNavigation() {

    }


    /**
     * 隐私设置
     */
    protected void handlePrivacySetting() {
        Intent intent = new Intent(this, PrivacySettingActivity.class);
        startActivity(intent);
    }

    /**
     * 打开后台运行设置页
     */
    protected void handleToSetting() {
        StatisticUtil.sendSensorEvent("主界面", "主界面_设置_后台运行设置");
        Intent intent = new Intent(this, ToSettingActivity.class);
        startActivity(intent);
    }

    protected void handleSetToken() {

    }

    private void handleOpenBrowser(JumpInfo info) {
        // Logged-in jumps go through WebViewUtils.redirectURL with this activity's stored user
        // name and password. Anonymous jumps need a non-empty URL and open in an external browser.
        if (info.isLogin()) {
            WebViewUtils.redirectURL(info.getUrl(), BaseWebViewActivity.this, getUserName(), getPassword());
        } else {
            if (TextUtils.isEmpty(info.getUrl())) return;
            UIUtils.openBrowser(info.getUrl(), BaseWebViewActivity.this);
        }
    }


    private void handleDownloadInfo(DownloadInfo downloadInfo) {
        // A null info or a blank download URL counts as an error. Only an info flagged as an
        // upgrade opens the update dialog; otherwise the current_version_is_later toast is shown.
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.getDownloadUrl())) {
            showToast(R.string.get_download_info_error);
            return;
        }
        if (downloadInfo.isUpgrade()) {
            UpdateDialog updateDialog = new UpdateDialog(BaseWebViewActivity.this, downloadInfo);
            // Sets the application-wide download-dialog state before the dialog appears.
            TunnelApplication.showDownloadDialog(true);
            updateDialog.show();
        } else {
            showToast(R.string.current_version_is_later);
        }
    }

    protected void handleSendLog() {
        // The popup is built in onCreate, so it exists from then on. It fills the screen,
        // centered.
        if (feedBackPop != null) {
            feedBackPop.showAtLocation(feedBackView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Inflated without a parent, so the popup's MATCH_PARENT size sets the layout. All three
     * buttons route to this activity's onClick. Setting focusable lets the popup take key input
     * such as back.
     */
    private void initFeedBackPopup() {
        feedBackView = LayoutInflater.from(this).inflate(R.layout.copy_log_ui, null);
        feedBackView.findViewById(R.id.close_pop).setOnClickListener(this);
        feedBackView.findViewById(R.id.rl_email).setOnClickListener(this);
        feedBackView.findViewById(R.id.rl_copy).setOnClickListener(this);
        feedBackPop = new PopupWindow(feedBackView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        feedBackPop.setFocusable(true);
        feedBackPop.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
    }

    protected void loadComplete() {


    }


    /**
     * 调AliPayUtils执行支付流程
     */
    private void handleAliPay(String sn, String payId) {
        // The dialog stays up until one of the three callbacks runs. onLoadPayApi also hides it,
        // without a toast.
        showLoadingDialog();
        AliPayUtils.preParePay(sn, payId, this, new PayCallBack() {

            @Override
            public void onSuccess() {
                hideLoadingDialog();
                showToast(R.string.pay_success);
                applySuccess();
            }

            @Override
            public void onError(int code) {
                hideLoadingDialog();
                // Code 3 shows the cancel toast and code 1 the pay-info failure. Any other value,
                // such as 2, falls through to pay_fail.
                if (code == 3){
                    showToast(R.string.pay_cancel);
                }else if (code == 1){
                    showToast(R.string.get_pay_info_fail);
                }else
                    showToast(R.string.pay_fail);
            }

            @Override
            public void onLoadPayApi() {
                hideLoadingDialog();
            }
        });
    }

    /**
     * Hook run after a successful payment, once the success toast is shown.
     */
    protected void applySuccess() {
    }

    protected void handleReceiverTitle(String title) {

    }

    /**
     * Single-callback path. It offers any openable file type through the system chooser, and the
     * pick returns under FILECHOOSER_RESULTCODE.
     */
    private void uploadGallery() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
    }

    private void uploadGallery(WebChromeClient.FileChooserParams param) {
        // From Lollipop on, the intent comes from the page's FileChooserParams. Below that, a
        // toast is shown and the callback reference is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = param.createIntent();
            try {
                startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
            } catch (ActivityNotFoundException e) {
                // With no app to handle the chooser intent, onActivityResult will not run, so the
                // callback is answered with null here.
                mUploadMultMessage.onReceiveValue(null);
                mUploadMultMessage = null;
            }
        } else {
            showToast(R.string.not_supprot_open_gallery);
            mUploadMultMessage = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // 单类型文件上传
            if (null == uploadMsg) return;
            // A cancelled pick or a missing intent hands null to the page, which ends its pending
            // choose.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            uploadMsg.onReceiveValue(result);
            uploadMsg = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            // 多类型文件上传
            if (null == mUploadMultMessage) return;
            // parseResult yields null unless resultCode is RESULT_OK, so a cancel also completes
            // the page's request with null.
            mUploadMultMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            mUploadMultMessage = null;
        }
    }

    /**
     * Calls the page's triggerClientEvent with the name as a quoted string; for example,
     * setAuthToken gives javascript:triggerClientEvent('setAuthToken'). The same URL is then
     * passed to SensorsDataAutoTrackHelper.loadUrl2.
     */
    protected void jsFunction(WebView webView, String functionName) {
        if (webView == null) return;
        String url = "javascript:triggerClientEvent('" + functionName + "')";
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }


    /**
     * The parameter becomes a one-element string array, so name x with parameter y gives
     * javascript:triggerClientEvent('x',['y']). Both values are inserted as they are.
     */
    protected void jsFunction(WebView webView, String functionName, String parameterStr) {
        if (webView == null) return;
        String url = "javascript:triggerClientEvent('" + functionName + "',['" + parameterStr + "'])";
        LogUtil.i(TAG, "jsFunction" + url);
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }


    /**
     * Until this runs, showLoading, showErrorView and hideLoading do nothing to views, since each
     * skips null references. setWebViewClient also overwrites mWebView.
     */
    protected void initLoadingView(View loadingView, View errorView, TextView tv_loading, WebView webView) {
        this.loadingView = loadingView;
        this.tv_loading = tv_loading;
        this.errorView = errorView;
        this.mWebView = webView;
    }

    protected void showLoading() {
        if (mWebView != null) mWebView.setVisibility(View.INVISIBLE);
        if (errorView != null) errorView.setVisibility(View.INVISIBLE);
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);

        // nextInt(4) returns 0 to 3, a valid index into the four phrases.
        Random random = new Random();
        String loadText = loadingText[random.nextInt(loadingText.length)];
        if (tv_loading != null) tv_loading.setText(loadText);
    }

    /**
     * Unlike showLoading, this leaves loadingView as it is.
     */
    protected void showErrorView() {
        if (errorView != null) errorView.setVisibility(View.VISIBLE);
        if (mWebView != null) mWebView.setVisibility(View.INVISIBLE);
    }

    protected void hideLoading() {
        // The WebView becomes visible at once, while the loading view stays for another 200 ms
        // before it hides.
        if (loadingView != null) loadingView.postDelayed(() -> loadingView.setVisibility(View.INVISIBLE), 200);

        if (mWebView != null) mWebView.setVisibility(View.VISIBLE);
    }


    protected void setWebViewClient(WebView webView) {
        // Passes the Handler created in onCreate. Before onCreate has run it is null, and messages
        // would have nowhere to go.
        setWebViewClient(webView, mHandler);
    }

    private void setWebViewClient(WebView webView, Handler handler) {
        mWebView = webView;
        // The settings callback gets the handler that was passed in, while the chrome client
        // always gets mHandler. Through the public overload both are the same Handler.
        WebViewUtils.loadSetting(webView, new BaseWebViewCallBack(handler));
        WebViewUtils.ApplyDefaultWebChromeClient chromeClient = new WebViewUtils.ApplyDefaultWebChromeClient(mHandler);
        webView.setWebChromeClient(chromeClient);
    }


    /**
     * The default hooks from here on only log. Subclasses override them to act on the matching
     * message.
     */
    protected void handleLocalJump(String localHash) {
        Log.i(TAG, "handleLocalJump >>>" + localHash);
    }

    protected void handleBack(String url) {
        Log.i(TAG, "handleBack >>>" + url);
    }

    protected void handleRedirect(JumpInfo redirectInfo) {
        Log.i(TAG, "handleRedirect >>>" + redirectInfo);
    }

    protected void handleLogin() {
        Log.i(TAG, "handleLogin");
    }

    protected void handleSessionTimeout() {
        Log.i(TAG, "handleSessionTimeout");
    }

    protected void handleQrScan() {
        Log.i(TAG, "handleQrScan");
    }

    protected void handleQrScanGetSn() {
        Log.i(TAG, "handleQrScanGetSn");
    }

    protected void handleLogout() {
        // The logout event is sent only when a subclass's override calls super.
        StatisticUtil.sendSensorEvent("主界面", "主界面_设置_退出当前账号");
        Log.i(TAG, "handleLogout");
    }

    protected void handleCloseWindow() {

    }

    private void showLoadingDialog() {
        // These guards stop show and dismiss from running twice when callbacks overlap or arrive
        // after the dialog is gone.
        if (loadingDialog == null || loadingDialog.isShowing()) return;
        loadingDialog.show();
    }

    private void hideLoadingDialog() {
        if (loadingDialog == null || !loadingDialog.isShowing()) return;
        loadingDialog.dismissLoadingDialog();
    }

    @Override
    public void onTimeOut() {
        showToast(R.string.connecte_time_out);
    }


    protected void loadUrl(WebView webView, String url) {
        // With no active network at call time, nothing loads and the error view replaces the
        // WebView.
        if (NetWorkUtil.hasActiveNet(webView.getContext())) {
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        } else {
            showErrorView();
        }
    }

    /**
     * True only after onCreate has built the popup and while it is on screen.
     */
    protected boolean isFeedBackPopShow() {
        return feedBackPop != null && feedBackPop.isShowing();
    }

    protected void dismissFeedBackPop() {
        if (isFeedBackPopShow()) feedBackPop.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a showing popup so it is not left attached to the destroyed activity's window.
        dismissFeedBackPop();
    }

    @Override
    public void onClick(View v) {
        // close_pop only dismisses. rl_email and rl_copy each send a Sensors event, then hand the
        // log data from getLogManager to email or to the clipboard. trackViewOnClick runs after
        // every click, including unmatched ids.
        switch (v.getId()) {
            case R.id.close_pop:
                if (feedBackPop != null && feedBackPop.isShowing())
                    feedBackPop.dismiss();
                break;
            case R.id.rl_email:
                StatisticUtil.sendSensorEvent("主界面", "主界面_设置_拷贝日志", "发送邮件");
                UIUtils.SendEmail(getLogManager().getLogData(), BaseWebViewActivity.this);
                break;
            case R.id.rl_copy:
                StatisticUtil.sendSensorEvent("主界面", "主界面_设置_拷贝日志", "复制");
                UIUtils.CopyClip(getLogManager().getLogData(), BaseWebViewActivity.this);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
