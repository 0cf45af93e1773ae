package com.prisario.music.model.lrc;

import android.content.Context;

import com.prisario.music.entity.Music;

import app.lyric.LyricFile;

/**
 * Binds a song to a lyric file chosen by the user.
 */
public final class LrcBinder {

    private LrcBinder() {
    }

    public static void bind(Context context, Music music, String lrcPath) {
        LyricFile.updateLyric(music, lrcPath);
    }
}
