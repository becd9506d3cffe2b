/*
 * Keeps a binding to RemoteService alive. Each start command binds it with BIND_IMPORTANT. When
 * that binding drops and TunnelApplication.isStopService is unset, the connection starts
 * RemoteService again and rebinds. The service exposes an IKeepAlive stub so the other side can
 * bind to it, and it enters the foreground on 8.0 and later through BackgroundMusicService's
 * shared helper.
 */
package com.brivatia.peanuthull.tunnel.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.brivatia.peanuthull.tunnel.aidl.IKeepAlive;
import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class LocalService extends Service {
    private final static String TAG = LocalService.class.getSimpleName();
    /**
     * Created once and reused for every bind, including rebinds after a disconnect. onDestroy
     * unbinds with this same object.
     */
    private LocalServiceConnection connection;
    private LocalServiceStub serviceStub;

    class LocalServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            LogUtil.i(TAG, "本地服务连接");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

            LogUtil.i(TAG, "远程服务被kill");

            // The application-wide stop flag is the only thing that lets the remote service stay
            // down.
            if (!TunnelApplication.isStopService) {

                Intent intent = new Intent(LocalService.this, RemoteService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                // Binding again with the same connection object restores the callbacks for the new
                // remote instance.
                bindService(intent, connection, Context.BIND_IMPORTANT);
            }
        }

    }

    /**
     * Exists so onBind has a binder to return; its only method returns null.
     */
    class LocalServiceStub extends IKeepAlive.Stub {

        @Override
        public String getName() throws RemoteException {
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // RemoteService starts this service with startForegroundService from 8.0 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BackgroundMusicService.bindNotification(10, this);
        }
        initService();
    }

    private void initService() {
        // Kept across calls so the same connection is reused.
        if (connection == null) {
            connection = new LocalServiceConnection();
        }
        serviceStub = new LocalServiceStub();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return serviceStub;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        LogUtil.i(TAG, "开启本地进程");
        Intent remoteIntent = new Intent();
        remoteIntent.setClass(this, RemoteService.class);
        // Binds on every start command. Repeated binds with the same connection to the same
        // service do not create extra bindings.
        bindService(remoteIntent, connection, Context.BIND_IMPORTANT);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made with this connection when the service is destroyed.
        unbindService(connection);
    }
}
