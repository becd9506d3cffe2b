/*
 * Registers a new account for the mobile number passed in the intent, linked to the WeChat
 * authorization code and verification code also passed in. initView locks and fills the phone
 * field, links the password field and the privacy checkbox to the confirm button's state, and
 * shows a user-policy dialog whose negative button closes the activity. On confirm, onClick
 * rechecks the network, the agreement, the password's presence and its format before
 * registerAccount. That method chains registration, WeChat verification and a token refresh, each
 * step starting only after the previous one emits, and the one disposable field is cancelled in
 * onDestroy.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.dialog.LoadingDialog;
import com.brivatia.peanuthull.tunnel.dialog.UserPolicyDialog;
import com.brivatia.peanuthull.tunnel.util.HttpRequestUtils;
import com.brivatia.peanuthull.tunnel.util.JSONUtils;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.brivatia.peanuthull.tunnel.util.NetWorkUtil;
import com.brivatia.peanuthull.tunnel.util.RefreshTokenUtils;
import com.brivatia.peanuthull.tunnel.util.Subscribe;
import com.brivatia.peanuthull.tunnel.util.TextWatcherPasswordUtils;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.brivatia.peanuthull.tunnel.wrapper.TextChangeWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

public class AccountSecurityActivity extends BaseActivity implements View.OnClickListener, LoadingDialog.OnTimeoutListener {
    /**
     * Agreement checkbox; confirm stays disabled, and onClick refuses, until it is checked.
     */
    private CheckBox agree_privacy;
    private String authCode;
    private Button confirm;
    private Disposable disposable;
    private EditText et_password;
    private boolean isShowPassword = false;
    private LoadingDialog loadingDialog;
    private String mobile;
    private ImageButton show_open_eye;
    /**
     * From the "verifycode" extra and sent unchanged in the registration JSON.
     */
    private String verifyCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            this.mobile = getIntent().getStringExtra("mobile");
            this.authCode = getIntent().getStringExtra("wechat_auth_code");
            this.verifyCode = getIntent().getStringExtra("verifycode");
        }
        setContentView(R.layout.activity_account_security);
        initView();
    }

    private void initView() {
        EditText phoneNumber = findViewById(R.id.et_phone_num);
        if (!TextUtils.isEmpty(this.mobile)) {
            phoneNumber.setText(this.mobile);
        }
        // The field is disabled whether or not a mobile number arrived, so the number can't be
        // entered here.
        phoneNumber.setEnabled(false);
        this.show_open_eye = findViewById(R.id.show_open_eye);
        this.confirm = findViewById(R.id.confirm);
        this.show_open_eye.setOnClickListener(this);
        this.loadingDialog = new LoadingDialog(this);
        this.loadingDialog.setTips(R.string.g_logining);
        this.loadingDialog.setTimeOut(30000);
        this.loadingDialog.setOnTimeoutListener(this);
        this.et_password = findViewById(R.id.et_password);
        this.et_password.addTextChangedListener(new TextChangeWrapper() {
            @Override
            public void afterTextChanged(Editable s) {
                AccountSecurityActivity.this.notifyNextStatus();
            }
        });
        this.et_password.requestFocus();
        TextWatcherPasswordUtils.setPasswordTextWatcher(this.show_open_eye, this.et_password);
        this.agree_privacy = findViewById(R.id.agree_privacy);
        // Rechecking on each toggle lets unchecking disable confirm at once, even with a password
        // already typed.
        this.agree_privacy.setOnCheckedChangeListener((buttonView, isChecked) -> {
            notifyNextStatus();
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });
        // Sets the button's state before any edit or toggle, so it matches the initial field and
        // checkbox.
        notifyNextStatus();
        this.confirm.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.account_register_link).setOnClickListener(this);
        findViewById(R.id.account_private_policy).setOnClickListener(this);
        // Shown on every creation; declining through the negative button finishes the activity.
        showUserPolicyDialog();
    }

    private void showUserPolicyDialog() {
        UserPolicyDialog userPolicyDialog = new UserPolicyDialog(this);
        userPolicyDialog.setNegativeButton((dialog, which) -> {
            finish();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        });
        userPolicyDialog.show();
    }

    /**
     * Both conditions must hold to enable confirm: checkbox checked and password non-empty;
     * failing either greys the button.
     */
    private void notifyNextStatus() {
        if (!this.agree_privacy.isChecked() || TextUtils.isEmpty(this.et_password.getText())) {
            this.confirm.setEnabled(false);
            this.confirm.setTextColor(getResources().getColor(R.color.text_gray99));
            return;
        }
        this.confirm.setEnabled(true);
        this.confirm.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_private_policy:
                UIUtils.redirect("http://url.vendor.example/dYJtss", this);
                break;
            case R.id.account_register_link:
                UIUtils.redirect("http://url.vendor.example/XJbIXb", this);
                break;
            case R.id.confirm:
                String password = this.et_password.getText().toString();
                // Order matters for the message: no network wins over no agreement, which wins
                // over an empty or illegal password.
                if (!NetWorkUtil.hasActiveNet(this)) {
                    showToast(R.string.neterror);
                    break;
                } else if (!this.agree_privacy.isChecked()) {
                    showToast(R.string.please_agree_privacy);
                    break;
                } else if (TextUtils.isEmpty(password)) {
                    showToast(R.string.please_input_pwd);
                    break;
                } else if (!UIUtils.isLegalPassword(password)) {
                    showToast(R.string.ACCOUNT_REGISTER_PASSWORD_LOCAL_VALIDATE_FAILED);
                    break;
                } else {
                    // The mobile number passed in is used as the account name.
                    registerAccount(this.mobile, password);
                    break;
                }
            case R.id.iv_back:
                finish();
                break;
            case R.id.show_open_eye:
                this.isShowPassword = !this.isShowPassword;
                UIUtils.isShowPassword(this.isShowPassword, this.et_password, this.show_open_eye);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sends the registration JSON (the account passed as both of its first two arguments), then
     * takes the "account" string from the reply. It ignores that value and calls
     * verifyWeChatAccount with the auth code, then feeds that result to
     * RefreshTokenUtils.mapRefreshToken. A failure in any of the three steps skips the rest and
     * lands in the error handler.
     */
    private void registerAccount(String account, String password) {
        showLoadingDialog();
        this.disposable = HttpRequestUtils.weChatRegister(JSONUtils.generationMobileRegisterJSON(account, account, password, this.verifyCode, this.authCode))
                .flatMap(json -> JSONUtils.flatMapJSONString(json, "account"))
                .flatMap(registeredAccount -> HttpRequestUtils.verifyWeChatAccount(this.authCode))
                .flatMap(RefreshTokenUtils.getInstance()::mapRefreshToken)
                .compose(Subscribe.switchSchedulers())
                .subscribe(registerResult -> {
                    LogUtil.i("result", "registerResult>>>" + registerResult);
                    dismissLoadingDialog();
                    doOnRegisterSuccess(account, password);
                }, throwable -> {
                    dismissLoadingDialog();
                    // Every failure, whatever its cause, ends in the same toast after the loading
                    // dialog is hidden.
                    showToast(R.string.dlg_title);
                });
    }

    /**
     * The null check covers calls made before initView has created the dialog.
     */
    private void showLoadingDialog() {
        LoadingDialog loadingDialog = this.loadingDialog;
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        LoadingDialog loadingDialog = this.loadingDialog;
        if (loadingDialog != null) {
            loadingDialog.dismissLoadingDialog();
        }
    }

    /**
     * Only shows a toast; the request keeps its disposable until onDestroy.
     */
    @Override
    public void onTimeOut() {
        showToast(R.string.request_time_out);
    }

    /**
     * Cancelling stops the chain's callbacks from reaching a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelDisposable();
    }

    private void cancelDisposable() {
        Subscribe.cancelDisposable(this.disposable);
    }

    private void doOnRegisterSuccess(String account, String password) {
    }
}
