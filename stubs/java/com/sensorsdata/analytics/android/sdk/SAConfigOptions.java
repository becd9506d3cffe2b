// Stand-in for the Sensors Analytics SDK's SAConfigOptions (analytics service, not served here):
// keeps the options it is given; SensorsDataAPI reads the log switch.
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
    final String serverUrl;
    int autoTrackEventType;
    boolean logEnabled;
    boolean trackAppCrash;
    boolean visualizedAutoTrack;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int eventType) {
        autoTrackEventType = eventType;
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        logEnabled = enable;
        return this;
    }

    public SAConfigOptions enableTrackAppCrash() {
        trackAppCrash = true;
        return this;
    }

    public SAConfigOptions enableVisualizedAutoTrack(boolean enable) {
        visualizedAutoTrack = enable;
        return this;
    }
}
