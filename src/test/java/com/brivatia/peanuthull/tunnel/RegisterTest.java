/*
 * Robolectric test of registration from the login screen. openRegister walks from a fresh launch
 * through consent to the registration form. The first test opens the terms link, requests an SMS
 * code, reads the code the server wrote to target/server.log, registers and lands logged in on the
 * open-tunnel screen. The second checks that a disabled button and invalid fields send no register
 * request, counted in that log, and that server refusals (existing account, wrong code) show their
 * toasts and keep the form open.
 */
package com.brivatia.peanuthull.tunnel;

import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.activity.OpenTunnelActivity;
import com.brivatia.peanuthull.tunnel.activity.RegisterActivity;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Registering from the login screen: SMS code, new account on the stand-in, back to a logged-in app. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    private final StartApp app = new StartApp();

    /**
     * The first "tap agree" answers the consent dialog at launch, the second the one on the
     * registration screen; the commands must come in this order.
     */
    private void openRegister() throws Exception {
        app.launch();
        app.command("tap agree");
        app.command("tap close_view");
        app.command("tap btn_regist");
        app.command("tap agree");
    }

    private static String serverLog() throws Exception {
        // Read anew on each call, so it reflects every request up to that moment.
        return Files.readString(Path.of("target/server.log"));
    }

    @After
    public void killDaemon() {
        // Ends the daemon so the next test starts it afresh.
        PeanuthullLaunchUtils.searchAndKillProcess();
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() throws Exception {
        openRegister();
        app.command("tap tv_service_protocol");
        // The terms link opens a web page whose address arrives as the other_url extra.
        assertEquals("http://links.example/terms", app.top().getIntent().getStringExtra("other_url"));
        app.command("back");
        app.command("type et_register_account signup01");
        app.command("type et_register_phone 13900000001");
        app.command("tap tv_get_code");
        app.pump(1);
        // The toast says the code was sent, and the button then shows its seconds-until-retry
        // label.
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) app.top().findViewById(R.id.tv_get_code)).getText().toString().endsWith("秒后重新获取"));
        // Takes the first code logged for this phone number, which only this test uses.
        Matcher code = Pattern.compile("code for 13900000001: (\\d+)").matcher(serverLog());
        assertTrue(code.find());
        app.command("type et_register_password signup1234");
        app.command("type et_register_code " + code.group(1));
        app.command("tap agree_privacy");
        app.command("tap btn_register");
        app.pump(8);
        assertTrue(app.log.toString().contains("[toast] 注册成功"));
        assertEquals(OpenTunnelActivity.class, app.top().getClass());
        assertEquals("signup01", PeanuthullLaunchUtils.getUserInfo().getAccount());
    }

    @Test
    public void invalidFieldsSendNothingAndServerErrorsShowTheirMessages() throws Exception {
        openRegister();
        app.command("tap btn_register");
        // Before agree_privacy is ticked the button is disabled, so the tap is only logged.
        assertTrue(app.log.toString().contains("[disabled] btn_register"));
        app.command("tap agree_privacy");
        // Counts pieces of the log split at "users/register", e.g. "a users/register b
        // users/register c" gives 3; an unchanged count at 411 means no register request was sent.
        int requests = serverLog().split("users/register").length;
        app.command("tap btn_register");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        app.command("type et_register_account 12345678");
        app.command("type et_register_phone 13900000002");
        app.command("tap tv_get_code");
        // An all-digit account is refused already when the code is requested.
        assertEquals("账号须为6到20位字母、数字或下划线", ShadowToast.getTextOfLatestToast());
        app.command("type et_register_account signup02");
        app.command("type et_register_password abc");
        app.command("tap btn_register");
        assertEquals("密码须为6到16位字母和数字", ShadowToast.getTextOfLatestToast());
        app.command("type et_register_password abc12345");
        // A 10-digit number starting with 2 fails the phone format check.
        app.command("type et_register_phone 2390000000");
        app.command("tap btn_register");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, serverLog().split("users/register").length);

        // The server already has the account "tunnel", so the code request returns "account
        // exists".
        app.command("type et_register_account tunnel");
        app.command("type et_register_phone 13900000002");
        app.command("tap tv_get_code");
        app.pump(1);
        assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());
        app.command("type et_register_account signup02");
        // A code the server never sent is refused, and the form stays open.
        app.command("type et_register_code 000000");
        app.command("tap btn_register");
        app.pump(1);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(RegisterActivity.class, app.top().getClass());
    }
}
