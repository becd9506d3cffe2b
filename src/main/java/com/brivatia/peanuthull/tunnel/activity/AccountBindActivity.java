/*
 * Binds an existing account, entered by password, to a WeChat authorization code through
 * HttpRequestUtils.weChatRegister. onCreate reads the intent extras before initView, which wires
 * the click handlers and a password watcher that keeps the confirm button in step with the field.
 * Confirm checks the network, then that the password is present and legal, and only then calls
 * startAccountBind (when "account_bind" is true, first with the force flag true) or startBind.
 * Failures go to doOnError, where code 403 opens a dialog that retries startAccountBind with the
 * force flag false, reusing the stored password. Each request replaces the one disposable field,
 * which onDestroy cancels.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.dialog.LoadingDialog;
import com.brivatia.peanuthull.tunnel.throwable.RxThrowable;
import com.brivatia.peanuthull.tunnel.util.HttpRequestUtils;
import com.brivatia.peanuthull.tunnel.util.JSONUtils;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.brivatia.peanuthull.tunnel.util.NetWorkUtil;
import com.brivatia.peanuthull.tunnel.util.Subscribe;
import com.brivatia.peanuthull.tunnel.util.TextWatcherPasswordUtils;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.brivatia.peanuthull.tunnel.wrapper.TextChangeWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

public class AccountBindActivity extends BaseActivity implements View.OnClickListener, LoadingDialog.OnTimeoutListener {
    private static final String TAG = "AccountBindActivity";
    /**
     * Account name sent in the bind JSON; initView replaces it with mobile when the "account"
     * extra is empty or missing.
     */
    private String account;
    private String authCode;
    private Button confirm;
    /**
     * Holds only the most recent request, because every start method overwrites it; onDestroy
     * cancels that one.
     */
    private Disposable disposable;
    private EditText et_password;
    /**
     * From the "account_bind" extra (default false); it picks startAccountBind over startBind on
     * confirm and changes the phone field's hint.
     */
    private boolean isAccountBind;
    private LoadingDialog loadingDialog;
    private String mobile;
    /**
     * Saved by startAccountBind so the 403 dialog's "continue" button can resend the same
     * password.
     */
    private String password;
    private ImageButton show_open_eye;
    private boolean isShowPassword = false;
    /**
     * Set once startBind's chain has emitted the account, so its error handler can tell a failed
     * bind from a later failure.
     */
    private boolean isBindSuccess = false;

    private void loginSuccess() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before initView, which uses account and mobile.
        if (getIntent() != null) {
            this.account = getIntent().getStringExtra("account");
            this.mobile = getIntent().getStringExtra("mobile");
            this.isAccountBind = getIntent().getBooleanExtra("account_bind", false);
            this.authCode = getIntent().getStringExtra("wechat_auth_code");
        }
        setContentView(R.layout.activity_account_bind);
        initView();
    }

    private void initView() {
        // Example: "account" missing and "mobile" present gives account = mobile, so the bind JSON
        // still carries an identifier.
        if (TextUtils.isEmpty(this.account)) {
            this.account = this.mobile;
        }
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
        this.show_open_eye = findViewById(R.id.show_open_eye);
        this.show_open_eye.setOnClickListener(this);
        EditText phoneNumber = findViewById(R.id.et_phone_num);
        this.confirm = findViewById(R.id.confirm);
        this.confirm.setOnClickListener(this);
        this.et_password = findViewById(R.id.et_password);
        this.et_password.addTextChangedListener(new TextChangeWrapper() {
            @Override
            public void afterTextChanged(Editable s) {
                AccountBindActivity.this.notifyNextStatus();
            }
        });
        this.et_password.requestFocus();
        if (this.isAccountBind) {
            phoneNumber.setHint(getString(R.string.account_name));
        }
        // A supplied mobile number is shown and locked, so the user can't edit the account being
        // bound.
        if (!TextUtils.isEmpty(this.mobile)) {
            phoneNumber.setText(this.mobile);
            phoneNumber.setEnabled(false);
        }
        this.loadingDialog = new LoadingDialog(this);
        this.loadingDialog.setTips(R.string.host_code_adding);
        // 30000 ms is a 30-second timeout, after which the dialog calls onTimeOut on this
        // activity.
        this.loadingDialog.setTimeOut(30000);
        this.loadingDialog.setOnTimeoutListener(this);
        TextWatcherPasswordUtils.setPasswordTextWatcher(this.show_open_eye, this.et_password);
    }

    /**
     * Runs after every edit of the password field: an empty field disables confirm and greys its
     * text, any text enables it and turns it white.
     */
    private void notifyNextStatus() {
        if (TextUtils.isEmpty(this.et_password.getText()) || TextUtils.isEmpty(this.et_password.getText())) {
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
            case R.id.confirm:
                String password = this.et_password.getText().toString();
                // The network check comes first, so an offline user sees the network error even
                // with an empty password.
                if (!NetWorkUtil.hasActiveNet(this)) {
                    showToast(R.string.neterror);
                    break;
                } else if (TextUtils.isEmpty(password)) {
                    showToast(R.string.please_input_pwd);
                    break;
                } else if (!UIUtils.isLegalPassword(password)) {
                    showToast(R.string.ACCOUNT_REGISTER_PASSWORD_LOCAL_VALIDATE_FAILED);
                    break;
                } else if (this.isAccountBind) {
                    startAccountBind(password, true);
                    break;
                } else {
                    startBind(password);
                    break;
                }
            case R.id.forget_password:
                UIUtils.redirect("https://login.vendor.example/passport/forgot-password.html?tplname=hskmgr", this);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.show_open_eye:
                this.isShowPassword = !this.isShowPassword;
                UIUtils.isShowPassword(this.isShowPassword, this.et_password, this.show_open_eye);
                break;
        }
        // Runs after every case, including the early breaks of failed validation, so each click is
        // tracked.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Stores the password, shows the loading dialog, posts the bind JSON with the given force
     * flag, and pulls the nested "external" then "nick" value from the reply. Success goes to
     * doOnBindSuccess and failure to doOnError, with schedulers switched by
     * Subscribe.switchSchedulers.
     */
    private void startAccountBind(String password, boolean isForceBind) {
        this.password = password;
        showLoadingDialog();
        this.disposable = HttpRequestUtils.weChatRegister(JSONUtils.generationWeChatBindJSON(this.account, password, this.authCode, isForceBind))
                .flatMap(json -> JSONUtils.flatMapJSONSecondInfo(json, "external", "nick"))
                .compose(Subscribe.switchSchedulers())
                .subscribe(result -> doOnBindSuccess(result), throwable -> doOnError(throwable));
    }

    /**
     * Reached only from doOnError on code 403: "continue" calls startAccountBind again with
     * isForceBind false, and "cancel" just closes the dialog.
     */
    private void showBindDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.wechat_have_been_bind).setPositiveButton(R.string.continue_bind, (dialog, which) -> {
            startAccountBind(this.password, false);
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }).setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.cancel();
            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
        }).show();
    }

    private void doOnBindSuccess(String result) {
        dismissLoadingDialog();
        showToast(R.string.bind_success);
    }

    /**
     * Sends a non-forced bind and extracts the "account" string from the reply; the subscriber
     * then hides the loading dialog and shows the login-success toast.
     */
    private void startBind(String password) {
        showLoadingDialog();
        // Cleared before each attempt so a success from an earlier attempt can't hide a new
        // failure.
        this.isBindSuccess = false;
        this.disposable = HttpRequestUtils.weChatRegister(JSONUtils.generationWeChatBindJSON(this.account, password, this.authCode, false))
                .flatMap(json -> JSONUtils.flatMapJSONString(json, "account"))
                // the bind itself succeeded even if a later step fails
                .doAfterNext(account -> this.isBindSuccess = true)
                .compose(Subscribe.switchSchedulers())
                .subscribe(result -> {
                    LogUtil.i(TAG, "result>>>" + result);
                    dismissLoadingDialog();
                    showToast(R.string.login_success);
                    loginSuccess();
                }, throwable -> {
                    LogUtil.i(TAG, "result>>>" + throwable.getMessage());
                    dismissLoadingDialog();
                    // If the account had already been emitted, the error came after the bind and
                    // is reported as a bind success rather than passed to doOnError.
                    if (this.isBindSuccess) {
                        showToast(R.string.bind_success);
                    } else {
                        doOnError(throwable);
                    }
                });
    }

    /**
     * Maps failures to feedback after hiding the loading dialog: an RxThrowable with code 401
     * shows a password error, 403 opens showBindDialog, and any other code or any other exception
     * type shows the generic add error. Example: code 500 shows host_add_error.
     */
    private void doOnError(Throwable throwable) {
        dismissLoadingDialog();
        if (throwable instanceof RxThrowable) {
            RxThrowable rxThrowable = (RxThrowable) throwable;
            int errorCode = rxThrowable.getErrorCode();
            if (errorCode == 401) {
                showToast(R.string.password_error);
                return;
            } else if (errorCode != 403) {
                showToast(R.string.host_add_error);
                return;
            } else {
                showBindDialog();
                return;
            }
        }
        showToast(R.string.host_add_error);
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
     * Only shows a toast; this method does not touch the disposable.
     */
    @Override
    public void onTimeOut() {
        showToast(R.string.request_time_out);
    }

    /**
     * Cancelling here keeps the request's callbacks from reaching dialogs and toasts of a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Subscribe.cancelDisposable(this.disposable);
    }
}
