/*
 * Gathers the tracks of the chosen playlists on a pool thread and hands them back to the edit
 * screen for play, enqueue or add.
 */
package com.prisario.music.activity;

import android.view.View;

import com.prisario.music.entity.Music;

import java.util.List;

import media.adfree.music.mp3player.R;

import app.audio.MusicFormat;

import app.util.ToastUtil;

final class LoadSelectedTask implements Runnable {
    final List musicSets;
    final boolean unique;
    final View view;
    final ActivityPlaylistEdit activity;

    LoadSelectedTask(ActivityPlaylistEdit activity, List musicSets, boolean unique, View view) {
        this.activity = activity;
        this.musicSets = musicSets;
        this.unique = unique;
        this.view = view;
    }

    @Override
    public void run() {
        // unique is true only for add. An empty result shows a toast instead of posting a
        // DispatchTask to the main thread.
        final List<Music> musics = MusicFormat.collectMusics(musicSets, unique);
        if (musics.isEmpty()) {
            ToastUtil.show(activity, R.string.select_musics_empty);
        } else {
            activity.runOnUiThread(new DispatchTask(LoadSelectedTask.this, musics));
        }
    }
}
