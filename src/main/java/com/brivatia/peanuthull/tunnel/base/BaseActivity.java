/*
 * Base screen for the tunnel app: each activity registers with TunnelApplication in onCreate and
 * unregisters in onDestroy, so app-level exit, clear and logout calls can reach every open screen.
 * Subclasses also get toast, status bar and keyboard helpers, plus credential getters that read
 * the application's in-memory values before falling back to shared preferences. Session flows
 * chain through dialogs: showPolicyDialog leads to showDownLoadDialog, and logout(int) turns a
 * reason code into a dialog whose buttons end in logout(). logout() clears credentials and token,
 * stops the service and returns to LoginActivity. Empty public methods act as hooks for
 * subclasses.
 */
package com.brivatia.peanuthull.tunnel.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.activity.LoginActivity;
import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.bean.PeanuThullInfo;
import com.brivatia.peanuthull.tunnel.dialog.CustomDialog;
import com.brivatia.peanuthull.tunnel.dialog.UpdateDialog;
import com.brivatia.peanuthull.tunnel.dialog.UserPolicyUpdateDialog;
import com.brivatia.peanuthull.tunnel.nohttp.DefaultErrorConsumer;
import com.brivatia.peanuthull.tunnel.util.BuildConfig;
import com.brivatia.peanuthull.tunnel.util.DisplayUtils;
import com.brivatia.peanuthull.tunnel.util.HttpRequestUtils;
import com.brivatia.peanuthull.tunnel.util.LogManager;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;
import com.brivatia.peanuthull.tunnel.util.PermissionUtils;
import com.brivatia.peanuthull.tunnel.util.RefreshTokenUtils;
import com.brivatia.peanuthull.tunnel.util.SPUtils;
import com.brivatia.peanuthull.tunnel.util.SensorDataAnalytics;
import com.brivatia.peanuthull.tunnel.util.StatusBarUtil;
import com.brivatia.peanuthull.tunnel.util.WebViewUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.Flowable;

/**
 * @ClassName: BaseActivity
 * @Description: Activity基类
 */
public class BaseActivity extends BaseInstallActivity {

    private static final String TAG = "BaseActivity";

