package com.brivatia.peanuthull.tunnel.util;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.brivatia.peanuthull.tunnel.bean.WebInfo;
import com.brivatia.peanuthull.tunnel.nohttp.CallServer;
import com.brivatia.peanuthull.tunnel.nohttp.SSLContextUtil;
import com.brivatia.peanuthull.tunnel.wrapper.DownloadListenerWrapper;
import com.yanzhenjie.permission.AndPermission;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

import java.io.File;
import java.io.IOException;

import javax.net.ssl.SSLContext;

public class WebPackageUtils {

    private static final String TAG = WebPackageUtils.class.getSimpleName();
    /**
     * Live package root; the served content sits in its mobile subfolder, WEB_INFO_PATH.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "oray" + File.separator + "hskTunnel" + File.separator + "web";
    /**
     * Download and staging root: the zip lands here and unpacks into its mobile subfolder,
     * ZIP_INFO_PATH, which is copied to the live folder and then deleted.
     */
    private static final String ZIP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "oray" + File.separator + "hskTunnel" + File.separator + "zip";
    private static final String ZIP_FOLDER = "mobile";
    private static final String WEB_JSON = "web.json";
    private static final String zipName = "mobile.zip";
    /**
     * Preference key set to true once a copy into the live folder succeeds; getLocalVersion and
     * getSDFileUrl rely on web.json only while it is set.
     */
    private static final String ZIP_SUCCESS = "ZIP_SUCCESS";
    /**
     * Preference key that stores needUnZip, so getSDFileUrl can resume a deferred copy on a later
     * call.
     */
    private static String NEED_UNZIP = "NEED_UNZIP";
    /**
     * Request id handed to the download queue and passed back to the listener as what.
     */
    private static final int DOWNLOAD_WHAT_TAG = 15;
    private static final String WEB_INFO_PATH = PATH + File.separator + ZIP_FOLDER;
    private static final String ZIP_INFO_PATH = ZIP_PATH + File.separator + ZIP_FOLDER;
    /**
     * Result of the last unpack into staging, written on the background unpack thread.
     */
    private static boolean zipSuccess;
    /**
     * False from the start of a download until the unpack or copy ends, and true at rest, so
     * getSDFileUrl serves local files only when no update is running.
     */
    private static boolean unZipSuccess = true;
    /**
     * Set through setAssertUnZip while the local page is in use; while it is true, unZipFile
     * defers the copy.
     */
    private static boolean assertUnZip = false;
    /**
     * True when a copy was deferred because the live package was in use.
     */
    private static boolean needUnZip = false;

    public static void checkWebPackage(Context context) {
        // Without read access no check is made and the current package stays as it is.
        if (AndPermission.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            checkUpgrade(context);
        }
    }

    private static void checkUpgrade(final Context context) {
        String localVersion = getLocalVersion(context);
        // The response is parsed into download info; only a non-null result flagged as an upgrade
        // starts a download, and errors are only logged.
        HttpRequestUtils.checkWebVersion(localVersion)
                .flatMap(JsonFormat::parseDownloadInfo)
                .compose(Subscribe.switchSchedulers())
                .subscribe(downloadInfo -> {
                    if (downloadInfo != null && downloadInfo.isUpgrade()) {
                        downloadZipPackage(downloadInfo.getDownloadUrl(), context);
                    }
                }, throwable -> LogUtil.i(TAG, "web error response:"));
    }

    private static String getLocalVersion(final Context context) {
        // This default is sent when there is no usable web.json, e.g. before the first successful
        // copy, or when the version is blank or the JSON fails to parse.
        String localVersion = "0";

        File file = new File(WEB_INFO_PATH, WEB_JSON);
        // This local variable shadows the static field; it reads the stored preference, not the
        // last unpack result.
        boolean zipSuccess = SPUtils.getBoolean(ZIP_SUCCESS, false, context);

        if (zipSuccess && file.exists()) {
            String json = LocalJsonResolutionUtils.getJSON(WEB_INFO_PATH + File.separator + WEB_JSON);
            try {
                WebInfo webInfo = LocalJsonResolutionUtils.JsonToObject(json, WebInfo.class);
                if (webInfo != null && !TextUtils.isEmpty(webInfo.getVersion())) {
                    localVersion = webInfo.getVersion();
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "parseJsonFail");
            }
        }
        LogUtil.i(TAG, "localVersion >>" + localVersion);
        return localVersion;
    }

