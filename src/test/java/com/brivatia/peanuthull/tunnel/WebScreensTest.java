package com.brivatia.peanuthull.tunnel;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alipay.sdk.app.PayTask;
import com.brivatia.peanuthull.tunnel.activity.LoginActivity;
import com.brivatia.peanuthull.tunnel.util.DatagramPackageUtils;
import com.brivatia.peanuthull.tunnel.util.HttpRequestUtils;
import com.brivatia.peanuthull.tunnel.util.JSONUtils;
import com.brivatia.peanuthull.tunnel.util.JsonFormat;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;
import com.brivatia.peanuthull.tunnel.util.RefreshTokenUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web screens and their JS bridge, reached as a user does: after login, skip_me. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    private final StartApp app = new StartApp();

    @After
    public void tearDown() {
        // This clears the pay answer a test set and kills the daemon, so the next test starts from
        // the default.
        PayTask.answerForTest(null);
        PeanuthullLaunchUtils.searchAndKillProcess();
    }

    /** Logs in with the account seeded for this test and opens the main web screen. */
    private void openMain() throws Exception {
        SignInTest.login(app, "web", "web1234");
        // The update prompt covers the tunnel screen and has to be dismissed first.
        app.command("tap btn_update_dismiss");
        app.command("tap skip_me");
        app.pump(3);
    }

    /** What a user action prints (screen, toasts, pages, intents). */
    private String after(String command) throws Exception {
        int from = app.log.length();
        app.command(command);
        // Only what this command printed is returned, up to the pump it runs.
        return app.log.substring(from);
    }

    /** Orders as the page's buy button does, then hands the pay info to the app. */
    private void pageOrders() throws Exception {
        String[] pay = new String[1];
        // This is the buy button's chain: order, pay order, pay params. Its result is read only
        // after the pump below.
        HttpRequestUtils.getOrderInfo(PeanuthullLaunchUtils.getUserInfo().getUserId(), "web")
                .map(order -> JSONUtils.parseJsonInt(order, "orderid"))
                .flatMap(HttpRequestUtils::aliPayOrder).map(JsonFormat::parsePayParams)
                .subscribe(p -> pay[0] = "{\"sn\":\"" + p.getSn() + "\",\"paymentid\":\"" + p.getPaymentId() + "\"}");
        app.pump(3);
        // The page hands the app sn and paymentid as JSON, which starts the payment.
        app.command("js orderinfo " + pay[0]);
        app.pump(3);
    }

    @Test
    public void pagesLoadSignedInAndTheBridgeDoesItsNativePart() throws Exception {
        openMain();
        String s = after("show");
        // A loaded page has replaced the loading view.
        assertTrue(s, s.contains("[webview] WebView https://m-forward.tunnel.example \"我的\"") && !s.contains("tv_loading"));
        app.command("js pageLoaded");
        // Once the page reports it has loaded, the app passes it the access token through a
        // javascript: URL.
        assertTrue(app.log.toString().contains("[page script] triggerClientEvent('setAuthToken',['"
                + RefreshTokenUtils.getInstance().getAccessToken() + "'])"));
        pageOrders();
        // With no pay answer set, the payment fails.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        // With login false, the URL loads as it is, without the sign-in page first.
        app.command("js jump {\"url\":\"https://tunnel.example/price/\",\"login\":false}");
        app.pump(1);
        assertTrue(after("show").contains("[tv_web_title] AppCompatTextView \"服务购买\""));
        app.command("js jump {\"url\":\"https://127.0.0.1/\"}");
        assertTrue(after("show").contains("[btn_other_web_reload]"));
        app.command("tap btn_other_web_reload");
        assertFalse(after("show").contains("[btn_other_web_reload]"));
        app.command("js closeWindow");
        // "login" only in the url: open and jump default to a signed-in load
        int from = app.log.length();
        app.command("js openUrl {\"url\":\"https://tunnel.example/login/\"}");
        app.command("js jump {\"url\":\"https://tunnel.example/login/\"}");
        app.pump(1);
        s = app.log.substring(from);
        // openUrl goes through the client-login page with the account; jump loads the target
        // directly.
        assertTrue(s, s.contains("[page] https://login.example/login/client-login?account=web") && s.contains("[page] https://tunnel.example/login/ "));
        app.command("js closeWindow");

        app.command("js sendClientLog");
        app.command("tap rl_copy");
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        String copied = ((ClipboardManager) app.top().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // Each copied line is "MM-dd HH:mm:ss.SSS L/phtunnel( pid): text", and the log includes
        // the fw datagram received on the receiver port.
        assertTrue(copied, copied.matches("(\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} [IWEF]/phtunnel\\( *\\d+\\): .*\n)+")
                && copied.contains("udp " + DatagramPackageUtils.getReceiverPackagePort() + " <- {\"fid\":\"fw_service::fw\""));
        app.command("tap close_pop");
        app.command("js calltel {\"phonecode\":\"4000000000\"}");
        // The call permission is granted, but Robolectric has no dialer, so the call intent fails.
        app.command("permission allow");
        assertEquals("未找到拨号应用", ShadowToast.getTextOfLatestToast());
        app.command("js privacyPolicy");
        // After the grant above, the privacy screen shows the call permission as on.
        assertTrue(after("show").contains("[call_phone_permission_status] AppCompatTextView \"已开启\""));
        assertTrue(after("tap call_phone_setting").contains("[intent] android.settings.APPLICATION_DETAILS_SETTINGS package:"));
        app.command("tap iv_back");
        app.command("js softwareupgrade {\"isforce\":false,\"version\":{\"downloadurl\":\"https://client-api.example/a.apk\",\"memo\":\"修复\",\"versionno\":\"9.9.9\"}}");
        assertTrue(after("show").contains("[tv_update_title] AppCompatTextView \"发现新版本：9.9.9\""));
        app.command("tap btn_update_dismiss");

        app.command("js logout");
        app.pump(2);
        assertEquals(LoginActivity.class, app.top().getClass());
        // Logout also drops the stored refresh token, so a new start asks to log in.
        assertFalse(RefreshTokenUtils.getInstance().haveRefreshToken());
    }

    @Test
    public void offlineLoadsShowTheErrorViewPaymentReloadsBrandSettingsAndTimeoutEndsTheSession() throws Exception {
        openMain();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // No active network means the next load fails.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.command("js back {\"url\":\"https://m-forward.tunnel.example/#/home\"}");
        app.command("back");
        assertTrue(after("show").contains("[btn_reload]"));
        app.command("tap btn_reload");
        // Reloading while still offline only toasts and keeps the error view.
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        app.command("tap btn_reload");
        String s = after("show");
        assertTrue(s, s.contains("[webview] WebView") && !s.contains("[btn_reload]"));

        // "9000" is the pay answer this test expects to end in success.
        PayTask.answerForTest("9000");
        int from = app.log.length();
        pageOrders();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // After a payment the main page loads again.
        assertTrue(app.log.substring(from).contains("[page] https://m-forward.tunnel.example \"我的\""));

        // The manufacturer decides which guide and settings target goSgSetting shows.
        ShadowBuild.setManufacturer("HUAWEI");
        app.command("js goBgSetting");
        assertTrue(after("show").contains("应用启动管理"));
        // Without the vendor's startup screen installed, this falls back to the app's details
        // settings.
        assertTrue(after("tap to_setting").contains("[intent] android.settings.APPLICATION_DETAILS_SETTINGS package:"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName(
                "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));
        app.command("tap to_setting");
        // Once the vendor's activity exists, to_setting starts it directly.
        assertEquals("com.huawei.systemmanager", shadowOf(app.top()).getNextStartedActivity().getComponent().getPackageName());
        app.command("tap back");

        app.command("js sesstimeout");
        app.pump(2);
        // A session timeout from the page ends the session: toast, then login.
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, app.top().getClass());
    }
}
