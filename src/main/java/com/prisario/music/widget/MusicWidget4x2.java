package com.prisario.music.widget;

import media.adfree.music.mp3player.R;

/**
 * The two-row home-screen widget: the one-row widget's song and buttons beside an album picture.
 */
public class MusicWidget4x2 extends MusicWidget4x1 {

    @Override
    protected int getLayoutId() {
        return R.layout.widget_music_4x2;
    }
}