    private static void downloadZipPackage(String webUrl, final Context context) {
        if (AndPermission.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && !TextUtils.isEmpty(webUrl)) {
            LogUtil.i(TAG, "downloadZip");
            // Marks an update as in flight, so getSDFileUrl falls back to the remote URL until the
            // update finishes or fails.
            unZipSuccess = false;

            File file = new File(ZIP_PATH + File.separator + zipName);
            // An old zip is removed so the download writes a fresh file; if there is none, the zip
            // directory is created when absent.
            if (file.exists()) {
                file.delete();
            } else {
                File folder = new File(ZIP_PATH);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
            }
            DownloadRequest mDownloadRequest = NoHttp.createDownloadRequest(webUrl, ZIP_PATH, zipName, true, true);
            mDownloadRequest.setHeader("User-Agent", UIUtils.getUserAgent(context));

            SSLContext sslContext = SSLContextUtil.getDefaultSLLContext();
            if (sslContext != null) {
                mDownloadRequest.setSSLSocketFactory(sslContext.getSocketFactory());
            }
            mDownloadRequest.setHostnameVerifier(SSLContextUtil.HOSTNAME_VERIFIER);

            DownloadQueue downloadQueue = CallServer.getDownloadInstance();
            downloadQueue.add(DOWNLOAD_WHAT_TAG, mDownloadRequest, new DownloadListenerWrapper() {
                @Override
                public void onFinish(int what, String filePath) {
                    LogUtil.i(TAG, "onFinish>>>>");
                    // Unpacking runs off the callback thread, and the staging mobile folder is
                    // emptied first so leftovers from an earlier archive don't mix in.
                    new Thread(() -> {
                        File zipFileFolder = new File(ZIP_INFO_PATH);
                        FileUtils.deleteAllFile(zipFileFolder);
                        File zipFile = new File(ZIP_PATH + File.separator + zipName);
                        zipSuccess = ZipUtils.upZipFile(zipFile, ZIP_PATH, true);
                        if (zipSuccess) {
                            unZipFile(context);
                        }
                        // A failed unpack restores unZipSuccess, so the existing live package
                        // stays usable.
                        if (!zipSuccess) {
                            unZipSuccess = true;
                        }
                    }).start();
                }

                @Override
                public void onDownloadError(int what, Exception exception) {
                    LogUtil.i(TAG, "onDownloadError>>>>");
                    // A download failure likewise clears the in-flight state and leaves the live
                    // package untouched.
                    unZipSuccess = true;
                }
            });
        }
    }

