/*
 * Moves notifications onto the Android main thread and hands each one to the listener registered
 * for its kind. The public callback and post methods pack a code, an int status and a string into
 * a Message for a Handler bound to the main looper. handleMessage switches on the code and calls a
 * private method, which forwards to its listener if one is set. Listeners live in static fields
 * set through static setters, so every instance shares them, while each instance owns its own
 * handler.
 */
package com.brivatia.peanuthull.tunnel.jni;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.enums.ForwardServiceNotification;
import com.brivatia.peanuthull.tunnel.enums.SelfDiagnoseStatus;
import com.brivatia.peanuthull.tunnel.listeners.AddMapInfoCallback;
import com.brivatia.peanuthull.tunnel.listeners.LoginCallback;
import com.brivatia.peanuthull.tunnel.listeners.NotificationCallback;
import com.brivatia.peanuthull.tunnel.listeners.OnAddMappingCallback;
import com.brivatia.peanuthull.tunnel.listeners.OnRemoveMappingCallback;
import com.brivatia.peanuthull.tunnel.listeners.OnRestartServiceCallback;
import com.brivatia.peanuthull.tunnel.listeners.SelfDiagnoseCallback;
import com.brivatia.peanuthull.tunnel.util.LogUtil;

public class ForwardServiceCallback {

    private static final String TAG = "TunnelClient";

    // 登录回调监听
    private static LoginCallback mLoginListener;
    // 通知回调监听
    private static NotificationCallback mNotificationListener;
    // 添加映射回调监听
    private static AddMapInfoCallback mAddMapInfoListener;
    // 诊断回调监听
    private static SelfDiagnoseCallback mDiagnoseListener;

    /**
     * Like the four fields above, each of these holds at most one callback. A later setter call
     * replaces the earlier callback, and passing null turns that kind of event off, since every
     * dispatch method checks for null first.
     */
    private static OnAddMappingCallback mAddMappingCallback;
    private static OnRemoveMappingCallback mRemoveMappingCallback;
    private static OnRestartServiceCallback mRestartServiceCallback;

    /**
     * Bound to the main looper, so every listener call made through handleMessage runs on the main
     * thread, whatever thread called callbackNotification or a post method.
     */
    private MessageHandler messageHandler = new MessageHandler(Looper.getMainLooper());

    /**
     * Static, so the listener applies to every instance. It is read when a message is handled, not
     * when it is posted, so a listener set between the two receives the queued event.
     */
    public static void setLoginListener(LoginCallback listener) {
        mLoginListener = listener;
    }

    public static void setNotificationListener(NotificationCallback listener) {
        mNotificationListener = listener;
    }

    public static void setAddMapInfoListener(AddMapInfoCallback listener) {
        mAddMapInfoListener = listener;
    }

    public static void setDiagnoseListener(SelfDiagnoseCallback listener) {
        mDiagnoseListener = listener;
    }

    public static void setOnAddMappingCallback(OnAddMappingCallback callback) {
        mAddMappingCallback = callback;
    }

    public static void setOnRemoveMappingCallback(OnRemoveMappingCallback callback) {
        mRemoveMappingCallback = callback;
    }

    public static void setOnRestartServiceCallback(OnRestartServiceCallback callback) {
        mRestartServiceCallback = callback;
    }

    private void onRestartService(int reason) {
        if (mRestartServiceCallback != null) {
            mRestartServiceCallback.onRestartService(reason);
        }
    }

    private void onLaunchOraysl(String orayslArgs) {
        // Runs on a new thread that nobody waits for, so launchOraySl does not block the main
        // thread that handleMessage runs on. The args are stored in the static field before
        // launchOraySl is called.
        new Thread(() -> {
            LogUtil.i(TAG, "JniCallback ------ onLaunchOraysl");
            TunnelApplication.mOraySlArgs = orayslArgs;
            TunnelApplication app = TunnelApplication.getAppContext();
            app.launchOraySl();
        }).start();
    }

    private void onDiagnoseResult(SelfDiagnoseStatus status, String msg) {
        if (mDiagnoseListener != null) {
            mDiagnoseListener.onDiagnoseResult(status, msg);
        }
    }

