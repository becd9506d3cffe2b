/*
 * Robolectric test of the open-tunnel screen, reached through SignInTest.login. For the account
 * "opener", tapping the open view activates forward, creates one mapping whose domain is built
 * from the account name and moves to the tunnel manager; a later launch goes there directly
 * without adding a second mapping. For an account without a domain, the dialog appears, confirming
 * starts DownloadService and skip_me opens the main web view; after a logout through JavaScript, a
 * locked account sees the forbidden-domain dialog and stays on the open screen.
 */
package com.brivatia.peanuthull.tunnel;

import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.activity.MainWebViewActivity;
import com.brivatia.peanuthull.tunnel.activity.OpenTunnelActivity;
import com.brivatia.peanuthull.tunnel.activity.TunnelManagerActivity;
import com.brivatia.peanuthull.tunnel.bean.MappingInfo;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Open tunnel: forward activation and the first mapping, and the branches without a usable domain. */
@RunWith(RobolectricTestRunner.class)
public class OpenTunnelTest {

    private final StartApp app = new StartApp();

    @After
    public void killDaemon() {
        // Ends the daemon process so each test starts it afresh.
        PeanuthullLaunchUtils.searchAndKillProcess();
    }

    @Test
    public void openActivatesForwardAddsTheFirstMappingAndTheNextLoginGoesStraightToIt() throws Exception {
        SignInTest.login(app, "opener", "opener1234");
        assertEquals(OpenTunnelActivity.class, app.top().getClass());
        app.command("tap processView");
        // Six seconds let the activation and the mapping request finish before the screen is
        // checked.
        app.pump(6);
        assertEquals(TunnelManagerActivity.class, app.top().getClass());
        assertTrue(PeanuthullLaunchUtils.getUserInfo().isForward());
        List<MappingInfo> mappings = PeanuthullLaunchUtils.getMappingInfo();
        assertEquals(1, mappings.size());
        assertEquals("opener.tunnel.example", mappings.get(0).getDomain());
        assertEquals("127.0.0.1:80", ((TextView) app.top().findViewById(R.id.localIp)).getText().toString());
        app.top().finish();
        app.pump(1);
        // After finishing and relaunching, the saved login leads straight to the manager and the
        // mapping count stays at 1.
        app.launch();
        app.pump(8);
        assertEquals(TunnelManagerActivity.class, app.top().getClass());
        assertEquals(1, PeanuthullLaunchUtils.getMappingInfo().size());
    }

    @Test
    public void noDomainAndALockedDomainShowTheirDialogsAndTheManagerButtonDownloads() throws Exception {
        SignInTest.login(app, "nodomain", "nodomain1234");
        app.command("tap processView");
        app.pump(4);
        // The dialog's title is looked for in the harness log after this command.
        app.command("show");
        assertTrue(app.log.toString().contains(app.top().getString(R.string.no_domain_title)));
        app.command("tap confirm");
        // Confirming the no-domain dialog starts DownloadService.
        assertTrue(app.log.toString().contains("[service started] .service.DownloadService"));
        app.command("tap skip_me");
        assertEquals(MainWebViewActivity.class, app.top().getClass());
        assertEquals("https://m-forward.tunnel.example", app.top().getIntent().getStringExtra("MAIN_URL"));
        // Logs out through the web view's JavaScript, back to the login form, where the locked
        // account signs in with the privacy box ticked.
        app.command("js logout");
        app.command("type et_account locked");
        app.command("type et_password locked1234");
        app.command("tap agree_privacy");
        app.command("tap btn_login");
        app.pump(8);
        app.command("tap processView");
        app.pump(4);
        app.command("show");
        assertEquals(OpenTunnelActivity.class, app.top().getClass());
        assertTrue(app.log.toString().contains(app.top().getString(R.string.domain_forbidden_title)));
    }
}
