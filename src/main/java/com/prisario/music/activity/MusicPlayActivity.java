package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;

import app.audio.AudioController;
import media.adfree.music.mp3player.R;

/**
 * The player screen, opened from the mini player, the song lists and the drawer. It shows the
 * current song's title and artist and follows song changes.
 */
public class MusicPlayActivity extends BaseActivity {
    private TextView titleView;
    private TextView artistView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        titleView = contentView.findViewById(R.id.music_play_title);
        artistView = contentView.findViewById(R.id.music_play_artist);
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    public void onMusicChanged(Music music) {
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
    }
}