    private void onDiagnoseResultCompleted() {
        if (mDiagnoseListener != null) {
            mDiagnoseListener.onDiagnoseResultCompleted();
        }
    }

    private void onExpired() {
        if (mNotificationListener != null) {
            mNotificationListener.onExpired();
        }
    }

    /**
     * 转发状态改变回调
     */
    public void onForwardStatusChanged(int status, String connected) {
        // Public, so it can also be called directly, and then it runs on the caller's thread
        // instead of the main thread. postForwardStatusChanged sends the same values through the
        // handler instead.
        LogUtil.i(TAG, "onForwardStatusChanged, connect:" + connected + ", status:" + status);
        if (mNotificationListener != null) {
            // Only the exact string "true" counts as connected; "TRUE", "1", null or any other
            // text gives false. Calling equals on the literal keeps a null argument from throwing.
            if ("true".equals(connected)) {
                mNotificationListener.onForwardStatusChanged(status, true);
            } else {
                mNotificationListener.onForwardStatusChanged(status, false);
            }
        }
    }

    /**
     * 转发账号改变
     */
    private void onForwardAccountChanged(int status) {
        if (mNotificationListener != null) {
            mNotificationListener.onForwardAccountChanged(status);
        }
    }

    private void onPublicIPChanged(String publickIP) {
        if (mNotificationListener != null) {
            mNotificationListener.onPublicIPChanged(publickIP);
        }
    }

    private void onDdnsOffline() {
        if (mNotificationListener != null) {
            mNotificationListener.onOffline();
        }
    }

    private void onDisconnect(String strReason) {
        if (mNotificationListener != null) {
            mNotificationListener.onDisconnect(strReason);
        }
    }

    private void onAddMapInfo(int status, String errorMsg) {
        LogUtil.i(TAG, "onAddMapInfo>>>"+status+"errorMessage>>>"+errorMsg);
        if (mAddMapInfoListener != null) {
            mAddMapInfoListener.onCompleted(status, errorMsg);
        }
    }

    private void onAddMapping(int status) {
        LogUtil.i(TAG, "onAddMapping >>>");
        if (mAddMappingCallback != null) {
            mAddMappingCallback.onAddMappingCompleted(status);
        }
    }

    private void onRemoveMapping(int status) {
        LogUtil.i(TAG, "onRemoveMapping >>>");
        if (mRemoveMappingCallback != null) {
            mRemoveMappingCallback.onRemoveMappingCompleted(status);
        }
    }

    private void onConnectCountDown(int countDown) {
        if (mLoginListener != null) {
            mLoginListener.onConnectCountDown(countDown);
        }
    }

    private void onLoginError(int errorType, String errorMsg) {
        if (mLoginListener != null) {
            mLoginListener.onLoginError(errorType, errorMsg);
        }
    }

    private void onLoginSucceed() {
        if (mLoginListener != null) {
            mLoginListener.onLoginSucceed();
        }
    }

    private void onDeployMappings(int streamID) {
        if (mLoginListener != null) {
            mLoginListener.onDeployMapping(streamID);
        }
    }

    private void onTryLogin() {
        if (mLoginListener != null) {
            mLoginListener.onTryLogin();
        }
    }

    /**
     * Generic entry point: type becomes Message.what and picks the case in handleMessage, status
     * becomes arg1 and msg becomes obj, while arg2 is always 0 and never read. For example,
     * callbackNotification(103, 5, null) ends up as onConnectCountDown(5) on the main thread.
     */
    public void callbackNotification(int type, int status, String msg) {
        // Message.obtain takes a Message from the shared pool already targeted at messageHandler,
        // and sendToTarget queues it there.
        Message message = Message.obtain(messageHandler, type, status, 0, msg);
        message.sendToTarget();
    }

    /**
     * Same path as callbackNotification with the code fixed to MSG_NOTIFY_ADD_MAPINFO, so the
     * result reaches onAddMapInfo and then AddMapInfoCallback.onCompleted on the main thread.
     */
    public void callbackAddMapInfo(int status, String msg) {
        Message message = Message.obtain(messageHandler, ForwardServiceNotification.MSG_NOTIFY_ADD_MAPINFO, status, 0, msg);
        message.sendToTarget();
    }

