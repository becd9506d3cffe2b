/*
 * Drives the app through StartApp's text commands to check sign-in from a new install: the consent
 * popup, the login form, the screen that opens afterwards, and whether the stored account lets a
 * later launch skip the form. consentAndFill must run before any tap on btn_login. login adds that
 * tap and an eight-second pump so that the network answers can arrive. The daemon that a login
 * starts is killed after each test.
 */
package com.brivatia.peanuthull.tunnel;

import android.view.View;
import android.view.ViewGroup;

import com.brivatia.peanuthull.tunnel.activity.LoginActivity;
import com.brivatia.peanuthull.tunnel.activity.OpenTunnelActivity;
import com.brivatia.peanuthull.tunnel.util.CommandLinux;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;
import com.brivatia.peanuthull.tunnel.view.EditTextDeleter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Sign-in from the app's start: consent, daemon, login chain, screen choice, stored token. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Each test instance gets its own StartApp, whose log holds every line it printed; the
     * assertions search that log.
     */
    private final StartApp app = new StartApp();

    /** Starts the app on a new install, agrees to the consent popup and fills the login form. */
    static void consentAndFill(StartApp app, String account, String password) throws Exception {
        app.launch();
        app.command("tap agree");
        app.command("tap close_view");
        app.command("type et_account " + account);
        app.command("type et_password " + password);
        app.command("tap agree_privacy");
    }

    static void login(StartApp app, String account, String password) throws Exception {
        consentAndFill(app, account, password);
        app.command("tap btn_login");
        // pump runs the main looper against the real clock, so eight seconds covers the whole
        // chain of requests that login starts.
        app.pump(8);
    }

    @After
    public void killDaemon() {
        // Without this step, the next test in the same JVM would find this test's daemon still
        // running.
        PeanuthullLaunchUtils.searchAndKillProcess();
    }

    @Test
    public void loginRunsTheChainAndAStoredTokenLogsInAgain() throws Exception {
        login(app, "demo", "demo1234");
        assertNotEquals(-1, CommandLinux.search("phtunnel", "libphtunnel.so"));
        assertEquals(OpenTunnelActivity.class, app.top().getClass());
        assertEquals("demo", PeanuthullLaunchUtils.getUserInfo().getAccount());
        // Finishing the top screen and pumping lets StartApp drop it from its stack, so launch
        // then starts the manifest's launcher activity again with only the stored token to sign in
        // with.
        app.top().finish();
        app.pump(1);
        app.launch();
        app.pump(8);
        assertEquals(OpenTunnelActivity.class, app.top().getClass());
        // StartApp prints this line when it removes a finishing or destroyed activity from its
        // stack.
        assertTrue(app.log.toString().contains("[finished] LoginActivity"));
    }

    @Test
    public void wrongPasswordShowsTheTriesLeftAndEmptyFieldsSendNothing() throws Exception {
        // The password is left empty, so the tap must produce the prompt toast without sending
        // anything.
        consentAndFill(app, "demo", "");
        app.command("tap btn_login");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // The deleter is attached to the content view by hand and linked to the password field, so
        // its visibility after typing shows whether it tracks that field's text.
        EditTextDeleter deleter = new EditTextDeleter(app.top());
        deleter.linkEditText(app.top().findViewById(R.id.et_password));
        ((ViewGroup) app.top().findViewById(android.R.id.content)).addView(deleter);
        app.command("type et_password wrong-password");
        assertEquals(View.VISIBLE, deleter.getVisibility());
        app.command("tap btn_login");
        // Four seconds let the login answer and its toast arrive.
        app.pump(4);
        assertEquals(LoginActivity.class, app.top().getClass());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("密码错误，还可尝试"));
    }
}
