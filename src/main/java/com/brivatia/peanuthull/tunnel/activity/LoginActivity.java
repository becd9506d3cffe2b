/*
 * Runs the sign-in screen: it gates use on the privacy-policy dialog, checks the entered account
 * and password, and turns a successful login into a device binding and a routing decision. A
 * manual login hashes the password, trades it for an access token, then joins the same chain that
 * auto-login uses. That chain finds the device serial, binds it to the account, fetches the user's
 * mappings, then runs a version-notice check before the next screen opens. The shared loading
 * dialog is shown before each chain and dismissed on every result, and both subscriptions are
 * cancelled in onDestroy.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.bean.MappingInfo;
import com.brivatia.peanuthull.tunnel.bean.UserInfo;
import com.brivatia.peanuthull.tunnel.bean.VersionStatusBean;
import com.brivatia.peanuthull.tunnel.constant.Constants;
import com.brivatia.peanuthull.tunnel.dialog.BaseCommonButtonDialog;
import com.brivatia.peanuthull.tunnel.dialog.CustomDialog;
import com.brivatia.peanuthull.tunnel.dialog.LoadingDialog;
import com.brivatia.peanuthull.tunnel.popup.RequestPermissionPopup;
import com.brivatia.peanuthull.tunnel.popup.UserPolicyPermissionDialog;
import com.brivatia.peanuthull.tunnel.throwable.RxThrowable;
import com.brivatia.peanuthull.tunnel.util.AppHelper;
import com.brivatia.peanuthull.tunnel.util.BuildConfig;
import com.brivatia.peanuthull.tunnel.util.HttpRequestUtils;
import com.brivatia.peanuthull.tunnel.util.JSONUtils;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.brivatia.peanuthull.tunnel.util.MD5;
import com.brivatia.peanuthull.tunnel.util.NetWorkUtil;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;
import com.brivatia.peanuthull.tunnel.util.RefreshTokenUtils;
import com.brivatia.peanuthull.tunnel.util.SPUtils;
import com.brivatia.peanuthull.tunnel.util.SensorDataAnalytics;
import com.brivatia.peanuthull.tunnel.util.StatisticUtil;
import com.brivatia.peanuthull.tunnel.util.Subscribe;
import com.brivatia.peanuthull.tunnel.util.TextWatcherPasswordUtils;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.brivatia.peanuthull.tunnel.wrapper.TextChangeWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.advert.oaid.SAOaidHelper;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.reactivestreams.Publisher;

public class LoginActivity extends BaseActivity implements LoadingDialog.OnTimeoutListener {

    private static final String TAG = "LoginActivity";
    private static final String DEFAULT_PASSWORD = "12345678";
    /**
     * Used both as the request code for the register screen and as the result code that screen
     * must return before its credentials are used.
     */
    private static final int REQUEST_CODE = 10;
    private EditText et_account;
    private EditText et_password;
    private TextView tv_forget_password;
    private ImageButton show_open_eye;
    private CheckBox checkBox;
    private Button btn_login;
    private View btn_register;
    private String mAccount;
    private String mPassword;
    private boolean isShowPassword = false;
    /**
     * True when mPassword already holds a hashed value rather than typed text, so saveLoginInfo
     * and doLogin skip hashing it again.
     */
    private boolean isMD5Password = false;
    private boolean isRequestPermission = false;//判断是否申请个人信息保护政策权限
    private Disposable doLoginDisposable;
    private Disposable passLoginDisposable;
    private LoadingDialog loadingDialog;
    private View contentView;
    private RequestPermissionPopup requestPermissionDialog;
    private CustomDialog customDialog;

    /**
     * Window y of the login button's top edge, refreshed on each ACTION_DOWN and used as the lower
     * bound of the keep-keyboard band.
     */
    private int login_top;
    /**
     * Window y of the account field's top edge, the upper bound of that band.
     */
    private int content_top;
    private int retryCount = 0;//绑定账号失败后的重试次数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        StatisticUtil.sendSensorViewScreen("登录", "登录_界面");
        setStatusBar(findViewById(R.id.contentView));
        et_account = findViewById(R.id.et_account);
        et_password = findViewById(R.id.et_password);
        tv_forget_password = findViewById(R.id.tv_forget_password);
        show_open_eye = findViewById(R.id.show_open_eye);
        checkBox = findViewById(R.id.agree_privacy);
        TextWatcherPasswordUtils.setPasswordTextWatcher(show_open_eye, et_password);
        btn_login = findViewById(R.id.btn_login);
        btn_register = findViewById(R.id.btn_regist);
        contentView = findViewById(android.R.id.content);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setTips(R.string.logining);
        // After 45 000 ms the dialog calls onTimeOut, which only shows a toast; the request chains
        // themselves keep running.
        loadingDialog.setTimeOut(45 * 1000);
        loadingDialog.setOnTimeoutListener(this);
    }

    private void initData() {
        boolean isLogOut = SPUtils.getBoolean("LOGOUT", false, LoginActivity.this);
        isRequestPermission = SPUtils.getBoolean("REQUEST_POLICY_PERMISSION", false, LoginActivity.this);
        mAccount = SPUtils.getString("USER_NAME", "", LoginActivity.this);
        // The stored hashed password is cleared on every start, so the only credential reused
        // across launches is the access token.
        SPUtils.putString("MD5_PASSWORD", "", LoginActivity.this);
        // The token is read once here and later decides whether auto-login is tried.
        String accessToken = RefreshTokenUtils.getInstance().getAccessToken();
        et_account.setText(mAccount);
        if (!TextUtils.isEmpty(mPassword)) {
            isMD5Password = true;
            et_password.setText(DEFAULT_PASSWORD);
            isShowPassword = false;
            UIUtils.isShowPassword(isShowPassword, et_password, show_open_eye);
        }
        //尚未同意个人信息保护政策时弹出政策对话框
        if (!isRequestPermission) {
            UserPolicyPermissionDialog userPolicyPermissionDialog = new UserPolicyPermissionDialog(this);
            userPolicyPermissionDialog.setOnUserPolicyListener(new UserPolicyPermissionDialog.UserPolicyListener() {
                @Override
                public void onAgreePolicy() {
                    // The flag is set in memory as well as in preferences, because doAutoLogin's
                    // condition and later code read the field rather than preferences.
                    isRequestPermission = true;
                    SPUtils.putBoolean("REQUEST_POLICY_PERMISSION", true, LoginActivity.this);
                    AppHelper.initWithPermission(getApplication());
                    // The runtime-permission popup is only shown when BuildConfig.hasM() is true;
                    // the OAID lookup runs either way.
                    if (BuildConfig.hasM()) {
                        requestPermissionDialog = new RequestPermissionPopup(LoginActivity.this);
                        requestPermissionDialog.show(contentView);
                    }
                    getOaid();
                }

                @Override
                public void onCancelPolicy() {
                    // The dialog is built once and kept in the field, so repeated cancels show the
                    // same instance instead of stacking new ones.
                    if (customDialog == null) {
                        customDialog = new CustomDialog(LoginActivity.this).setDialogTitle(getString(R.string.g_dialog_title))
                                .setDialogMessage(getString(R.string.policy_cancel_tips))
                                .setCancelMessage(getString(R.string.dialog_not_used_temporarily))
                                .setConfirmMessage(getString(R.string.dialog_view_agreement))
                                .setCancelListener((dialog, which) -> {
                                    // Choosing not to use the app for now leaves through exit(),
                                    // so the screen cannot be used without agreeing.
                                    exit();
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                });
                    }
                    if (customDialog != null && !customDialog.isShowing()) {
                        customDialog.show();
                    }
                }

                @Override
                public void openPolicyOrTermsUrl(String url) {
                    if (NetWorkUtil.hasActiveNet(getApplicationContext())) {
                        Intent intent = new Intent(LoginActivity.this, OtherWebViewActivity.class);
                        intent.putExtra("other_url", url);
                        startActivity(intent);
                    } else {
                        showToast(R.string.neterror);
                    }
                }
            });
            // Posting defers showing the popup until the content view has been attached and laid
            // out, which the popup needs as its anchor.
            contentView.post(() -> userPolicyPermissionDialog.show(contentView));
        } else {
            getOaid();
        }
        //只有在有登录信息且非logout时，才尝试自动登录
        if (!TextUtils.isEmpty(accessToken) && !isLogOut && isRequestPermission) {
            showLoading();
            doAutoLogin();
        } else {
            showDownLoadDialog();
        }
    }

    //获取oaid，并在尚未保存时保存其md5值
    private void getOaid() {
        // Uses a single dummy item so the lookup runs inside the scheduler switch applied below,
        // and any exception reaches the error callback instead of crashing.
        Flowable.just(1)
                .map(integer -> {
                    // Only computes the hash when none is stored yet; an empty OAID stores
                    // nothing, so a later start tries again.
                    if (TextUtils.isEmpty(SPUtils.getString("RAMDOM_SYSTEM_MAC_KEY", "", LoginActivity.this))) {
                        String oaId = SAOaidHelper.getOAID(LoginActivity.this);
                        if (!TextUtils.isEmpty(oaId)) {
                            String ramdomSystemMac = MD5.getMd5(oaId);
                            // The key is checked again before writing, so a value stored in the
                            // meantime is not overwritten.
                            if (TextUtils.isEmpty(SPUtils.getString("RAMDOM_SYSTEM_MAC_KEY", "", LoginActivity.this))) {
                                SPUtils.putString("RAMDOM_SYSTEM_MAC_KEY", ramdomSystemMac, LoginActivity.this);
                            }
                        }
                    }
                    return true;
                })
                .compose(Subscribe.switchSchedulers())
                .subscribe(success -> {
                }, e -> LogUtil.e(TAG, "get oaid failure for " + e.getMessage()));
    }

    private void initListener() {
        //键盘完成键触发登录
        et_password.setOnEditorActionListener((v, actionId, event) -> {
            // Only IME_ACTION_DONE is consumed; other actions return false and keep the default
            // keyboard behaviour.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // performClick runs the same listener as a tap, including the agreement checkbox
                // check.
                btn_login.performClick();
                return true;
            }
            return false;
        });

        findViewById(R.id.account_register_link).setOnClickListener(v -> {
            skipLocalWeb("http://links.vendor.example/register-policy");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        //已同意并阅读
        findViewById(R.id.account_private_policy).setOnClickListener(v -> {
            skipLocalWeb("http://links.vendor.example/private-policy");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        et_password.addTextChangedListener(new TextChangeWrapper() {
            @Override
            public void afterTextChanged(Editable edt) {
                super.afterTextChanged(edt);
                // Once a stored hash is in the field, any edit clears the whole field and drops
                // the flag, so the user retypes a full password. The setText("") call fires this
                // watcher again, but the flag is already false by then, so it does not loop.
                if (isMD5Password) {
                    isMD5Password = false;
                    et_password.setText("");
                }
            }
        });
        show_open_eye.setOnClickListener(v -> {
            // Showing a hashed password as text would be meaningless, so toggling visibility first
            // clears it the same way the text watcher does.
            if (isMD5Password) {
                isMD5Password = false;
                et_password.setText("");
            }
            isShowPassword = !isShowPassword;
            UIUtils.isShowPassword(isShowPassword, et_password, show_open_eye);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        //忘记密码
        tv_forget_password.setOnClickListener(v -> {
            if (NetWorkUtil.hasActiveNet(LoginActivity.this)) {
                StatisticUtil.sendSensorEvent("登录", "登录_账号登录_忘记密码");
                Intent intent = new Intent(LoginActivity.this, OtherWebViewActivity.class);
                intent.putExtra("other_url", "https://login.vendor.example/passport/forgot-password.html?tplname=hskmgr");
                startActivity(intent);
            } else {
                showToast(R.string.neterror);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //登录
        btn_login.setOnClickListener(v -> {
            mAccount = et_account.getText().toString();
            // When the field holds a stored hash, mPassword keeps that earlier value and the field
            // text is ignored.
            mPassword = isMD5Password ? mPassword : et_password.getText().toString();
            // Login only proceeds with the agreement box ticked; a null checkbox is treated as
            // agreed.
            if (checkBox != null && !checkBox.isChecked()){
                showToast(R.string.str_agree_login_privacy);
            } else {
                doLogin();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        //注册
        btn_register.setOnClickListener(v -> {
            StatisticUtil.sendSensorEvent("登录", "登录_账号登录_注册账号");
            // The result is handled in onActivityResult, which logs in with the returned
            // credentials.
            startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_CODE);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void skipLocalWeb(String url) {
        if (NetWorkUtil.hasActiveNet(this)) {
            Intent intent = new Intent(this, OtherWebViewActivity.class);
            intent.putExtra("other_url", url);
            startActivity(intent);
        } else {
            showToast(R.string.neterror);
        }
    }

    @Override
    public void onBackPressed() {
        // An open permission popup takes the back press first; only with no popup showing does the
        // screen go back.
        if (requestPermissionDialog != null && requestPermissionDialog.isShowing()) {
            requestPermissionDialog.dismiss();
        } else {
            backActivity();
        }
    }

    private void saveLoginInfo(String account, String password) {
        // A password the user typed is hashed with MD5 here, so the same hashed form is stored
        // whether or not it was hashed before.
        String md5Password = isMD5Password ? password : MD5.getMd5(password);
        SPUtils.putString("USER_NAME", account, LoginActivity.this);
        // Clearing LOGOUT lets the next launch try auto-login again.
        SPUtils.putBoolean("LOGOUT", false, LoginActivity.this);
        setUserName(account);
        setPassword(md5Password);
    }

    private void doLogin() {
        //判断是否连接网络
        if (!NetWorkUtil.hasActiveNet(this)) {
            showToast(R.string.neterror);
            return;
        }

        // Checks run in a fixed order so the most specific message wins: network, both fields
        // empty, account empty, password empty, then email-shaped accounts, which this login does
        // not accept.
        if (TextUtils.isEmpty(mAccount) && TextUtils.isEmpty(mPassword)) {
            showToast(R.string.account_psd_empty_error);
            return;
        }

        if (TextUtils.isEmpty(mAccount)) {
            showToast(R.string.account_empty_error);
            return;
        }

        if (TextUtils.isEmpty(mPassword)) {
            showToast(R.string.psd_empty_error);
            return;
        }

        if (UIUtils.isLegalEmail(mAccount)) {
            showToast(R.string.login_un_support_email);
            return;
        }
        showLoading();
        hideSoftInput(et_password, this);
        // The value sent is always the MD5 form, because the server login takes the hashed
        // password.
        String md5Password = isMD5Password ? mPassword : MD5.getMd5(mPassword);
        StatisticUtil.sendSensorEvent("登录", "登录_账号登录_登录");
        // The login response is mapped to an access token; on success doAutoLogin reads the token
        // from RefreshTokenUtils instead of using the emitted value, so the bind step uses the
        // same source as a cold-start auto-login.
        passLoginDisposable = HttpRequestUtils.loginAccount(mAccount, md5Password).flatMap(RefreshTokenUtils.getInstance()::mapRefreshToken)
                .compose(Subscribe.switchSchedulers())
                .subscribe(accessToken -> doAutoLogin(), e -> {
                    stopLoading();
                    StatisticUtil.sendSensorEvent("登录", "登录_登录异常");
                    // Any failure drops the access token, so the next launch does not auto-login
                    // with a token that may be bad.
                    RefreshTokenUtils.getInstance().clearAccessToken();
                    if (e instanceof RxThrowable) {
                        RxThrowable throwable = (RxThrowable) e;
                        if (throwable.getErrorCode() == Constants.AUTHORIZATION_FREQUENCY_ERROR) {
                            showToast(R.string.account_request_frequent);
                        } else {
                            handleError(throwable.getErrorMsg());
                        }
                    } else {
                        showToast(R.string.login_fail);
                    }
                });
    }

    private void doAutoLogin() {
        String token = RefreshTokenUtils.getInstance().getAccessToken();
        // An empty password makes getLoginParams bind with the access token, not with account and
        // password.
        getLoginParams(Flowable.just(token), mAccount, "");
    }

    //获取登录参数
    private void getLoginParams(Flowable<String> auth, String account, String password) {
        // The counter is reset here because each chain gets exactly one retry, and the retryWhen
        // handler below reads and changes this field.
        retryCount = 0;
        // searchAndDelay runs first, then the serial lookup; doAfterNext stores the serial and its
        // password once the item has passed on downstream.
        doLoginDisposable = auth.flatMap(token -> PeanuthullLaunchUtils.searchAndDelay(this))
                .flatMap(o -> PeanuthullLaunchUtils.getSn())
                .doAfterNext(map -> PeanuthullLaunchUtils.setSnAndPassword(map.get("device_sn"), map.get("device_sn_pwd")))
                .flatMap(stringStringMap -> {
                    // An empty password selects the token-based bind; a non-empty one binds with
                    // account and password. Both pass the device_sn and device_sn_pwd values from
                    // the map.
                    if (TextUtils.isEmpty(password)) {
                        return HttpRequestUtils.bindAccount(RefreshTokenUtils.getInstance().getAccessToken(),
                                stringStringMap.get("device_sn"),
                                stringStringMap.get("device_sn_pwd"));
                    } else {
                        return HttpRequestUtils.bindAccount(account, password,
                                stringStringMap.get("device_sn"),
                                stringStringMap.get("device_sn_pwd"));
                    }
                })
                .retryWhen(new Function<Flowable<Throwable>, Publisher<?>>() {
                    @Override
                    public Publisher<?> apply(Flowable<Throwable> throwableFlowable) throws Exception {
                        // On the first failure the stored serial is cleared and getSn() is
                        // emitted, which makes retryWhen subscribe to the whole chain again, from
                        // auth onward. On a second failure retryCount is already 1, so the error
                        // passes through to the subscriber.
                        return throwableFlowable.flatMap(throwable -> {
                            if (retryCount == 0) {
                                retryCount++;
                                PeanuthullLaunchUtils.setSnAndPassword(null, null);
                                return PeanuthullLaunchUtils.getSn();
                            }
                            return Flowable.error(throwable);
                        });
                    }
                })
                .flatMap(bindAccountResponse -> PeanuthullLaunchUtils.parseMappingInfo(bindAccountResponse))
                .flatMap(bindMappingInfoResponse -> HttpRequestUtils.getMappings(
                        PeanuthullLaunchUtils.getUserInfo().getUserId()))
                .map(allMappingResponse -> PeanuthullLaunchUtils.parseMapping(allMappingResponse))
                .compose(Subscribe.switchSchedulers())
                .subscribe(mappings -> checkVersion(), e -> {
                    stopLoading();
                    StatisticUtil.sendSensorEvent("登录", "登录_登录异常");
                    // As in doLogin, any failure in binding or fetching mappings drops the access
                    // token.
                    RefreshTokenUtils.getInstance().clearAccessToken();
                    if (e instanceof RxThrowable) {
                        RxThrowable throwable = (RxThrowable) e;
                        if (throwable.getErrorCode() == Constants.AUTHORIZATION_FREQUENCY_ERROR) {
                            showToast(R.string.account_request_frequent);
                        } else {
                            handleError(throwable.getErrorMsg());
                        }
                    } else {
                        showToast(R.string.login_fail);
                    }
                });
    }

    private void checkVersion() {
        // Flowable.create adapts the callback-style version request into one Boolean, where true
        // means the current version is forbidden. BUFFER holds values until the scheduler-switched
        // subscriber reads them.
        doLoginDisposable = Flowable.<Boolean>create(emitter -> HttpRequestUtils.requestVersionCheck("2.4.1")
                .subscribe(response -> {
                    // The stored notice is removed before each check, so a withdrawn notice does
                    // not linger; only a notice in this response is written back.
                    SPUtils.remove("KEY_VERSION_FORBIDDEN_JSON_DATA", LoginActivity.this);//公告已撤销时不再保留
                    if (!TextUtils.isEmpty(response)) {
                        // A body of "204" means there is no notice and login continues. A 204
                        // error code from RxThrowable is treated the same way in the error
                        // callback below.
                        if ("204".equals(response)) {//无版本公告
                            emitter.onNext(false);
                        } else {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.optJSONArray("notices");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                VersionStatusBean versionStatusBean = new VersionStatusBean();
                                // Only the first notice in the array is read and stored, so the
                                // success callback can rebuild it from preferences.
                                JSONObject json = jsonArray.optJSONObject(0);
                                versionStatusBean.initParams(json);
                                SPUtils.putString("KEY_VERSION_FORBIDDEN_JSON_DATA",
                                        json.toString(), LoginActivity.this);
                                if (versionStatusBean.getType() == VersionStatusBean.VERSION_STATUS_FORBIDDEN_TYPE) {//禁用
                                    emitter.onNext(true);
                                } else {//非禁用
                                    emitter.onNext(false);
                                }
                            } else {//无版本公告
                                emitter.onNext(false);
                            }
                        }
                    } else {//无版本公告
                        emitter.onNext(false);
                    }
                }, e -> {
                    // Every error other than a 204 RxThrowable fails the check, and the subscriber
                    // then drops the token and reports the error.
                    if (e instanceof RxThrowable) {
                        if (((RxThrowable) e).getErrorCode() == 204) {
                            emitter.onNext(false);
                        } else {
                            emitter.onError(e);
                        }
                    } else {
                        emitter.onError(e);
                    }
                }), BackpressureStrategy.BUFFER)
                .compose(Subscribe.switchSchedulers())
                .subscribe(isForbidden -> {
                    stopLoading();
                    // A forbidden version gets a dialog with no cancel button, and the screen
                    // stays on login. Its data is read back from the notice stored during the
                    // check.
                    if (isForbidden) {//限制登录
                        String json = SPUtils.getString("KEY_VERSION_FORBIDDEN_JSON_DATA",
                                "", LoginActivity.this);
                        JSONObject jsonObject = new JSONObject(json);
                        VersionStatusBean versionStatusBean = new VersionStatusBean();
                        versionStatusBean.initParams(jsonObject);
                        new BaseCommonButtonDialog(LoginActivity.this).setCommonTitle(
                                versionStatusBean.getTitle()).setMessage(versionStatusBean.getContent())
                                .setPositiveButton(versionStatusBean.getActionContent(), (dialog, which) -> {
                                    // The single button follows the notice's action and does not
                                    // dismiss the login flow.
                                    doVersionUpgrade(versionStatusBean);
                                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                }).setShowCancelButton(false).show();
                    } else {//正常登录
                        doLoginSuccess();
                    }
                }, e -> {
                    stopLoading();
                    RefreshTokenUtils.getInstance().clearAccessToken();
                    if (e instanceof RxThrowable) {
                        RxThrowable throwable = (RxThrowable) e;
                        if (throwable.getErrorCode() == Constants.AUTHORIZATION_FREQUENCY_ERROR) {
                            showToast(R.string.account_request_frequent);
                        } else {
                            handleError(throwable.getErrorMsg());
                        }
                    } else {
                        showToast(R.string.login_fail);
                    }
                });
    }

    private void doVersionUpgrade(VersionStatusBean versionStatusBean) {
        // isUpgrade chooses between the in-app upgrade check, which gets the same version string
        // used for the notice request, and opening the notice's link.
        if (versionStatusBean.isUpgrade()) {
            UIUtils.checkUpgradeInfoWithoutDialog(LoginActivity.this, "2.4.1");
        } else {
            UIUtils.redirect(versionStatusBean.getLink(), LoginActivity.this);
        }
    }

    /**
     * 登录成功后保存登录信息，并根据用户映射情况跳转到对应界面
     */
    private void doLoginSuccess() {
        TunnelApplication tunnelApplication = (TunnelApplication) getApplication();
        // These application calls run before any routing; the null check only protects against the
        // cast result being null.
        if (tunnelApplication != null) {
            tunnelApplication.requestUserPolicy(mAccount);
            tunnelApplication.startSearchPeanuthull();
        }
        // Login info is only saved once the bind, the mapping fetch and the version check have all
        // passed, so a failed step leaves LOGOUT and USER_NAME as they were.
        saveLoginInfo(mAccount, mPassword);
        SensorDataAnalytics.loginSensor();
        UserInfo userInfo = PeanuthullLaunchUtils.getUserInfo();
        if (userInfo != null) {
            SensorDataAnalytics.sendRegisterCommonProperty(String.valueOf(userInfo.getUserId()));
        }
        LogUtil.i(TAG, "userInfo>>>" + userInfo);
        // A user with forwarding off always goes to OpenTunnelActivity; a null userInfo skips this
        // branch and is routed by its mappings.
        if (userInfo != null && !userInfo.isForward()) {
            skipOpenActivity(OpenTunnelActivity.class);
            return;
        }
        ArrayList<MappingInfo> mappingInfos = PeanuthullLaunchUtils.getMappingInfo();
        LogUtil.i(TAG, "mappingInfo>>>" + mappingInfos);
        // A user with at least one mapping of their own goes to the manager screen; otherwise
        // OpenTunnelActivity is opened.
        if (hasOwnMapping(mappingInfos)) {
            skipOpenActivity(TunnelManagerActivity.class);
        } else {
            skipOpenActivity(OpenTunnelActivity.class);
        }
    }

    /**
     * Returns true at the first non-null mapping whose type is not 2. Types [2, 2] give false and
     * [2, 1] give true; a null or empty list gives false.
     */
    private boolean hasOwnMapping(ArrayList<MappingInfo> mappingInfos) {
        boolean hasOwnMapping = false;
        if (mappingInfos != null && mappingInfos.size() > 0) {
            for (MappingInfo mapping : mappingInfos) {
                if (mapping != null) {
                    if (mapping.getType() != 2) {
                        return true;
                    }
                }
            }
        }
        return hasOwnMapping;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so moves and lifts never close the keyboard. The event is
        // always passed on to super afterward.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            int[] login = {0, 0};

            if (btn_login != null) {
                btn_login.getLocationInWindow(login);
                // The login button's top is taken again on each touch, so a layout that moves it
                // while the keyboard shows is still tracked.
                login_top = login[1];
                //触摸点不在输入区域内时收起软键盘
                if (isShouldHideInput(ev)) {
                    hideSoftInput(getCurrentFocus(), this);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideInput(MotionEvent event) {

        if (et_account != null) {
            int[] account = {0, 0};
            et_account.getLocationInWindow(account);
            content_top = account[1];
        }

        // The keyboard stays open only for a touch strictly between the account field's top and
        // the login button's top. With tops at 400 and 900, a touch at y 600 keeps it and one at
        // 950 hides it.
        return !(event.getY() > content_top && event.getY() < login_top);
    }

    private void showLoading() {
        // Showing is skipped when the dialog is already up, so auto-login and manual login never
        // stack two dialogs.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void stopLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissLoadingDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a register result with resultCode equal to REQUEST_CODE and non-null data is used;
        // any other result leaves the fields as they were.
        if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE && data != null) {
            String username = data.getStringExtra("USER_NAME");
            String password = data.getStringExtra("PASSWORD");
            // Credentials from registration are plain text, so the flag is cleared and doLogin
            // hashes them.
            isMD5Password = false;
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                et_account.setText(username);
                et_password.setText(password);
                mAccount = et_account.getText().toString();
                mPassword = et_password.getText().toString();
                // doLogin is called directly here, without the agreement-checkbox check that the
                // login button applies.
                doLogin();
            }
        }
    }

    private void handleError(String errorMsg) {
        if (!TextUtils.isEmpty(errorMsg)) {
            // The error body is read as JSON: the "error" field chooses the message, and
            // data.times defaults to -1 when missing.
            String errorCode = JSONUtils.parseJsonString(errorMsg, "error");
            int times = JSONUtils.parseJSONSecondInfo(errorMsg, "data", "times", -1);
            if ("authorization/password_wrong".equals(errorCode)) {
                handleWrongPasswordError(times);
            } else if ("user/not_exists".equals(errorCode)) {
                showToast(R.string.account_password_error);
            } else if ("authorization/password_forbidden".equals(errorCode)) {
                showToast(R.string.ip_forbidden);
            } else if ("authorization/failed".equals(errorCode)) {
                showToast(R.string.login_fail);
            } else if ("parameter/missing_required".equals(errorCode)) {
                showToast(R.string.missing_required);
            } else if ("parameter/error".equals(errorCode)) {
                showToast(R.string.parameter_error);
            } else if ("device/not_exists".equals(errorCode)) {
                showToast(R.string.device_not_exists);
            } else if ("device/forbidden".equals(errorCode)) {
                showToast(R.string.device_forbidden);
            } else if ("client/offline".equals(errorCode)) {
                showToast(R.string.device_offline);
            } else if ("authorization/forbidden_account".equals(errorCode)) {
                showToast(R.string.forbidden_account);
            } else if ("domain/forbidden".equals(errorCode)) {
                showToast(R.string.domain_forbidden);
            } else if ("service/expired".equals(errorCode)) {
                showToast(R.string.service_expired);
            } else if ("server/not_active".equals(errorCode)) {
                showToast(R.string.server_not_active);
            } else if ("server/not_exists".equals(errorCode)) {
                showToast(R.string.server_not_exists);
            } else if ("port/invalid".equals(errorCode)) {
                showToast(R.string.port_invalid);
            } else if ("user/forbidden".equals(errorCode)) {
                showToast(R.string.user_forbid);
            } else if ("api/request_frequent".equals(errorCode)) {
                showToast(R.string.account_request_frequent);
            } else if ("user/wrong_password".equals(errorCode)) {
                // Both wrong-password codes share the attempt-count handling.
                handleWrongPasswordError(times);
            } else if ("user/high_risk".equals(errorCode)) {
                showToast(R.string.high_risk_tips);
            } else {
                // Any unknown code is added after the generic failure text, so new server codes
                // still show something.
                showToast(getString(R.string.login_fail) + errorCode);
            }
        } else {
            showToast(R.string.login_fail);
        }
    }

    private void handleWrongPasswordError(int times) {
        // times is the server's count. A value of 3 goes into the formatted message, 0 shows the
        // too-frequent message, and a negative value, including the default -1, shows the plain
        // wrong-password text.
        if (times > 0) {
            showToast(String.format(getString(R.string.login_password_error), String.valueOf(times)));
        } else if (times == 0) {
            showToast(R.string.account_request_frequent);
        } else {
            showToast(R.string.account_password_error);
        }
    }

    @Override
    public void onTimeOut() {
        showToast(R.string.login_time_out);
    }

    /**
     * Dismisses loading, opens the target and finishes this screen, so back does not return to
     * login.
     */
    private void skipOpenActivity(Class<?> cls) {
        stopLoading();
        startActivity(new Intent(this, cls));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both chains so their callbacks do not touch the views after destruction;
        // checkVersion reuses doLoginDisposable, so this cancels whichever request holds it last.
        Subscribe.cancelDisposable(doLoginDisposable, passLoginDisposable);
    }
}
