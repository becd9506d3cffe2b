/*
 * Downloads an APK with the system DownloadManager and opens the package installer when it
 * finishes. The constructor checks storage permission and, if granted, builds a request and
 * registers a completion receiver on the application context. start() enqueues the request and
 * records downloadId. When the receiver sees a completion broadcast for that id, it unregisters
 * itself, reads the status, and on success passes the file path to installApk. On API 26 and
 * later, installApk first checks permission to install unknown apps and, if that is missing, opens
 * the matching settings screen from the top activity instead.
 */
package com.brivatia.peanuthull.tunnel.util;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.application.TunnelApplication;

import java.io.File;

public class DownloadHelper {
    /**
     * Request code passed to startActivityForResult for the unknown-sources settings screen, so
     * the receiving activity can recognize that result.
     */
    public final static int REQUEST_CODE_APP_INSTALL = 1;
    /**
     * Evaluated once at class load from the external storage root plus "download", and used to
     * rebuild the finished file's path.
     */
    private static final String FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "download";
    /**
     * Shared by every instance: cleared by each constructor and set only when an install is
     * attempted. While it is empty, installApk(Context) does nothing.
     */
    private static String currentFilePath = "";
    private DownloadManager downloadManager;
    private String filename;
    private DownloadManager.Request request;
    /**
     * Stays -1 until start() enqueues the request. The receiver compares every broadcast's id
     * against it.
     */
    private long downloadId = -1;
    private String packageName = "";

    /**
     * Becomes true once the receiver is registered, so registerReceiver cannot register it a
     * second time.
     */
    private boolean receiverTag;

    public DownloadHelper(Context mContext, String downloadUrl) throws Exception {
        currentFilePath = "";
        // The download-provider check is only logged and does not decide whether the download goes
        // ahead.
        LogUtil.i("test>>>", "test>>>" + canDownloadState(mContext));
        // 运行时权限检查
        int permission = ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // 权限是否已经 授权 GRANTED, 拒绝 DINIED
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有授予权限的处理
            Toast.makeText(mContext, R.string.permission_error, Toast.LENGTH_SHORT).show();
        } else {
            // Reached only with the permission granted. On the other path request stays null, so
            // start() never enqueues anything.
            downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(downloadUrl);
            request = new DownloadManager.Request(uri);

            // The file name is the URL's last path segment; for example, a URL ending in
            // /files/app.apk gives app.apk.
            filename = uri.getLastPathSegment();
            File file = new File(FILE_PATH, filename);
            // An existing file of the same name is deleted before downloading. The receiver later
            // rebuilds the path as FILE_PATH plus filename.
            if (file.exists()) {
                file.delete();
            } else {
                File parentFile = new File(FILE_PATH);
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
            }
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            request.setMimeType("application/vnd.android.package-archive");
            request.setTitle(filename);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The download may use Wi-Fi or mobile data, but not while roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setVisibleInDownloadsUi(true);
            request.setAllowedOverRoaming(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                request.setRequiresDeviceIdle(false);
                request.setRequiresCharging(false);
            }
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Completion broadcasts for every download arrive through this filter, so the receiver
            // has to match the id itself.
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            receiverTag = false; //标志位
            registerReceiver(mContext.getApplicationContext(), filter); //注册广播，挂在应用上，调用的页面关掉后不被引用
        }
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to -1 when the broadcast carries no download id.
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (downId == downloadId) {
                // Unregistering before the install means later broadcasts no longer reach this
                // receiver.
                unRegisterReceiver(context);
                // getInt returns -1 when no row matches the id, which is not STATUS_SUCCESSFUL, so
                // no install is attempted.
                int status = getInt(downloadId, DownloadManager.COLUMN_STATUS);
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    String filePath = FILE_PATH + File.separator + filename;
                    installApk(context, filePath);
                }
            } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                if (dm != null) {
                    dm.remove(ids);
                }
            }
        }
    };

    private void registerReceiver(Context mContext, IntentFilter intentFilter) {
        try {
            // Registers only once per instance and only with a non-null context and filter. Any
            // exception from registering is printed and swallowed.
            if (!receiverTag && mContext != null && null != intentFilter) {
                receiverTag = true; // 标志位置为true，代表广播已注册
                mContext.registerReceiver(downloadReceiver, intentFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unRegisterReceiver(Context mContext) {
        try {
            // Unregisters only when the flag shows a registration. Any exception from
            // unregistering is printed and swallowed.
            if (receiverTag && mContext != null) {
                //取消广播注册
                mContext.unregisterReceiver(downloadReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void installApk(Context context, String filePath) {
        // The path is stored before the permission check so that the static installApk(Context)
        // can still reach it once the permission is granted.
        currentFilePath = filePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //先获取是否有安装未知来源应用的权限
            boolean haveInstallPermission = context.getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {//没有权限
                // Without the permission, the method opens the settings screen and returns. The
                // install then runs only if installApk(Context) is called again.
                startSettingPermission(context);
                return;
            }
        }
        installApk(context);
    }

    public static void installApk(Context context) {
        if (TextUtils.isEmpty(currentFilePath)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 由于没有在Activity环境下启动Activity,设置下面的标签
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //如果是服务里调用，必须加入new task标识
        File file = new File(currentFilePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationInfo().packageName + ".fileprovider", file);
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        context.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startSettingPermission(Context context) {
        // Falls back to this app's own package name unless setPackageName has given a different
        // one.
        packageName = TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName;
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        TunnelApplication appContext = TunnelApplication.getAppContext();
        Activity topActivity = appContext.getTopActivity();
        // The settings screen is launched from the top activity, which receives the result under
        // REQUEST_CODE_APP_INSTALL.
        topActivity.startActivityForResult(intent, REQUEST_CODE_APP_INSTALL);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returns true when the download provider package is in any state other than the three
     * disabled states, including the default state. Returns false if the lookup throws, for
     * example when the package is absent.
     */
    private static boolean canDownloadState(Context ctx) {
        boolean result = false;
        try {
            int state = ctx.getPackageManager()
                    .getApplicationEnabledSetting(
                            "com.android.providers.downloads");
            if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void start() {
        if (request != null) {
            // The id returned by enqueue is what the receiver later matches to recognize this
            // download's completion.
            downloadId = downloadManager.enqueue(request);
            LogUtil.i("test>>>>", "start()  downloadId" + downloadId);
        }
    }

    /**
     * Queries the single row for downId and reads columnName as an int. Returns -1 when the cursor
     * is null or empty, and the finally block closes the cursor on every path.
     */
    private int getInt(long downId, String columnName) {
        Cursor cursor = null;
        int result = -1;
        try {
            DownloadManager.Query query = new DownloadManager.Query().setFilterById(downId);
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex(columnName));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
}
