/*
 * Full-screen lyric page for the current track. onViewCreated builds a LyricController around the
 * LyricView with auto scroll on, applies the saved style, and sets visibility from whether
 * playback is running. Visibility changes and pause/resume switch the controller's visible and
 * active flags, updateProgress moves the view to the playback position, and onMusicChanged binds
 * the new track's lyrics. Events either restyle the view or update the time offset of the track
 * being shown. The visibility, progress and pause/resume paths use the controller and view without
 * null checks, so they assume onViewCreated has already run.
 */
package app.home.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import event.LyricStyleChange;
import app.audio.AudioController;
import app.music.MusicPreferences;

import com.prisario.music.entity.Music;
import com.prisario.music.model.lrc.view.LyricView;

import app.base.BaseFragment;

import lyric.LyricController;
import lyric.LyricHelper;
import app.artwork.MusicEvent;

import media.adfree.music.mp3player.R;

import util.MusicCompare;

/**
 * 全屏歌词界面
 */
public class FullLyricFragment extends BaseFragment {
    private Music music;
    private LyricController lyricController;
    private LyricView lyricView;

    /**
     * Bound to the back button in onViewCreated; it closes this page.
     */
    private void onBackClick(View view) {
        closeFragment();
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        lyricController.setVisible(visible);
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof LyricStyleChange) {
            applyStyle((LyricStyleChange) event);
        } else if (event instanceof MusicEvent) {
            Music music = ((MusicEvent) event).getMusic();
            // The offset is applied only when the event's track matches the one whose lyrics are
            // shown, so edits to another track leave this view unchanged.
            if (MusicCompare.isSame(this.music, music)) {
                lyricView.setTimeOffset(music.getTimeOffset());
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_full_lyric;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        view.findViewById(R.id.full_lyric_back).setOnClickListener(this::onBackClick);
        lyricView = view.findViewById(R.id.full_lyric_view);
        lyricController = new LyricController(activity, lyricView);
        lyricController.setAutoScroll(true);
        // The saved preferences are applied once at creation; the boolean flags choose which style
        // parts are refreshed.
        applyStyle(new LyricStyleChange(true, true, false, true, true));
        // Until the first visibility callback, the visible state follows whether playback is
        // currently running.
        onVisibilityChanged(AudioController.getInstance().isPlaying());
    }

    /**
     * Each set flag re-reads its preference. Alignment defaults to 1 and typeface to
     * Typeface.NORMAL. Both null checks let a style event arrive before the view exists, and the
     * change is still forwarded to the controller when there is one.
     */
    public void applyStyle(LyricStyleChange change) {
        if (lyricView != null) {
            if (change.isTextSize()) {
                lyricView.setTextSize(MusicPreferences.getInstance().getLyricTextSize());
            }
            if (change.isTextColor()) {
                lyricView.setCurrentTextColor(MusicPreferences.getInstance().getLyricColor());
            }
            if (change.isAlign()) {
                int align = MusicPreferences.getInstance().getInt("lyric_align", 1);
                lyricView.setTextAlign(align);
            }
            if (change.isTypeface()) {
                int style = MusicPreferences.getInstance().getInt("lyric_style", Typeface.NORMAL);
                lyricView.setTextTypeface(style);
            }
        }
        if (lyricController != null) {
            lyricController.applyStyle(change);
        }
    }

    @Override
    public void updateProgress(int position) {
        lyricView.setCurrentTime(position);
    }

    @Override
    public void onPause() {
        super.onPause();
        lyricController.setActive(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        lyricController.setActive(true);
        // Pushes the current position right away so the view does not show a stale line until the
        // next progress update.
        updateProgress(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void onMusicChanged(Music music) {
        this.music = music;
        LyricHelper.bind(lyricView, music);
    }

}
