package app.statusbar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.prisario.music.entity.Music;

import app.audio.AudioController;
import app.lyric.LyricLineFollower;
import lrc.LyricLine;
import media.adfree.music.mp3player.R;
import util.AppHolder;

/**
 * Status-bar lyrics: while on and a song plays, the lyric line being sung is shown in the status
 * bar as a notification of its own (the line as ticker and title, the song as text, in the chosen
 * colour). It goes away when turned off, when playback pauses and while no line is sung. The lyric
 * is the song's .lrc file (the one chosen for it, else the one beside the audio file).
 */
public class StatusBarLyricsManager extends LyricLineFollower {

    private static final String CHANNEL_ID = "status_bar_lyric";
    private static final int NOTIFICATION_ID = 1002;

    private static StatusBarLyricsManager instance;

    private final StatusBarLyricsConfig config = new StatusBarLyricsConfig();
    // the line being sung; null while none is
    private LyricLine line;

    public static synchronized StatusBarLyricsManager getInstance() {
        if (instance == null) {
            instance = new StatusBarLyricsManager();
        }
        return instance;
    }

    private StatusBarLyricsManager() {
        if (config.isEnabled()) {
            start();
        }
    }

    public StatusBarLyricsConfig getConfig() {
        return config;
    }

    public void setEnabled(boolean enabled) {
        config.setEnabled(enabled);
        if (enabled) {
            start();
        } else {
            stop();
            line = null;
            show(false);
        }
    }

    /**
     * A shown line takes the new colour at once.
     */
    public void setColor(int color) {
        config.setColor(color);
        show(AudioController.getInstance().isPlaying());
    }

    @Override
    protected void onLineChanged(Music music, LyricLine line) {
        this.line = line;
        show(AudioController.getInstance().isPlaying());
    }

    /**
     * The last song's line goes away until the new song's lyric is loaded.
     */
    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        line = null;
        show(false);
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        show(playing);
    }

    /**
     * Posts the sung line, or cancels the notification when nothing is to be shown.
     */
    private void show(boolean playing) {
        Context context = AppHolder.getInstance().getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (line == null || !playing) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.sbar_lyric_title), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.ic_notify_small)
                .setTicker(line.getText())
                .setContentTitle(line.getText())
                .setContentText(music.getTitle())
                .setColor(config.getColor())
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .build());
    }
}
