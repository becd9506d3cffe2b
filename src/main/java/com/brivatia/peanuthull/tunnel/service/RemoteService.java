/*
 * Runs as one half of a pair of services that keep each other running. Each start binds to
 * LocalService. When that binding drops while TunnelApplication.isStopService is false, the
 * connection callback starts LocalService again and rebinds. On Android 8.0 and later that restart
 * uses startForegroundService. The service also hands out a minimal IKeepAlive binder to clients.
 * init runs in onCreate, before onBind or onStartCommand, because both rely on the stub and
 * connection it creates.
 */
package com.brivatia.peanuthull.tunnel.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.brivatia.peanuthull.tunnel.aidl.IKeepAlive;
import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

/**
 * 远程连接，当作双进程的使用
 */

public class RemoteService extends Service {

    private static final String TAG = RemoteService.class.getSimpleName();


    /**
     * Created in each init call and returned unchanged by onBind to every client.
     */
    private RemoteServiceStub remoteServiceStub;
    /**
     * One connection object serves every bind, every rebind and the unbind in onDestroy;
     * unbindService only releases a binding made with that same object.
     */
    private RemoteServiceConnection connection;

    @Override
    public void onCreate() {
        super.onCreate();
        // LocalService starts this service with startForegroundService from 8.0 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started with startForegroundService must become a foreground service soon
            // after, or the system stops it. Notification id 10 is passed to
            // BackgroundMusicService.bindNotification for this.
            BackgroundMusicService.bindNotification(10, this);
        }
        init();
    }

    private void init() {

        // Kept across init calls, so the callback identity used for later rebinds and the final
        // unbind stays fixed.
        if (connection == null) {
            connection = new RemoteServiceConnection();
        }
        remoteServiceStub = new RemoteServiceStub();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return remoteServiceStub;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        LogUtil.i(TAG, "远程连接开启");
        Intent intentService = new Intent();
        intentService.setClass(this, LocalService.class);
        // Each onStartCommand issues another bind with the same connection. BIND_IMPORTANT raises
        // LocalService's importance to this client's level.
        bindService(intentService, connection, BIND_IMPORTANT);
        // START_STICKY has the system recreate the service after its process dies. It then calls
        // onStartCommand again, which binds to LocalService again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "远程连接 onDestroy");
        unbindService(connection);
    }


    class RemoteServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i(TAG, "远程连接 serviceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.i(TAG, "本地连接被 kill onServiceConnected");
            // 本地进程被杀时重新启动并绑定本地服务
            if (!TunnelApplication.isStopService) {
                Intent intent = new Intent(RemoteService.this, LocalService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                // Rebinding with the same connection means the next drop reaches this handler
                // again, so the restart cycle continues.
                RemoteService.this.bindService(intent, RemoteService.this.connection, BIND_IMPORTANT);
            }
        }
    }

    class RemoteServiceStub extends IKeepAlive.Stub {

        @Override
        public String getName() throws RemoteException {
            return "远程连接";
        }
    }
}
