// Stand-in for the Getui statistics SDK's GsManager (analytics service, not served here): sends
// nothing; it logs the custom events it is given.
package com.getui.gs.sdk;

import android.util.Log;

public class GsManager {
    private static final GsManager INSTANCE = new GsManager();

    public static GsManager getInstance() {
        return INSTANCE;
    }

    public void onEvent(String eventId) {
        Log.d("GsManager", "onEvent " + eventId);
    }
}
