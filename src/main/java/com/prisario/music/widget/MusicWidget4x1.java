package com.prisario.music.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.prisario.music.entity.Music;
import com.prisario.music.service.MusicPlayService;

import app.audio.AudioController;
import app.util.CacheStore;
import media.adfree.music.mp3player.R;

/**
 * The one-row home-screen widget: the current song's title and artist with previous, play/pause
 * and next. The buttons go to the playback service; a tap elsewhere opens the app.
 */
public class MusicWidget4x1 extends BaseAppWidget {

    /** The widget's layout; every size has the same views. */
    protected int getLayoutId() {
        return R.layout.widget_music_4x1;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        AudioController controller = AudioController.getInstance();
        Music music = controller.getCurrentMusic();
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId());
        views.setTextViewText(R.id.widget_music_title, music.getTitle());
        views.setTextViewText(R.id.widget_music_artist, music.getArtist());
        views.setImageViewResource(R.id.widget_play_pause,
                controller.isPlaying() ? R.drawable.ic_notify_pause : R.drawable.ic_notify_play);
        views.setOnClickPendingIntent(R.id.widget_previous, action(context, MusicPlayService.ACTION_PREVIOUS));
        views.setOnClickPendingIntent(R.id.widget_play_pause, action(context, MusicPlayService.ACTION_PLAY_PAUSE));
        views.setOnClickPendingIntent(R.id.widget_next, action(context, MusicPlayService.ACTION_NEXT));
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            views.setOnClickPendingIntent(R.id.widget_root,
                    PendingIntent.getActivity(context, 0, launch, CacheStore.getPendingIntentFlags()));
        }
        manager.updateAppWidget(appWidgetIds, views);
    }

    // The service shows its notification on every action, so from O on it is started in the
    // foreground.
    private static PendingIntent action(Context context, String action) {
        Intent intent = new Intent(context, MusicPlayService.class).setAction(action);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? PendingIntent.getForegroundService(context, 0, intent, CacheStore.getPendingIntentFlags())
                : PendingIntent.getService(context, 0, intent, CacheStore.getPendingIntentFlags());
    }
}