    /**
     * Set in onCreate, so it is null before super.onCreate has run in a subclass; logout and
     * onDestroy check for that.
     */
    protected TunnelApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast needs the manifest's application class to be TunnelApplication, or onCreate
        // throws ClassCastException.
        app = (TunnelApplication) getApplication();
        // Paired with removeActivity in onDestroy; without it, exit() and clearActivity() would
        // not reach this screen.
        app.addActivity(this);
        // Runs for every subclass; a subclass that wants to stay full screen must override
        // quitFullScreen.
        quitFullScreen();
    }

    protected void quitFullScreen() {
        DisplayUtils.quitFullScreenDisplay(this);
    }

    public Flowable<Boolean> checkPermission() {
        return PermissionUtils.requestPermission(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    protected void showLongToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    protected void exit() {
        app.exit();
    }

    public void clearActivity() {
        app.clearActivity();
    }

    protected LogManager getLogManager() {
        return app.getLogManager();
    }

    public void setUserName(String userName) {
        app.setUserName(userName);
    }

    public String getUserName() {
        // The in-memory name wins; on null or empty it falls back to the stored "USER_NAME"
        // (default ""). Because logout only nulls the in-memory value, a stored name is still
        // returned afterwards.
        return !TextUtils.isEmpty(app.getUserName()) ? app.getUserName() : SPUtils.getString("USER_NAME", "", this);
    }

    public void setPassword(String password) {
        app.setPassword(password);
    }

    public String getPassword() {
        // Same fallback as getUserName, reading the "MD5_PASSWORD" preference.
        return !TextUtils.isEmpty(app.getPassword()) ? app.getPassword() : SPUtils.getString("MD5_PASSWORD", "", this);
    }

    //展示私有政策和隐私权政策
    public void showPolicyDialog() {
        // The policy dialog appears only when policy data exists, the privacy or agreement flag is
        // set, and a user name is known; in every other case the flow goes straight on to the
        // update check.
        if (TunnelApplication.getUserPolicy() != null
                && (TunnelApplication.getUserPolicy().isUpdatePrivate()
                || TunnelApplication.getUserPolicy().isUpdateAgreement())
                && !TextUtils.isEmpty(getUserName())) {
            new UserPolicyUpdateDialog(this).setPositiveButton((dialog, which) -> {
                // Agreeing sends the acceptance for this user, and the update dialog follows only
                // if that request succeeds; on an error DefaultErrorConsumer handles it and no
                // update dialog is shown.
                HttpRequestUtils.setPolicy(getUserName()).subscribe(aBoolean -> {
                    showDownLoadDialog();
                }, new DefaultErrorConsumer());
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }).setNegativeButton(getString(R.string.not_agree), (dialog, which) -> {
                // Declining the updated policy logs the user out.
                logout();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }).show(TunnelApplication.getUserPolicy());
        } else {
            showDownLoadDialog();
        }
    }

    //展示下载最新版本弹框
    public void showDownLoadDialog() {
        if (TunnelApplication.isShowDownloadDialog()) {
            UpdateDialog updateDialog = new UpdateDialog(this, TunnelApplication.getDownloadInfo());
            // The shown flag and the version are recorded before show(), so that state is already
            // saved while the dialog is open.
            TunnelApplication.showDownloadDialog(true);
            TunnelApplication.saveLastTimeAndVersion(TunnelApplication.getDownloadInfo().getNewVersion());
            updateDialog.show();
        }
    }

    public void logout(int reason) {
        // Reason codes: 1 and any unknown value show the "logged in elsewhere" message, 2 the
        // forbidden message, 3 the bad account or password dialog, and 4 the renewal offer.
        if (reason == 1) {
            showLogoutDialog(getString(R.string.logout_other));
        } else if (reason == 2) {
            showLogoutDialog(getString(R.string.logout_forbid));
        } else if (reason == 3) {
            showErrorAccountOrPwd();
        } else if (reason == 4) {
            showRenewDialog();
        } else {
            showLogoutDialog(getString(R.string.logout_other));
        }
    }

    /**
     * 注销并返回登录页
     */
    public void logout() {
        // Only the in-memory credentials are cleared here; the LOGOUT preference flag marks the
        // logout for later launches.
        setUserName(null);
        setPassword(null);
        RefreshTokenUtils.getInstance().clearAccessToken();
        SPUtils.putBoolean("LOGOUT", true, this);
        // app is null if logout runs before onCreate; removeExclusiveActivity is passed this
        // class.
        if (app != null) {/* 点击注销时，停止服务，清空所有的Activity */
            app.stopService();
            app.removeExclusiveActivity(getClass());
        }
        // searchAndKillProcess runs on its own thread so that it does not block the UI thread.
        new Thread(PeanuthullLaunchUtils::searchAndKillProcess).start();
        SensorDataAnalytics.unRegisterCommonProperty();
        startActivity(new Intent(this, LoginActivity.class));
        // Starting LoginActivity before finish() keeps a screen in the task when this one closes.
        finish();
    }

    protected void setStatusBar(View headView) {
        if (headView != null) {
            // Top padding equal to the status bar height stops the header from drawing under the
            // translucent status bar.
            headView.setPadding(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);
        }
        //设置状态栏透明
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        //设置默认状态栏样式
        setDefaultMode();
    }

    protected void setTranslucentForImageView() {
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        setDefaultMode();
    }

    /**
     * 设置状态栏浅色模式
     */
    protected void setLightMode() {
        // Light and dark status bar styles are applied only when BuildConfig.hasM() is true;
        // otherwise the call does nothing.
        if (BuildConfig.hasM()) {
            StatusBarUtil.setLightMode(this);
        }
    }

    /**
     * 恢复状态栏默认样式
     */
    protected void setDefaultMode() {
        setDarkMode();
    }

    /**
     * 设置状态栏深色模式
     */
    protected void setDarkMode() {
        if (BuildConfig.hasM()) {
            StatusBarUtil.setDarkMode(this);
        }
    }

    /**
     * 隐藏软件键盘
     */
    public void hideSoftInput(View view, Activity activity) {
        // The service is looked up on the activity argument, not on this; a null view or a missing
        // manager makes the call do nothing.
        InputMethodManager imm = ((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE));
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * These empty methods are defaults for subclasses to override; callers may invoke them on any
     * BaseActivity.
     */
    public void logging() {

    }

    public void loginComplete() {

    }

    public void retryLogin() {

    }

    public void offline(int errorCode, boolean isManual) {

    }

    public void onRefreshMapping() {

    }

    public void showLogoutDialog(String errorMsg) {
        new CustomDialog(this)
                .setDialogTitle(getString(R.string.app_name))
                .setDialogMessage(errorMsg)
                .setCancelMessage(getString(R.string.confirm))
                .hideConfirmView()
                .setCancelListener((dialog, i) -> {
                    // Dismissing the message is the only choice, and it always leads to a full
                    // logout.
                    logout();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, i);
                })
                .show();
    }

    public void showRenewDialog() {
        new CustomDialog(this)
                .setDialogTitle(getString(R.string.app_name))
                .setDialogMessage(getString(R.string.renew_message))
                .setCancelMessage(getString(R.string.cancel))
                .setConfirmMessage(getString(R.string.renew))
                .setConfirmListener((dialog, which) -> {
                    // The purchase page is opened before logout() finishes this activity;
                    // cancelling only logs out.
                    goToUpgradeService();
                    logout();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })
                .setCancelListener((dialog, i) -> {
                    logout();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, i);
                })
                .show();
    }

    public void showErrorAccountOrPwd(){
        new CustomDialog(this)
                .setDialogTitle(getString(R.string.app_name))
                .setDialogMessage(getString(R.string.account_password_error))
                .setCancelMessage(getString(R.string.confirm))
                .hideConfirmView()
                .setCancelListener((dialog, i) -> {
                    logout();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, i);
                })
                .show();
    }


    /**
     * Back 返回，弹出退出确认框
     */
    protected void backActivity() {
        new CustomDialog(this)
                .setDialogTitle(getString(R.string.app_name))
                .setDialogMessage(getString(R.string.exit_tip))
                .setCancelMessage(getString(R.string.cancel))
                .setConfirmMessage(getString(R.string.confirm))
                .setConfirmListener((dialog, which) -> {
                    // Confirming closes the whole app through the application, not just this
                    // screen.
                    exit();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                })
                .show();
    }

    protected void showDialogConfirm(String errorMsg) {
        new CustomDialog(this)
                .setDialogTitle(getString(R.string.app_name))
                .setDialogMessage(errorMsg)
                .setCancelMessage(getString(R.string.confirm))
                .hideConfirmView()
                .show();
    }

    protected void goToUpgradeService() {
        if (null != PeanuthullLaunchUtils.getPeanuThullInfo()) {
            PeanuThullInfo peanuThullInfo = PeanuthullLaunchUtils.getPeanuThullInfo();
            // A positive dedicated server id wins. For example, dedicated 0 and system 12 give 12,
            // while dedicated 7 gives 7.
            int serviceId = peanuThullInfo.getDedicateserverid() > 0 ? peanuThullInfo.getDedicateserverid() : peanuThullInfo.getSysserviceid();
            int typeId = peanuThullInfo.getTypeId();
            WebViewUtils.redirectURL(String.format("https://shop.example/price/go-buy-page?serviceid=%s&typeid=%x", serviceId, typeId), this, getUserName(), getPassword());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (app != null) {
            // Unregisters the screen so the application's list does not keep a destroyed activity.
            app.removeActivity(this);
        }
    }
}
