/*
 * Keeps the app's process running by holding a foreground notification and looping a raw audio
 * resource at zero volume. onCreate prepares the notification and the player. Each start command
 * begins playback on a new thread, and START_STICKY asks the system to recreate the service after
 * it is killed. onDestroy releases the player and restarts the service unless
 * TunnelApplication.isStopService is set. The static bindNotification is also used by LocalService
 * to enter the foreground.
 */
package com.brivatia.peanuthull.tunnel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.brivatia.peanuthull.tunnel.R;
import com.brivatia.peanuthull.tunnel.application.TunnelApplication;
import com.brivatia.peanuthull.tunnel.util.LogUtil;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class BackgroundMusicService extends Service {
    /**
     * 通知渠道的id
     */
    public static final String SECONDARY_CHANNEL = "second";
    private static String TAG = BackgroundMusicService.class.getSimpleName();
    /**
     * Null when creation failed; both playback helpers check for that before touching it.
     */
    private MediaPlayer mMediaPlayer;


    @Override
    public void onCreate() {
        super.onCreate();

        // From Android 8.0 on, a service started with startForegroundService must call
        // startForeground soon after. onDestroy restarts this service that way, and this call
        // meets the requirement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            bindNotification(10, this);
        }

        try {
            // MediaPlayer.create returns null when it cannot prepare the resource. The setLooping
            // call would then throw, and the catch below leaves the field null.
            mMediaPlayer = MediaPlayer.create(getApplication(), R.raw.silent);
            mMediaPlayer.setLooping(true);

        } catch (Exception e) {
            e.printStackTrace();

            mMediaPlayer = null;
        }

    }

    /**
     * Creates the notification channel on 8.0 and later, builds a notification on it and promotes
     * the given service to the foreground under the given id. Any exception is printed and
     * swallowed, so a failure leaves the service running in the background instead of crashing.
     */
    public static void bindNotification(int id, Service service) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not duplicate it, so repeated
                // calls from several services are harmless.
                NotificationChannel notificationChannel = new NotificationChannel(SECONDARY_CHANNEL, "hsk_channel_name", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    manager.createNotificationChannel(notificationChannel);
                }
            }
            // NotificationCompat ignores the channel id below 8.0, so the same builder serves
            // every API level.
            Notification notification = new NotificationCompat.Builder(service, SECONDARY_CHANNEL)
                    .setDefaults(Notification.DEFAULT_LIGHTS)
                    .setSmallIcon(R.drawable.icon_peanuthull)
                    .setContentTitle(service.getString(R.string.app_name))
                    .setContentText(service.getString(R.string.channel_content_text, service.getString(R.string.app_name)))
                    .build();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Below 8.0 the notification is built but never posted, and the service stays in
                // the background.
                service.startForeground(id, notification);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        super.onStartCommand(intent, flags, startId);

        // Playback runs on a fresh thread for each start command. Once the player is looping,
        // later calls to start() leave it playing.
        new Thread(this::startPlayMusic).start();

        // START_STICKY asks the system to recreate the service after it kills the process.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("phtunnel", "[MusicService] onDestroy");
        // Releases the player before the restart decision. The new instance's onCreate then
        // creates its own player.
        stopPlayMusic();

        // The application-wide stop flag is the only way to let this service stay dead. Otherwise
        // it immediately starts a fresh instance of itself.
        if (!TunnelApplication.isStopService) {
            LogUtil.i("phtunnel", "[MusicService] onDestroy1");
            Intent intent = new Intent(getApplicationContext(), BackgroundMusicService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }

        } else {
            LogUtil.i("phtunnel", "[MusicService] onDestroy2");
        }
    }

    private void startPlayMusic() {
        if (mMediaPlayer != null) {
            // Zero volume on both channels keeps the loop inaudible while the player stays active.
            mMediaPlayer.setVolume(0, 0);
            mMediaPlayer.start();
        }
    }

    private void stopPlayMusic() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            // The released player is not set to null. This instance cannot play again; only a new
            // service instance, which creates its own player, can.
            mMediaPlayer.release();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }
}
