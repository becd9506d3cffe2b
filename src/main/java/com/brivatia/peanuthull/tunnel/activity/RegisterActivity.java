/*
 * Runs the registration screen, which collects an account, password and phone number and lets the
 * user request an SMS code and submit. The terms dialog opens on create, and the register button
 * stays disabled until the consent checkbox is ticked. The get-code click checks its input and
 * calls sendPhoneCode. That starts a 60-tick countdown: a Timer thread decrements time and a
 * main-thread Handler updates the label. The register click checks every field and calls
 * doRegister, which shows a loading dialog and maps server error codes to messages. On success it
 * returns the credentials in the result Intent and finishes.
 */
package com.brivatia.peanuthull.tunnel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.dialog.LoadingDialog;
import com.brivatia.peanuthull.tunnel.dialog.UserPolicyDialog;
import com.brivatia.peanuthull.tunnel.throwable.RxThrowable;
import com.brivatia.peanuthull.tunnel.util.HttpRequestUtils;
import com.brivatia.peanuthull.tunnel.util.JSONUtils;
import com.brivatia.peanuthull.tunnel.util.KeyboardUtils;
import com.brivatia.peanuthull.tunnel.util.NetWorkUtil;
import com.brivatia.peanuthull.tunnel.util.SensorDataAnalytics;
import com.brivatia.peanuthull.tunnel.util.StatisticUtil;
import com.brivatia.peanuthull.tunnel.util.Subscribe;
import com.brivatia.peanuthull.tunnel.util.TextWatcherPasswordUtils;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.brivatia.peanuthull.tunnel.view.KeyBoardResolverHeightLinearLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, LoadingDialog.OnTimeoutListener {
    private static final String TAG = "RegisterActivity";
    /**
     * Countdown length in one-second ticks; stopCountDown also uses it to reset time so the next
     * request starts from 60 again.
     */
    private static final int TIME_COUNT = 60;
    /**
     * Decremented on the Timer thread and read by the Handler on the main thread. It is shared
     * between sendPhoneCode's countdown and stopCountDown.
     */
    private int time = TIME_COUNT;
    /**
     * Result code passed to setResult on successful registration, alongside the USER_NAME and
     * PASSWORD extras.
     */
    public static final int RESULT_CODE = 10;
    private EditText et_account, et_password, et_phone, et_code;
    private String reg_account;
    private String reg_password;
    private String reg_phone;
    private String reg_code;
    private String code_phone;
    private LoadingDialog loadingDialog;
    private Timer timer;
    private ImageButton show_password;
    private boolean isShowPassword = false;
    private Handler handler;
    private Disposable register;
    private Disposable sendCode;
    private TextView tv_getCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UIUtils.setWindowManagerUnChange(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Created on the main thread, so each message the TimerTask sends is handled there, where
        // touching tv_getCode is allowed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // With time starting at 60, the first tick makes it 59 and shows "59" plus the
                // seconds suffix. The 60th tick makes it 0 and lands here, which resets the label
                // and cancels the timer.
                if (time <= 0) {
                    stopCountDown();
                } else {
                    tv_getCode.setText(time + getString(R.string.seconds));
                }
            }
        };
        initView();
        // Runs after initView, so the fields and the disabled register button exist before the
        // terms dialog covers them.
        showRegisterDialog();
    }

    /**
     * 显示注册协议弹框
     */
    private void showRegisterDialog() {
        new UserPolicyDialog(this)
                .setPolicyClickListener(() -> {
                    // 用户协议
                    skipLocalWeb("http://links.example/terms");
                }).setPrivateClickListener(() -> {
                    //隐私协议
                    skipLocalWeb("http://links.example/privacy");
                }).setNegativeButton((dialog, which) -> {
                    // Declining the terms closes the registration screen entirely rather than only
                    // dismissing the dialog.
                    finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                }).show();
    }

    private void initView() {
        StatisticUtil.sendSensorViewScreen("注册", "注册_界面");
        setStatusBar(findViewById(R.id.content_view));
        findViewById(R.id.iv_back).setOnClickListener(this);

        et_account = findViewById(R.id.et_register_account);
        et_password = findViewById(R.id.et_register_password);
        et_phone = findViewById(R.id.et_register_phone);
        et_code = findViewById(R.id.et_register_code);
        show_password = findViewById(R.id.show_open_eye);
        TextWatcherPasswordUtils.setPasswordTextWatcher(show_password, et_password);

        CheckBox checkBox = findViewById(R.id.agree_privacy);
        // Ticking consent is the only way the register button becomes enabled, and unticking
        // disables it again.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            findViewById(R.id.btn_register).setEnabled(isChecked);
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        });

        findViewById(R.id.btn_register).setEnabled(false);

        tv_getCode = findViewById(R.id.tv_get_code);

        findViewById(R.id.tv_service_protocol).setOnClickListener(this);
        findViewById(R.id.tv_service_private_policy).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);

        KeyBoardResolverHeightLinearLayout resolverView = findViewById(R.id.resolverView);
        resolverView.setOnKeyProviderHeightChange(this, et_account);

        loadingDialog = new LoadingDialog(this);
        // 40000 ms gives a 40-second limit; when it passes, the dialog calls onTimeOut on this
        // activity.
        loadingDialog.setTimeOut(40000);
        loadingDialog.setOnTimeoutListener(this);
        loadingDialog.setTips(R.string.registering);

        show_password.setOnClickListener(this);
        tv_getCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //注册
            case R.id.btn_register:
                // Snapshots the fields into members before validating, because doRegister and
                // handleLoginSuccess read these members later rather than the views.
                reg_account = et_account.getText().toString();
                reg_password = et_password.getText().toString();
                reg_phone = et_phone.getText().toString();
                reg_code = et_code.getText().toString();
                
                // Checks run in a fixed order: network, account, password, phone, code. Only the
                // first failure is shown as a toast.
                if (!NetWorkUtil.hasActiveNet(getApplicationContext())) {
                    showToast(R.string.neterror);
                    break;
                }
                if (TextUtils.isEmpty(reg_account)) {
                    showToast(R.string.no_account_hint);
                    break;
                }
                // The account is rejected when isLegalAccount fails or when isLegalNumber accepts
                // it.
                if (!UIUtils.isLegalAccount(reg_account) || UIUtils.isLegalNumber(reg_account)) {
                    showToast(R.string.legal_account);
                    break;
                }
                if (TextUtils.isEmpty(reg_password)) {
                    showToast(R.string.no_password_hint);
                    break;
                }
                if (!UIUtils.isLegalPassword(reg_password)) {
                    showToast(R.string.legal_password);
                    break;
                }
                if (TextUtils.isEmpty(reg_phone)) {
                    showToast(R.string.no_phone_hint);
                    break;
                }
                if (!UIUtils.isChinaPhoneLegal(reg_phone)) {
                    showToast(R.string.phone_error_hint);
                    break;
                }
                // The code is only checked for emptiness here; the server judges whether it is
                // correct.
                if (TextUtils.isEmpty(reg_code)) {
                    showToast(R.string.no_code_hint);
                    break;
                }
                //实现注册操作
                doRegister();
                break;
            //返回
            case R.id.iv_back:
                //结束该页面
                finish();
                break;
            case R.id.show_open_eye:
                // Toggles a local flag so each tap on the eye icon alternates between showing and
                // hiding the password.
                isShowPassword = !isShowPassword;
                UIUtils.isShowPassword(isShowPassword, et_password, show_password);
                break;
            case R.id.tv_get_code:
                String account = et_account.getText().toString();
                // Stored in a member because sendPhoneCode reads code_phone rather than taking the
                // phone as a parameter. The password is not required for requesting a code.
                code_phone = et_phone.getText().toString();
                if (!NetWorkUtil.hasActiveNet(getApplicationContext())) {
                    showToast(R.string.neterror);
                    break;
                }
                if (TextUtils.isEmpty(account)) {
                    showToast(R.string.no_account_hint);
                    break;
                }
                if (!UIUtils.isLegalAccount(account) || UIUtils.isLegalNumber(account)) {
                    showToast(R.string.legal_account);
                    break;
                }
                if (TextUtils.isEmpty(code_phone)) {
                    showToast(R.string.no_phone_hint);
                    break;
                }
                if (!UIUtils.isChinaPhoneLegal(code_phone)) {
                    showToast(R.string.phone_error_hint);
                    break;
                }
                sendPhoneCode(account);
                break;
            case R.id.tv_service_protocol:
                // 用户协议
                skipLocalWeb("http://links.example/terms");
                break;
            case R.id.tv_service_private_policy:
                //隐私协议
                skipLocalWeb("http://links.example/privacy");
                break;
            default:
                break;
        }
        // Runs after the switch for every click, including ones that failed validation and broke
        // out early.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 判断网络是否已连接，如果已连接跳转到网页页面
     * @param url 跳转链接
     */
    private void skipLocalWeb(String url) {
        // Opening the web page is skipped when offline, and a network-error toast is shown
        // instead.
        if (NetWorkUtil.hasActiveNet(this)) {
            Intent intent = new Intent(this, OtherWebViewActivity.class);
            intent.putExtra("other_url", url);
            startActivity(intent);
        } else {
            showToast(R.string.neterror);
        }
    }

    private void sendPhoneCode(String account) {
        // The countdown starts before the request is sent, so the label is disabled immediately.
        // The error path below restarts it via stopCountDown.
        startCountDown();
        sendCode = HttpRequestUtils
                .sendCode(code_phone, account)
                .compose(Subscribe.switchSchedulers())
                .subscribe(responseBody -> {
                    showToast(R.string.send_code_success);
                }, throwable -> {
                    // Only RxThrowable carries a server error body. Its JSON "error" field picks
                    // the message, and any other failure falls back to the generic send-failed
                    // text.
                    if (throwable instanceof RxThrowable) {
                        String msg = JSONUtils.parseJsonString(((RxThrowable) throwable).getErrorMsg(), "error");
                        if ("sms/send_limit".equals(msg)) {
                            showToast(R.string.send_code_limit);
                        } else if ("user/duplicate_account".equals(msg)) {
                            showToast(R.string.account_exists);
                        } else {
                            showToast(R.string.send_code_fail);
                        }
                    } else {
                        showToast(R.string.send_code_fail);
                    }
                    // Resetting the countdown on failure re-enables the label so the user can
                    // request a code again at once. On success the countdown keeps running.
                    stopCountDown();
                });
    }

    private void doRegister() {
        showLoading();
        StatisticUtil.sendSensorEvent("注册","注册_注册");
        // Builds the request body from the four values captured in onClick, so any edits made
        // after tapping register are not included.
        String jsonString = JSONUtils.generationMobileRegisterJSON(reg_account, reg_phone, reg_password, reg_code);
        register = HttpRequestUtils.weChatRegister(jsonString)
                .compose(Subscribe.switchSchedulers())
                .subscribe(responseBody -> {
                    hideLoading();
                    handleLoginSuccess();
                }, throwable -> {
                    hideLoading();
                    if (throwable instanceof RxThrowable) {
                        String error = ((RxThrowable) throwable).getErrorMsg();
                        // The JSON "error" string from the server body is translated by
                        // handleError into a user-facing message.
                        showToast(handleError(JSONUtils.parseJsonString(error,"error")));
                    } else {
                        showToast(R.string.regist_error);
                    }
                });
    }

    private void handleLoginSuccess() {
        hideLoading();
        SensorDataAnalytics.registerSensor();
        showToast(R.string.register_success);
        Intent intent = new Intent();
        intent.putExtra("USER_NAME", reg_account);
        intent.putExtra("PASSWORD", reg_password);
        // Returns the entered account and password to the activity that started this one for a
        // result.
        setResult(RESULT_CODE, intent);
        finish();
    }

    private String handleError(String error) {
        String errorMessage = "";

        if ("parameter/missing_required".equals(error)) {
            errorMessage = getString(R.string.regist_error_1004);
        } else if ("parameter/error".equals(error)) {
            errorMessage = getString(R.string.regist_error_params);
        } else if ("parameter/invalid_email".equals(error)) {
            errorMessage = getString(R.string.regist_error_email_invalid);
        } else if ("parameter/invalid_mobile".equals(error)) {
            errorMessage = getString(R.string.regist_error_mobile_invalid);
        } else if ("user/duplicate_account".equals(error) || "user/invalid_account".equals(error)) {
            errorMessage = getString(R.string.regist_error_user_duplicate_account);
        } else if ("user/illegal_account".equals(error)) {
            errorMessage = getString(R.string.regist_error_1006);
        } else if ("verify/empty_code".equals(error)) {
            errorMessage = getString(R.string.regist_error_verify_empty_code);
        } else if ("verify/code_error".equals(error)) {
            errorMessage = getString(R.string.regist_error_verify_code_error);
        } else if ("api/request_frequent".equals(error)) {
            errorMessage = getString(R.string.account_request_frequent);
        } else if ("verify/invalid_code".equals(error)) {
            errorMessage = getString(R.string.regist_error_verify_invalid_code);
        } else {
            // Unknown codes fall through to the generic failure text with the raw code appended.
            // For example, "x/y" produces the regist_error string followed by "x/y".
            errorMessage = getString(R.string.regist_error)+error;
        }
        return errorMessage;
    }

    private void showLoading() {
        // The isShowing checks keep repeated calls from showing the dialog twice or dismissing one
        // that is already hidden.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismissLoadingDialog();
        }
    }

    private void startCountDown() {
        // A new Timer is created on every request; stopCountDown and onDestroy cancel the one
        // stored in this field.
        timer = new Timer();
        TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Runs on the Timer's background thread. It only changes the counter and posts an
                // empty message, leaving UI work to the Handler.
                time--;
                Message.obtain(handler).sendToTarget();
            }
        };
        // A delay of 0 makes the first decrement happen right away, so the label shows 59 almost
        // immediately rather than after one second.
        timer.schedule(task, 0, 1000);// 立即启动task，每隔1s执行一次
        tv_getCode.setEnabled(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int[] location = {0, 0};
        et_account.getLocationInWindow(location);
        // getLocationInWindow fills location with the account field's top-left corner. A touch
        // above that top edge hides the keyboard, and the event is still dispatched normally.
        if (ev.getY() < location[1]) {
            KeyboardUtils.hideSoftInput(et_account);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onTimeOut() {
        // Called by the loading dialog after the 40-second limit; it only shows a toast, and any
        // request in flight keeps running.
        showToast(R.string.connected_time_out);
    }

    private void stopCountDown() {
        // Restores the full count before re-enabling the label, so a later startCountDown begins
        // again from 60.
        time = TIME_COUNT;
        tv_getCode.setText(R.string.get_verification_code);
        tv_getCode.setEnabled(true);
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Switches the window to adjust-pan on exit, after onCreate changed the window setting
        // before super.onCreate.
        UIUtils.setWindowManagerAdjustPan(this);
        // Disposing stops callbacks after destroy, and the countdown timer is cancelled too.
        Subscribe.cancelDisposable(register, sendCode);
        if (timer != null) {
            timer.cancel();
        }
    }
}
