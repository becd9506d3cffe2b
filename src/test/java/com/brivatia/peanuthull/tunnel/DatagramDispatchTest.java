package com.brivatia.peanuthull.tunnel;

import com.brivatia.peanuthull.tunnel.listeners.LogonStatusChangeCallBack;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;
import com.brivatia.peanuthull.tunnel.util.RPCReceiverPackageHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The daemon's status datagrams reach the logon callbacks as RPCReceiverPackageHandler maps them. */
@RunWith(RobolectricTestRunner.class)
public class DatagramDispatchTest {

    private final StringBuilder calls = new StringBuilder();

    @Test
    public void forwardAndOraStatusesMapToTheirCallbacks() {
        RPCReceiverPackageHandler.setOnLogonStatusChangeListener(new LogonStatusChangeCallBack() {
            public void loginComplete() { calls.append("complete;"); }
            public void logging() { calls.append("logging;"); }
            public void retryLogin() { calls.append("retry;"); }
            public void offline(int errorCode, boolean needRestart) { calls.append("offline ").append(errorCode).append(needRestart).append(';'); }
            public void logout(int offset) { calls.append("logout ").append(offset).append(';'); }
        });
        for (String params : new String[]{"{\"status\":1}", "{\"status\":0,\"err\":4}", "{\"status\":0,\"err\":2}", "{\"status\":2}", "{\"status\":3}"}) {
            RPCReceiverPackageHandler.parseReceiverResult("{\"fid\":\"fw_service::fw\",\"params\":" + params + "}");
        }
        RPCReceiverPackageHandler.parseReceiverResult("{\"fid\":\"ora_service::ora\",\"params\":{\"status\":0}}");
        RPCReceiverPackageHandler.parseReceiverResult("{\"fid\":\"ora_service::ora\",\"params\":"
                + "{\"status\":1,\"device_sn\":\"sn1\",\"device_sn_pwd\":\"pw1\",\"public_ip\":\"1.2.3.4\"}}");
        RPCReceiverPackageHandler.parseReceiverResult("{\"fid\":\"fw_service::undeployaccount\",\"params\":{\"type\":3}}");
        RPCReceiverPackageHandler.parseReceiverResult("not json");
        assertEquals("complete;logout 5;offline 2false;logging;retry;offline 0true;complete;logout 3;", calls.toString());
        assertEquals("sn1", PeanuthullLaunchUtils.getSn().blockingFirst().get(PeanuthullLaunchUtils.DEVICE_SN));
        PeanuthullLaunchUtils.setSnAndPassword(null, null);
    }
}
