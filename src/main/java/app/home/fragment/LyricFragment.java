/*
 * Lyric page inside the player. Whether lyrics auto scroll depends on four flags: user visibility,
 * foreground state, the auto-scroll preference, and the playing state. Each setter changes its
 * flag and then calls updateAutoScroll, which recomputes the combined result. Tapping the lyrics
 * opens the full-screen page when lyrics exist, and every change of the displayed line refreshes
 * hasRichLyric. Style events re-read preferences, and a change of track rebinds the lyrics,
 * resetting offset and time only when the track is different.
 */
package app.home.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import event.LyricStyleChange;
import app.audio.AudioController;
import dialog.RichLyricDialog;
import app.music.MusicPreferences;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import app.base.BaseFragment;

import lyric.LyricHelper;
import app.artwork.MusicEvent;

import media.adfree.music.mp3player.R;

import listener.SafeClickListener;

import lrc.LyricLine;

import util.MusicCompare;

/**
 * 歌词界面
 */
public class LyricFragment extends BaseFragment {
    private Music music;
    private LyricView lyricView;
    private boolean autoScroll;
    private boolean playing;
    private boolean userVisible;
    /**
     * Recomputed through RichLyricDialog each time the view reports a new lyric line.
     */
    public boolean hasRichLyric;

    // 仅在可见、处于前台、开启自动滚动且正在播放时自动滚动歌词
    private void updateAutoScroll() {
        // For example, if the page is visible, resumed and set to auto scroll but playback is
        // paused, the result is false and scrolling stops.
        boolean autoScroll = userVisible && fragmentActive && this.autoScroll && playing;
        if (lyricView != null) {
            lyricView.setAutoScroll(autoScroll);
        }
    }

    private void updateLyricFlag(LyricLine line) {
        this.hasRichLyric = RichLyricDialog.hasRichLyric(activity, line);
    }

    private void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        updateAutoScroll();
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        updateAutoScroll();
    }

    private void setFragmentActive(boolean active) {
        this.fragmentActive = active;
        updateAutoScroll();
    }

    @Override
    public void onVisibilityChanged(boolean playing) {
        super.onVisibilityChanged(playing);
        setPlaying(playing);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof LyricStyleChange) {
            applyStyle((LyricStyleChange) event);
        } else if (event instanceof MusicEvent) {
            Music music = ((MusicEvent) event).getMusic();
            // The null check covers events that arrive before the view is created or while it is
            // absent.
            if (MusicCompare.isSame(music, this.music) && lyricView != null) {
                lyricView.setTimeOffset(music.getTimeOffset());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.music_play_fragment_lrc;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        lyricView = view.findViewById(R.id.music_play_lrc);
        lyricView.setOnLyricTextChangeListener((line -> {
            updateLyricFlag(line);
        }));
        lyricView.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // The tap does nothing until lyrics are loaded; the cast requires the host
                // activity to be MusicPlayActivity.
                if (lyricView.hasLyric()) {
                    ((MusicPlayActivity) activity).openFullLyric();
                }
            }
        });
        // The flag is stored without a recompute; the onVisibilityChanged call below goes through
        // setPlaying, which recomputes with it.
        autoScroll = MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false);
        applyStyle(new LyricStyleChange(true, true, false, true, true));
        // Until the first onVisibilityChanged, which the host calls with the play state, the
        // playing flag is taken from whether playback is running.
        onVisibilityChanged(AudioController.getInstance().isPlaying());
    }

    public void applyStyle(LyricStyleChange change) {
        // Unlike the full-screen page, nothing is applied before the view exists, including the
        // auto-scroll preference.
        if (lyricView == null) return;
        if (change.isTextSize()) {
            lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
        }
        if (change.isTextColor()) {
            lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
            lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
        }
        if (change.isAutoScroll()) {
            // Going through setAutoScroll makes the new preference take effect at once against the
            // other three flags.
            setAutoScroll(MusicPreferences.getInstance().getBoolean("lyric_auto_scroll", false));
        }
        if (change.isAlign()) {
            // Alignment defaults to 1 and typeface to Typeface.NORMAL when nothing is saved.
            int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
            lyricView.setTextAlign(align);
        }
        if (change.isTypeface()) {
            int style = MusicPreferences.getInstance().getInt("lyric_style", Typeface.NORMAL);
            lyricView.setTextTypeface(style);
        }
    }

    /**
     * Called from setUserVisibleHint below as well as directly; either path recomputes auto
     * scroll.
     */
    public void setUserVisible(boolean visible) {
        this.userVisible = visible;
        updateAutoScroll();
    }

    @Override
    public void updateProgress(int position) {
        if (lyricView != null) {
            lyricView.setCurrentTime(position);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setFragmentActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The position is pushed before the page becomes active, so scrolling resumes from the
        // current line.
        updateProgress(AudioController.getInstance().getCurrentPosition());
        setFragmentActive(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        setUserVisible(isVisibleToUser);
    }

    @Override
    public void onMusicChanged(Music music) {
        // The comparison below must read the old track, which is why the field is only overwritten
        // at the end; replaying the same track keeps its position and offset, while a different
        // track starts at time 0 with its own offset.
        LyricHelper.bind(lyricView, music);
        if (lyricView != null && !MusicCompare.isSame(music, this.music)) {
            lyricView.setTimeOffset(music.getTimeOffset());
            lyricView.setCurrentTime(0L);
        }
        this.music = music;
    }
}
