// Stand-in for the Umeng analytics SDK's MobclickAgent (analytics service, not served here): sends
// nothing; events and page starts/ends are logged while UMConfigure's log is enabled, and only
// after UMConfigure.init, as the SDK drops them before.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        record("onEvent " + eventId);
    }

    public static void onResume(Context context) {
        record("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("onPause " + context.getClass().getSimpleName());
    }

    private static void record(String message) {
        if (UMConfigure.isInit()) {
            UMConfigure.log(message);
        }
    }
}
