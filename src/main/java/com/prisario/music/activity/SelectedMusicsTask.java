package com.prisario.music.activity;

import android.view.View;

import com.prisario.music.entity.Music;

import java.util.List;

import media.adfree.music.mp3player.R;

import app.audio.MusicFormat;

import app.util.ToastUtil;

/**
 * Runs on the thread pool and collects the musics of the given sets, with unique passed through.
 * An empty result shows a toast from this worker thread. Otherwise UiResultCallback is posted to
 * the activity's UI thread.
 */
class SelectedMusicsTask implements Runnable {
    final ActivityMusicSetEdit activity;
    final List musicSets;
    final boolean unique;
    final View view;

    SelectedMusicsTask(ActivityMusicSetEdit activity, List musicSets, boolean unique, View view) {
        this.activity = activity;
        this.musicSets = musicSets;
        this.unique = unique;
        this.view = view;
    }


    @Override
    public void run() {
        final List<Music> musicList = MusicFormat.collectMusics(musicSets, unique);
        if (musicList.isEmpty()) {
            ToastUtil.show(activity, R.string.select_musics_empty);
        } else {
            activity.runOnUiThread(new UiResultCallback(this, musicList));
        }
    }

}
