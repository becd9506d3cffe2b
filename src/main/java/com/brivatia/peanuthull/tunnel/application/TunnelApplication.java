/*
 * Holds process-wide state: a static instance from getAppContext, the live activities in the order
 * they were added, and update and user-policy results fetched with RxJava. A main-thread Handler
 * checks every 20 seconds whether the phtunnel process exists and relaunches it if not.
 * initPackageInfo must be called for the main process to check for upgrades, start the datagram
 * listener, launch phtunnel and register this object for login status callbacks. Each callback is
 * posted through the Handler and forwarded to the registered activities. startService and
 * stopService toggle three services, and exit tears everything down before ending the process.
 */
package com.brivatia.peanuthull.tunnel.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.brivatia.peanuthull.tunnel.base.BaseActivity;
import com.brivatia.peanuthull.tunnel.bean.DownloadInfo;
import com.brivatia.peanuthull.tunnel.bean.UserPolicy;
import com.brivatia.peanuthull.tunnel.jni.ForwardServiceJni;
import com.brivatia.peanuthull.tunnel.listeners.LogonStatusChangeCallBack;
import com.brivatia.peanuthull.tunnel.nohttp.DefaultErrorConsumer;
import com.brivatia.peanuthull.tunnel.service.BackgroundMusicService;
import com.brivatia.peanuthull.tunnel.service.LocalService;
import com.brivatia.peanuthull.tunnel.service.RemoteService;
import com.brivatia.peanuthull.tunnel.util.AppHelper;
import com.brivatia.peanuthull.tunnel.util.CommandLinux;
import com.brivatia.peanuthull.tunnel.util.ContextHolder;
import com.brivatia.peanuthull.tunnel.util.DatagramPackageUtils;
import com.brivatia.peanuthull.tunnel.util.HttpRequestUtils;
import com.brivatia.peanuthull.tunnel.util.JSONUtils;
import com.brivatia.peanuthull.tunnel.util.JsonFormat;
import com.brivatia.peanuthull.tunnel.util.LogManager;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.brivatia.peanuthull.tunnel.util.PeanuthullLaunchUtils;
import com.brivatia.peanuthull.tunnel.util.RPCReceiverPackageHandler;
import com.brivatia.peanuthull.tunnel.util.SPUtils;
import com.brivatia.peanuthull.tunnel.util.Subscribe;
import com.brivatia.peanuthull.tunnel.util.UIUtils;
import com.brivatia.peanuthull.tunnel.util.WebViewUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TunnelApplication extends Application implements LogonStatusChangeCallBack {
    private static final String TAG = TunnelApplication.class.getSimpleName();

    /**
     * Activities are kept in add order, so the last one is treated as the top. The callbacks below
     * read the list only inside Handler posts.
     */
    private List<Activity> activityList = new ArrayList<Activity>();
    private Handler mHandler;
    private static final int MSG_WHAT_LOOP_LAUNCH = 10;
    private static final String DEFAULT_PACKAGE_ID = "com.brivatia.peanuthull.tunnel";
    /**
     * 7 days in milliseconds, which is 604,800,000. This still fits in int arithmetic before being
     * widened to long.
     */
    private static final long TIME_UPGRADE_LIMIT = 7 * 24 * 60 * 60 * 1000;
    /**
     * 20,000 ms between process checks.
     */
    private static final int MSG_LOOP_LAUNCH_DELAY = 20 * 1000;
    private LogManager mLogManager;

    private Disposable disposable;

    /**
     * Host substituted by replaceApi; it stays null until setApi is called.
     */
    private static String mAPI;

    private static DownloadInfo mDownloadInfo;
    private static TunnelApplication mApp;

    private String userName;
    private String password;

    /**
     * True once the download dialog has been marked as shown through showDownloadDialog(true). It
     * makes isShowDownloadDialog() answer false, and checkUpgrade resets it.
     */
    private static boolean isShowDownloadDialog;

    /**
     * Set to true by stopService and to false by startService. It is public so other classes can
     * read whether the services were stopped on purpose.
     */
    public static boolean isStopService;

    /**
     * Kept for the older keep-alive and native forward-service classes: set when the forward
     * service was found dead and relaunched, and the argument line the native side reports for
     * its login service.
     */
    public static boolean isKillService;
    public static String mOraySlArgs;

    private static UserPolicy mUserPolicy;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here so that secondary dex files are loadable before onCreate and
        // any SDK initialisation run.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mApp is assigned first so that getAppContext already works inside the SDK initialisation
        // below.
        mApp = this;
        // Created in onCreate, so it uses the main looper. It reacts only to the loop-launch
        // message.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_WHAT_LOOP_LAUNCH) {
                    searchAndLaunchPeanuthull();
                }
            }
        };
        ContextHolder.initContext(this);
        AppHelper.initSDK(this);
    }

    /**
     * 初始信息
     */
    public void initPackageInfo() {
        String processName = UIUtils.getProcessName(this);
        // Only a process whose name equals the package id does this work; any other process
        // running this Application skips it.
        if (DEFAULT_PACKAGE_ID.equals(processName)) {
            //检查升级
            checkUpgrade();
            WebViewUtils.setDataSuffix(this);
            DatagramPackageUtils.startDatagramReceiverListener();
            PeanuthullLaunchUtils.launchPhtunnel(getAppContext());
            // Registering here is what makes logout, retryLogin, offline, logging and
            // loginComplete below get called.
            RPCReceiverPackageHandler.setOnLogonStatusChangeListener(this);
        }
    }

    public void addActivity(Activity activity) {
        if (activityList == null) {
            activityList = new ArrayList<Activity>();
        }
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (activityList == null || activityList.size() <= 0) {
            return;
        }
        activityList.remove(activity);
    }

    public Activity getTopActivity() {
        if (activityList != null && activityList.size() > 0) {
            return activityList.get(activityList.size() - 1);
        }
        return null;
    }

    public List<Activity> getAllActivity() {
        return activityList;
    }

    public void removeActivity(Class<? extends BaseActivity> activityClass) {
        if (activityList == null || activityList.size() <= 0) {
            return;
        }
        // Finishes and removes the first activity of exactly this class. The break is required
        // because clearActivity removes it from the list being iterated.
        for (Activity activity : activityList) {
            if (activity.getClass().equals(activityClass)) {
                clearActivity(activity);
                break;
            }
        }
    }

    public void removeExclusiveActivity(Class<? extends BaseActivity> activityClass) {
        if (activityList == null || activityList.size() <= 0) {
            return;
        }
        // This iterates a copy because clearActivity removes entries from activityList during the
        // loop.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!activity.getClass().equals(activityClass)) {
                clearActivity(activity);
            }
        }
    }

    public void clearActivity() {
        // Finishes each activity but does not remove it from the list here.
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    public void clearActivity(Activity activity) {
        if (activityList != null && activityList.contains(activity)) {
            activityList.remove(activity);
        }
        if (activity != null) {
            activity.finish();
        }
    }

    public static void setApi(String api) {
        mAPI = api;
    }

    public static String replaceApi(String url) {
        String api = UIUtils.formatApi(mAPI);
        // When the formatted API host is non-empty and differs from the default host, every
        // occurrence of the default host in the URL is replaced with it. Otherwise the URL is
        // returned unchanged.
        if (!TextUtils.isEmpty(api) && !api.equals("upstream.host.example")) {
            url = url.replace("upstream.host.example", api);
        }
        return url;
    }

    private void searchAndLaunchPeanuthull() {
        // Pending loop messages are cleared before the check and one is re-queued after it. That
        // keeps exactly one loop message in the queue until stopSearchPeanuthull removes it.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_WHAT_LOOP_LAUNCH);
        }
        boolean isRunning = PeanuthullLaunchUtils.checkProcessExist();
        LogUtil.i(TAG, "searchAndLaunchPeanuthull" + isRunning);
        if (!isRunning) {
            PeanuthullLaunchUtils.launchPhtunnel(getAppContext());
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_LOOP_LAUNCH, MSG_LOOP_LAUNCH_DELAY);
        }
    }

    public void startSearchPeanuthull() {
        if (mHandler != null) {
            // The first check runs 20 s after this call. Extra calls can queue extra messages, but
            // the first run removes them.
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_LOOP_LAUNCH, MSG_LOOP_LAUNCH_DELAY);
        }
    }

    public void stopSearchPeanuthull() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_WHAT_LOOP_LAUNCH);
        }
    }

    public LogManager getLogManager() {
        // On the first call the manager is created lazily and its log thread is started.
        if (mLogManager == null) {
            mLogManager = new LogManager();
            mLogManager.startLogThread();
        }
        return mLogManager;
    }

    private void checkUpgrade() {
        isShowDownloadDialog = false;
        String currentVersion = UIUtils.getAppVersionName(getApplicationContext());
        // requestUserPolicy also writes this field, so exit cancels only whichever request was
        // stored last.
        disposable = HttpRequestUtils.checkUpgrade(currentVersion, getUserName())
                .map(JsonFormat::parseDownloadInfo)
                .compose(Subscribe.switchSchedulers())
                .subscribe(this::setDownloadInfo, new DefaultErrorConsumer());
    }

    private void setDownloadInfo(DownloadInfo downLoadInfo) {
        mDownloadInfo = downLoadInfo;
    }

    public static boolean isShowDownloadDialog() {
        if (isShowDownloadDialog) {
            return false;
        }
        // Download URL, message and new version must all be non-empty before the time limit is
        // consulted.
        if (mDownloadInfo != null && !TextUtils.isEmpty(mDownloadInfo.getDownloadUrl()) && !TextUtils.isEmpty(mDownloadInfo.getMessage()) && !TextUtils.isEmpty(mDownloadInfo.getNewVersion())) {
            if (isValidUpgradeTimeLimit(mDownloadInfo.getNewVersion())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidUpgradeTimeLimit(String newVersion) {
        long currentTime = System.currentTimeMillis();
        String oldVersion = SPUtils.getString("LAST_VERSION", "", getAppContext());
        long lastTime = SPUtils.getLong("LAST_TIME", currentTime, getAppContext());
        // The check returns true for a version differing from the stored one, for example stored
        // "" against "2.1". It also returns true when more than 7 days have passed since the
        // stored time, as with the same version saved 8 days ago. With no stored time the default
        // is now, so the difference is 0.
        if (!newVersion.equals(oldVersion) || currentTime - lastTime > TIME_UPGRADE_LIMIT) {
            return true;
        }
        return false;
    }

    public static void saveLastTimeAndVersion(String newVersion) {
        long currentTime = System.currentTimeMillis();
        SPUtils.putString("LAST_VERSION", newVersion, getAppContext());
        // The time stored here is what isValidUpgradeTimeLimit compares against to allow the
        // dialog again after 7 days.
        SPUtils.putLong("LAST_TIME", currentTime, getAppContext());
    }

    public void requestUserPolicy(String userName) {
        // The policy is cleared first so getUserPolicy returns null while the request is in
        // flight. A failed request is handled the same as having no policy.
        mUserPolicy = null;
        disposable = HttpRequestUtils.getPolicy(userName)
                .map(JSONUtils::parseUserPolicy)
                .compose(Subscribe.switchSchedulers())
                .subscribe(this::setUserPolicy, throwable -> {
                    setUserPolicy(null);
                });

    }

    public void setUserPolicy(UserPolicy userPolicy) {
        mUserPolicy = userPolicy;
        // The top activity is cast to BaseActivity. It shows the policy dialog when a policy
        // arrived and the download dialog otherwise; with no activity, nothing is shown.
        BaseActivity activity = (BaseActivity) getTopActivity();
        if (mUserPolicy != null && activity != null) {
            activity.showPolicyDialog();
        } else if (activity != null) {
            activity.showDownLoadDialog();
        }
    }

    public static UserPolicy getUserPolicy() {
        return mUserPolicy;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public static void showDownloadDialog(boolean isShowDownloadDialog) {
        TunnelApplication.isShowDownloadDialog = isShowDownloadDialog;
    }

    public static DownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    public static TunnelApplication getAppContext() {
        return mApp;
    }

    /**
     * The kill thread runs while Handler messages are removed and the services are stopped. join
     * then waits for it before System.exit(0) ends the process.
     */
    public void exit() {
        clearActivity();
        Subscribe.cancelDisposable(disposable);
        DatagramPackageUtils.closeDatagramReceiver();
        // Killing the process runs on its own thread; System.exit below waits for it to finish.
        Thread killThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PeanuthullLaunchUtils.searchAndKillProcess();
            }
        });
        killThread.start();
        if (mHandler != null) {
            mHandler.removeMessages(MSG_WHAT_LOOP_LAUNCH);
        }
        stopService();
        try {
            killThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    /**
     * 注销
     */
    @Override
    public void logout(int reason) {
        if (mHandler != null) {
            // Each status callback is posted to the main-looper Handler. Logout goes only to the
            // top activity.
            mHandler.post(() -> {
                BaseActivity activity = (BaseActivity) getTopActivity();
                if (activity != null) {
                    activity.logout(reason);
                }
            });
        }
    }

    /**
     * 重新登陆
     */
    @Override
    public void retryLogin() {
        if (mHandler != null) {
            mHandler.post(() -> {
                if (activityList != null && activityList.size() > 0) {
                    // Every registered activity is cast to BaseActivity and told to retry login.
                    for (Activity activity : activityList) {
                        if (activity != null) {
                            ((BaseActivity) activity).retryLogin();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void offline(int errorCode, boolean isBindPhone) {
        if (this.mHandler != null) {
            this.mHandler.post(() -> {
                if (activityList != null && activityList.size() > 0) {
                    // The error code and bind-phone flag are passed unchanged to every registered
                    // activity.
                    for (Activity activity : activityList) {
                        if (activity != null) {
                            ((BaseActivity) activity).offline(errorCode, isBindPhone);
                        }
                    }
                }
            });
        }
    }

    /**
     * 登陆中
     */
    @Override
    public void logging() {
        if (mHandler != null) {
            mHandler.post(() -> {
                if (activityList != null && activityList.size() > 0) {
                    // Every registered activity is told that a login is in progress.
                    for (Activity activity : activityList) {
                        if (activity != null) {
                            ((BaseActivity) activity).logging();
                        }
                    }
                }
            });
        }

    }

    /**
     * 登陆成功
     */
    @Override
    public void loginComplete() {
        if (mHandler != null) {
            mHandler.post(() -> {
                if (activityList != null && activityList.size() > 0) {
                    // Every registered activity is told that the login has completed.
                    for (Activity activity : activityList) {
                        if (activity != null) {
                            ((BaseActivity) activity).loginComplete();
                        }
                    }
                }
            });
        }
    }


    public void startService() {
        isStopService = false;
        startService(new Intent(getApplicationContext(), LocalService.class));
        startService(new Intent(getApplicationContext(), RemoteService.class));
        Intent intent = new Intent(getApplicationContext(), BackgroundMusicService.class);
        // From Android O onward, BackgroundMusicService is started with startForegroundService;
        // LocalService and RemoteService always use startService.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }

    public ForwardServiceJni getForwardServiceJni() {
        return ForwardServiceJni.getInstance();
    }

    /**
     * Pid of the first "ps | grep cmd" line containing keyWord, -1 when there is none.
     */
    public int searchProcess(String cmd, String keyWord) {
        return CommandLinux.search(cmd, keyWord);
    }

    /**
     * The forward service of this version is the phtunnel daemon.
     */
    public void launchForwardService() {
        PeanuthullLaunchUtils.launchPhtunnel(this);
    }

    /**
     * The login service of this version runs inside the phtunnel daemon as well.
     */
    public void launchOraySl() {
        PeanuthullLaunchUtils.launchPhtunnel(this);
    }

    public void stopService() {
        // Setting the flag and stopping the relaunch loop happen before the three services are
        // stopped.
        isStopService = true;
        stopSearchPeanuthull();
        stopService(new Intent(getApplicationContext(), LocalService.class));
        stopService(new Intent(getApplicationContext(), RemoteService.class));
        stopService(new Intent(getApplicationContext(), BackgroundMusicService.class));
    }
}
