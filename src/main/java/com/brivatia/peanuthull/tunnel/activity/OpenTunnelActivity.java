/*
 * Runs the screen that opens a tunnel mapping for the logged-in user, from the open button through
 * to the tunnel manager screen. A press loads account info, checks the account type, turns on
 * forwarding if needed, reads the forward info, then calls openMapping, which picks a usable
 * domain, adds a mapping and reloads the mapping list. The HTTP path adds a paid step: after
 * payment succeeds, a Handler polls the forward info every three seconds until HTTP is enabled,
 * then opens an HTTP mapping. Fetched account, forward and product info are cached in fields and
 * reused by later presses, and every subscription plus the pending poll message is dropped in
 * onDestroy.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.bean.DomainInfo;
import com.brivatia.peanuthull.tunnel.bean.ForwardInfo;
import com.brivatia.peanuthull.tunnel.bean.MappingInfo;
import com.brivatia.peanuthull.tunnel.bean.PeanuThullInfo;
import com.brivatia.peanuthull.tunnel.bean.ProduceInfo;
import com.brivatia.peanuthull.tunnel.bean.UserInfo;
import com.brivatia.peanuthull.tunnel.dialog.ChooseMappingDialog;
import com.brivatia.peanuthull.tunnel.dialog.CustomDialog;
import com.brivatia.peanuthull.tunnel.dialog.LoadingDialog;
import com.brivatia.peanuthull.tunnel.listeners.PayCallBack;
import com.brivatia.peanuthull.tunnel.throwable.RxThrowable;
import com.brivatia.peanuthull.tunnel.util.AliPayUtils;
import com.brivatia.peanuthull.tunnel.util.HttpRequestUtils;
import com.brivatia.peanuthull.tunnel.util.JSONUtils;
import com.brivatia.peanuthull.tunnel.util.JsonFormat;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.brivatia.peanuthull.tunnel.util.NetWorkUtil;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;
import com.brivatia.peanuthull.tunnel.util.StatisticUtil;
import com.brivatia.peanuthull.tunnel.util.Subscribe;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.brivatia.peanuthull.tunnel.view.ProcessLoadingView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 开启隧道页面
 */

public class OpenTunnelActivity extends BaseActivity implements LoadingDialog.OnTimeoutListener {

    private static final String TAG = OpenTunnelActivity.class.getSimpleName();

    /**
     * The Handler's message code; each delivery runs one polling step.
     */
    private static final int MSG_LOOP_OPEN_HTTP = 10;
    /**
     * Delay in milliseconds before each poll request is sent.
     */
    private static final int LOOP_DELAY = 3000;

    /**
     * Error codes carried by RxThrowable; openMapping maps the domain codes to their own dialogs,
     * while the custom-service code reaches doOpenMapping's error handler and shows the generic
     * failure.
     */
    private static final int ERROR_CODE_GET_DOMAIN = 101011;
    private static final int ERROR_CODE_DOMAIN_FORBID = 101012;
    private static final int ERROR_CODE_CUSTOM_SERVICE = 101013;
    /**
     * Message text shared by every error raised here, so handlers tell errors apart by code, not
     * by message.
     */
    private static final String GET_PRODUCT_INFO_ERROR = "GET_PRODUCT_INFO_ERROR";
    private Handler mHandler;

    /**
     * Each Disposable below holds one running request chain so onDestroy can cancel it.
     */
    private Disposable getProductInfo;