    public void postForwardStatusChanged(final int status, final String msg) {
        Message message = Message.obtain(messageHandler, ForwardServiceNotification.MSG_NOTIFY_FWSTATUS_CHANGE, status, 0, msg);
        message.sendToTarget();
    }

    /**
     * The "success" object is ignored on arrival, because the MSG_NOTIFY_LOGIN_SUCCESS case calls
     * onLoginSucceed with no arguments.
     */
    public void postLoginSucceed() {
        Message message = Message.obtain(messageHandler, ForwardServiceNotification.MSG_NOTIFY_LOGIN_SUCCESS, 0, 0, "success");
        message.sendToTarget();
    }

    /**
     * An inner, non-static class, so each handler calls the private dispatch methods of the
     * instance that created it.
     */
    class MessageHandler extends Handler {

        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every constant in ForwardServiceNotification has a case here. The (String) casts
            // hold for messages from this class's four senders, which only ever put a String or
            // null in obj.
            switch (msg.what) {
                case ForwardServiceNotification.MSG_NOTIFY_LOGIN_SUCCESS:
                    onLoginSucceed();
                    break;
                case ForwardServiceNotification.MSG_NOTIFY_LOGIN_RETRY:
                    onTryLogin();
                    break;
                case ForwardServiceNotification.MSG_NOTIFY_CONNECT_COUNTDOWN:
                    onConnectCountDown(msg.arg1);
                    break;
                case ForwardServiceNotification.MSG_NOTIFY_LOGIN_ERROR:
                    onLoginError(msg.arg1, (String) msg.obj);
                    break;
                case ForwardServiceNotification.MSG_NOTIFY_DDNS_OFFLINE:
                    onDdnsOffline();
                    break;
                case ForwardServiceNotification.MSG_NOTIFY_PUBLICIP_CHANGE:
                    onPublicIPChanged((String) msg.obj);
                    break;
                case ForwardServiceNotification.MSG_NOTIFY_FWACCOUNT_CHANGE:
                    onForwardAccountChanged(msg.arg1);
                    break;
                case ForwardServiceNotification.MSG_NOTIFY_FWSTATUS_CHANGE:
                    onForwardStatusChanged(msg.arg1, (String) msg.obj);
                    break;
                case ForwardServiceNotification.MSG_NOTIFY_DDNS_EXPIRE:
                    onExpired();
                    break;
                case ForwardServiceNotification.MSG_NOTIFY_DISCONNECT:
                    onDisconnect((String) msg.obj);
                    break;
                case ForwardServiceNotification.MSG_NOTIFY_ADD_MAPINFO:
                    onAddMapInfo(msg.arg1, (String) msg.obj);
                    break;
                case ForwardServiceNotification.MSG_NOTIFY_DIAGNOSE:
                    // An arg1 outside 0 to 2 makes SelfDiagnoseStatus.valueOf return null, and
                    // that null goes on to the listener. An arg1 of 2, for example, arrives as
                    // RESULT_ERROR.
                    onDiagnoseResult(SelfDiagnoseStatus.valueOf(msg.arg1), (String) msg.obj);
                    break;
                case ForwardServiceNotification.MSG_NOTIFY_DIAGNOSE_END:
                    onDiagnoseResultCompleted();
                    break;
                case ForwardServiceNotification.EVENT_NOTIFY_START_ORAYSL:
                    // This is the only case whose work leaves the main thread, since
                    // onLaunchOraysl starts a thread of its own.
                    onLaunchOraysl((String) msg.obj);
                    break;
                case ForwardServiceNotification.EVENT_NOTIFY_DEPLOY_MAPPINGS:
                    onDeployMappings(msg.arg1);
                    break;
                case ForwardServiceNotification.EVENT_NOTIFY_ADD_MAPPING:
                    onAddMapping(msg.arg1);
                    break;
                case ForwardServiceNotification.EVENT_NOTIFY_REMOVE_MAPPING:
                    onRemoveMapping(msg.arg1);
                    break;
                case ForwardServiceNotification.EVENT_NOTIFY_SERVICE_UNLOGGED:
                    onRestartService(msg.arg1);
                    break;
                // Codes without a case, including any other type value passed to
                // callbackNotification, are dropped without notice.
                default:
                    break;
            }
        }
    }
}
