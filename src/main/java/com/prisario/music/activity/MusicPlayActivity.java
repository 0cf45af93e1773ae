package com.prisario.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.SeekBar;

import app.audio.AudioController;
import app.audio.MusicFormat;
import app.base.BaseFragment;
import app.dialog.MusicLyricSearchDialog;
import app.dialog.PlayingQueueDialog;
import app.dialog.TempoDialog;
import app.dialog.VolumeBottomMenuDialog;
import app.home.fragment.AlbumArtFragment;
import app.home.fragment.FullLyricFragment;
import app.home.fragment.LyricFragment;
import app.mode.PlayModeUtil;
import app.music.ArtworkLoader;
import app.rennovio.ColorUtils;
import app.theme.Theme;
import media.adfree.music.mp3player.R;
import util.DrawableUtils;
import util.MusicCompare;
import util.StatusBarUtil;

/**
 * The player screen, opened from the mini player, the song lists and the drawer's "Now playing".
 * A pager of pages about the current song (its cover, its lyric, which a tap opens full screen),
 * the song's title and artist, the progress with the current and total times following playback,
 * and the controls: play mode, previous, play/pause, next, the queue, favourite, the lyric options,
 * speed and pitch, and the song's menu (volume, mute, artist, album, hide ...).
 */
public class MusicPlayActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private Music music;
    private MarqueeTextView titleView;
    private MarqueeTextView artistView;
    private ImageView favoriteButton;
    private ImageView modeButton;
    private ImageView playPauseButton;
    private SeekBar progressBar;
    private TextView currTimeView;
    private TextView totalTimeView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_play;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(view.findViewById(R.id.status_bar_space));
        titleView = view.findViewById(R.id.music_play_title);
        artistView = view.findViewById(R.id.music_play_artist);
        favoriteButton = view.findViewById(R.id.music_play_favorite);
        modeButton = view.findViewById(R.id.music_play_mode);
        playPauseButton = view.findViewById(R.id.music_play_play_pause);
        progressBar = view.findViewById(R.id.music_play_progress);
        progressBar.setOnSeekBarChangeListener(this);
        currTimeView = view.findViewById(R.id.music_play_curr_time);
        totalTimeView = view.findViewById(R.id.music_play_total_time);
        int[] buttons = {R.id.music_play_back, R.id.music_play_more, R.id.music_play_favorite, R.id.music_play_tempo, R.id.music_play_lyric,
                R.id.music_play_mode, R.id.music_play_previous, R.id.music_play_play_pause, R.id.music_play_next,
                R.id.music_play_queue};
        for (int id : buttons) {
            view.findViewById(id).setOnClickListener(this);
        }
        ViewPager pager = view.findViewById(R.id.music_play_pager);
        pager.setAdapter(new PageAdapter(getSupportFragmentManager()));

        // The callbacks report only later changes, so the current state is shown once here.
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        onPlayModeChanged();
        updateProgress(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void onMusicChanged(Music music) {
        // Another song starts at zero; a refresh of the same song keeps its position.
        boolean same = MusicCompare.isSame(this.music, music);
        this.music = music;
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        favoriteButton.setSelected(music.isFavorite());
        totalTimeView.setText(MusicFormat.formatTime(music.getDuration()));
        progressBar.setMax(music.getDuration());
        // The placeholder song (id -1) and streams that cannot seek keep the bar still.
        progressBar.setEnabled(music.getId() != -1 && music.isSeekable());
        if (!same) {
            updateProgress(0);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing) {
        playPauseButton.setSelected(playing);
        // The lyric pages scroll by themselves only while the song plays.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).onVisibilityChanged(playing);
            }
        }
    }

    /**
     * Shows the lyric full screen over the player, once.
     */
    public void openFullLyric() {
        if (getSupportFragmentManager().findFragmentById(R.id.music_play_full_lyric) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.music_play_full_lyric, new FullLyricFragment())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the full-screen lyric first.
        Fragment fullLyric = getSupportFragmentManager().findFragmentById(R.id.music_play_full_lyric);
        if (fullLyric != null) {
            ((BaseFragment) fullLyric).closeFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPlayModeChanged() {
        modeButton.setImageResource(PlayModeUtil.getModeIcon(AudioController.getInstance().getPlayMode()));
    }

    @Override
    public void updateProgress(int position) {
        currTimeView.setText(MusicFormat.formatTime(position));
        // The thumb stays under the finger while the user drags it.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(position);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the user's drags seek; the bar following playback must not seek back.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        updateProgress(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void onClick(View v) {
        AudioController controller = AudioController.getInstance();
        int id = v.getId();
        if (id == R.id.music_play_back) {
            onBackPressed();
        } else if (id == R.id.music_play_more) {
            VolumeBottomMenuDialog.newInstance().show(getSupportFragmentManager(), null);
        } else if (id == R.id.music_play_favorite) {
            // toggleFavorite flips the song's flag at once and stores it in the background.
            if (controller.toggleFavorite(music)) {
                favoriteButton.setSelected(music.isFavorite());
                ArtworkLoader.getInstance().animate(v);
            }
        } else if (id == R.id.music_play_lyric) {
            MusicLyricSearchDialog.newInstance(music).show(getSupportFragmentManager(), null);
        } else if (id == R.id.music_play_tempo) {
            TempoDialog.newInstance().show(getSupportFragmentManager(), null);
        } else if (id == R.id.music_play_mode) {
            controller.setPlayMode(PlayModeUtil.getNextMode());
        } else if (id == R.id.music_play_previous) {
            controller.previous();
        } else if (id == R.id.music_play_play_pause) {
            controller.playOrPause();
        } else if (id == R.id.music_play_next) {
            controller.playNext();
        } else if (id == R.id.music_play_queue) {
            PlayingQueueDialog.newInstance().show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if ("favorite".equals(tag)) {
            // Red when the song is a favourite, the text colour otherwise.
            ImageViewCompat.setImageTintList((ImageView) view, ColorUtils.createColorStateList(theme.getTextColor(), 0xFFFF5A5A));
            view.setBackground(DrawableUtils.createRippleDrawable(0, theme.getPressedColor()));
            return true;
        }
        return super.applyTheme(theme, tag, view);
    }

    /**
     * The pager's pages about the current song, left to right: the cover and the lyric; each follows
     * playback by itself.
     * Pages learn they are shown through setUserVisibleHint.
     */
    private static class PageAdapter extends FragmentPagerAdapter {

        PageAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? new AlbumArtFragment() : new LyricFragment();
        }
    }
}
