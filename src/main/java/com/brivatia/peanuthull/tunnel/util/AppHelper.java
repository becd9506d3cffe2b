/*
 * Starts third-party SDKs at app launch. initSDK always sets up NoHttp first, then calls
 * initWithPermission. initWithPermission starts Umeng, package info and Sensors analytics only
 * when the stored REQUEST_POLICY_PERMISSION flag is true. initUmeng runs a full init after consent
 * and only a pre-init otherwise.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.app.Application;
import android.content.Context;

import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.nohttp.NoHttpRequestUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.commonsdk.UMConfigure;
import com.yolanda.nohttp.NoHttp;

public class AppHelper {
    private static final String TAG = AppHelper.class.getSimpleName();

    public static void initSDK(Application application) {
        initNoHttp(application);
        initWithPermission(application);
    }

    public static void initNoHttp(Application application) {
        NoHttp.initialize(application);
        // 30 * 1000 ms gives 30 seconds for both the connect and read timeouts.
        NoHttp.setDefaultConnectTimeout(30 * 1000);
        NoHttp.setDefaultReadTimeout(30 * 1000);
        NoHttpRequestUtils.setDebug(false);
        LogUtil.setUseLogcat(false);
    }

    public static void initUmeng(Context context, boolean privacy) {
        if (privacy) {
            String channel = AnalyticsConfig.getChannel(context);
            LogUtil.i(TAG, "market>>>" + channel);
            // Full init after consent, with device type 1 and no push secret; the channel read
            // above is only logged.
            UMConfigure.init(context, 1, null);
            UMConfigure.setLogEnabled(false);
        } else {
            UMConfigure.preInit(context, "YOUR_UMENG_APPKEY", null);
        }
    }

    public static void initWithPermission(Application application) {
        // Read from shared preferences with a default of false. On first launch nothing below runs
        // until the flag has been stored as true and this method is called again.
        boolean privacy = SPUtils.getBoolean("REQUEST_POLICY_PERMISSION", false, application);
        if (privacy) {
            initUmeng(application, privacy);
            // initPackageInfo is reached only when the Application is a TunnelApplication.
            if (application instanceof TunnelApplication) {
                ((TunnelApplication) application).initPackageInfo();
            }
            SensorDataAnalytics.initAnalytics(application);
        }
    }
}
