/*
 * Checks the screen that a user with mappings reaches after login: the account card, the mapping
 * list, diagnosis, and how the screen reacts to JSON datagrams sent to the app's receiver port on
 * the loopback address, the way the daemon sends them. The tests log in through SignInTest.login
 * and read the top activity's views through text and lines. Each datagram call pumps for three
 * seconds so that the app's handling reaches the screen before the assertions run. The receiver
 * and the daemon are static state in the one JVM, so the receiver is closed before each test and
 * the daemon is killed after it.
 */
package com.brivatia.peanuthull.tunnel;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatia.peanuthull.tunnel.activity.DiagnosisDomainActivity;
import com.brivatia.peanuthull.tunnel.activity.LoginActivity;
import com.brivatia.peanuthull.tunnel.activity.MappingListActivity;
import com.brivatia.peanuthull.tunnel.activity.TunnelManagerActivity;
import com.brivatia.peanuthull.tunnel.util.DatagramPackageUtils;
import com.brivatia.peanuthull.tunnel.util.HttpRequestUtils;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;
import com.brivatia.peanuthull.tunnel.util.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tunnel screen of a user with mappings: card, list, diagnosis, the daemon's datagrams, sign-outs. */
@RunWith(RobolectricTestRunner.class)
public class TunnelScreenTest {

    private final StartApp app = new StartApp();

    /** An earlier test's receiver still holds the port (one JVM, static state): closed as its process end would. */
    @Before
    public void closeEarlierReceiver() {
        DatagramPackageUtils.closeDatagramReceiver();
    }

    @After
    public void killDaemon() {
        PeanuthullLaunchUtils.searchAndKillProcess();
    }

    /**
     * Reads from the top activity only, and fails with a ClassCastException if the id is not a
     * TextView.
     */
    private String text(int id) {
        return ((TextView) app.top().findViewById(id)).getText().toString();
    }