    private LoadingDialog loadingDialog;
    private ProcessLoadingView processLoadingView;
    private Disposable getForwardInfo;
    private Disposable getOrderId;
    private Disposable createMapping;
    /**
     * Cached forward info, reused by getForwardInfo only when its HTTP flag is 1.
     */
    private ForwardInfo forwardInfo;
    private ChooseMappingDialog chooseMappingDialog;
    /**
     * Cached product info; requestProductInfo returns it instead of fetching again.
     */
    private ProduceInfo produceInfo;
    private Disposable requestPermission;
    /**
     * Cached account info, set inside the open chain and reused on later presses without a network
     * call.
     */
    private PeanuThullInfo peanuThullInfo;
    /**
     * Poll limit: calls 1 to 15 each send a request, and call 16 shows the failure dialog.
     */
    private static final int MAX_LOOP_REQUEST = 15;
    /**
     * Counts poll steps for this activity; it is zeroed in onCreate and only ever grows after
     * that.
     */
    private int doLoopCount;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatisticUtil.sendSensorViewScreen("开启访问", "开启访问_界面");
        setContentView(R.layout.open_tunnel_ui);
        setStatusBar(findViewById(R.id.content_view));
        doLoopCount = 0;
        // Created on the main thread, so handleMessage and each poll step it starts run there.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_LOOP_OPEN_HTTP){
                    doLoopRequestHttpStatus();
                }
            }
        };
        initView();
        UIUtils.checkVersionForbiddenStatus(this);
    }

    private void initView() {
        // Runs the permission check, then touches the app's log manager once permission is
        // granted; errors are only logged.
        requestPermission = checkPermission().subscribe(b -> {
            if (app != null) {
                app.getLogManager();
            }
        }, e -> LogUtil.i("phtunnel", "throwable" + e.getMessage()));
        loadingDialog = new LoadingDialog(this);
        // Thirty-second timeout; when it fires, onTimeOut only shows a toast and leaves the
        // requests running.
        loadingDialog.setTimeOut(30 * 1000);
        loadingDialog.setTips(R.string.requesting);
        loadingDialog.setOnTimeoutListener(this);
        chooseMappingDialog = new ChooseMappingDialog(this);
        findViewById(R.id.skip_me).setOnClickListener(v -> {
            // Opens the web view only when a network is active, otherwise shows a network-error
            // toast; the click is tracked in both cases.
            if (NetWorkUtil.hasActiveNet(v.getContext())){
                Intent intent = new Intent(OpenTunnelActivity.this, MainWebViewActivity.class);
                intent.putExtra("LOGIN", true);
                intent.putExtra("MAIN_URL", "https://m-forward.tunnel.example");
                startActivity(intent);
            }else{
                showToast(R.string.neterror);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        processLoadingView = findViewById(R.id.processView);
        processLoadingView.setOnOpenClickListener(() -> doOpenMapping());
    }

    /**
     * Builds the chain that yields forward info, then opens a TCP-style mapping (false). A missing
     * user, any error in the chain, or the custom-service case all end in showOpenFail.
     */
    private void doOpenMapping() {
        StatisticUtil.sendSensorEvent("开启访问", "开启访问_开启");
        UserInfo userInfo = PeanuthullLaunchUtils.getUserInfo();
        Flowable<ForwardInfo> infoFlowable;
        if (userInfo != null){
            // Forwarding not yet active: the chain first calls forwardActive and continues only
            // when the JSON "code" is 200, then reads the forward info and marks the user as
            // forwarding after the info is emitted.
            if (!userInfo.isForward()){
                infoFlowable = getPeanuThullInfo(userInfo.getUserId())
                        .flatMap(peanuThullInfo -> {
                            this.peanuThullInfo = peanuThullInfo;
                            // Public-net accounts of type 7 are stopped here with the
                            // custom-service error before any forwarding request is made.
                            if (peanuThullInfo.isPublicnet() && peanuThullInfo.getTypeId() == 7) {
                                return Flowable.error(new RxThrowable(ERROR_CODE_CUSTOM_SERVICE, GET_PRODUCT_INFO_ERROR));
                            } else {
                                return HttpRequestUtils.forwardActive()
                                        .flatMap(forwardActive -> {
                                            if (JSONUtils.parseJsonInt(forwardActive, "code") == 200){
                                                return Flowable.just(true);
                                            }else{
                                                return Flowable.error(new Throwable(GET_PRODUCT_INFO_ERROR));
                                            }
                                        })
                                        .flatMap(isForward -> getForwardInfo())
                                        .doAfterNext(info -> userInfo.setForward(true));
                            }
                        });
            }else{
                // Same as above, but forwarding is already active, so the chain goes straight to
                // getForwardInfo.
                infoFlowable =    getPeanuThullInfo(userInfo.getUserId())
                        .flatMap(peanuThullInfo -> {
                            this.peanuThullInfo = peanuThullInfo;
                            if (peanuThullInfo.isPublicnet() && peanuThullInfo.getTypeId() == 7) {
                                return Flowable.error(new RxThrowable(ERROR_CODE_CUSTOM_SERVICE, GET_PRODUCT_INFO_ERROR));
                            } else {
                                return getForwardInfo();
                            }
                        });
            }
            // switchSchedulers is applied before subscribing, so the callbacks below update views.
            getProductInfo =  infoFlowable.compose(Subscribe.switchSchedulers())
                    .subscribe(forwardInfo -> {
                        this.forwardInfo = forwardInfo;
                        openMapping(false);
                    }, e -> {
                        LogUtil.i(TAG, "open tunnel fail " + e.getMessage());
                        showOpenFail();
                    });
        }else {
            showOpenFail();
        }
    }

    /**
     * Puts the view back into its open-button state and shows the generic failure dialog.
     */
    private void showOpenFail() {
        processLoadingView.showOpenView();
        showDialogConfirm(getString(R.string.open_tunnel_fail));
    }

    /**
     * Stores the product, shows its price in the choice dialog, and wires the choices: HTTP starts
     * payment, TCP opens the mapping at once.
     */
    private void showChooseDialog(ProduceInfo produceInfo) {
        this.produceInfo = produceInfo;
        processLoadingView.showOpenView();
        chooseMappingDialog.setProductInfo(produceInfo.getPrice());
        chooseMappingDialog.setOnMappingItemChooseListener(new ChooseMappingDialog.IMappingItemChoose() {
            @Override
            public void onChooseHttpMapping() {
                StatisticUtil.sendSensorEvent("开启访问", "开启访问_选择HTTP");
                showLoadingDialog();
                startAlipayRequest();
            }

            @Override
            public void onChooseTcpMapping() {
                StatisticUtil.sendSensorEvent("开启访问", "开启访问_选择TCP");
                showLoadingDialog();
                openMapping(false);
            }
        });
        chooseMappingDialog.show();
    }

    /**
     * Returns the cached product when present. Otherwise it fetches and parses the product, and on
     * any fetch or parse error returns a product whose price is "6", so the stream never fails.
     */
    private Flowable<ProduceInfo> requestProductInfo() {
        if (produceInfo != null){
           return Flowable.just(this.produceInfo);
        }
        return HttpRequestUtils.getHttpProduct()
                .map(JsonFormat::parseProduct)
                .onErrorReturn(throwable -> {
                    ProduceInfo info = new ProduceInfo();
                    info.setPrice("6");
                    return info;
                });
    }

    /**
     * Payment preparation: order JSON, then its "orderid", then payment request, then parsed pay
     * params, then handleAliPay. Any failure goes to handlePrepareError.
     */
    private void startAlipayRequest() {
        getOrderId = HttpRequestUtils.getOrderInfo(PeanuthullLaunchUtils.getUserInfo().getUserId(), getUserName())
                .map(orderJson -> JSONUtils.parseJsonInt(orderJson, "orderid"))
                .flatMap(HttpRequestUtils::aliPayOrder)
                .map(JsonFormat::parsePayParams)
                .compose(Subscribe.switchSchedulers())
                .subscribe(info -> handleAliPay(info.getSn(), info.getPaymentId()), e -> handlePrepareError());
    }

    /**
     * isHttpMapping is passed into the mapping JSON; it is false on the direct path and true once
     * polling sees HTTP enabled.
     */
    private void openMapping(boolean isHttpMapping) {
        // Steps: pick a valid domain, build the mapping JSON from its name, add it, fetch the
        // user's mappings, then parse them so PeanuthullLaunchUtils holds the new list.
        createMapping = getDomainInfos()
                .map(DomainInfo::getDomainName)
                .map(domainName -> JSONUtils.generationMappingJSON(domainName, isHttpMapping))
                .flatMap(HttpRequestUtils::addMappings)
                .flatMap(mCreateMapJson -> HttpRequestUtils.getMappings(PeanuthullLaunchUtils.getUserInfo().getUserId()))
                .flatMap(mappingJSON -> PeanuthullLaunchUtils.parseMapping(mappingJSON))
                .compose(Subscribe.switchSchedulers())
                .subscribe(hasMapping -> {
                    hideLoadingDialog();
                    // Success is judged by the mapping list stored by parseMapping, not by
                    // hasMapping; an empty or null list shows the failure dialog and keeps this
                    // screen.
                    ArrayList<MappingInfo> mappingInfos = PeanuthullLaunchUtils.getMappingInfo();
                    if (mappingInfos != null && mappingInfos.size() > 0){
                        startActivity(new Intent(OpenTunnelActivity.this, TunnelManagerActivity.class));
                        finish();
                    }else{
                        processLoadingView.showOpenView();
                        showDialogConfirm(getString(R.string.open_tunnel_fail));
                    }
                }, e -> {
                    LogUtil.i("phtunnel", "open fail" + e.getMessage());
                    processLoadingView.showOpenView();
                    hideLoadingDialog();
                    // Only RxThrowable carries a code. The forbidden-domain and no-domain codes
                    // get their own dialogs, and all other errors get the generic one.
                    if (e instanceof RxThrowable){
                        int errorCode = ((RxThrowable) e).getErrorCode();
                        if (errorCode == ERROR_CODE_DOMAIN_FORBID){
                            showDomainForbidDialog();
                        }else if (errorCode == ERROR_CODE_GET_DOMAIN){
                            showNoDomainDialog();
                        }else{
                            showDialogConfirm(getString(R.string.open_tunnel_fail));
                        }
                    }else{
                        showDialogConfirm(getString(R.string.open_tunnel_fail));
                    }
                });
    }

    /**
     * Both domain dialogs send the user to the download manager through UIUtils on confirm.
     */
    private void showDomainForbidDialog() {
        new CustomDialog(OpenTunnelActivity.this)
                .setDialogTitle(getString(R.string.domain_forbidden_title))
                .setDialogMessage(getString(R.string.domain_forbidden_message))
                .setConfirmMessage(getString(R.string.hsk_manager))
                .setConfirmListener((dialog, which) -> {UIUtils.handleDownloadManager(OpenTunnelActivity.this);SensorsDataAutoTrackHelper.trackDialog(dialog, which);})
                .show();
    }

    private void showNoDomainDialog() {
        new CustomDialog(OpenTunnelActivity.this)
                .setDialogTitle(getString(R.string.no_domain_title))
                .setDialogMessage(getString(R.string.no_domain_message))
                .setConfirmMessage(getString(R.string.hsk_manager))
                .setConfirmListener((dialog, which) -> {UIUtils.handleDownloadManager(OpenTunnelActivity.this);SensorsDataAutoTrackHelper.trackDialog(dialog, which);})
                .show();
    }

    /**
     * Fetches and parses the user's domains, then reduces the list to one usable domain or an
     * error.
     */
    private Flowable<DomainInfo> getDomainInfos() {
        return HttpRequestUtils.getDomains(PeanuthullLaunchUtils.getUserInfo().getUserId())
                .map(PeanuthullLaunchUtils::parseDomainInfo)
                .flatMap(list -> getValidDomain(list));
    }

    /**
     * An empty or null list raises the no-domain code; a list with no domain passing the checks
     * raises the forbidden code.
     */
    private Flowable<DomainInfo> getValidDomain(List<DomainInfo> list) {
        if (list == null || list.size() == 0){
            return Flowable.error(new RxThrowable(ERROR_CODE_GET_DOMAIN, GET_PRODUCT_INFO_ERROR));
        }else {
            // 0x19 equals 25, so the first test needs all three of its bits set. For example, 25
            // passes, 29 fails on bit 4, and 0x8019 fails on bit 0x8000. The name must also be
            // non-empty, and the first match wins.
            DomainInfo normalDomain = null;
            for (DomainInfo domain : list){
                int statusCode = domain.getStatusCode();
                LogUtil.i("phtunnel", "statusCode"+statusCode+"domainName" + domain.getDomainName());
                // first domain whose status bits mark it usable and not blocked by any other status flag
                if ((statusCode & 0x19) == 25 &&
                        (statusCode & 4) == 0 &&
                        (statusCode & 0x8000) == 0 &&
                        (statusCode & 0x800) == 0 &&
                        !TextUtils.isEmpty(domain.getDomainName())){
                    normalDomain = domain;
                    break;
                }
            }
            if (normalDomain != null){
                return Flowable.just(normalDomain);
            }else{
                return Flowable.error(new RxThrowable(ERROR_CODE_DOMAIN_FORBID, GET_PRODUCT_INFO_ERROR));
            }
        }
    }

    /**
     * The cache is used only when HTTP is already 1; otherwise the info is fetched and parsed
     * again.
     */
    private Flowable<ForwardInfo> getForwardInfo() {
        if (forwardInfo != null && forwardInfo.getHTTP() == 1) {
            return Flowable.just(this.forwardInfo);
        }else{
            return HttpRequestUtils.getForwardInfo(PeanuthullLaunchUtils.getUserInfo().getUserId())
                    .map(PeanuthullLaunchUtils::parseForwardInfo);
        }
    }

    /**
     * A fetch error becomes a new empty PeanuThullInfo, so the chain does not end here and that
     * object goes on to the type check.
     */
    private Flowable<PeanuThullInfo> getPeanuThullInfo(int userId) {
        if (peanuThullInfo != null) {
            return Flowable.just(peanuThullInfo);
        } else {
            return HttpRequestUtils.getPeanuThullInfo(userId)
                    .map(PeanuthullLaunchUtils::parsePeanuThullInfo)
                    .onErrorReturn(throwable -> new PeanuThullInfo());

        }
    }

    /**
     * Empty order serial or payment id stops before payment with a toast. Otherwise the pay
     * callbacks hide the loading dialog, and only onSuccess starts HTTP polling.
     */
    private void handleAliPay(String orderBillSn, String paymentId) {
        if (TextUtils.isEmpty(orderBillSn) || TextUtils.isEmpty(paymentId)){
            hideLoadingDialog();
            showToast(R.string.login_fail);
        }else{
            AliPayUtils.preParePay(orderBillSn, paymentId,
                    OpenTunnelActivity.this, new PayCallBack() {
                        @Override
                        public void onSuccess() {
                            hideLoadingDialog();
                            showToast(R.string.pay_success);
                            handlePaySuccess();
                        }

                        @Override
                        public void onError(int errorCode) {
                            hideLoadingDialog();
                            // Error code 3 gets the cancel toast, 1 the pay-info toast, and any
                            // other code the generic pay-failure toast.
                            if (errorCode == 3){
                                showToast(R.string.pay_cancel);
                            }else if (errorCode == 1){
                                showToast(R.string.get_pay_info_fail);
                            }else{
                                showToast(R.string.pay_fail);
                            }
                        }

                        @Override
                        public void onLoadPayApi() {
                            // Hides the loading dialog once the payment UI has loaded, since the
                            // result arrives later through onSuccess or onError.
                            hideLoadingDialog();
                        }
                    });

        }
    }

    /**
     * Shows the loading state, then schedules the first poll three seconds later.
     */
    private void handlePaySuccess() {
        if (processLoadingView != null){
            processLoadingView.startLoading();
        }
        doRequestHttp();
    }

    private void handlePrepareError() {
        hideLoadingDialog();
        showToast(R.string.pay_fail);
    }

    /**
     * Each call queues one delayed message, so only one poll is pending at a time while steps
     * reschedule themselves.
     */
    private void doRequestHttp() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_LOOP_OPEN_HTTP, LOOP_DELAY);
        }
    }

    /**
     * Each step checks whether payment has enabled HTTP forwarding, with at most 15 requests about
     * three seconds apart.
     */
    private void doLoopRequestHttpStatus() {
        doLoopCount++;
        // The counter is checked after the increment, so the sixteenth call ends polling with the
        // failure dialog instead of a request.
        if (doLoopCount > MAX_LOOP_REQUEST){
            processLoadingView.showOpenView();
            showDialogConfirm(getString(R.string.open_fail));
        }else{
            // Queries the server directly, not getForwardInfo, so a stale cached value cannot end
            // polling early.
            getForwardInfo = HttpRequestUtils.getForwardInfo(PeanuthullLaunchUtils.getUserInfo().getUserId())
                    .map(PeanuthullLaunchUtils::parseForwardInfo)
                    .compose(Subscribe.switchSchedulers())
                    .subscribe(info -> {
                        if (info.getHTTP() == 1){
                            openMapping(true);
                        }else{
                            // HTTP not yet enabled, or on error below, the next poll is scheduled;
                            // only the counter limit stops it.
                            doRequestHttp();
                        }
                    }, e -> doRequestHttp());
        }
    }

    /**
     * Back leaves through the base class's backActivity.
     */
    @Override
    public void onBackPressed() {
        backActivity();
    }

    /**
     * Both helpers check the showing state first, so repeated show or hide calls do nothing.
     */
    private void showLoadingDialog(){
        if (loadingDialog != null && !loadingDialog.isShowing()){
            loadingDialog.show();
        }
    }


    private void hideLoadingDialog(){
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismissLoadingDialog();
        }
    }

    /**
     * Called when the loading dialog's timeout elapses.
     */
    @Override
    public void onTimeOut() {
        showToast(R.string.connecte_time_out);
    }

    /**
     * Hides the dialog, removes any queued poll message so no step runs after destroy, and cancels
     * the stored subscriptions.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoadingDialog();
        if (mHandler != null){
            mHandler.removeMessages(MSG_LOOP_OPEN_HTTP);
        }
        Subscribe.cancelDisposable(getProductInfo, createMapping, getOrderId, getForwardInfo, requestPermission);
    }
}
