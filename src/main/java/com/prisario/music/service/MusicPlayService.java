/*
 * Runs playback as a foreground service and keeps the media notification and the MediaSession
 * wired to the AudioController singleton. The static running flag is shared between sendAction and
 * the lifecycle: it is set in onCreate and cleared in exit and onDestroy. sendAction reads it to
 * decide whether to start the service in the foreground or just deliver an intent. Each intent
 * first runs its player command in onStartCommand, then rebuilds the notification and calls
 * startForeground again, so the buttons and title follow the current state. The exit action is the
 * exception: it pauses, removes the notification and stops, and onDestroy then undoes what
 * onCreate registered.
 */
package com.prisario.music.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.prisario.music.entity.Music;

import app.audio.AudioController;
import app.audio.MediaEventDispatcher;
import app.audio.ShakeManager;
import app.bluetooth.BluetoothLyricManager;
import app.lock.LockScreenReceiver;
import app.music.MusicPreferences;
import app.rennovio.RennoVioManager;
import app.statusbar.StatusBarLyricsManager;
import app.util.CacheStore;

import media.adfree.music.mp3player.R;

/**
 * Foreground service that keeps playback alive in the background. It shows the media notification
 * (previous, play/pause, next, close, and lock/unlock while the desktop lyrics are on), whose buttons
 * come back here as actions, and activates the MediaSession that receives headset and Bluetooth
 * buttons. While it runs the desktop lyrics may show. Callers drive it with sendAction.
 */
public class MusicPlayService extends Service {

    /**
     * No branch in onStartCommand matches this action, so it only leads to the notification being
     * rebuilt and posted again.
     */
    public static final String ACTION_UPDATE_NOTIFICATION = "ACTION_UPDATE_NOTIFICATION";
    public static final String ACTION_EXIT = "opraton_action_exit";
    public static final String ACTION_PAUSE = "music_action_pause";
    public static final String ACTION_PREVIOUS = "music_action_previous";
    public static final String ACTION_PLAY_PAUSE = "music_action_play_pause";
    public static final String ACTION_NEXT = "music_action_next";
    public static final String ACTION_DESK_LRC_LOCK = "music_action_desk_lrc_lock";

    private static final String CHANNEL_ID = "music_play";
    /**
     * Every startForeground call uses this one id, so each rebuild replaces the same notification
     * rather than adding another.
     */
    private static final int NOTIFICATION_ID = 1001;

    /**
     * Static, so sendAction can read it without an instance; it stays true from onCreate until
     * exit or onDestroy.
     */
    private static boolean running;

    /**
     * Held in a field so that onDestroy unregisters the same instance that onCreate registered.
     */
    private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver();

    public static boolean isRunning() {
        return running;
    }

    /**
     * Delivers the action to the service, starting it if needed. A stopped service is only started
     * while music plays, so the play-state update that follows "close" does not bring it back.
     */
    public static void sendAction(Context context, String action) {
        if (!running && !AudioController.getInstance().isPlaying()) {
            return;
        }
        Intent intent = new Intent(context, MusicPlayService.class).setAction(action);
        // startForegroundService is only used when the service is not yet running. Android then
        // expects startForeground to be called soon, which onStartCommand does through
        // showNotification for every action other than exit.
        if (!running && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before anything else, so any sendAction made while the service starts up
        // goes to startService instead of starting it a second time.
        running = true;
        AudioController controller = AudioController.getInstance();
        // Lyrics over Bluetooth follows playback again when it was left on.
        BluetoothLyricManager.getInstance();
        StatusBarLyricsManager.getInstance();
        // Shake to change songs listens again when it was left on.
        ShakeManager.getInstance();
        // The channel uses low importance, and creating a channel whose id already exists leaves
        // it unchanged, so running this on each create is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.notify_channel_playback), NotificationManager.IMPORTANCE_LOW));
        }
        MediaSession session = MediaEventDispatcher.getSession();
        // The callbacks are posted to a main-looper handler, so controller calls from headset or
        // Bluetooth buttons run on the main thread, the same as calls from the notification.
        // onStop goes through the same exit path as the close button.
        session.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                controller.play();
            }

            @Override
            public void onPause() {
                controller.pause();
            }

            @Override
            public void onSkipToNext() {
                controller.playNext();
            }

            @Override
            public void onSkipToPrevious() {
                controller.previous();
            }

            @Override
            public void onSeekTo(long pos) {
                // The session passes the position as a long, and it is narrowed to int for the
                // controller.
                controller.seekTo((int) pos, false);
            }

