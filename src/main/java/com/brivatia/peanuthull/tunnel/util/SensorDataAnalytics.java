/*
 * Wraps an analytics SDK behind static calls that build JSON property objects and either send
 * track events or register super properties, which are attached to every later event.
 * initAnalytics starts the SDK with the collection URL and registers the app name. Every other
 * method returns without doing anything until initAnalytics has run once in the process.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorDataAnalytics {

    private static final String SENSOR_ANALYTICS_URL = "http://tracking.example/track";
    private static final String APP_NAME = "花生壳内网版";

    private static final String TAG = "SensorDataAnalytics";

    private static boolean initAnalytics = false;

    public static void initAnalytics(Context context) {
        // The flag is set before anything else, so the app-name registration at the end of this
        // method passes its own guard.
        initAnalytics = true;
        SAConfigOptions saConfigOptions = new SAConfigOptions(SENSOR_ANALYTICS_URL);
        saConfigOptions.setAutoTrackEventType(3)
                .enableLog(false)
                .enableTrackAppCrash()
                .enableVisualizedAutoTrack(false);
        SensorsDataAPI.startWithConfigOptions(context, saConfigOptions);
        sendRegisterCommandPropertyWithAppName(APP_NAME);
    }

    public static void showSupportWebView(WebView webView) {
        if (!initAnalytics) {
            return;
        }
        SensorsDataAPI.sharedInstance().showUpWebView(webView, false, true);
    }

    /**
     * Sends an "AppViewScreen" event. elementId is stored under "$element_name".
     */
    public static void sendSensorViewScreen(String screenName, String elementId) {
        if (!initAnalytics) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("$screen_name", screenName);
            properties.put("$element_name", elementId);
            SensorsDataAPI.sharedInstance().track("AppViewScreen", properties);
        } catch (JSONException e) {
            LogUtil.i(TAG, "sendSensorViewScreen Error>>>" + e.getMessage());
        }
    }

    /**
     * The overload it calls repeats the guard, so this check only saves a call.
     */
    public static void sendSensorEvent(String screenName, String elementName) {
        if (!initAnalytics) {
            return;
        }
        sendSensorEvent(screenName, elementName, null);
    }

    /**
     * Sends a "$AppClick" event. Null or empty content leaves "$element_content" out.
     */
    public static void sendSensorEvent(String screenName, String elementName, String elementContent) {
        if (!initAnalytics) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("$screen_name", screenName);
            properties.put("$element_name", elementName);
            if (!TextUtils.isEmpty(elementContent)) {
                properties.put("$element_content", elementContent);
            }
            SensorsDataAPI.sharedInstance().track("$AppClick", properties);
        } catch (JSONException e) {
            LogUtil.i(TAG, "sendSensorEvent Error>>>" + e.getMessage());
        }
    }

    public static void registerSensor() {
        if (!initAnalytics) {
            return;
        }
        SensorsDataAPI.sharedInstance().track("SignUp");
    }

    public static void loginSensor() {
        if (!initAnalytics) {
            return;
        }
        SensorsDataAPI.sharedInstance().track("Login");
    }

    /**
     * Registered as a super property, so "$app_name" goes with each later event.
     */
    public static void sendRegisterCommandPropertyWithAppName(String appName) {
        if (!initAnalytics) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("$app_name", appName);
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (Exception e) {
            LogUtil.i(TAG, "sendRegisterCommonProperty Error>>>" + e.getMessage());
        }
    }

    /**
     * Attaches the user id (LoginActivity passes UserInfo.getUserId()) as "userid" to every later
     * event until unRegisterCommonProperty is called.
     */
    public static void sendRegisterCommonProperty(String userId) {
        if (!initAnalytics) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            properties.put("userid", userId);
            SensorsDataAPI.sharedInstance().registerSuperProperties(properties);
        } catch (Exception e) {
            LogUtil.i(TAG, "sendRegisterCommonProperty Error>>>" + e.getMessage());
        }
    }

    /**
     * Removes only "userid"; the app-name property stays registered.
     */
    public static void unRegisterCommonProperty() {
        if (!initAnalytics) {
            return;
        }
        SensorsDataAPI.sharedInstance().unregisterSuperProperty("userid");
    }
}
