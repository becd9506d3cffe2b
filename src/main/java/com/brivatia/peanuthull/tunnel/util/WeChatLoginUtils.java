/*
 * Sends a WeChat authorization request and turns the reply, which arrives later through
 * WXEntryActivity, into a Flowable that emits the authorization code once and then completes, or
 * fails with an RxThrowable. prepareLogin sends a SendAuth request and registers a callback in the
 * activity's static listener slot. The activity invokes that callback when WeChat returns.
 * isInstallWeiXin lets callers check for the app before starting.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.content.Context;

import com.brivatia.peanuthull.tunnel.throwable.RxThrowable;
import com.brivatia.peanuthull.tunnel.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class WeChatLoginUtils {

    private static final String WECHAT_LOGIN_ERROR = "WECHAT_LOGIN_ERROR";
    /** 微信登录请求状态码 */
    private final static String REQUEST_STATUS = "wechat_sdk_login";
    /** 微信登录 同意授权 */
    private final static String REQUEST_SCOPE = "snsapi_userinfo";


    public static boolean isInstallWeiXin(Context context) {
        // No app id is passed, since this API object is only used to ask whether WeChat is
        // installed.
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        return api.isWXAppInstalled();
    }

    public static Flowable<String> prepareLogin(Context context){
        return Flowable.create(emitter -> {
            IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
            SendAuth.Req req = new SendAuth.Req();
            req.scope = REQUEST_SCOPE;
            req.state = REQUEST_STATUS;
            wxapi.sendReq(req);
            // The listener slot is static and holds one callback, so a later prepareLogin call
            // replaces this one and this Flowable then gets no result.
            WXEntryActivity.setOnLoginResultListener((errCode, code) -> {
                switch (errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // Emitting is skipped once the subscriber has cancelled.
                        if (!emitter.isCancelled()){
                            emitter.onNext(code);
                            emitter.onComplete();
                        }
                        break;
                    // A user cancel maps to error code 1011, and any other non-OK code maps to
                    // 1010.
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        if (!emitter.isCancelled())
                            emitter.onError(new RxThrowable(1011, WECHAT_LOGIN_ERROR));
                        break;
                    default:
                        if (!emitter.isCancelled())
                            emitter.onError(new RxThrowable(1010, WECHAT_LOGIN_ERROR));
                        break;
                }
            });
        }, BackpressureStrategy.BUFFER);
    }

}