    /** The diagnosis lines as "colour text", blank lines left out. */
    private List<String> lines() {
        LinearLayout content = app.top().findViewById(R.id.contentView);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            TextView line = (TextView) content.getChildAt(i);
            if (line.length() > 0) {
                // Masking with 0xFFFFFF drops the alpha byte, so an opaque colour of 0xFF169635
                // prints as "#169635", and %06X pads the value to six upper-case hex digits.
                lines.add(String.format("#%06X %s", line.getCurrentTextColor() & 0xFFFFFF, line.getText()));
            }
        }
        return lines;
    }

    /** Sends a datagram to the app's receiver, as the daemon does. */
    private void datagram(String json) throws Exception {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        // The sending socket binds to an ephemeral port, and try-with-resources closes it once the
        // single packet is sent.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), DatagramPackageUtils.getReceiverPackagePort()));
        }
        // This gives the app three seconds of looper time to act on the packet before the caller
        // asserts.
        app.pump(3);
    }

    private String dialogMessage() {
        // ShadowDialog returns the most recently shown dialog, so each call sees only the dialog
        // that the latest datagram or key press produced.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void showsTheAccountAndMappingsDiagnosesAndFollowsTheDaemon() throws Exception {
        SignInTest.login(app, "mapped1", "mapped1234");
        assertEquals(TunnelManagerActivity.class, app.top().getClass());
        assertEquals("mapped1", text(R.id.account_name));
        assertEquals("免费版", text(R.id.server_name));
        // The expiry is shown as a yyyy-MM-dd date followed by " >".
        assertTrue(text(R.id.expire_data).matches("\\d{4}-\\d{2}-\\d{2} >"));
        assertEquals("连接成功", text(R.id.connected_status));
        assertEquals("安卓设备映射1", text(R.id.mapped_name));
        assertEquals("127.0.0.1:80", text(R.id.localIp));
        assertTrue(text(R.id.networkIp).startsWith("tcp://mapped1.tunnel.example:"));
        // Only one mapping exists at this point, so "more" stays hidden; it is expected to show
        // once a second mapping arrives below.
        assertFalse(app.top().findViewById(R.id.more).isShown());

        // Tapping the card opens diagnosis, and the three-second pump lets its connection check
        // finish.
        app.command("tap mapping_item");
        app.pump(3);
        assertEquals(DiagnosisDomainActivity.class, app.top().getClass());
        // Passing the lines as the message prints every diagnosis line when the test fails; this
        // colour marks success, and #FF0646 below marks failure.
        assertTrue(lines().toString(), lines().contains("#169635 内网服务连接成功：127.0.0.1:80"));
        app.command("tap right_text");
        ClipboardManager clipboard = (ClipboardManager) app.top().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("内网服务连接成功：127.0.0.1:80"));
        app.command("tap back");

        // a mapping added elsewhere: the daemon's deploymaps brings it in and shows "more"
        HttpRequestUtils.addMappings("{\"type\":1,\"fwtype\":1,\"domain\":\"mapped1.tunnel.example\",\"port\":-1,"
                + "\"servicehost\":\"127.0.0.1\",\"serviceport\":8080,\"memo\":\"网站\"}").compose(Subscribe.switchSchedulers()).subscribe();
        app.pump(3);
        datagram("{\"fid\":\"fw_service::deploymaps\"}");
        assertTrue(app.top().findViewById(R.id.more).isShown());
        app.command("tap more");
        assertEquals(MappingListActivity.class, app.top().getClass());
        // With a row given, StartApp performs an item click on the list, and row 1 is the second
        // entry; the assertion below expects it to be the 8080 mapping.
        app.command("tap listView 1");
        app.pump(3);
        assertTrue(lines().toString(), lines().contains("#FF0646 内网服务连接失败：127.0.0.1:8080"));
        // Two backs are needed: one from diagnosis to the list, and one from the list to the
        // tunnel screen.
        app.command("tap back");
        app.command("tap back");

        // A fw datagram with status 0 and err 1 switches the card to the failed state, and the ora
        // datagram with status 1 below switches it back and shows public_ip.
        datagram("{\"fid\":\"fw_service::fw\",\"params\":{\"status\":0,\"err\":1}}");
        assertEquals("连接失败", text(R.id.connected_status));
        assertEquals("服务状态异常", text(R.id.server_info));
        datagram("{\"fid\":\"ora_service::ora\",\"params\":{\"status\":1,\"public_ip\":\"203.0.113.9\",\"device_sn\":\"sn\",\"device_sn_pwd\":\"pw\"}}");
        assertEquals("连接成功", text(R.id.connected_status));
        assertEquals("203.0.113.9", text(R.id.server_info));

        // On the tunnel screen, back asks for confirmation through a dialog instead of closing the
        // screen.
        app.command("back");
        assertEquals("确定要退出吗？", dialogMessage());
    }

    @Test
    public void anOfflineClientAndTheDaemonsSignOuts() throws Exception {
        SignInTest.login(app, "mapped", "mapped1234");
        // The daemon is killed first, so self-diagnosis has no client to reach.
        PeanuthullLaunchUtils.searchAndKillProcess();
        app.pump(1);
        app.command("tap self_diagnose");
        app.pump(3);
        // The list's toString is compared whole, so there must be exactly one non-blank line,
        // printed in white.
        assertEquals("[#FFFFFF 客户端不在线，请检查设备网络]", lines().toString());
        app.command("tap back");

        String[] messages = {"账号已在其他设备登录，请重新登录", "账号已被禁用，请联系客服", "账号或密码错误", "服务已过期，续费后可继续使用"};
        // Type n expects messages[n - 1], and each datagram raises a new dialog that dialogMessage
        // reads.
        for (int type = 1; type <= 4; type++) {
            datagram("{\"fid\":\"fw_service::undeployaccount\",\"params\":{\"type\":" + type + "}}");
            assertEquals(messages[type - 1], dialogMessage());
        }
        datagram("{\"fid\":\"fw_service::fw\",\"params\":{\"status\":0,\"err\":4}}");
        // err 4 of a fw datagram shows the same message as undeployaccount type 1.
        assertEquals("账号已在其他设备登录，请重新登录", dialogMessage());
        app.command("tap cancel");
        app.pump(2);
        assertEquals(LoginActivity.class, app.top().getClass());
        // Once the user is signed out, no network callback may remain registered with the
        // ConnectivityManager.
        assertTrue(shadowOf((ConnectivityManager) app.top().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks().isEmpty());
    }
}
