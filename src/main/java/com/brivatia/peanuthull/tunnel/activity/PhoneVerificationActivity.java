/*
 * Checks a phone number with an SMS code and then opens AccountSecurityActivity or
 * AccountBindActivity. Each is passed the number, the "wechat_code" extra from the launching
 * intent and a verifycode, and AccountBindActivity also gets the account. Asking for a code starts
 * a 60-second countdown on the get-code button and sends the SMS request. Next runs verifyMobile:
 * a success response opens a confirmation dialog, while error codes 404 and 202 carry a verifycode
 * and forward at once. The three RxJava subscriptions (countdown, send, verify) are kept in fields
 * so onDestroy can dispose them.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.dialog.LoadingDialog;
import com.brivatia.peanuthull.tunnel.throwable.RxThrowable;
import com.brivatia.peanuthull.tunnel.util.HttpRequestUtils;
import com.brivatia.peanuthull.tunnel.util.JSONUtils;
import com.brivatia.peanuthull.tunnel.util.NetWorkUtil;
import com.brivatia.peanuthull.tunnel.util.Subscribe;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.brivatia.peanuthull.tunnel.wrapper.TextChangeWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Description：手机验证
 * 验证后根据结果进入
 * @see AccountBindActivity
 * @see AccountSecurityActivity
 */
public class PhoneVerificationActivity extends BaseActivity implements LoadingDialog.OnTimeoutListener, View.OnClickListener {
    private EditText etPhoneNum;
    private EditText etAuthCode;
    private TextView tvGetCode;
    private Button btnNext;
    /**
     * Read from the input on each button click; the confirm button of the bind dialog uses it, so
     * the forwarded number is the one present at the last click.
     */
    private String phoneNumber;
    /**
     * The countdown subscription; its own tick handler also reads it to decide when to stop.
     */
    private Disposable disposable;
    /**
     * Comes from the "wechat_code" extra and is forwarded as "wechat_auth_code"; it stays null
     * when the intent lacks it.
     */
    private String authCode;

