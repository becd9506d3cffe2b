/*
 * Downloads an APK with NoHttp, shows progress in a notification, and hands the finished file to
 * the system installer. Each download gets an increasing what id starting at 100. That id is the
 * request's cancel sign, the notification id, the PendingIntent request code, and the key under
 * which the target path is kept in a static SparseArray. After a download finishes, installation
 * starts directly; on 8.0 and later, if the app may not request package installs, the settings
 * screen opens first and the id is remembered so that the one-argument installApk can finish the
 * job later.
 */
package com.brivatia.peanuthull.tunnel.service;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.nohttp.CallServer;
import com.brivatia.peanuthull.tunnel.receiver.DownloadManagerReceiver;
import com.brivatia.peanuthull.tunnel.util.FileUtils;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.brivatia.peanuthull.tunnel.wrapper.DownloadListenerWrapper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;

public class DownloadService extends Service {

    /**
     * 通知点击事件
     */
    public static final String NOTIFICATION_CLICKED = "notification_clicked";
    /**
     * 通知取消事件
     */
    public static final String NOTIFICATION_CANCELLED = "notification_cancelled";
    public static final String SECONDARY_CHANNEL = "downloadService";

    /**
     * Maps a download's what id to its target file path. It is created lazily on the first put,
     * and entries are removed once installation starts.
     */
    private static SparseArray<String> installPath;
    /**
     * 文件路径
     */
    private static final String FILE_PATH = FileUtils.getFileDirPath()
            + File.separator + "download";

    /**
     * 唯一标识
     */
    private static int what;
    /**
     * Next id to hand out. The first download gets 100, the second 101, and so on for the life of
     * the process.
     */
    private static int MESSAGE = 100;
    public static final int REQUEST_CODE_APP_INSTALL = 1;
    public static final String PROCESS = "PROCESS";
    public static final String DOWNLOAD_TYPE = "DOWNLOAD_TYPE";
    public static final String MESSAGE_WHAT = "MESSAGE_WHAT";
    /**
     * The id waiting for the install-sources permission, read by installApk(Context) after the
     * user returns from settings.
     */
    private static int settingMessageWhat;



    /**
     * One binder per service instance; every client that binds gets this object.
     */
    private DownloadBinder mBinder = new DownloadBinder();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * The broadcast carries the download id and the progress at the time the notification was
     * built. Using the id as the request code keeps each download's PendingIntent separate, and
     * FLAG_UPDATE_CURRENT replaces the extras of an existing one on each progress update.
     */
    public PendingIntent getDefaultIntent(Context context, int process, int type) {
        Intent intent = new Intent(context, DownloadManagerReceiver.class);
        intent.setAction(NOTIFICATION_CLICKED);
        intent.putExtra(DOWNLOAD_TYPE, type);
        intent.putExtra(PROCESS, process);

        // The analytics hooks wrap the getBroadcast call without changing the PendingIntent it
        // returns.
        PushAutoTrackHelper.hookIntentGetBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Same as getDefaultIntent but with the cancelled action. It fires when the user dismisses the
     * notification.
     */
    public PendingIntent getCancelIntent(Context context, int process, int type) {
        Intent intent = new Intent(context, DownloadManagerReceiver.class);
        intent.setAction(NOTIFICATION_CANCELLED);
        intent.putExtra(DOWNLOAD_TYPE, type);
        intent.putExtra(PROCESS, process);

        PushAutoTrackHelper.hookIntentGetBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }


    /**
     * A negative progress produces a notification without a progress bar or percentage. Zero to
     * 100 fills the bar and shows, for example, 42%.
     */
    private Notification getNotification(String title, int progress, int type) {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, SECONDARY_CHANNEL);

        PendingIntent cancelIntent = getCancelIntent(this, progress, type);
        PendingIntent clickIntent = getDefaultIntent(this, progress, type);

        // Sound, vibration and lights are disabled, and setOnlyAlertOnce keeps frequent progress
        // updates from alerting the user again.
        builder.setVibrate(null).setVibrate(new long[]{0})
                .setSound(null).setLights(0, 0, 0)
                .setOnlyAlertOnce(true)
                .setSmallIcon(R.drawable.icon_peanuthull)
                .setContentIntent(clickIntent)
                .setDeleteIntent(cancelIntent)
                .setContentTitle(title);

        if (progress >= 0) {
            // 当progress大于或等于0时才需显示下载进度
            builder.setProgress(100, progress, false);
            builder.setContentText(progress + "%");
        }
        return builder.build();
    }

