/*
 * Shows a non-cancelable alert saying the login token has expired; its confirm button logs the
 * activity out. A static flag decides whether the dialog is actually shown. Callers arm it with
 * setShowTokenExpireDialog(true), and the first call clears it, so later calls build the dialog
 * without showing it until the flag is armed again. The returned Single emits false in every
 * branch. Used as a retry condition, it therefore never triggers a retry.
 */
package com.brivatia.peanuthull.tunnel.rxjava;

import androidx.appcompat.app.AlertDialog;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.Single;

public class TokenExpireDialog {

    /**
     * Process-wide and shared by all activities. The static setter arms it and
     * showTokenExpireDialog disarms it.
     */
    private static boolean isShow;

    public static void setShowTokenExpireDialog(boolean isShow) {
        TokenExpireDialog.isShow = isShow;
    }

    public static boolean isShowExpireDialog() {
        return isShow;
    }

    public static Single<Boolean> showTokenExpireDialog(BaseActivity activity) {

        return Single.create(emitter -> {

            Boolean success = false;

            if (activity != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                        .setTitle(R.string.app_name)
                        .setMessage(activity.getString(R.string.token_expire_tips))
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, (dialog, which) -> {
                            activity.logout();
                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                        });

                if (isShow)
                    builder.show();

                // Cleared whether or not the dialog was shown, so each arming allows one dialog at
                // most.
                isShow = false;

                // Emits at once rather than waiting for the button, so the subscriber continues
                // while the dialog is still on screen.
                emitter.onSuccess(success);
            } else {
                emitter.onSuccess(success);
            }
        });
    }
}
