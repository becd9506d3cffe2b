/*
 * Starts a DownloadService download on behalf of an activity. startDownload checks storage
 * permission, starts and binds the service, and stores the URL, package name and activity. When
 * the binding connects, the binder begins the download and a listener is registered on
 * DownloadManagerReceiver, so that cancel and install actions from the notification reach the
 * binder. stopService releases the binding once the activity is gone.
 */
package com.brivatia.peanuthull.tunnel.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.listeners.DownloadManagerListener;
import com.brivatia.peanuthull.tunnel.receiver.DownloadManagerReceiver;
import com.brivatia.peanuthull.tunnel.util.PermissionUtils;

/**
 * 文件下载的服务操作的帮助类
 */

public class DownloadHelperParse {

    /**
     * 定义Binder对象
     */
    private DownloadService.DownloadBinder downloadBinder;

    /**
     * 定义服务连接对象
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works because DownloadService.onBind returns its DownloadBinder and the
            // service runs in this process.
            downloadBinder = (DownloadService.DownloadBinder) service;
            // Reads the three fields assigned at the end of startDownload. The binding callback
            // arrives asynchronously on the main thread, after that method has returned.
            downloadBinder.startDownload(downloadUrl, packageName, activity);

            // The receiver holds one static listener, so each new connection replaces the previous
            // helper's callbacks.
            DownloadManagerReceiver.setDownloadManagerListener(new DownloadManagerListener() {
                @Override
                public void onCancel(int downloadType) {
                    stopDownload(downloadType);
                }

                @Override
                public void onInstall(int downloadType) {
                    // The binder is re-checked because a broadcast can reach the receiver before
                    // any connection was made.
                    if (downloadBinder != null)
                        downloadBinder.prepareInstallApk(activity, downloadType);
                }
            });
        }

        // Nothing is cleared here, so downloadBinder keeps pointing at the old binder after an
        // unexpected disconnect.
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * 下载URL地址
     */
    private String downloadUrl;
    private String packageName;
    private Activity activity;

    public void startDownload(String downloadUrl, String packageName, Activity activity) {
        // Without storage permission, the method shows a toast and returns before the service is
        // started or bound.
        if (!PermissionUtils.isStoragePermission()) {
            Toast.makeText(activity, R.string.permission_error, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(activity, DownloadService.class);
        // Starting the service as well as binding it keeps it alive after this helper unbinds.
        // BIND_AUTO_CREATE would create it anyway, but only for as long as the binding lasts.
        activity.startService(intent);
        activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);

        Toast.makeText(activity, R.string.downloading, Toast.LENGTH_SHORT).show();

        this.downloadUrl = downloadUrl;
        this.activity = activity;
        this.packageName = packageName;
    }

    /**
     * The id is the request's what value, which also serves as its cancel sign and notification
     * id.
     */
    private void stopDownload(int downloadId) {
        if (downloadBinder != null)
            downloadBinder.cancelDownload(downloadId);
    }

    /**
     * 已经销毁了，需要销毁绑定
     */
    public void stopService(Context context) {
        // Only the context's own binding to this connection is released. A service that was
        // started keeps running until it stops itself.
        if (connection != null && context != null)
            context.unbindService(connection);

    }
}
