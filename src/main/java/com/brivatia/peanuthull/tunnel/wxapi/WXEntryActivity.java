/*
 * Receives the responses that WeChat delivers to the app and passes them to a single static
 * listener, which WeChatLoginUtils sets. Each incoming intent, from onCreate or onNewIntent, is
 * handed to the SDK, which calls onResp. onResp forwards the error code and authorization code,
 * then closes the activity without an exit animation.
 */
package com.brivatia.peanuthull.tunnel.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();
    /** 登录返回的消息类型 */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    /** 分享返回的消息类型 */
    private static final int RETURN_MSG_TYPE_SHARE = 2;
    /** 微信 API */
    private IWXAPI api;
    /** 微信登录监听器 */
    private static OnLoginResultListener onLoginResultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updating the stored intent keeps getIntent in step with the latest delivery when the
        // running activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e(TAG, "baseResp---type---" + baseResp.getType());
        // Login replies are cast to SendAuth.Resp to read the code. Share replies reach the same
        // listener with an empty code, so a share that returns ERR_OK would make a pending login
        // emit "".
        if (baseResp.getType() == RETURN_MSG_TYPE_LOGIN) {
            if (onLoginResultListener != null) {
                onLoginResultListener.onLoginResult(baseResp.errCode, ((SendAuth.Resp) baseResp).code);
            }
        } else if (baseResp.getType() == RETURN_MSG_TYPE_SHARE) {
            if (onLoginResultListener != null) {
                onLoginResultListener.onLoginResult(baseResp.errCode, "");
            }
        }
        // This runs for every response type, including types that match neither branch.
        finish();
        overridePendingTransition(0,0);
    }

    public static void setOnLoginResultListener(OnLoginResultListener listener) {
        onLoginResultListener = listener;
    }

    /**
     * errCode carries a BaseResp.ErrCode value. code is the authorization code, or "" for share
     * replies.
     */
    public interface OnLoginResultListener {
        void onLoginResult(int errCode, String code);
    }
}
