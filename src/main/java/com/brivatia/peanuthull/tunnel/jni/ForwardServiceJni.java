/*
 * Wraps the native "fw" library in one Java object whose public methods forward to private native
 * methods. The constructor builds the callback holder and then creates the native peer, and
 * finalize destroys that peer. login, logout, reLogin, stopReLogin and addDefaultPort run their
 * native call on a new thread and return at once. The diagnose, status, account, port and domain
 * methods run on the caller's thread and block until the native call returns. Callback events are
 * relayed to the one ForwardServiceCallback that getCallback exposes.
 */
package com.brivatia.peanuthull.tunnel.jni;

import android.annotation.SuppressLint;

import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.bean.AccountInfo;
import com.brivatia.peanuthull.tunnel.bean.DdnsDomainInfo;
import com.brivatia.peanuthull.tunnel.bean.ForwardAccountInfo;
import com.brivatia.peanuthull.tunnel.bean.ForwardPortInfo;

import io.reactivex.Flowable;

import java.util.concurrent.TimeUnit;

public class ForwardServiceJni {
    private static final String TAG = "TunnelClientJni";
    /**
     * volatile makes a thread that reads a non-null mInstance outside the lock see a fully
     * constructed object.
     */
    private static volatile ForwardServiceJni mInstance = null;
    protected long mJniObject;
    private ForwardServiceCallback mCallback;

    static {
        try {
            // Runs once when the class is initialized, so the library is loaded before any native
            // method below can be invoked.
            System.loadLibrary("fw");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Double-checked locking: after the first call the lock is skipped, and the inner check stops
     * two racing threads from each creating an instance and a native peer.
     */
    public static ForwardServiceJni getInstance() {
        if (null == mInstance) {
            synchronized (ForwardServiceJni.class) {
                if (mInstance == null) {
                    mInstance = new ForwardServiceJni();
                }
            }
        }
        return mInstance;
    }

    public ForwardServiceJni() {
        mCallback = new ForwardServiceCallback();
        // mCallback is assigned first, so it is already set when the native peer is created.
        CreateJNIObj();
    }


    public ForwardServiceCallback getCallback() {
        return mCallback;
    }


    @Override
    public void finalize() {
        // The native peer is released only when the garbage collector finalizes this object, so
        // the timing is up to the collector.
        DestroyJNIObj();
    }

    private void CreateJNIObj() {
        nativeCreateJNIObj();
    }

    private void DestroyJNIObj() {
        nativeDestroyJNIObj();
    }

    @SuppressLint("CheckResult")
    public void login(final String account, final String password) {
        TunnelApplication application = TunnelApplication.getAppContext();
        int pid = application.searchProcess("oraynewph", "liboraynewph.so");
        if (pid <= 0) {
            Flowable.just(application).map((TunnelApplication app) -> {
                app.launchForwardService();
                return 1;
            }).delay(1, TimeUnit.SECONDS).subscribe(result -> loginImpl(account, password));
        } else {
            loginImpl(account, password);
        }
    }

    private void loginImpl(final String account, final String password) {
        // Login mode 1 and autoLogin true are fixed here. The native boolean result is discarded,
        // so the caller gets no success value from this path.
        new Thread(() -> nativeLogin(account, password, 1, true)).start();
    }

    public boolean logout() {
        new Thread(this::nativeLogout).start();
        // Always returns true, before the native logout has even run, so the value says nothing
        // about its outcome.
        return true;
    }

    public boolean reLogin() {
        new Thread(this::nativeReLogin).start();
        return true;
    }

    public void stopReLogin() {
        new Thread(this::nativeStopReLogin).start();
    }

    /**
     * Blocks the calling thread until the native diagnosis returns.
     */
    public boolean selfDiagnose(boolean bTestOraysl) {
        return nativeSelfDiagnose(bTestOraysl);
    }

    public boolean domainDiagnose(String domain, int localPort) {
        return nativeDomainDiagnose(domain, localPort);
    }

    public int getLoginStatus() {
        return nativeGetLoginStatus();
    }

    public ForwardAccountInfo getForwardAccount() {
        return nativeGetForwardStatus();
    }

    public boolean refreshAccountInfo() {
        return nativeRefreshAccountInfo();
    }

    public AccountInfo getAccount() {
        return nativeGetAccount();
    }

    public ForwardPortInfo[] getAllForwarderPorts() {
        return nativeGetAllForwarderPorts();
    }

    public void addDefaultPort() {
        new Thread(() -> nativeAddDefaultPort(80, "127.0.0.1", 80)).start();
    }

    public boolean addMapInfo(String desc, String sockType, int wanPort, String localIP, int localPort) {
        return nativeAddMapInfo(desc, sockType, wanPort, localIP, localPort);
    }

    public DdnsDomainInfo[] getRootDomains() {
        return nativeGetRootDomains();
    }

    public DdnsDomainInfo[] getChildDomains() {
        return nativeGetChildDomains();
    }

    /**
     * Relays a notification id, status and message unchanged to the shared callback holder.
     */
    protected void jniCallbackNotification(int notifyId, int status, String msg) {
        mCallback.callbackNotification(notifyId, status, msg);
    }

    /**
     * Relays the add-mapping error code and id unchanged to the shared callback holder.
     */
    protected void jniCallbackAddMapInfo(int errCode, String id) {
        mCallback.callbackAddMapInfo(errCode, id);
    }

    /**
     * These four getters return the bean classes that the native getters below produce as results.
     */
    private Class<?> jniFindClassOfAccountInfo() {
        return AccountInfo.class;
    }

    private Class<?> jniFindClassOfForwardAccountInfo() {
        return ForwardAccountInfo.class;
    }

    private Class<?> jniFindClassOfForwardPortInfo() {
        return ForwardPortInfo.class;
    }

    private Class<?> jniFindClassOfDdnsDomainInfo() {
        return DdnsDomainInfo.class;
    }

    private native boolean nativeCreateJNIObj();

    private native void nativeDestroyJNIObj();

    /**
     * The loginMode and autoLogin parameters are set only by loginImpl, to 1 and true.
     */
    private native boolean nativeLogin(String account, String password, int loginMode, boolean autoLogin);

    private native boolean nativeLogout();

    private native boolean nativeReLogin();

    private native boolean nativeStopReLogin();

    private native boolean nativeSelfDiagnose(boolean bTestOraysl);

    private native boolean nativeDomainDiagnose(String domain, int port);

    private native int nativeGetLoginStatus();

    private native ForwardAccountInfo nativeGetForwardStatus();

    private native boolean nativeRefreshAccountInfo();

    private native AccountInfo nativeGetAccount();

    private native ForwardPortInfo[] nativeGetAllForwarderPorts();

    private native boolean nativeAddDefaultPort(int wanPort, String localIp, int localPort);

    private native boolean nativeAddMapInfo(String desc, String sockType, int wanPort, String localIp, int localPort);

    private native DdnsDomainInfo[] nativeGetRootDomains();

    private native DdnsDomainInfo[] nativeGetChildDomains();

}
