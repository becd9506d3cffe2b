/*
 * Checks and requests the app's exemption from battery optimisation. Below Android 6.0 that
 * mechanism does not exist, so the check reports true and the request does nothing.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

public class BatteryOptimizationsUtils {
    /**
     * On 6.0 and later, a missing PowerManager service leaves the result false, so callers treat
     * that case as not exempt.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        boolean isIgnoring = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
            }
        } else {
            isIgnoring = true;
        }
        return isIgnoring;
    }

    public static void requestIgnoreBatteryOptimizations(Activity activity, int requestCode) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Opens the system prompt for this one package, named by a package: URI; the
                // outcome comes back in onActivityResult with requestCode. Exceptions, such as no
                // activity handling the intent, are printed and swallowed.
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
