/*
 * Checks how RPCReceiverPackageHandler turns the daemon's JSON messages into
 * LogonStatusChangeCallBack calls. The listener appends every call to one string, so order and
 * arguments are compared in a single assertion. The first test feeds parseReceiverResult directly;
 * the second sends a real UDP datagram to the receiver and closes the receiver from inside the
 * callback, then checks that its thread threw nothing.
 */
package com.brivatia.peanuthull.tunnel;

import com.brivatia.peanuthull.tunnel.listeners.LogonStatusChangeCallBack;
import com.brivatia.peanuthull.tunnel.util.DatagramPackageUtils;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;
import com.brivatia.peanuthull.tunnel.util.RPCReceiverPackageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The daemon's status datagrams reach the logon callbacks as RPCReceiverPackageHandler maps them. */
@RunWith(RobolectricTestRunner.class)
public class DatagramDispatchTest {

    /**
     * Each callback appends a token ending in ';'; offline writes code and flag with no separator,
     * e.g. "offline 2false;".
     */
    private final StringBuilder calls = new StringBuilder();
    /**
     * Runs after loginComplete records its call; the second test replaces it with closing the
     * receiver.
     */
    private Runnable onComplete = () -> { };

    private void listen() {
        RPCReceiverPackageHandler.setOnLogonStatusChangeListener(new LogonStatusChangeCallBack() {
            public void loginComplete() { calls.append("complete;"); onComplete.run(); }
            public void logging() { calls.append("logging;"); }
            public void retryLogin() { calls.append("retry;"); }
            public void offline(int errorCode, boolean needRestart) { calls.append("offline ").append(errorCode).append(needRestart).append(';'); }
            public void logout(int offset) { calls.append("logout ").append(offset).append(';'); }
        });
    }

    @Test
    public void forwardAndOraStatusesMapToTheirCallbacks() {
        listen();
        // In order, fw status 1 gives complete, status 0 with err 4 gives logout 5, status 0 with
        // err 2 gives offline 2false, status 2 gives logging and status 3 gives retry.
        for (String params : new String[]{"{\"status\":1}", "{\"status\":0,\"err\":4}", "{\"status\":0,\"err\":2}", "{\"status\":2}", "{\"status\":3}"}) {
            RPCReceiverPackageHandler.parseReceiverResult("{\"fid\":\"fw_service::fw\",\"params\":" + params + "}");
        }
        // ora status 0 gives offline 0true; status 1 gives complete and stores the device serial
        // used at 221.
        RPCReceiverPackageHandler.parseReceiverResult("{\"fid\":\"ora_service::ora\",\"params\":{\"status\":0}}");
        RPCReceiverPackageHandler.parseReceiverResult("{\"fid\":\"ora_service::ora\",\"params\":"
                + "{\"status\":1,\"device_sn\":\"sn1\",\"device_sn_pwd\":\"pw1\",\"public_ip\":\"1.2.3.4\"}}");
        // An undeployaccount message of type 3 gives logout 3.
        RPCReceiverPackageHandler.parseReceiverResult("{\"fid\":\"fw_service::undeployaccount\",\"params\":{\"type\":3}}");
        // Input that is not JSON adds nothing to the calls and throws nothing out of the handler.
        RPCReceiverPackageHandler.parseReceiverResult("not json");
        assertEquals("complete;logout 5;offline 2false;logging;retry;offline 0true;complete;logout 3;", calls.toString());
        assertEquals("sn1", PeanuthullLaunchUtils.getSn().blockingFirst().get(PeanuthullLaunchUtils.DEVICE_SN));
        // Clears the stored serial and password so later tests start without them.
        PeanuthullLaunchUtils.setSnAndPassword(null, null);
    }

    /** The app's exit closes the receiver, which may happen while a datagram is being handled. */
    @Test
    public void closingTheReceiverWhileADatagramIsHandledEndsItsThreadQuietly() throws Exception {
        List<Throwable> uncaught = new ArrayList<>();
        // Collects exceptions from any thread, including the receiver's, which would otherwise
        // only be printed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        // Closing from inside loginComplete closes the socket while the receiver thread is still
        // handling that datagram.
        onComplete = DatagramPackageUtils::closeDatagramReceiver;
        listen();
        DatagramPackageUtils.startDatagramReceiverListener();
        // Gives the receiver thread time to bind its port; a datagram sent earlier could be lost.
        Thread.sleep(300);
        byte[] b = "{\"fid\":\"fw_service::fw\",\"params\":{\"status\":1}}".getBytes();
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), DatagramPackageUtils.getReceiverPackagePort()));
        }
        // Waits for the datagram to be handled and the thread to end before checking.
        Thread.sleep(300);
        assertEquals("complete;", calls.toString());
        assertEquals(List.of(), uncaught);
    }
}
