/*
 * Keeps the tunnel processes alive through a JobScheduler job. onStartCommand cancels and
 * reschedules job JOB_ID: on API 24 and later it is a one-shot job due after 30 seconds, and on
 * older releases a 30-second periodic job. Both kinds are persisted and require charging and any
 * network. When the job fires, keepAlive calls protectPeanuthull unless
 * TunnelApplication.isStopService is set. protectPeanuthull relaunches the "oraynewph" and
 * "oraysl" processes if they are missing and reposts login and forward status. On API 24 and
 * later, onStartJob then calls onStartCommand directly to queue the next run.
 */
package com.brivatia.peanuthull.tunnel.service;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.annotation.RequiresApi;
import android.text.TextUtils;

import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.bean.ForwardAccountInfo;
import com.brivatia.peanuthull.tunnel.enums.LoginStatus;
import com.brivatia.peanuthull.tunnel.util.LogUtil;

import java.util.List;

/**
 * 定时唤醒保活服务，此服务仅在Android5.0系统以上时，起作用
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class JobKeepAliveService extends JobService {

    private static final String TAG = "TunnelClientJob";
    private static final int JOB_ID = 1;

    private static final String LOCAL_SERVICE = "com.brivatia.peanuthull.tunnel.service.LocalService";
    private static final String REMOTE_SERVICE = "com.brivatia.peanuthull.tunnel.service.RemoteService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler mJobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            // Cancelling first clears any job still pending under this id before the replacement
            // is scheduled.
            mJobScheduler.cancel(JOB_ID);
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(this, JobKeepAliveService.class.getName()));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // An equal minimum latency and override deadline of 30000 ms make the job due
                // about 30 seconds after scheduling. Once the deadline passes it runs even if the
                // charging or network constraints are unmet.
                builder.setMinimumLatency(30000);
                builder.setOverrideDeadline(30000);
                builder.setMinimumLatency(30000);
                // If the job asks to be retried, the delay grows linearly from a 30-second base.
                builder.setBackoffCriteria(30000, JobInfo.BACKOFF_POLICY_LINEAR);//设置退避/重试策略
            } else {
                // On API 21 to 23 a single periodic job repeats every 30000 ms, so onStartJob does
                // not reschedule there.
                builder.setPeriodic(30000);//android5.0 设置间隔时间
            }

            builder.setPersisted(true);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // Outside the override-deadline path, the job runs only while the device is charging.
            builder.setRequiresCharging(true);
            // schedule returns JobScheduler.RESULT_SUCCESS (1) or RESULT_FAILURE (0), so any value
            // of 0 or less is logged as a failure.
            int reason = mJobScheduler.schedule(builder.build());
            if (reason <= 0) {
                LogUtil.i(TAG, "Job Schedule Fail");
            } else {
                LogUtil.i(TAG, "Job Schedule Success");
            }
        }
        // START_STICKY lets the system recreate the service with a null intent, which this method
        // accepts because it never reads the intent.
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        keepAlive();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0 起任务只执行一次，执行后重新排期
            onStartCommand(null, 0, JOB_ID);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false asks JobScheduler not to retry a job stopped early, since onStartCommand handles
        // rescheduling.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 保活服务
     */
    private void keepAlive() {
        if (!TunnelApplication.isStopService) {
            protectPeanuthull();
        }
    }

    /**
     * 检查服务是否正常运行
     */
    @SuppressWarnings("deprecation")
    public boolean isServiceRunning(Context context, String className) {
        // Walks every running app process, printing each name to standard output, and returns true
        // if any process name equals className exactly. It returns false if the ActivityManager is
        // unavailable.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> serviceList = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo info : serviceList) {
                System.out.println(info.processName);
                if (info.processName.equals(className)) {
                    isRunning = true;
                }
            }
        }
        return isRunning;
    }

    /**
     * 开启进程保活服务
     */
    private void startService() {
        // If either check fails, both services are started. On API 26 and later
        // startForegroundService is used, and the started service must then promote itself to the
        // foreground.
        boolean isLocalServiceRunning = isServiceRunning(this, LOCAL_SERVICE);
        boolean isRemoteServiceRunning = isServiceRunning(this, REMOTE_SERVICE);
        if (!isLocalServiceRunning || !isRemoteServiceRunning) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Intent localService = new Intent(this, LocalService.class);
                startForegroundService(localService);
                Intent remoteService = new Intent(this, RemoteService.class);
                startForegroundService(remoteService);
            } else {
                Intent localService = new Intent(this, LocalService.class);
                startService(localService);
                Intent remoteService = new Intent(this, RemoteService.class);
                startService(remoteService);
            }
        }
    }

    /**
     * 检查花生壳进程状态，若状态异常，则启动花生壳进程
     */
    public void protectPeanuthull() {
        // The two process checks are independent, so oraysl is still checked after oraynewph has
        // just been launched.
        TunnelApplication tunnelApplication = (TunnelApplication) getApplication();
        int pid = tunnelApplication.searchProcess("oraynewph", "liboraynewph.so");
        if (pid <= 0) {
            // The isKillService flag is set before the relaunch, so it is already set when
            // launchForwardService runs.
            TunnelApplication.isKillService = true;
            tunnelApplication.launchForwardService();
        } else {
            int status = tunnelApplication.getForwardServiceJni().getLoginStatus();
            ForwardAccountInfo forwardInfo = tunnelApplication.getForwardServiceJni().getForwardAccount();
            LogUtil.i(TAG, "protectPeanuthull >>>, status: " + status + ", fw status: " + forwardInfo.getStatus() + ", is connected: " + forwardInfo.isConnected());
            // A login success is reposted only when the status equals LoginStatus.LOGINED. The
            // forward status is reposted every time, with its connected flag turned into the
            // string "true" or "false".
            if (status == LoginStatus.LOGINED) {
                tunnelApplication.getForwardServiceJni().getCallback().postLoginSucceed();
            }
            tunnelApplication.getForwardServiceJni().getCallback().postForwardStatusChanged(forwardInfo.getStatus(), forwardInfo.isConnected() ? "true" : "false");
        }

        pid = tunnelApplication.searchProcess("oraysl", "liboraysl.so");
        // oraysl is relaunched only when its arguments in TunnelApplication.mOraySlArgs are
        // non-empty.
        if (pid <= 0 && !TextUtils.isEmpty(TunnelApplication.mOraySlArgs))
            tunnelApplication.launchOraySl();
    }
}