    /**
     * Registers the download channel on 8.0 and later before returning the manager, so every
     * notify call that goes through here has a valid channel. The manager may be null if the
     * service is not available.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationManager getNotificationManager(Context context) {

        NotificationManager manager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(SECONDARY_CHANNEL, "hsk_download", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }
        return manager;
    }

    /**
     * Resumes an install that was deferred for the unknown-sources permission, using the id saved
     * by prepareInstallApk.
     */
    public static void installApk(Context context) {
        installApk(context, settingMessageWhat);

    }

    /**
     * 安装应用
     *
     * @param context 上下文
     */
    public static void installApk(Context context, int downloadUrlWhat) {

        // Returns null or an empty string when the id is unknown or was already installed.
        // TextUtils.isEmpty treats both as nothing to do.
        String currentInstallPath = getCurrentInstallPath(downloadUrlWhat);

        if (TextUtils.isEmpty(currentInstallPath) || context == null)
            return;

        // NEW_TASK is needed because the context here may be a non-activity context.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File file = new File(currentInstallPath);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 判断版本大于等于7.0
            String packageName = context.getApplicationInfo().packageName;
            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie within its configured paths; otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(
                    context, packageName + ".fileprovider", file);
            // 给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 设置数据类型
            intent.setDataAndType(contentUri,
                    "application/vnd.android.package-archive");
        } else {
            // Before 7.0 a plain file URI is accepted by the installer.
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        context.startActivity(intent);

        // Removes the finished download's notification, which shares the id.
        getNotificationManager(context).cancel(downloadUrlWhat);

        // Dropping the path makes a second install call for the same id return early.
        removeCurrentInstallPath(downloadUrlWhat);
    }

    /**
     * Returns an empty string before any download has been registered, and null from the
     * SparseArray for an id it does not hold.
     */
    public static String getCurrentInstallPath(int what) {

        if (installPath != null)
            return installPath.get(what);
        return "";
    }

    public static void putCurrentInstallPath(int what, String path) {

        if (installPath == null)
            installPath = new SparseArray<>();

        installPath.put(what, path);

    }

    public static void removeCurrentInstallPath(int downloadUrlWhat) {
        if (installPath != null)
            installPath.remove(downloadUrlWhat);
    }

    /**
     * Handed out by onBind so the in-process helper can start, cancel and install downloads. It
     * keeps the activity of the latest startDownload call for later cancellation.
     */
    class DownloadBinder extends Binder {
        private String packageName;
        private Activity activity;

