/*
 * Exercises the version checks that a launch runs. A notice published for the app's version blocks
 * login and offers an upgrade; the test then follows the APK download with its notification, the
 * unknown-sources settings round trip and the install intent, the update prompt on a later start,
 * and the consent to an updated policy. console publishes and lifts the notice over HTTP. Each
 * test lifts the notice and kills the daemon afterwards, so the next test starts without them.
 * count counts how often a printed fragment appears in StartApp's log after an offset, so
 * assertions can look only at output that follows a given step.
 */
package com.brivatia.peanuthull.tunnel;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.brivatia.peanuthull.tunnel.activity.LoginActivity;
import com.brivatia.peanuthull.tunnel.activity.OpenTunnelActivity;
import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.util.HttpRequestUtils;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Version notice, APK download and install, upgrade prompt and policy update, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private final StartApp app = new StartApp();

    /** The release console publishes (PUT, the notice) or lifts (DELETE) the notice of the app's version. */
    private static void console(String method, String notice) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://client-api.example/softwares/HSK_FORWARD_ANDROID/prohibition?version=2.4.1").openConnection();
        c.setRequestMethod(method);
        if (notice != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(notice.getBytes(StandardCharsets.UTF_8));
        }
        // The console must answer 204 to both PUT and DELETE; any other status fails the test,
        // even from @After.
        assertEquals(204, c.getResponseCode());
    }

    private int count(String printed, int from) {
        // Pattern.quote makes brackets match literally, and the limit of -1 keeps trailing empty
        // pieces, so a match at the log's end still counts: "a [x] b [x]" splits into three
        // pieces, giving 2.
        return app.log.substring(from).split(Pattern.quote(printed), -1).length - 1;
    }

    /** A new process has no upgrade prompt pending before its own check (the app's statics outlive a test). */
    @Before
    public void noPromptPending() {
        TunnelApplication.showDownloadDialog(true);
    }

    @After
    public void liftNoticeAndKillDaemon() throws Exception {
        // The notice is lifted here even if the test failed before its own DELETE, so the next
        // login is not blocked.
        console("DELETE", null);
        PeanuthullLaunchUtils.searchAndKillProcess();
    }

    @Test
    public void forbiddenVersionDownloadsAndInstallsTheUpgradeAndALiftedNoticeLogsIn() throws Exception {
        console("PUT", "{\"type\":2,\"title\":\"版本已停用\",\"content\":\"请升级后继续使用\",\"actioncontent\":\"立即升级\",\"isupgrade\":true}");
        SignInTest.login(app, "demo", "demo1234");
        // show prints every window of the top screen, dialogs included, and the next assertion
        // matches those lines in the log.
        app.command("show");
        assertEquals(LoginActivity.class, app.top().getClass());
        assertTrue(app.log.toString().contains("[tv_message] AppCompatTextView \"请升级后继续使用\"\n  [btn_ok] AppCompatButton \"立即升级\""));
        // The notice has isupgrade true, and it must offer no cancel button.
        assertEquals(0, count("[btn_cancel]", 0));
        app.command("tap btn_ok");
        // Three seconds let the download complete, after which the notification reads 100%.
        app.pump(3);
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("100%", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0); // progress updates alert once
        // StartApp prints an intent for an activity outside the app's package as its action, data
        // and type.
        String settings = "[intent] " + Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES + " package:" + context.getPackageName();
        assertTrue(app.log.toString().contains(settings));
        // the user taps the finished download's notification, then swipes it away, then allows installs
        notification.contentIntent.send();
        app.pump(1);
        // Tapping the finished download's notification opens the settings screen a second time, so
        // the line appears twice from the log's start.
        assertEquals(2, count(settings, 0));
        notification.deleteIntent.send();
        app.pump(1);
        assertEquals(0, shadowOf(manager).size());
        // The install permission is granted before the settings result is delivered to the top
        // screen, as the system would deliver it; the app then sends the VIEW intent for the APK
        // through its file provider.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(app.top()).receiveResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + context.getPackageName())), Activity.RESULT_OK, null);
        app.pump(1);
        assertTrue(app.log.toString().contains("[intent] android.intent.action.VIEW content://" + context.getPackageName()
                + ".fileprovider/files/download/tunnel-2.5.0.apk application/vnd.android.package-archive"));
        // the notice is lifted: the stored token logs in again, the tunnel screen shows no stale notice but the update prompt
        console("DELETE", null);
        app.top().finish();
        app.pump(1);
        // This offset marks where the second launch's output begins, so the checks ignore the
        // dialog text from the first run.
        int restart = app.log.length();
        app.launch();
        app.pump(8);
        app.command("show");
        assertEquals(OpenTunnelActivity.class, app.top().getClass());
        String shown = app.log.substring(restart);
        assertFalse(shown.contains("版本已停用"));
        assertTrue(shown.contains("[tv_update_title] AppCompatTextView \"发现新版本：2.5.0\"\n  [tv_update_msg] AppCompatTextView \"1. 优化映射连接稳定性 / 2. 修复已知问题\""));
        assertTrue(shown.contains("[btn_update_dismiss]"));
        app.command("tap btn_dialog_update");
        assertEquals("未找到应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updatedPolicyShowsItsDatesDisagreeLogsOutAgreeIsKept() throws Exception {
        String dates = "[privacy_update] AppCompatTextView \"《隐私政策》（更新于2024/06/01）\"";
        SignInTest.login(app, "policy", "policy1234");
        // The offset limits the count to this one show, so the policy dialog must appear exactly
        // once.
        int from = app.log.length();
        app.command("show");
        assertEquals(OpenTunnelActivity.class, app.top().getClass());
        assertEquals(1, count(dates, from));
        // Rejecting the updated policy signs the user out to LoginActivity, where the update
        // prompt is dismissed before the form is filled again.
        app.command("tap reject");
        assertEquals(LoginActivity.class, app.top().getClass());
        app.command("tap btn_update_dismiss");
        // Only the password and the privacy box are filled again before this second login.
        app.command("type et_password policy1234");
        app.command("tap agree_privacy");
        app.command("tap btn_login");
        app.pump(8);
        from = app.log.length();
        app.command("show");
        // The dialog shows again after the second login because the rejection was not stored as
        // consent.
        assertEquals(1, count(dates, from));
        app.command("tap agree");
        app.pump(2);
        String[] policy = new String[1];
        // The one-element array lets the lambda hand out the answer, and the pump gives the
        // request time to complete.
        HttpRequestUtils.getPolicy("policy").subscribe(s -> policy[0] = s);
        app.pump(2);
        assertTrue(policy[0], policy[0].startsWith("{\"agreement\":true"));
    }
}
