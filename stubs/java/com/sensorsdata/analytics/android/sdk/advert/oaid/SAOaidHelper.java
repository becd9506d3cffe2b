// Stand-in for the Sensors Analytics SDK's SAOaidHelper: reads the OAID through the device's OAID
// provider, which this device does not have, so there is no OAID (null), as on such phones.
package com.sensorsdata.analytics.android.sdk.advert.oaid;

import android.content.Context;

public class SAOaidHelper {

    public static String getOAID(Context context) {
        return null;
    }
}
