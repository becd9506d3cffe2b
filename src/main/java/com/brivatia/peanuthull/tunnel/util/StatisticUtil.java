/*
 * Single entry point for statistics. onEvent counts events by id through MobclickAgent with no
 * guard. Every other call goes to SensorDataAnalytics, so those calls do nothing until
 * SensorDataAnalytics.initAnalytics has run.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.content.Context;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

public class StatisticUtil {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);

    }

    public static void showSupportWebView(WebView webView) {
        SensorDataAnalytics.showSupportWebView(webView);
    }

    public static void sendSensorEvent(String screenName, String id) {
        SensorDataAnalytics.sendSensorEvent(screenName, id);
    }
    public static void sendSensorViewScreen(String screenName, String id) {
        SensorDataAnalytics.sendSensorViewScreen(screenName, id);
    }

    public static void sendSensorEvent(String screenName, String id, String content) {
        SensorDataAnalytics.sendSensorEvent(screenName, id, content);
    }
}
