package com.brivatia.peanuthull.tunnel;

import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.brivatia.peanuthull.tunnel.activity.LoginActivity;
import com.brivatia.peanuthull.tunnel.activity.OpenTunnelActivity;
import com.brivatia.peanuthull.tunnel.activity.TunnelManagerActivity;
import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.service.JobKeepAliveService;
import com.brivatia.peanuthull.tunnel.service.RemoteService;
import com.brivatia.peanuthull.tunnel.util.DatagramPackageUtils;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;
import com.brivatia.peanuthull.tunnel.util.RefreshTokenUtils;
import com.brivatia.peanuthull.tunnel.util.SPUtils;

import io.reactivex.subscribers.TestSubscriber;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The session on the tunnel screen: keep-alive services, an expired token, the daemon watchdog, logout, exit. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final StartApp app = new StartApp();
    private final List<MediaPlayer> players = new ArrayList<>();

    /** The UDP receiver is a static of the app: one left open by an earlier test would hold its port. */
    @Before
    @After
    public void endDaemonAndReceiver() throws Exception {
        // The daemon is killed and the receiver closed both before and after each test. The sleep
        // gives the receiver's port time to be freed.
        PeanuthullLaunchUtils.searchAndKillProcess();
        DatagramPackageUtils.closeDatagramReceiver();
        Thread.sleep(100);
    }

    /** Signs in the account seeded for this test and opens the tunnel screen, creating the first mapping on first use. */
    private Application toTunnelScreen() throws Exception {
        // Players are captured as they are created, so the looping keep-alive playback can be
        // checked later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SignInTest.login(app, "session", "session1234");
        app.command("tap btn_update_dismiss");
        if (app.top() instanceof OpenTunnelActivity) {
            long t = SystemClock.uptimeMillis(); // the open button takes a finger's release, not a click
            // Down time equals event time, and the event is an UP at (1,1) inside the button.
            app.top().findViewById(R.id.processView).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
            app.pump(6);
        }
        assertEquals(TunnelManagerActivity.class, app.top().getClass());
        return RuntimeEnvironment.getApplication();
    }

    /** The token with its claims kept and a signature the server never issued. */
    private static String forged(String token) {
        // Everything up to the last dot is kept: "a.b.c" becomes "a.b.forged".
        return token.substring(0, token.lastIndexOf('.') + 1) + "forged";
    }

    /** A datagram to the app's receiver, as the daemon sends it; true when the receiver acknowledged it. */
    private static boolean daemonSends(String json) throws Exception {
        try (DatagramSocket s = new DatagramSocket()) {
            byte[] b = json.getBytes(StandardCharsets.UTF_8);
            s.setSoTimeout(1000);
            s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), DatagramPackageUtils.getReceiverPackagePort()));
            // A reply of up to 64 bytes counts as an acknowledgement. Getting none within 1 s
            // returns false, as it does when no receiver is open.
            s.receive(new DatagramPacket(new byte[64], 64));
            return true;
        } catch (java.net.SocketTimeoutException e) {
            return false;
        }
    }

    private static void afterSeconds(int seconds) {
        // This moves the main looper's clock forward and runs every task due in that span, with no
        // real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void servicesAndRenewedTokenLastUntilTheDaemonLogsTheAccountOut() throws Exception {
        Application context = toTunnelScreen();
        List<ServiceConnection> bound = shadowOf(context).getBoundServiceConnections();
        assertEquals(2, bound.size());
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(10));
        assertTrue(players.get(0).isLooping() && players.get(0).isPlaying());
        // the system drops RemoteService while the pair is kept alive: LocalService starts it again
        ServiceConnection local = bound.stream().filter(c -> c.getClass().getName().contains("Local")).findFirst().get();
        ComponentName remote = new ComponentName(context, RemoteService.class);
        local.onServiceDisconnected(remote);
        assertEquals(remote, shadowOf(context).getNextStartedService().getComponent());
        // A restarted RemoteService must enter the foreground in onCreate. Otherwise no foreground
        // notification is recorded.
        assertNotNull(shadowOf(Robolectric.buildService(RemoteService.class).create().get()).getLastForegroundNotification()); // in the foreground in time
        app.pump(1);

        // an access token the server does not know: 401, one refresh, the call repeated
        RefreshTokenUtils tokens = RefreshTokenUtils.getInstance();
        String forged = forged(tokens.getAccessToken());
        tokens.setAccessToken(forged);
        app.command("tap self_diagnose");
        app.pump(3);
        app.command("show");
        // The token changed and diagnosis did not fail, so the 401 was answered by a refresh and a
        // retry.
        assertNotEquals(forged, tokens.getAccessToken());
        assertFalse(app.log.toString().contains("诊断失败"));
        app.command("tap back");
        // a second caller that meets the expired token while the refresh is in flight waits for that refresh
        TestSubscriber<String> first = tokens.onRefreshToken().test(), second = tokens.onRefreshToken().test();
        app.pump(3);
        assertEquals(1, first.values().size());
        assertEquals(first.values(), second.values());

        // the 20 s watchdog brings the daemon back
        PeanuthullLaunchUtils.searchAndKillProcess();
        app.pump(1);
        assertFalse(PeanuthullLaunchUtils.checkProcessExist());
        // The watchdog is a delayed main-looper task. It runs when the clock is advanced, and the
        // pump then lets the start complete.
        afterSeconds(20);
        app.pump(1);
        assertTrue(PeanuthullLaunchUtils.checkProcessExist());

        // three screens up, the daemon reports the account logged in elsewhere
        app.command("tap skip_me");
        app.command("js privacyPolicy");
        // An undeployaccount of type 1 gives the logged-in-elsewhere dialog.
        assertTrue(daemonSends("{\"fid\":\"fw_service::undeployaccount\",\"params\":{\"type\":1}}"));
        app.pump(1);
        app.command("show");
        assertTrue(app.log.toString().contains("账号已在其他设备登录"));
        app.command("tap cancel");
        app.pump(1);
        // Cancelling the dialog closes every screen except the login form.
        assertEquals(List.of(LoginActivity.class), TunnelApplication.getAppContext().getAllActivity().stream().map(Object::getClass).toList());
        // Both tokens must be empty strings. A null would show as "null" here.
        assertEquals("", tokens.getAccessToken() + tokens.getRefreshToken());
        assertTrue(SPUtils.getBoolean("LOGOUT", false, context));
        assertTrue(app.log.toString().contains("[service stopped] .service.RemoteService"));
        assertNull(shadowOf(notifications).getNotification(10));
        assertFalse(players.get(0).isPlaying());
        assertFalse(PeanuthullLaunchUtils.checkProcessExist());
        // After logout the watchdog no longer restarts the daemon, and LocalService no longer
        // restarts RemoteService.
        afterSeconds(20);
        app.pump(1);
        assertFalse(PeanuthullLaunchUtils.checkProcessExist());
        local.onServiceDisconnected(remote);
        assertNull(shadowOf(context).getNextStartedService());
        // the keep-alive job runs once from 7.0 on (the system then drops it): each run schedules the next
        JobScheduler jobs = context.getSystemService(JobScheduler.class);
        JobKeepAliveService job = Robolectric.setupService(JobKeepAliveService.class);
        // All jobs are cleared first, so the one pending job is the one that onStartJob scheduled.
        jobs.cancelAll();
        job.onStartJob(null);
        assertEquals(1, jobs.getAllPendingJobs().size());

        // the next start shows the form
        app.top().finish();
        app.pump(1);
        app.launch();
        app.pump(4);
        assertEquals(LoginActivity.class, app.top().getClass());
        // The password is not refilled after logout.
        assertEquals("", ((EditText) app.top().findViewById(R.id.et_password)).getText().toString());
    }

    @Test
    public void aFailedRefreshReachesTheCallerAndExitEndsEverything() throws Exception {
        toTunnelScreen();
        RefreshTokenUtils tokens = RefreshTokenUtils.getInstance();
        tokens.setAccessToken(forged(tokens.getAccessToken()));
        tokens.setRefreshToken(forged(tokens.getRefreshToken()));
        app.command("tap self_diagnose");
        app.pump(3);
        app.command("show");
        assertTrue(app.log.toString().contains("诊断失败"));
        app.command("tap back");

        // The receiver still acknowledges right before the exit.
        assertTrue(daemonSends("{\"fid\":\"fw_service::fw\",\"params\":{\"status\":1}}"));
        app.command("back");
        app.command("show");
        assertTrue(app.log.toString().contains("确定要退出吗？"));
        // The exit check turns System.exit into an exception, so the test JVM survives.
        // checkPermission allows everything, so the manager can be removed afterwards.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            app.command("tap confirm");
            fail("exit() returned");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        assertFalse(PeanuthullLaunchUtils.checkProcessExist()); // killed before the process ends
        app.pump(1);
        assertNull(app.top());
        assertTrue(app.log.toString().contains("[service stopped] .service.BackgroundMusicService"));
        // After exit, nothing acknowledges, so the receiver is closed.
        assertFalse(daemonSends("{\"fid\":\"fw_service::fw\",\"params\":{\"status\":1}}"));
    }
}
