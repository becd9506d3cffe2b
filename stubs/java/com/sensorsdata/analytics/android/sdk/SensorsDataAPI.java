// Stand-in for the Sensors Analytics SDK's SensorsDataAPI (analytics service, not served here):
// sends nothing; it keeps the super properties and logs each event when the options enable logging.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class SensorsDataAPI {
    private static final String TAG = "SA.SensorsDataAPI";
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private SAConfigOptions options = new SAConfigOptions(null);
    private final JSONObject superProperties = new JSONObject();

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        INSTANCE.options = options;
    }

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    /**
     * Only logs the WebView here; the real SDK also registers a JavaScript bridge on it, so events
     * from the page can be sent through the app.
     */
    public void showUpWebView(WebView webView, boolean isSupportJellyBean, boolean enableVerify) {
        log("showUpWebView " + webView);
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        log("track " + eventName + " " + properties + " super " + superProperties);
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            log("registerSuperProperties " + e.getMessage());
        }
    }

    public synchronized void unregisterSuperProperty(String key) {
        superProperties.remove(key);
    }

    private void log(String message) {
        if (options.logEnabled) {
            Log.d(TAG, message);
        }
    }
}
