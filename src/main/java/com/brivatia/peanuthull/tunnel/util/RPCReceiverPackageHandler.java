/*
 * Takes JSON messages pushed by the tunnel service, reads their "fid" string and routes each one
 * to a handler for that event. Handlers read fields from the optional "params" object and turn
 * them into calls on up to three static listeners: mapping, logon and service status. The
 * listeners are stored in static fields by the setters at the end, and each call checks for null,
 * so an event with no listener registered is simply dropped. Parse failures are caught and logged
 * and never reach the caller.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.text.TextUtils;

import com.brivatia.peanuthull.tunnel.constant.FIDStatus;
import com.brivatia.peanuthull.tunnel.listeners.LogonStatusChangeCallBack;
import com.brivatia.peanuthull.tunnel.listeners.MappingStatusChangeCallBack;
import com.brivatia.peanuthull.tunnel.listeners.ServiceStatusChangeCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class RPCReceiverPackageHandler {

    private static final String TAG = "phtunnel";
    private static final String TYPE = "type";
    private static final String fid = "fid";
    private static final String params = "params";
    private static final String err = "err";
    private static final String account = "account";
    private static final String sn = "sn";
    private static final String ACTION = "action";
    private static final String ACTION_ID = "actionid";
    private static final String STATUS = "status";

    /**
     * Each slot holds one listener at a time. Calling a setter again replaces the old one, and
     * passing null turns those events off.
     */
    private static MappingStatusChangeCallBack mMappingCallBack;
    private static LogonStatusChangeCallBack mLogonStatusCallBack;
    private static ServiceStatusChangeCallBack mServiceStatusCallBack;

    /**
     * Malformed JSON is caught and printed. A missing or empty "fid" drops the message. A missing
     * "params" key passes null, and handlers that need parameters return early on null. If
     * "params" is present but not an object, getJSONObject throws and the exception is caught
     * here.
     */
    public static void parseReceiverResult(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String fidValue = JSONUtils.safeStringInfo(jsonObject, RPCReceiverPackageHandler.fid);
            JSONObject paramsObject = (jsonObject.has(params)) ? jsonObject.getJSONObject(params) : null;
            if (!TextUtils.isEmpty(fidValue)) {
                handleFidResult(fidValue, paramsObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unknown fid values fall through the switch and are ignored. The scene, status-change, QR,
     * quit, upgrade and new-version events are only logged and reach no listener.
     */
    private static void handleFidResult(String fidValue, JSONObject paramsObject) {
        // 服务主动上报状态处理
        switch (fidValue) {
            case "fw_service::fw":
                // 服务转发状态变更
                forwardStatusChange(paramsObject);
                break;
            case "fw_service::deployaccount":
                // 账号部署
                deployAccount(paramsObject);
                break;
            case "fw_service::undeployaccount":
                // 账号撤销
                unDeployAccount(paramsObject);
                break;
            case "fw_service::deploymaps":
                // 映射信息部署
                deployMappings(paramsObject);
                break;
            case "fw_service::undeploymaps":
                // 映射信息撤销
                unDeployMappings(paramsObject);
                break;
            case "fw_service::notifyevent":
                // 上报事件
                notifyEvent(paramsObject);
                break;
            case "fw_service::senceserviceevent":
                // 场景事件
                LogUtil.i(TAG, "场景映射>>>>" + paramsObject);
                break;
            case "fw_service::statuschanged":
                // 状态变更
                LogUtil.i(TAG, "状态变更>>>>" + paramsObject);
                break;
            case "fw_service::qrstatus":
                // 二维码登录状态变更
                LogUtil.i(TAG, "二维码状态变更>>>>" + paramsObject);
                break;
            case "ora_service::ora":
                // 贝锐登录服务状态变更
                oraySLStatusEvent(paramsObject);
                break;
            case "tools_service::request_quit":
                // 服务退出
                LogUtil.i(TAG, "服务退出>>>>" + paramsObject);
                break;
            case "tools_service::upgrade":
                // 服务升级
                LogUtil.i(TAG, "升级>>>>" + paramsObject);
                break;
            case "tools_service::newversion":
                // 有新版本
                LogUtil.i(TAG, "新版本>>>>" + paramsObject);
                break;
        }
    }

    /**
     * 账号部署
     */
    private static void deployAccount(JSONObject paramsObject) {
        LogUtil.i(TAG, "deployAccount >>>" + paramsObject);
    }

    /**
     * 账号撤销
     */
    private static void unDeployAccount(JSONObject paramsObject) {
        LogUtil.i(TAG, "unDeployAccount >>>" + paramsObject);
        // The "type" value from params is passed unchanged to logout. With no params, nothing is
        // called.
        if (paramsObject == null)
            return;
        try {
            int type = JSONUtils.safeIntInfo(paramsObject, RPCReceiverPackageHandler.TYPE);
            if (mLogonStatusCallBack != null)
                mLogonStatusCallBack.logout(type);
        } catch (JSONException e) {
            LogUtil.i(TAG, "unDeployAccount>>>" + e.getMessage());
        }
    }

    /**
     * 映射信息部署（收到刷新通知）
     */
    private static void deployMappings(JSONObject paramsObject) {
        LogUtil.i(TAG, "deployMappings >>>" + paramsObject);
        // Deploy and undeploy both trigger the same full mapping refresh; the params are only
        // logged.
        if (mMappingCallBack != null)
            mMappingCallBack.doRefreshMappings();
    }

    /**
     * 映射信息撤销（收到刷新通知）
     */
    private static void unDeployMappings(JSONObject paramsObject) {
        LogUtil.i(TAG, "unDeployMappings >>>" + paramsObject);
        if (mMappingCallBack != null)
            mMappingCallBack.doRefreshMappings();
    }

    /**
     * Maps the forward-service login "status" onto the logon listener. Any status other than the
     * four handled ones is ignored. The "err" value matters only when the status is offline.
     */
    private static void forwardStatusChange(JSONObject paramsObject) {
        if (paramsObject == null)
            return;
        try {
            int status = JSONUtils.safeIntInfo(paramsObject, STATUS);
            int error = JSONUtils.safeIntInfo(paramsObject, err);
            LogUtil.i(TAG, " forwardStatusChange status>>>" + status + "error>>>" + error);
            if (status == FIDStatus.LoginStatus.LOGIN_STATUS_ONLINE) {//登陆成功
                if (mLogonStatusCallBack != null) {
                    mLogonStatusCallBack.loginComplete();
                }
            } else if (status == FIDStatus.LoginStatus.LOGIN_STATUS_OFFLINE) { //登陆失败
                // When the offline error is a kick-off, the listener gets logout(5) instead of
                // offline, so it is handled as a forced logout and not as a dropped connection.
                if (error == FIDStatus.RcErrorCode.RC_ERR_KICKOFF) {//账号异地登陆下线
                    if (mLogonStatusCallBack != null) {
                        mLogonStatusCallBack.logout(5);
                    }

                } else { //登陆设备下线
                    // Other offline errors go to offline with the raw error code and false. The
                    // ora path below passes 0 and true instead.
                    if (mLogonStatusCallBack != null) {
                        mLogonStatusCallBack.offline(error, false);
                    }
                }
            } else if (status == FIDStatus.LoginStatus.LOGIN_STATUS_RETRY) {// 重新登录
                if (mLogonStatusCallBack != null) {
                    mLogonStatusCallBack.retryLogin();
                }

            } else if (status == FIDStatus.LoginStatus.LOGIN_STATUS_LOGGING) {//正在登陆（重试中）
                if (mLogonStatusCallBack != null) {
                    mLogonStatusCallBack.logging();
                }
            }
        } catch (JSONException e) {
            LogUtil.i(TAG, "forwardStatusChange >>>" + e.getMessage());
        }
    }

    /**
     * 上报事件
     */
    private static void notifyEvent(JSONObject paramsObject) {
        if (paramsObject == null)
            return;
        try {
            int actionId = JSONUtils.safeIntInfo(paramsObject, RPCReceiverPackageHandler.ACTION_ID);
            LogUtil.i(TAG, "notifyEvent>>> actionId" + actionId +
                    "account>>>" + JSONUtils.safeStringInfo(paramsObject, RPCReceiverPackageHandler.account) +
                    "sn>>>" + JSONUtils.safeStringInfo(paramsObject, RPCReceiverPackageHandler.sn) +
                    "action>>>" + JSONUtils.safeStringInfo(paramsObject, RPCReceiverPackageHandler.ACTION));
            // Routes on "actionid"; the account, sn and action fields above are only logged.
            // Actions 1 and 7 refresh the mappings plus the account, forward, domain and real-name
            // info. Action 2 refreshes only forward info. Actions 3 and 4 refresh only the
            // mappings. Action 8 refreshes account and forward info. Any other id does nothing.
            // The two refresh groups check their listeners separately, so one can run without the
            // other.
            switch (actionId) {
                case 1:
                case 7: {
                    if (mMappingCallBack != null) {
                        mMappingCallBack.doRefreshMappings();
                    }
                    if (mServiceStatusCallBack != null) {
                        mServiceStatusCallBack.refreshAccountInfo();
                        mServiceStatusCallBack.refreshForwardInfo();
                        mServiceStatusCallBack.refreshDomainInfo();
                        mServiceStatusCallBack.refreshRelName();
                    }
                }
                break;
                case 2: {
                    if (mServiceStatusCallBack != null) {
                        mServiceStatusCallBack.refreshForwardInfo();
                    }
                }
                break;
                case 3:
                case 4:
                    if (mMappingCallBack != null) {
                        mMappingCallBack.doRefreshMappings();
                    }
                    break;
                case 8: {
                    if (mServiceStatusCallBack != null) {
                        mServiceStatusCallBack.refreshAccountInfo();
                        mServiceStatusCallBack.refreshForwardInfo();
                    }
                    break;
                }
            }
        } catch (JSONException e) {
            LogUtil.i(TAG, "notifyEvent>>>" + e.getMessage());
        }
    }

    /**
     * Handles login status from the ora service. It uses the same four status constants as
     * forwardStatusChange, but on success it also stores device details before calling
     * loginComplete.
     */
    private static void oraySLStatusEvent(JSONObject paramsObject) {
        if (paramsObject == null)
            return;
        try {
            int status = JSONUtils.safeIntInfo(paramsObject, RPCReceiverPackageHandler.STATUS);
            LogUtil.i(TAG, "oraySLStatusEvent status>>>" + status);
            if (status == FIDStatus.LoginStatus.LOGIN_STATUS_ONLINE) { // 1,登录成功
                String deviceSn = JSONUtils.safeStringInfo(paramsObject, "device_sn");
                String deviceSnPa = JSONUtils.safeStringInfo(paramsObject, "device_sn_pwd");
                String publishIp = JSONUtils.safeStringInfo(paramsObject, "public_ip");
                // The serial number and its "device_sn_pwd" value are saved only as a pair. If
                // either one is empty, whatever was saved before is kept.
                if (!TextUtils.isEmpty(deviceSn) && !TextUtils.isEmpty(deviceSnPa)) {
                    PeanuthullLaunchUtils.setSnAndPassword(deviceSn, deviceSnPa);
                }
                // The public IP is applied only when a user-info object already exists; it is
                // never created here.
                if (!TextUtils.isEmpty(publishIp) && PeanuthullLaunchUtils.getUserInfo() != null) {
                    PeanuthullLaunchUtils.getUserInfo().setPublish_ip(publishIp);
                }
                if (mLogonStatusCallBack != null) {
                    mLogonStatusCallBack.loginComplete();
                }

            } else if (status == FIDStatus.LoginStatus.LOGIN_STATUS_OFFLINE) { // 0 断开连接
                // Offline from this path always reports error 0 and true, with no error code read
                // from params.
                if (mLogonStatusCallBack != null) {
                    mLogonStatusCallBack.offline(0, true);
                }
            } else if (status == FIDStatus.LoginStatus.LOGIN_STATUS_RETRY) { // 3重试连接
                if (mLogonStatusCallBack != null) {
                    mLogonStatusCallBack.retryLogin();
                }
            } else if (status == FIDStatus.LoginStatus.LOGIN_STATUS_LOGGING) { //2正在登录
                if (mLogonStatusCallBack != null) {
                    mLogonStatusCallBack.logging();
                }
            }
        } catch (JSONException e) {
            LogUtil.i(TAG, "oraySLStatusEvent>>>" + e.getMessage());
        }
    }

    /**
     * 设置映射状态变更回调
     */
    public static void setOnMappingStatusChangeListener(MappingStatusChangeCallBack callBack) {
        // Replaces any mapping listener set before.
        mMappingCallBack = callBack;
    }

    /**
     * 设置账户状态变更回调
     */
    public static void setOnLogonStatusChangeListener(LogonStatusChangeCallBack callBack) {
        mLogonStatusCallBack = callBack;
    }

    /**
     * 设置服务器状态变更回调
     */
    public static void setOnStatusChangeListener(ServiceStatusChangeCallBack callBack) {
        mServiceStatusCallBack = callBack;
    }
}
