// Stand-in for the Umeng common SDK's UMConfigure (analytics service, not served here): sends
// nothing; it keeps whether it was started and the log switch, and logs the app key and channel it
// starts with (from the UMENG_APPKEY / UMENG_CHANNEL meta-data, as the SDK's init(Context,int,String)).
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.AnalyticsConfig;

public class UMConfigure {
    private static volatile boolean initialized;
    private static volatile boolean logEnabled;

    public static void preInit(Context context, String appKey, String channel) {
        log("preInit " + appKey + " " + channel);
    }

    public static void init(Context context, int deviceType, String pushSecret) {
        initialized = true;
        log("init " + AnalyticsConfig.getMetaData(context, "UMENG_APPKEY") + " "
                + AnalyticsConfig.getChannel(context) + " deviceType " + deviceType);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * Whether init has run; MobclickAgent drops what comes before.
     */
    public static boolean isInit() {
        return initialized;
    }

    /**
     * Logs for this stand-in and for MobclickAgent while logging is enabled.
     */
    public static void log(String message) {
        if (logEnabled) {
            Log.d("UMConfigure", message);
        }
    }
}
