/*
 * Shows the current track in a control panel with title, artist, favourite mark, play/pause state,
 * elapsed and total time, and a seek bar, and sends the user's taps and drags to the
 * AudioController singleton. Player callbacks push state in: onMusicChanged stores the track and
 * sets up the bar, onPlayStateChanged flips the play/pause view, and updateProgress moves the bar
 * and elapsed time. updateProgress and the favourite toggle both depend on currentMusic, which
 * stays null until onMusicChanged receives a track.
 */
package app.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;
import com.lb.library.AndroidUtil;

import media.adfree.music.mp3player.R;

import app.audio.AudioController;
import app.audio.MusicFormat;
import app.music.ArtworkLoader;
import app.base.BaseFragment;

public class ControlFragment extends BaseFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private TextView artistView;
    private TextView currentTimeView;
    private ImageView favoriteView;
    /**
     * Last non-null track passed to onMusicChanged; a null track never clears it.
     */
    private Music currentMusic;

    private SeekBar progressBar;

    private ImageView playPauseView;

    private TextView titleView;

    private TextView totalTimeView;

    public static ControlFragment newInstance() {
        ControlFragment controlFragment = new ControlFragment();
        controlFragment.setArguments(new Bundle());
        return controlFragment;
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // The selected flag means playing and the unselected flag means paused.
        playPauseView.setSelected(isPlaying);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control_2;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater layoutInflater, Bundle bundle) {
        progressBar = view.findViewById(R.id.main_control_progress);
        progressBar.setOnSeekBarChangeListener(this);
        favoriteView = view.findViewById(R.id.main_control_favorite);
        playPauseView = view.findViewById(R.id.main_control_play_pause);
        titleView = view.findViewById(R.id.main_control_title);
        artistView = view.findViewById(R.id.main_control_artist);
        currentTimeView = view.findViewById(R.id.main_control_curr_time);
        totalTimeView = view.findViewById(R.id.main_control_total_time);
        playPauseView.setOnClickListener(this);
        favoriteView.setOnClickListener(this);
        view.findViewById(R.id.main_control_previous).setOnClickListener(this);
        view.findViewById(R.id.main_control_next).setOnClickListener(this);
        view.setOnClickListener(this);
        // The views start in their layout defaults, so the current play state is applied here
        // instead of waiting for the next callback.
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        refreshSongs();
    }

    @Override
    public void updateProgress(int position) {
        // With no track, or a track that cannot seek, the position is ignored: the bar shows 0 of
        // 100 and the time shows zero, even if 5000 is passed in.
        if (currentMusic == null || !currentMusic.isSeekable()) {
            progressBar.setProgress(0);
            progressBar.setMax(100);
            currentTimeView.setText(MusicFormat.formatTime(0L));
            return;
        }
        // While the user holds the bar the thumb is left alone so it does not jump away from the
        // finger, but the time label still follows playback.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(position);
        }
        currentTimeView.setText(MusicFormat.formatTime(position));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.main_control_favorite) {
            // The animation plays only when toggleFavorite returns true; currentMusic may still be
            // null here.
            if (AudioController.getInstance().toggleFavorite(currentMusic)) {
                ArtworkLoader.getInstance().animate(view);
            }
        } else if (id == R.id.main_control_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.main_control_play_pause) {
            AudioController.getInstance().playOrPause();
        } else if (id != R.id.main_control_previous) {
            AndroidUtil.start(activity, MusicPlayActivity.class);
        } else {
            AudioController.getInstance().previous();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback may have moved while the fragment was paused, so the position is read again on
        // resume.
        updateProgress(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            // The bar's maximum is the track duration, so positions from updateProgress map
            // straight onto it.
            progressBar.setMax(music.getDuration());
            totalTimeView.setText(MusicFormat.formatTime(music.getDuration()));
            // A track that cannot seek gets a disabled bar fixed at zero.
            if (!music.isSeekable()) {
                progressBar.setEnabled(false);
                progressBar.setProgress(0);
            } else {
                progressBar.setEnabled(true);
            }
            favoriteView.setSelected(music.isFavorite());
            titleView.setText(music.getTitle());
            artistView.setText(music.getArtist());
            currentMusic = music;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, so setProgress calls from updateProgress do not loop back into the
        // player. A track whose id is -1 never seeks.
        if (fromUser && currentMusic != null && currentMusic.getId() != -1) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }
}