    private LoadingDialog loadingDialog;
    private Disposable sendCode;
    private Disposable verifyMobile;
    /**
     * Set from the success JSON or from the JSON in the error message on codes 404 and 202, and
     * forwarded to the next screen.
     */
    private String verifyCode;
    /**
     * Set only by the success path (showBindDialog) and forwarded only to AccountBindActivity.
     */
    private String account;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            authCode = getIntent().getStringExtra("wechat_code");
        }
        setContentView(R.layout.activity_phone_verification);
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        etPhoneNum = findViewById(R.id.et_phone_num);
        etAuthCode = findViewById(R.id.et_auth_code);
        tvGetCode = findViewById(R.id.tv_get_code);
        btnNext = findViewById(R.id.btn_next);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setTips(R.string.verfying_tips);
        // After 30 seconds the dialog calls onTimeOut, which only shows a toast.
        loadingDialog.setTimeOut(30 * 1000);
        loadingDialog.setOnTimeoutListener(this);
        tvGetCode.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        // Either watcher recomputes the Next button, so it is enabled only while both fields are
        // non-empty.
        etPhoneNum.addTextChangedListener(new TextChangeWrapper() {
            @Override
            public void afterTextChanged(Editable s) {
                notifyNextStatus();
            }
        });
        etAuthCode.addTextChangedListener(new TextChangeWrapper() {
            @Override
            public void afterTextChanged(Editable s) {
                notifyNextStatus();
            }
        });

    }

    /**
     * 通知下一步按钮的状态
     */
    private void notifyNextStatus() {
        if (!TextUtils.isEmpty(etPhoneNum.getText()) && !TextUtils.isEmpty(etAuthCode.getText())) {
            btnNext.setEnabled(true);
            btnNext.setTextColor(getResources().getColor(R.color.white));
        } else {
            btnNext.setEnabled(false);
            btnNext.setTextColor(getResources().getColor(R.color.text_gray99));
        }
    }

    /**
     * 发送验证码
     */
    private void sendCode(String phone) {
        // The countdown starts before the request, so the button stays locked for the full period
        // even if sending fails; a failure only shows a toast.
        startCountDown();
        sendCode = HttpRequestUtils.registerSendSMSCode(phone)
                .map(json -> JSONUtils.parseJsonInt(json, "code"))
                .compose(Subscribe.switchSchedulers()).subscribe(code -> {
                    // The body is reduced to its "code" field: 0 means sent, and other values go
                    // to UIUtils.handleRegisterCode for their own message.
                    if (code == 0) {
                        showToast(R.string.send_code_success);
                    } else {
                        UIUtils.handleRegisterCode(code, this);
                    }
                }, error -> {
                    showToast(R.string.connect_server_error);
                });
    }

    /**
     * 校验手机号码与验证码
     */
    private void verifyMobile(String mobile, String code) {
        showLoadingDialog();
        verifyMobile = HttpRequestUtils.verifyMobile(mobile, code)
                .compose(Subscribe.switchSchedulers())
                .subscribe(json -> {
                    showBindDialog(json);
                }, throwable -> {
                    // Errors are told apart by the code carried in RxThrowable: 404 forwards to
                    // AccountSecurityActivity and 202 to AccountBindActivity, both with the
                    // verifycode taken from the error message. 401, 403 and other codes only close
                    // the dialog and show a toast.
                    if (throwable instanceof RxThrowable) {
                        RxThrowable rxThrowable = (RxThrowable) throwable;
                        int errorCode = rxThrowable.getErrorCode();
                        switch (errorCode) {
                            case 401:
                                dismissLoadingDialog();
                                showToast(R.string.ACCOUNT_REGISTER_FAILED_1014);
                                break;
                            case 404:
                                verifyCode = JSONUtils.parseJsonString(rxThrowable.getErrorMsg(), "verifycode");
                                applyVerify(mobile, true);
                                break;
                            case 202:
                                // On this path account is forwarded with whatever value the field
                                // holds, since only the success path sets it.
                                verifyCode = JSONUtils.parseJsonString(rxThrowable.getErrorMsg(), "verifycode");
                                applyVerify(mobile, false);
                                break;
                            case 403:
                                dismissLoadingDialog();
                                showToast(R.string.account_have_been_logout);
                                break;
                            default:
                                dismissLoadingDialog();
                                showToast(R.string.ERROR_UNKNOWN_ERROR);
                                break;
                        }
                    } else {
                        dismissLoadingDialog();
                        showToast(R.string.ERROR_UNKNOWN_ERROR);
                    }
                });
    }

    /**
     * Closes the loading dialog and stores account and verifyCode from the response. Confirm
     * forwards to AccountBindActivity; cancel only closes the dialog and leaves the user on this
     * screen.
     */
    private void showBindDialog(String json) {
        dismissLoadingDialog();
        account = JSONUtils.parseJsonString(json, "account");
        verifyCode = JSONUtils.parseJsonString(json, "verifycode");
        new AlertDialog.Builder(this).setTitle(R.string.app_name)
                .setMessage(R.string.mobile_have_been_bind)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    applyVerify(phoneNumber, false);
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    dialog.cancel();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })
                .show();
    }

    /**
     * 申请验证手机号码
     *
     * @param isOldMobile 为 true 时进入 AccountSecurityActivity，否则进入 AccountBindActivity
     */
    private void applyVerify(String mobile, boolean isOldMobile) {
        dismissLoadingDialog();
        // Finishing after startActivity removes this screen from the back stack, so backing out of
        // the next screen does not return here.
        Intent intent = new Intent(this, isOldMobile ? AccountSecurityActivity.class : AccountBindActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("wechat_auth_code", authCode);
        intent.putExtra("verifycode", verifyCode);
        if (!isOldMobile) {
            intent.putExtra("account", account);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_code:
                // Checks run in order (network, empty number, number format), and the SMS request
                // is sent only when all pass.
                phoneNumber = etPhoneNum.getText().toString();
                if (!NetWorkUtil.hasActiveNet(this)) {
                    showToast(R.string.neterror);
                } else if (TextUtils.isEmpty(phoneNumber)) {
                    showToast(R.string.empty_phone_num_tip);
                } else if (!UIUtils.isChinaPhoneLegal(phoneNumber)) {
                    showToast(R.string.error_phone_num_tip);
                } else {
                    sendCode(phoneNumber);
                }
                break;
            case R.id.btn_next:
                // Same checks as for sending the code, plus a non-empty code, before verifyMobile
                // runs.
                phoneNumber = etPhoneNum.getText().toString();
                String code = etAuthCode.getText().toString();
                if (!NetWorkUtil.hasActiveNet(this)) {
                    showToast(R.string.neterror);
                } else if (TextUtils.isEmpty(phoneNumber)) {
                    showToast(R.string.empty_phone_num_tip);
                } else if (!UIUtils.isChinaPhoneLegal(phoneNumber)) {
                    showToast(R.string.error_phone_num_tip);
                } else if (TextUtils.isEmpty(code)) {
                    showToast(R.string.empty_code);
                } else {
                    verifyMobile(phoneNumber, code);
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    @Override
    public void onTimeOut() {
        showToast(R.string.request_time_out);
    }

    private void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismissLoadingDialog();
        }
    }


    private void startCountDown() {
        // interval emits 0, 1, 2, … once a second starting at once, and take(61) stops after 60.
        // Ticks 0–59 show 60 minus the tick ("60S" down to "1S"); tick 60 calls stopCountDown,
        // which restores the button and disposes the subscription.
        disposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
                .take(61)
                .compose(Subscribe.switchSchedulers())
                .subscribe(aLong -> {
                    if (aLong == null) {
                        return;
                    }
                    // A tick that finds the subscription null or already disposed also stops the
                    // countdown.
                    if (disposable == null || disposable.isDisposed() || aLong > 59) {
                        stopCountDown();
                    } else {
                        countDown(aLong);
                    }
                });
    }

    private void countDown(Long aLong) {
        if (tvGetCode != null) {
            tvGetCode.setEnabled(false);
            tvGetCode.setTextColor(getResources().getColor(R.color.text_gray99));
            tvGetCode.setText(getString(R.string.get_verification_code));
            tvGetCode.setText((60 - aLong) + "S");
        }
    }

    private void stopCountDown() {
        if (tvGetCode != null) {
            tvGetCode.setEnabled(true);
            tvGetCode.setTextColor(getResources().getColor(R.color.text_color_get_code));
            tvGetCode.setText(getString(R.string.get_verification_code));
        }
        cancelCountDown();
    }

    private void cancelCountDown() {
        // Disposes only the countdown; cancelDisposable below disposes all three subscriptions.
        Subscribe.cancelDisposable(disposable);
    }

    private void cancelDisposable() {
        Subscribe.cancelDisposable(disposable, sendCode, verifyMobile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopCountDown restores the button and disposes the countdown; cancelDisposable then
        // disposes it again together with the two requests.
        stopCountDown();
        cancelDisposable();
        dismissLoadingDialog();
    }
}
