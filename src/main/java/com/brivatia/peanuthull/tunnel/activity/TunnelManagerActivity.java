/*
 * Main account screen that shows the server, account expiry, network state and the first port
 * mapping, and tracks error states in the errorCode bit set. onCreate starts the application's
 * service, builds the views, registers this activity as the mapping and status listener of
 * RPCReceiverPackageHandler, and fires account, domain and forward-info requests. Each result sets
 * or clears one or more flags through applyRequestFailOperation or applyRequestSuccessOperation,
 * and any real change re-renders the status area through handleLoginError. Network callbacks
 * toggle flag 2048 the same way. Subscriptions, the broadcast receiver and the network callback
 * are held in fields so onDestroy can release them.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.bean.DomainInfo;
import com.brivatia.peanuthull.tunnel.bean.MappingInfo;
import com.brivatia.peanuthull.tunnel.bean.PeanuThullInfo;
import com.brivatia.peanuthull.tunnel.bean.UserInfo;
import com.brivatia.peanuthull.tunnel.listeners.MappingStatusChangeCallBack;
import com.brivatia.peanuthull.tunnel.listeners.ServiceStatusChangeCallBack;
import com.brivatia.peanuthull.tunnel.util.DataFormatUtils;
import com.brivatia.peanuthull.tunnel.util.HttpRequestUtils;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.brivatia.peanuthull.tunnel.util.MappingManagerUtils;
import com.brivatia.peanuthull.tunnel.util.NetWorkUtil;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;
import com.brivatia.peanuthull.tunnel.util.RPCReceiverPackageHandler;
import com.brivatia.peanuthull.tunnel.util.StatisticUtil;
import com.brivatia.peanuthull.tunnel.util.Subscribe;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.brivatia.peanuthull.tunnel.util.WebViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;

public class TunnelManagerActivity extends BaseActivity implements MappingStatusChangeCallBack, ServiceStatusChangeCallBack {

    private View mappingItemView;

    private TextView open_tunnel_tips;

    private TextView second_tips;

    private TextView serverName;

    private TextView serverInfo;

    private static final String TAG = TunnelManagerActivity.class.getSimpleName();

    private TextView expire_data;

    private View divide_line;

    /**
     * Target opened by a tap on second_tips; handleLoginError sets it for each shown error and
     * clears it for flags 1 and 2048 and on success.
     */
    private String skipUrl;

    /**
     * Thirty-one days in seconds (31 × 86,400 = 2,678,400), compared against epoch seconds in
     * isExpireDayMonth.
     */
    private static final long ONE_MONTH = 31 * 24 * 60 * 60;

    /**
     * Local copy of the cached mappings, refilled by refreshMapping; only element 0 is drawn, and
     * the mapping_item click reads its domain and port.
     */
    private ArrayList<MappingInfo> mList;

    private BroadcastReceiver mReceiver;

    /**
     * Subscription handles, each replaced on its next request and all cancelled together in
     * onDestroy.
     */
    private Disposable disposable, getMappings, getAccountInfo, getDomainInfo, getForwardInfo, requestPermission;

    private TextView mappingName;

    private TextView localIp;

    private TextView networkIp;

    // Bit set of the currently active error states
    private int errorCode;

    private TextView connected_status;

    private ImageView connected_status_img;

    private View emptyStatus;

    private View mappingEmptyView;

    private TextView rate;

    private View moreView;

    /**
     * Blocks a second launch of the settings web view from repeated taps; onResume resets it.
     */
    private boolean isSkip;

    /**
     * Last network state seen; only a change in it touches flag 2048.
     */
    private boolean isConnected;

    /**
     * Stays null unless requestNetwork succeeded, so onDestroy unregisters only a callback that
     * was really registered.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TunnelApplication) getApplication()).startService();
        setContentView(R.layout.tunnel_manager_ui);
        setStatusBar(findViewById(R.id.contentView));
        // Starts as connected, so the first onAvailable callback counts as no change and leaves
        // flag 2048 clear.
        isConnected = true;
        // initView must run before changeConnected, because network callbacks lead to
        // handleLoginError, which writes to serverInfo and the other status views.
        initView();
        changeConnected();
        registerReceiver();
        UIUtils.checkVersionForbiddenStatus(this);
    }

    private void initView() {
        // When the permission check emits, the application's log manager is fetched; errors are
        // only logged.
        requestPermission = checkPermission().subscribe(aBoolean -> {
            if (app != null) {
                app.getLogManager();
            }
        }, throwable -> LogUtil.i("phtunnel", "throwable" + throwable.getMessage()));
        StatisticUtil.sendSensorViewScreen("\u8bbf\u95ee", "\u8bbf\u95ee_\u754c\u9762");
        // May be null; every later use in this method checks it first.
        UserInfo userInfo = PeanuthullLaunchUtils.getUserInfo();
        // Registers this activity for mapping and status events; those events arrive through the
        // overridden callback methods below.
        RPCReceiverPackageHandler.setOnMappingStatusChangeListener(this);
        RPCReceiverPackageHandler.setOnStatusChangeListener(this);
        // The three requests run asynchronously, and each result only moves its own error flags.
        refreshAccountInfo();
        refreshDomainInfo();
        refreshForwardInfo();
        TextView username = findViewById(R.id.account_name);
        username.setText(getUserName());
        divide_line = findViewById(R.id.divide_line);
        serverName = findViewById(R.id.server_name);
        PeanuThullInfo peanuThullInfo = PeanuthullLaunchUtils.getPeanuThullInfo();
        if (peanuThullInfo != null) {
            serverName.setText(peanuThullInfo.getServicename());
        }
        open_tunnel_tips = findViewById(R.id.open_tunnel_tips);
        expire_data = findViewById(R.id.expire_data);
        // Tapping the expiry date logs an upgrade event, then opens the pricing page in a web view
        // with the stored credentials, or shows a toast when offline.
        expire_data.setOnClickListener(v -> {
            upgradeEvent();
            if (NetWorkUtil.hasActiveNet(getApplicationContext())) {
                WebViewUtils.redirectURL("https://shop.example/price/", TunnelManagerActivity.this, getUserName(), getPassword());
            } else {
                showToast(R.string.neterror);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        connected_status_img = findViewById(R.id.connected_status_img);
        emptyStatus = findViewById(R.id.empty);
        if (userInfo != null) {
            refreshExpireData(userInfo.getExpiretime());
        }
        connected_status = findViewById(R.id.connected_status);
        // errorCode starts at 0, so the screen begins in the connected state until a flag is set.
        connected_status.setText(R.string.connected_success);
        serverInfo = findViewById(R.id.server_info);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getPublish_ip())) {
            serverInfo.setText(userInfo.getPublish_ip());
        }
        second_tips = findViewById(R.id.second_tips);
        // Hidden until handleLoginError shows a follow-up tip for an error.
        second_tips.setVisibility(View.GONE);
        mappingEmptyView = findViewById(R.id.empty_view);
        mappingItemView = findViewById(R.id.mapping_item);
        moreView = findViewById(R.id.more);
        mappingName = findViewById(R.id.mapped_name);
        localIp = findViewById(R.id.localIp);
        networkIp = findViewById(R.id.networkIp);
        rate = findViewById(R.id.rate);
        // Runs last because the listeners reference second_tips and moreView, and it ends by
        // drawing the mapping row.
        applyUseListener();
    }

    private void applyUseListener() {
        // The more link is visible only with two or more mappings and opens the full list.
        moreView.setOnClickListener(v -> {
            StatisticUtil.sendSensorEvent("\u4e3b\u754c\u9762", "\u4e3b\u754c\u9762_\u6620\u5c04\u5217\u8868_\u66f4\u591a");
            startActivity(new Intent(TunnelManagerActivity.this, MappingListActivity.class));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        findViewById(R.id.self_diagnose).setOnClickListener(v -> {
            StatisticUtil.sendSensorEvent("\u4e3b\u754c\u9762", "\u4e3b\u754c\u9762_\u81ea\u8bca\u65ad");
            if (NetWorkUtil.hasActiveNet(getApplicationContext())) {
                Intent intent = new Intent(TunnelManagerActivity.this, DiagnosisDomainActivity.class);
                // False asks the diagnosis screen for a general self-check; the mapping row passes
                // true with a domain and port.
                intent.putExtra("domain_diagnosis", false);
                startActivity(intent);
            } else {
                showToast(R.string.neterror);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        findViewById(R.id.manager).setOnClickListener(v -> {
            StatisticUtil.sendSensorEvent("\u4e3b\u754c\u9762", "\u4e3b\u754c\u9762_\u7ba1\u7406\u82b1\u751f\u58f3");
            startActivity(new Intent(TunnelManagerActivity.this, PeanuThullDownloadActivity.class));
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        second_tips.setOnClickListener(v -> {
            upgradeEvent();
            if (NetWorkUtil.hasActiveNet(this)) {
                // The link that handleLoginError assigns for flag 4 (service expired) goes to the
                // upgrade flow; any other non-empty link opens in a web view with the stored
                // credentials; an empty link does nothing.
                if ("http://short.example/bqWXJb".equals(skipUrl)) {
                    goToUpgradeService();
                    StatisticUtil.sendSensorEvent("\u8bbf\u95ee", "\u8bbf\u95ee_\u8d2d\u4e70\u670d\u52a1");
                } else if (!TextUtils.isEmpty(skipUrl)) {
                    WebViewUtils.redirectURL(skipUrl, this, getUserName(), getPassword());
                }
            } else {
                showToast(R.string.neterror);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        findViewById(R.id.add_mapping).setOnClickListener(v -> {
            UIUtils.handleDownloadManager(TunnelManagerActivity.this);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        findViewById(R.id.open_tunnel_tips).setOnClickListener(v -> {
            if (NetWorkUtil.hasActiveNet(TunnelManagerActivity.this)) {
                goToUpgradeService();
                StatisticUtil.sendSensorEvent("\u8bbf\u95ee", "\u8bbf\u95ee_\u5347\u7ea7\u5185\u7f51");
            } else {
                showToast(R.string.neterror);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        findViewById(R.id.mapping_item).setOnClickListener(v -> {
            if (NetWorkUtil.hasActiveNet(TunnelManagerActivity.this)) {
                Intent intent = new Intent(TunnelManagerActivity.this, DiagnosisDomainActivity.class);
                intent.putExtra("domain_diagnosis", true);
                // Diagnoses only the first mapping, the one shown in the row.
                intent.putExtra("domain", mList.get(0).getDomain());
                intent.putExtra("port", mList.get(0).getPort());
                startActivity(intent);
            } else {
                showToast(R.string.neterror);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        findViewById(R.id.skip_me).setOnClickListener(v -> {
            StatisticUtil.sendSensorEvent("\u4e3b\u754c\u9762", "\u4e3b\u754c\u9762_\u8bbe\u7f6e");
            if (NetWorkUtil.hasActiveNet(v.getContext())) {
                // The first tap sets isSkip, so further taps are ignored until onResume clears it.
                if (!isSkip) {
                    isSkip = true;
                    Intent intent = new Intent(this, MainWebViewActivity.class);
                    intent.putExtra("LOGIN", true);
                    intent.putExtra("MAIN_URL", "https://forward.example");
                    startActivity(intent);
                }
            } else {
                showToast(R.string.neterror);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // Draws the mapping row from the cached mapping info without a network call.
        refreshMapping();
    }


    private void upgradeEvent() {
        // Sends the type id of the current PeanuThullInfo as a string, or "0" when none is loaded.
        StatisticUtil.sendSensorEvent("\u4e3b\u754c\u9762", "\u4e3b\u754c\u9762_\u5347\u7ea7/\u7eed\u8d39", String.valueOf(PeanuthullLaunchUtils.getPeanuThullInfo() != null ? PeanuthullLaunchUtils.getPeanuThullInfo().getTypeId() : 0));
    }

    @Override
    public void doRefreshMappings() {
        // Fetches and parses the mappings for the current user; on success the emitted list itself
        // is not used, and refreshMapping redraws from PeanuthullLaunchUtils.getMappingInfo
        // instead.
        getMappings = HttpRequestUtils.getMappings(PeanuthullLaunchUtils.getUserInfo().getUserId()).
                map(PeanuthullLaunchUtils::parseMapping).compose(Subscribe.switchSchedulers())
                .subscribe(arrayList -> {
                    refreshMapping();
                }, throwable -> LogUtil.i(TAG, "doRefreshMappings>>>" + throwable.getMessage()));
    }

    @Override
    public void refreshAccountInfo() {
        // Negative expiredays sets flag 4 (service expired). Otherwise flag 4 is cleared, and the
        // upgrade tip is shown only when isPublicnet is true. A null result changes no flags.
        // Example: expiredays -1 sets flag 4, so the server line reads service_expire.
        getAccountInfo = HttpRequestUtils.getPeanuThullInfo(PeanuthullLaunchUtils.getUserInfo().getUserId()).map(PeanuthullLaunchUtils::parsePeanuThullInfo)
                .compose(Subscribe.switchSchedulers()).subscribe(peanuThullInfo -> {
                    LogUtil.i(TAG, "result>>>" + peanuThullInfo);
                    if (peanuThullInfo != null && peanuThullInfo.getExpiredays() < 0) {
                        applyRequestFailOperation(4);
                    } else if (peanuThullInfo != null) {
                        applyRequestSuccessOperation(4);
                        open_tunnel_tips.setVisibility(peanuThullInfo.isPublicnet() ? View.VISIBLE : View.GONE);
                    }
                    // Server name and expiry date are refreshed from any non-null result, whether
                    // or not it is expired.
                    if (peanuThullInfo != null) {
                        serverName.setText(peanuThullInfo.getServicename());
                        refreshExpireData(peanuThullInfo.getExpiretime());
                    }
                }, throwable -> LogUtil.i(TAG, "refreshAccountInfo " + throwable.getMessage()));
    }

    /**
     * Shows the formatted date with a " >" suffix, in red when expiry is within a month either way
     * of now and blue otherwise. The date and its divider are hidden when the input or the
     * formatted text is empty.
     */
    private void refreshExpireData(String expireTime) {
        if (!TextUtils.isEmpty(expireTime)) {
            String expireData = UIUtils.getSimpleData(expireTime);
            if (!TextUtils.isEmpty(expireData)) {
                expire_data.setText(String.format("%s >", expireData));
                expire_data.setTextColor(getResources().getColor(isExpireDayMonth(expireTime) ? R.color.text_red : R.color.text_blue));
                expire_data.setVisibility(View.VISIBLE);
                divide_line.setVisibility(View.VISIBLE);
            } else {
                divide_line.setVisibility(View.GONE);
                expire_data.setVisibility(View.GONE);
            }
        } else {
            divide_line.setVisibility(View.GONE);
            expire_data.setVisibility(View.GONE);
        }
    }

    /**
     * Reads expireTime as epoch seconds, because it is compared with currentTimeMillis / 1000.
     * Returns true when expiry is up to ONE_MONTH ahead of now or less than ONE_MONTH behind it.
     * Example: with now at 1,000,000,000 and expiry at 1,001,000,000, the gap is 1,000,000, which
     * is at most 2,678,400, so the result is true; expiry ten days ago also gives true. A parsed
     * value that is not positive gives false.
     */
    private boolean isExpireDayMonth(String expireTime) {
        long time = DataFormatUtils.string2Long(expireTime);
        if (time > 0) {
            long currentTime = System.currentTimeMillis() / 1000;
            return time <= currentTime + ONE_MONTH && time >= currentTime ||
                    (currentTime > time && time + ONE_MONTH > currentTime);
        }
        return false;
    }

    @Override
    public void refreshForwardInfo() {
        // Status 1 sets flag 32 (no traffic) and status 2 sets flag 512 (account forbidden); any
        // other status clears both. Setting one does not clear the other, so after a 2 followed by
        // a 1 both bits stay set, and the later 512 branch in handleLoginError decides the text.
        getForwardInfo = HttpRequestUtils.getForwardInfo(PeanuthullLaunchUtils.getUserInfo().getUserId()).
                map(PeanuthullLaunchUtils::parseForwardInfo).compose(Subscribe.switchSchedulers()).subscribe(forwardInfo -> {
                    if (forwardInfo.getStatus() == 1) {
                        applyRequestFailOperation(32);
                    } else if (forwardInfo.getStatus() == 2) {
                        applyRequestFailOperation(512);
                    } else {
                        applyRequestSuccessOperation(32);
                        applyRequestSuccessOperation(512);
                    }
                }, throwable -> LogUtil.i(TAG, "refreshForwardInfo " + throwable.getMessage()));
    }

    @Override
    public void refreshDomainInfo() {
        // The domain list is reduced to one int by MappingManagerUtils.parseDomainInfo: 0 sets
        // flag 256 (no domain), 1 sets flag 2 (no real-name check), 2 sets flag 1024 (domain
        // locked). Any other value clears all three and redraws the mapping row. As with forward
        // info, setting one of these flags does not clear the others.
        getDomainInfo = HttpRequestUtils.getDomains(PeanuthullLaunchUtils.getUserInfo().getUserId())
                .map(PeanuthullLaunchUtils::parseDomainInfo).map(MappingManagerUtils::parseDomainInfo)
                .compose(Subscribe.switchSchedulers()).subscribe(result -> {
                    LogUtil.i(TAG, "result>>>>" + result);
                    if (result == 0) {
                        applyRequestFailOperation(256);
                    } else if (result == 1) {
                        applyRequestFailOperation(2);
                    } else if (result == 2) {
                        applyRequestFailOperation(1024);
                    } else {
                        applyRequestSuccessOperation(256);
                        applyRequestSuccessOperation(2);
                        applyRequestSuccessOperation(1024);
                        refreshMapping();
                    }
                }, throwable -> LogUtil.i(TAG, "refreshDomainInfo " + throwable.getMessage()));
    }

    /**
     * Sets the bit only when it is clear, so the XOR acts as a set, and the screen re-renders only
     * on a real change. Example: errorCode 0 with flag 4 becomes 4; calling again with 4 returns
     * early.
     */
    private void applyRequestFailOperation(int errorFlag) {
        if (hasOperation(errorCode, errorFlag)) {
            return;
        }
        errorCode = xorOperation(errorCode, errorFlag);
        handleLoginError(errorCode);
    }

    /**
     * Mirror of the fail case: the bit is flipped only when it is set, so the XOR acts as a clear.
     * Example: errorCode 6 cleared of flag 2 becomes 4.
     */
    private void applyRequestSuccessOperation(int errorFlag) {
        if (!hasOperation(errorCode, errorFlag)) {
            return;
        }
        errorCode = xorOperation(errorCode, errorFlag);
        handleLoginError(errorCode);
    }

    private void refreshMapping() {
        // Tells every BaseActivity held by the application to refresh its mappings before this
        // screen redraws its own row.
        notificationRefreshMapping();
        if (mList == null) {
            mList = new ArrayList<>();
        }
        mList.clear();
        ArrayList<MappingInfo> mappingInfos = PeanuthullLaunchUtils.getMappingInfo();
        if (mappingInfos != null && mappingInfos.size() > 0) {
            mList.addAll(mappingInfos);
        }
        // The more link needs a second mapping, because the row only shows the first one.
        moreView.setVisibility(mList.size() > 1 ? View.VISIBLE : View.GONE);
        if (mList.size() > 0) {
            mappingItemView.setVisibility(View.VISIBLE);
            mappingEmptyView.setVisibility(View.GONE);
            MappingInfo mapping = mList.get(0);
            HashMap<String, DomainInfo> domainInfo = PeanuthullLaunchUtils.getDomainInfo();
            if (domainInfo != null) {
                DomainInfo domainInfo1 = domainInfo.get(mapping.getDomain());
                if (domainInfo1 != null) {
                    // Marks the mapping's HTTPS as expired when its domain is not SSL, the
                    // certificate status is at least 1, and the forwarding type is 3; the flag is
                    // written onto the mapping object taken from the list.
                    mapping.setHttpsExpired(!domainInfo1.isSSL() && domainInfo1.getCertStatus() >= 1 && mapping.getFwtype() == 3);
                }
            }
            // The row is greyed out and disabled when the mapping is forbidden or its HTTPS has
            // expired.
            boolean mappingAvailable = !mapping.isIsforbid() && !mapping.isHttpsExpired();
            updateMappingAvailable(mappingAvailable);
            mappingName.setText(mapping.getMemo());
            localIp.setText(mapping.getServicehost() + ":" + mapping.getServiceport());
            networkIp.setText(MappingManagerUtils.getNetworkInfo(mapping));
            // The listener is set again on each redraw so it captures the current first mapping;
            // only HTTP or HTTPS addresses open in a browser.
            networkIp.setOnClickListener(v -> {
                if (MappingManagerUtils.isHttps(mapping) || MappingManagerUtils.isHttp(mapping)) {
                    UIUtils.openBrowser(MappingManagerUtils.getNetworkInfo(mapping), this);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            });
            // updateMappingAvailable has already made networkIp white, and these calls replace
            // that with the protocol colour only for an available mapping.
            if (mappingAvailable) {
                if (MappingManagerUtils.isHttps(mapping)) {
                    networkIp.setTextColor(getResources().getColor(R.color.color_https_mapping));
                } else if (MappingManagerUtils.isHttp(mapping)) {
                    networkIp.setTextColor(getResources().getColor(R.color.color_http_mapping));
                }
            }
            // A negative bandwidth is shown as 0, so -1 becomes "0" followed by the unit string.
            rate.setText(Math.max(mapping.getBandwidth(), 0) + getString(R.string.manager_page_vel_unit));
        } else {
            mappingEmptyView.setVisibility(View.VISIBLE);
            mappingItemView.setVisibility(View.GONE);
        }
    }

    private void notificationRefreshMapping() {
        TunnelApplication application = (TunnelApplication) getApplication();
        if (application.getAllActivity() != null && application.getAllActivity().size() > 0) {
            for (Activity activity : application.getAllActivity()) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).onRefreshMapping();
                }
            }
        }
    }

    /**
     * Switches the row between its normal and disabled look: background, the four value texts and
     * the three label texts.
     */
    private void updateMappingAvailable(boolean mappingAvailable) {
        mappingItemView.setEnabled(mappingAvailable);
        mappingItemView.findViewById(R.id.content_view).setBackgroundResource(mappingAvailable ? R.drawable.refresh_button_selector : R.drawable.refresh_button_enable);
        mappingName.setTextColor(getResources().getColor(mappingAvailable ? R.color.white : R.color.color_enable));
        localIp.setTextColor(getResources().getColor(mappingAvailable ? R.color.white : R.color.color_enable));
        networkIp.setTextColor(getResources().getColor(mappingAvailable ? R.color.white : R.color.color_enable));
        rate.setTextColor(getResources().getColor(mappingAvailable ? R.color.white : R.color.color_enable));
        ((TextView) mappingItemView.findViewById(R.id.local_text)).setTextColor(getResources().getColor(mappingAvailable ? R.color.text_gray99 : R.color.color_enable));
        ((TextView) mappingItemView.findViewById(R.id.rate_text)).setTextColor(getResources().getColor(mappingAvailable ? R.color.text_gray99 : R.color.color_enable));
        ((TextView) mappingItemView.findViewById(R.id.network_text)).setTextColor(getResources().getColor(mappingAvailable ? R.color.text_gray99 : R.color.color_enable));
    }

    @Override
    public void loginComplete() {
        LogUtil.i(TAG, "onLoginSucceed>>>");
        // A completed login marks the network as up and clears flag 1 (offline) and flag 128
        // (reconnecting).
        isConnected = true;
        applyRequestSuccessOperation(1);
        applyRequestSuccessOperation(128);
    }

    @Override
    public void offline(int code, boolean isOraySl) {
        super.offline(code, isOraySl);
        LogUtil.i(TAG, "offline>>>" + code + "oraySl" + isOraySl);
        if (isOraySl) {
            // Both branches set flag 1, so the server line shows the offline message whichever
            // value isOraySl has.
            applyRequestFailOperation(1);
        } else {
            applyRequestFailOperation(1);
        }
    }

    @Override
    public void refreshRelName() {

    }

    @Override
    public void retryLogin() {
        LogUtil.i(TAG, "onTryLogin>>>");
        // Flag 128 stays set until loginComplete clears it.
        applyRequestFailOperation(128);
    }

    /**
     * Checks the flags in a fixed order, and each match overwrites the server text, so the last
     * set flag in this order decides what is shown: 64, 1, 8, 32, 256, 512, 1024, 4, 2, 128, 2048.
     * Example: error 6 (flags 4 and 2) ends on no_real_name with the real-name link, because flag
     * 2 is checked after flag 4.
     */
    private void handleLoginError(int error) {
        LogUtil.i("phtunnel", "handleLoginError>>>" + error);
        // Orange is the default for every error state; applyConnectedSuccess later replaces it
        // with white.
        serverInfo.setTextColor(getResources().getColor(R.color.button_orange_color_normal));
        if (hasOperation(error, 64)) {
            showErrorAccountOrPwd();
        }
        if (hasOperation(error, 1)) {
            serverInfo.setText(R.string.frowrad_status_error);
            second_tips.setVisibility(View.GONE);
            skipUrl = "";
        }
        if (hasOperation(error, 8)) {
            serverInfo.setText(R.string.account_locked);
            second_tips.setVisibility(View.VISIBLE);
            second_tips.setText(R.string.contract_us);
            skipUrl = "http://support.example/";
        }
        if (hasOperation(error, 32)) {
            serverInfo.setText(getString(R.string.none_flow));
            second_tips.setText(R.string.none_flow_tips);
            second_tips.setVisibility(View.VISIBLE);
            skipUrl = "https://shop.example/price/";
        }
        if (hasOperation(error, 256)) {
            serverInfo.setText(getString(R.string.no_domain));
            second_tips.setText(R.string.register_domain);
            second_tips.setVisibility(View.VISIBLE);
            skipUrl = "http://short.example/aGtWds";
        }
        if (hasOperation(error, 512)) {
            serverInfo.setText(R.string.account_forbid);
            second_tips.setVisibility(View.VISIBLE);
            second_tips.setText(R.string.contract_us);
            skipUrl = "http://support.example/";
        }
        if (hasOperation(error, 1024)) {
            serverInfo.setText(R.string.domain_lock);
            second_tips.setVisibility(View.VISIBLE);
            second_tips.setText(R.string.domain_lock_real_name);
            skipUrl = "https://console.example/account/real-name/";
        }
        if (hasOperation(error, 4)) {
            serverInfo.setText(R.string.service_expire);
            second_tips.setVisibility(View.VISIBLE);
            second_tips.setText(R.string.upgrade_service);
            skipUrl = "http://short.example/bqWXJb";
        }
        if (hasOperation(error, 2)) {
            serverInfo.setText(R.string.no_real_name);
            second_tips.setText(R.string.no_real_name_tips);
            second_tips.setVisibility(View.VISIBLE);
            skipUrl = "https://console.example/account/real-name/";
        }
        // This branch hides the tip but keeps whatever skipUrl an earlier branch set.
        if (hasOperation(error, 128)) {
            serverInfo.setText(R.string.is_connected);
            second_tips.setVisibility(View.GONE);
            serverInfo.setTextColor(getResources().getColor(R.color.button_orange_color_normal));
            StatisticUtil.sendSensorEvent("\u8bbf\u95ee", "\u8bbf\u95ee_\u91cd\u767b\u82b1\u751f\u58f3");
        }
        if (hasOperation(error, 2048)) {
            serverInfo.setText(R.string.network_error_tips);
            second_tips.setVisibility(View.GONE);
            skipUrl = "";
        }
        // The flags are positive single bits up to 2048, so errorCode is never negative and this
        // test is true only when no flag is set.
        if (error <= 0) {
            applyConnectedSuccess();
        } else {
            applyConnectedFail();
        }
    }

    private boolean hasOperation(int originFlag, int newFlag) {
        return (originFlag & newFlag) != 0;
    }

    private int xorOperation(int originFlag, int newFlag) {
        return originFlag ^ newFlag;
    }

    /**
     * Restores the public IP line when it is known, in white, and removes any pending tip and
     * link.
     */
    private void applyConnectedSuccess() {
        UserInfo userInfo = PeanuthullLaunchUtils.getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getPublish_ip())) {
            serverInfo.setText(userInfo.getPublish_ip());
        }
        serverInfo.setTextColor(Color.WHITE);
        connected_status_img.setImageResource(R.drawable.mapping_info_success);
        emptyStatus.setVisibility(View.VISIBLE);
        connected_status.setText(R.string.connected_success);
        second_tips.setVisibility(View.GONE);
        skipUrl = "";
    }

    private void applyConnectedFail() {
        connected_status.setText(R.string.connected_fail);
        connected_status_img.setImageResource(R.drawable.mapping_info_fail);
        emptyStatus.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Allows the settings web view to be opened again after returning to this screen.
        isSkip = false;
    }

    @Override
    public void onBackPressed() {
        backActivity();
    }

    /**
     * Listens for screen-on and user-present broadcasts; the receiver only logs them and reports
     * them to the analytics helper, and onDestroy unregisters it.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
                LogUtil.i(TAG, "onReceiver>>>>>" + intent.getAction());
            }
        };
        registerReceiver(mReceiver, intentFilter);
    }

    private void changeConnected() {
        // Network callbacks exist only from API 21, so older devices never toggle flag 2048.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    // An empty request matches any network, so onAvailable and onLost follow
                    // general connectivity.
                    NetworkRequest networkRequest = new NetworkRequest.Builder().build();
                    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onLost(Network network) {
                            super.onLost(network);
                            handleNetWorkChange(false);
                        }

                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            handleNetWorkChange(true);
                        }
                    };
                    // If requestNetwork throws, the exception is only logged and mNetworkCallback
                    // stays null.
                    connectivityManager.requestNetwork(networkRequest, networkCallback);
                    mNetworkCallback = networkCallback;
                } catch (Exception exception) {
                    LogUtil.i(TAG, "changeConnected>>>>" + exception.getLocalizedMessage());
                }
            }
        }
    }

    private void handleNetWorkChange(boolean isConnected) {
        // The state is re-emitted through switchSchedulers before use, and it acts only when it
        // differs from isConnected. Example: onLost while connected sets isConnected false and
        // flag 2048, and the screen shows network_error_tips in the failed state.
        disposable = Flowable.just(isConnected).compose(Subscribe.switchSchedulers()).subscribe(aBoolean -> {
            if (this.isConnected != aBoolean) {
                this.isConnected = aBoolean;
                if (isConnected) {
                    applyRequestSuccessOperation(2048);
                } else {
                    applyRequestFailOperation(2048);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels all six subscription handles so no later result reaches views that are being
        // destroyed.
        Subscribe.cancelDisposable(disposable, getMappings, getAccountInfo, getDomainInfo, getForwardInfo, requestPermission);
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // Set only once requestNetwork has taken it.
        if (mNetworkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(mNetworkCallback);
        }
    }
}
