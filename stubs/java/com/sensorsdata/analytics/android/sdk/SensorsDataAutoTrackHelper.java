// Stand-in for the Sensors Analytics SDK's SensorsDataAutoTrackHelper (analytics service, not
// served here): the auto-track calls left in the app's listeners record nothing; loadUrl2 only
// follows a load the app has already made itself, so it loads nothing either.
package com.sensorsdata.analytics.android.sdk;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

public class SensorsDataAutoTrackHelper {

    public static void trackViewOnClick(View view) {
    }

    public static void trackDialog(DialogInterface dialogInterface, int whichButton) {
    }

    public static void trackListView(AdapterView<?> adapterView, View view, int position) {
    }

    public static void loadUrl2(View webView, String url) {
    }
}