    private static void unZipFile(final Context context) {

        // While the web package is in use, the copy is deferred and remembered.
        if (!assertUnZip) {
            needUnZip = false;

            new Thread(() -> {
                try {
                    needUnZip = false;
                    File file = new File(WEB_INFO_PATH);
                    // The old live content is deleted before the copy, so a failed copy leaves no
                    // local package; the folder is then wiped again and ZIP_SUCCESS is left
                    // unchanged.
                    FileUtils.deleteAllFile(file);
                    unZipSuccess = FileUtils.copyFolder(ZIP_INFO_PATH, WEB_INFO_PATH);

                    // The .nomedia marker keeps the web assets out of the Android media scanner.
                    createNewMediaFile(WEB_INFO_PATH);
                    if (!unZipSuccess) {
                        FileUtils.deleteAllFile(file);
                    }
                    if (unZipSuccess) {
                        SPUtils.putBoolean(ZIP_SUCCESS, true, context);
                    }
                    File zipFolder = new File(ZIP_PATH);
                    // The whole download and staging tree, zip included, is removed after each
                    // copy attempt.
                    FileUtils.deleteAllFile(zipFolder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
        } else {
            needUnZip = true;
        }

        // Stored immediately, before the copy thread ends, so a deferred copy is still recorded
        // after a restart.
        SPUtils.putBoolean(NEED_UNZIP, needUnZip, context);
    }

    private static void createNewMediaFile(String path) {
        File nomedia = new File(path + File.separator + ".nomedia");
        if (!nomedia.exists()) {
            try {
                boolean createResult = nomedia.createNewFile();
                LogUtil.i(TAG, "createResult>>>" + createResult);
            } catch (IOException e) {
                LogUtil.i(TAG, "createFail>>>");
            }
        }
    }

    /**
     * Callers pass true while the local page is shown and false when it is released; releasing
     * with a pending copy runs that copy now.
     */
    public static void setAssertUnZip(boolean isStart, Context mContext) {
        assertUnZip = isStart;
        if (!assertUnZip && needUnZip) {
            unZipFile(mContext);
        }
    }

    public static String getSDFileUrl(Context mContext) {
        String remoteUrl;
        File file = new File(WEB_INFO_PATH, WEB_JSON);
        if (AndPermission.hasPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) && file.exists()) {
            String filePath = WEB_INFO_PATH;
            String json = LocalJsonResolutionUtils.getJSON(filePath + File.separator + WEB_JSON);
            boolean zipSuccess = SPUtils.getBoolean(ZIP_SUCCESS, false, mContext);
            boolean needUnZip = SPUtils.getBoolean(NEED_UNZIP, false, mContext);
            WebInfo webInfo = LocalJsonResolutionUtils.JsonToObject(json, WebInfo.class);
            // A stored pending copy is started here, and the remote URL is returned for this load.
            if (needUnZip) {
                Log.i(TAG, "getSDFileUrl 000" + getRemoteUrl());
                unZipFile(mContext);
                remoteUrl = getRemoteUrl();
            } else if (webInfo != null && webInfo.getModules() != null && webInfo.getModules().getHskforward() != null) {
                String path = webInfo.getModules().getHskforward();
                File fileInfo = new File(filePath + File.separator + path);
                if (fileInfo.exists()) {
                    Log.i(TAG, "getSDFileUrlfile:///" + filePath + File.separator + path + "version>>>" + webInfo.getVersion());
                    // The local page is served only if a copy once succeeded and no update is in
                    // flight; serving it marks the package in use, so later copies wait.
                    if (zipSuccess && unZipSuccess) {
                        setAssertUnZip(true, mContext);
                        remoteUrl = "file:///" + filePath + File.separator + path;
                    } else {
                        Log.i(TAG, "getSDFileUrl 4444 deleteOldWebInfo");
                        // When no copy ever succeeded, the leftover folder is deleted in the
                        // background; if only an update is in flight, the files are kept.
                        if (!zipSuccess) {
                            deleteOldWebInfo();
                        }
                        remoteUrl = getRemoteUrl();
                    }
                } else {
                    Log.i(TAG, "getSDFileUrl 111" + getRemoteUrl());
                    remoteUrl = getRemoteUrl();
                }
            } else {
                Log.i(TAG, "getSDFileUrl 222" + getRemoteUrl());
                remoteUrl = getRemoteUrl();
            }
        } else {
            Log.i(TAG, "getSDFileUrl 333" + getRemoteUrl());
            remoteUrl = getRemoteUrl();
        }
        return remoteUrl;
    }

    private static void deleteOldWebInfo() {
        new Thread(() -> {
            File file = new File(WEB_INFO_PATH);
            FileUtils.deleteAllFile(file);
        }).start();
    }

    /**
     * Fixed fallback address returned whenever the local package is not served.
     */
    private static String getRemoteUrl() {
        return "https://b.tunnel.example/hskforward/";
    }
}