        /**
         * 开始下载
         *
         * @param downloadUrl 下载链接
         */
        void startDownload(String downloadUrl, String packageName, Activity activity) {

            // These fields hold the latest caller. cancelDownload uses the activity to clear
            // notifications, and startSettingPermission uses the package name.
            this.packageName = packageName;
            this.activity = activity;
            // 标识每一个请求
            what = MESSAGE++;
            // 根据url获取文件名
            Uri uri = Uri.parse(downloadUrl);
            // The file keeps the URL's last path segment as its name; a URL ending in app.apk
            // saves to FILE_PATH/app.apk.
            String filename = uri.getLastPathSegment();

            // 创建下载请求
            DownloadRequest downloadRequest = NoHttp.createDownloadRequest(downloadUrl,
                    DownloadService.FILE_PATH, filename, true, true);

            String path = DownloadService.FILE_PATH + File.separator + filename;

            // Registered before the request is queued, so the path is known by the time onFinish
            // asks to install.
            DownloadService.putCurrentInstallPath(what, path);
            // The request sends the app's own User-Agent, read from the application context.
            downloadRequest.setHeader("User-Agent", UIUtils.getUserAgent(DownloadService.this.getApplicationContext()));

            // Lets cancelDownload stop this request through cancelBySign with the same id.
            downloadRequest.setCancelSign(what);

            // what：当下载多个文件时可以用来标识下载。
            // downloadRequest：下载请求对象。
            // downloadListener：下载监听。
            CallServer.getDownloadInstance().add(what, downloadRequest, new
                    DownloadListenerWrapper() {
                        @Override
                        public void onStart(int what, boolean isResume, long rangeSize, Headers
                                responseHeaders, long allCount) {

                            // Within these callbacks, what is the queue's id for this request, not
                            // the static field, which a later download may already have advanced.
                            NotificationManager manager = getNotificationManager(activity);

                            // 创建通知
                            Notification notification = getNotification(filename + getString(R.string.downloading), 0, what);
                            // 将通知框显示
                            manager.notify(what, notification);
                            PushAutoTrackHelper.onNotify(manager, what, notification);
                        }

                        @Override
                        public void onProgress(int what, int progress, long downCount) {
                            // The wrapper's own progress handling runs first; this override then
                            // adds the notification update.
                            super.onProgress(what, progress, downCount);

                            NotificationManager manager = getNotificationManager(activity);
                            // 创建通知
                            Notification notification = getNotification(filename, progress, what);
                            // 将通知框显示
                            manager.notify(what, notification);
                            PushAutoTrackHelper.onNotify(manager, what, notification);
                        }

                        @Override
                        public void onFinish(int what, String filePath) {

                            // Installation starts right after the file is written, with the
                            // activity passed to startDownload.
                            prepareInstallApk(activity, what);
                        }

                        @Override
                        public void onDownloadError(int what, Exception exception) {

                            NotificationManager manager =
                                    getNotificationManager(activity);
                            // On failure the progress notification is removed, but the stored
                            // install path stays in the map.
                            manager.cancel(what);
                            UIUtils.showSingleToast(R.string.download_error, activity);
                        }
                    });
        }

        /**
         * Does nothing without an activity. On 8.0 and later without install permission, it opens
         * settings; otherwise it installs straight away.
         */
        void prepareInstallApk(Activity activity, int downloadUrlWhat) {
            if (activity == null) return;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                // Stored so the one-argument installApk can find this download when the user comes
                // back from settings.
                settingMessageWhat = downloadUrlWhat;
                startSettingPermission(activity, downloadUrlWhat);
            } else {
                installApk(activity, downloadUrlWhat);
            }
        }

        private void startSettingPermission(Activity activity, int message_what) {
            packageName = TextUtils.isEmpty(packageName) ? activity.getPackageName() : packageName;
            // The settings screen is opened for this app's own package, taken from the activity.
            Uri packageURI = Uri.parse("package:" + activity.getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
            // The key matches the MESSAGE_WHAT constant.
            intent.putExtra("MESSAGE_WHAT", message_what);
            // The result reaches the activity under REQUEST_CODE_APP_INSTALL.
            activity.startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
        }

        /**
         * 取消下载
         *
         * @param downloadId 下载的ID
         */
        void cancelDownload(int downloadId) {
            // 使用对应下载的请求ID去取消
            CallServer.getDownloadInstance().cancelBySign(downloadId);

            // The activity is only set after startDownload has run on this binder. Without it, the
            // request is cancelled but its notification is left in place.
            if (activity != null) {
                // 取消通知栏
                NotificationManager manager = getNotificationManager(activity);
                manager.cancel(downloadId);
            }
        }
    }


}