            @Override
            public void onStop() {
                exit();
            }
        }, new Handler(Looper.getMainLooper()));
        // The session is activated only after its callback is set, so no media button arrives
        // before something can handle it.
        session.setActive(true);
        // This is paired with setInForeground(false) in onDestroy.
        RennoVioManager.getInstance().setInForeground(true);
        // the lock screen opens when the screen turns off while music plays
        registerReceiver(lockScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        AudioController controller = AudioController.getInstance();
        // Exit returns before showNotification, so startForeground is never called again after
        // stopForeground.
        if (ACTION_EXIT.equals(action)) {
            exit();
            return START_NOT_STICKY;
        }
        if (ACTION_PREVIOUS.equals(action)) {
            controller.previous();
        } else if (ACTION_PLAY_PAUSE.equals(action)) {
            controller.playOrPause();
        } else if (ACTION_NEXT.equals(action)) {
            controller.playNext();
        } else if (ACTION_PAUSE.equals(action)) {
            controller.pause();
        } else if (ACTION_DESK_LRC_LOCK.equals(action)) {
            // The notification rebuilt below reads the lock state from MusicPreferences to choose
            // the label for the lock button.
            RennoVioManager.getInstance().toggleLocked();
        }
        // Any other action reaches this point, including an unknown or null one, and the
        // notification is rebuilt from the controller's current song and play state.
        showNotification();
        return START_NOT_STICKY;
    }

    /**
     * Close button and "opraton_action_exit": pauses, drops the notification and stops. running is
     * cleared first, so the pause's play-state update does not restart the service.
     */
    private void exit() {
        running = false;
        AudioController controller = AudioController.getInstance();
        if (controller.isPlaying()) {
            controller.pause();
        }
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Cleared again here because the service can be destroyed without going through exit, for
        // example by stopService or by the system.
        running = false;
        unregisterReceiver(lockScreenReceiver);
        RennoVioManager.getInstance().setInForeground(false);
        MediaSession session = MediaEventDispatcher.getSession();
        // Reverses onCreate: once the callback is cleared, media buttons no longer reach the
        // controller through this service.
        session.setActive(false);
        session.setCallback(null);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the desktop lyrics manager can react to changes such as rotation.
        RennoVioManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers talk to the service only through intents sent by
        // sendAction.
        return null;
    }

    private void showNotification() {
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        boolean playing = controller.isPlaying();
        // The session's playback state is published first, so the MediaStyle notification linked
        // to that session shows the same position.
        MediaEventDispatcher.publishState(controller.getCurrentPosition());
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID) : new Notification.Builder(this);
        // Actions are added in the order previous (0), play/pause (1), next (2), close (3) and,
        // when present, lock (4), so the compact view's 0, 1, 2 shows the three transport buttons.
        // The play/pause slot always sends the same toggle action; only its icon and label change
        // with the play state.
        builder.setSmallIcon(R.drawable.ic_notify_small)
                .setContentTitle(music.getTitle())
                .setContentText(music.getArtist())
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .addAction(action(R.drawable.ic_notify_previous, R.string.notify_previous, ACTION_PREVIOUS))
                .addAction(playing ? action(R.drawable.ic_notify_pause, R.string.notify_pause, ACTION_PLAY_PAUSE)
                        : action(R.drawable.ic_notify_play, R.string.notify_play, ACTION_PLAY_PAUSE))
                .addAction(action(R.drawable.ic_notify_next, R.string.notify_next, ACTION_NEXT))
                .addAction(action(R.drawable.ic_notify_close, R.string.notify_close, ACTION_EXIT))
                .setStyle(new Notification.MediaStyle()
                        .setMediaSession(MediaEventDispatcher.getSession().getSessionToken())
                        .setShowActionsInCompactView(0, 1, 2));
        // a locked lyrics window takes no touches: this is the way to unlock it
        MusicPreferences prefs = MusicPreferences.getInstance();
        if (prefs.isShowDesktopLyrics()) {
            // The lock button is added only while desktop lyrics are on. Its label reads "unlock"
            // while the lyrics are locked and "lock" otherwise.
            builder.addAction(action(android.R.drawable.ic_lock_lock,
                    prefs.isRennoVioLock() ? R.string.desk_lrc_unlock : R.string.desk_lrc_lock, ACTION_DESK_LRC_LOCK));
        }
        // tapping the notification opens the app's launcher screen
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // getLaunchIntentForPackage can return null, and in that case tapping the notification
            // does nothing.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, CacheStore.getPendingIntentFlags()));
        }
        // From Android Q on, the media playback foreground type is passed along with the
        // notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
        } else {
            startForeground(NOTIFICATION_ID, builder.build());
        }
    }

    private Notification.Action action(int icon, int title, String action) {
        Intent intent = new Intent(this, MusicPlayService.class).setAction(action);
        // Every action uses request code 0. The intents still give separate PendingIntents because
        // their action strings differ, and the action is part of Intent equality.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, CacheStore.getPendingIntentFlags());
        return new Notification.Action.Builder(icon, getString(title), pendingIntent).build();
    }
}
