/*
 * Broadcast receiver that forwards download-notification events to a single static
 * DownloadManagerListener. A "notification_cancelled" action reports cancellation for the download
 * type. A "notification_clicked" action reports an install only when the PROCESS extra equals 100.
 * Any other action is only logged.
 */
package com.brivatia.peanuthull.tunnel.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivatia.peanuthull.tunnel.listeners.DownloadManagerListener;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class DownloadManagerReceiver extends BroadcastReceiver {
    /**
     * Static, so every receiver instance shares one listener, which stays until replaced; setting
     * it to null silences all callbacks.
     */
    private static DownloadManagerListener mListener;
    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        String action = intent.getAction();
        // Both extras default to -1 when absent, and a missing type is passed on to the listener
        // as -1.
        int process = intent.getIntExtra("PROCESS", -1);
        int what = intent.getIntExtra("DOWNLOAD_TYPE", -1);
        LogUtil.i("onReceiver>>>", "onReceiveL>>>" + action +"process>>>"+process+"what>>>"+what);
        if ("notification_cancelled".equals(action)) {
            if (mListener != null) mListener.onCancel(what);
        } else if ("notification_clicked".equals(action)) {
            // A click on an unfinished download, for example PROCESS 40, is ignored.
            if (process == 100) {
                if (mListener != null) mListener.onInstall(what);
            }
        }


    }

    public static void setDownloadManagerListener(DownloadManagerListener listener) {
        mListener = listener;
    }
}
