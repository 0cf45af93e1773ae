/*
 * Shows a playback screen over the lock screen that mirrors the shared AudioController and sends
 * taps and seeks back to it. initView binds the views and pulls the current play state, position,
 * mode and track once. After that, the overridden callbacks keep the views in step. lockClock is
 * built in onPreCreate, runs only between onStart and onStop, and pushes text into setDateTime. A
 * completed slide on dragLayout ends the activity, and a seek bar drag blocks that slide while it
 * lasts.
 */
package com.prisario.music.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.model.lock.LockRightLayout;
import com.prisario.music.model.lrc.view.LyricView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.square.SquareFrameLayout;
import com.prisario.music.view.square.SquareRatio;
import com.lb.library.AndroidUtil;

import app.image.ImageLoader;

import cover.MusicCoverUtil;

import app.security.LockListener;
import app.security.LockPasswordSetter;

import lyric.LyricHelper;

import app.popup.LockMorePopup;

import app.music.ArtworkLoader;
import app.music.MusicPreferences;

import app.dialog.LockScreenQueueDialog;

import media.adfree.music.mp3player.R;

import app.theme.Theme;
import theme.ThemeManager;

import app.audio.AudioController;
import app.audio.MusicFormat;

import app.mode.PlayModeUtil;

import util.AppHolder;
import util.MusicCompare;
import app.util.ScreenUtil;

/**
 * Lock-screen player shown over the keyguard. It mirrors AudioController state, and lockClock
 * reports the date and time through LockListener. It is dismissed by sliding, never by the back
 * key.
 */
public class LockActivity extends BaseActivity
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,
        LockRightLayout.OnSlideCompleteListener, LockListener {

    private TextView titleView;
    private TextView artistView;
    private ImageView playPauseView;
    private ImageView modeView;
    private TextView timeView;
    private TextView dateView;
    private ImageView albumView;
    private LyricView lyricView;
    private SeekBar progressBar;
    private LockRightLayout dragLayout;
    private ImageView skinView;
    private ImageView favouriteView;
    private Music currentMusic;
    private LockPasswordSetter lockClock;
    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * NEW_TASK lets this start from a context that is not an Activity, and EXCLUDE_FROM_RECENTS
     * keeps the screen out of the recents list. If the first start throws, it retries once with
     * the Application held by AppHolder, and does nothing when that is null.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Application appContext = AppHolder.getInstance().getApplication();
            if (appContext != null) {
                appContext.startActivity(intent);
            }
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        currentTimeView = contentView.findViewById(R.id.lock_curr_time);
        totalTimeView = contentView.findViewById(R.id.lock_total_time);
        progressBar = contentView.findViewById(R.id.lock_progress);
        progressBar.setOnSeekBarChangeListener(this);
        albumView = contentView.findViewById(R.id.lock_play_album);
        skinView = contentView.findViewById(R.id.lock_play_skin);
        dragLayout = findViewById(R.id.pull);
        // This anonymous listener hides the slid view before ending the activity, so ending never
        // waits on the view.
        dragLayout.setOnSlideCompleteListener(new LockRightLayout.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(View view) {
                view.setVisibility(View.GONE);
                AndroidUtil.end(LockActivity.this);
            }
        });
        timeView = findViewById(R.id.lock_time);
        dateView = findViewById(R.id.lock_date);
        lyricView = findViewById(R.id.lock_play_lrc);
        titleView = findViewById(R.id.lock_play_title);
        playPauseView = findViewById(R.id.control_play_pause);
        artistView = findViewById(R.id.lock_play_artist);
        modeView = findViewById(R.id.control_mode);
        favouriteView = findViewById(R.id.lock_play_favourite);

        playPauseView.setOnClickListener(this);
        favouriteView.setOnClickListener(this);
        modeView.setOnClickListener(this);
        SquareFrameLayout squareLayout = findViewById(R.id.lock_play_square);
        if (squareLayout != null) {
            int mWidth = ScreenUtil.getScreenWidth(this);
            int mHeight = ScreenUtil.getScreenHeight(this);
            // Shrink the square when the screen is taller than half its width
            if (mHeight > mWidth / 2.0f) {
                // Example: on a 1080x2160 screen, 2160 > 540, so the ratio is min(1, 540 / 2160) =
                // 0.25.
                float ratio = Math.min(1.0f, mWidth / 2.0f / mHeight);
                squareLayout.setSquare(SquareRatio.create(SquareRatio.BASE_HEIGHT, ratio));
            }
        }
        contentView.findViewById(R.id.control_previous).setOnClickListener(this);
        contentView.findViewById(R.id.control_next).setOnClickListener(this);
        contentView.findViewById(R.id.lock_more).setOnClickListener(this);
        contentView.findViewById(R.id.lock_play_queue).setOnClickListener(this);
        // Sync with the player's current state on creation. onMusicChanged runs last and sets the
        // seek bar max after the position is applied. It may zero the progress when the track
        // differs from currentMusic, which starts as null.
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        updateProgress(AudioController.getInstance().getCurrentPosition());
        onPlayModeChanged();
        onMusicChanged(AudioController.getInstance().getCurrentMusic());
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // The selected state stands for "playing", so the selector drawable shows pause or play
        // without a separate image call.
        playPauseView.setSelected(isPlaying);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // The lock time format preference is fixed at creation; the clock calls back into
        // this activity via setListener(this).
        lockClock = new LockPasswordSetter(this, MusicPreferences.getInstance().getLockTimeFormat());
        lockClock.setListener(this);
        // init lets the window show over the keyguard; it runs before super.onPreCreate, so before
        // the content is built.
        lockClock.init();
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    public void setDateTime(String date, String time) {
        dateView.setText(date);
        timeView.setText(time);
    }

    @Override
    public void onPlayModeChanged() {
        if (modeView != null) {
            modeView.setImageResource(PlayModeUtil.getModeIcon(AudioController.getInstance().getPlayMode()));
        }
    }

    @Override
    public void updateProgress(int progress) {
        if (lyricView != null) {
            lyricView.setCurrentTime(progress);
        }
        // While the user holds the bar, the player position does not overwrite the drag; the lyric
        // and time text still advance.
        if (!progressBar.isPressed()) {
            progressBar.setProgress(progress);
        }
        currentTimeView.setText(MusicFormat.formatTime(progress));
    }

    @Override
    public void onSlideComplete(View view) {
        AndroidUtil.end(LockActivity.this);
    }

    /**
     * The body is empty and does not call super, so the default finish on back never runs.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // start() on an existing instance lands here, so the shown date and time are refreshed
        // rather than the activity being recreated.
        lockClock.refresh();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with pause() in onStop, so the clock only runs while the screen is visible.
        lockClock.resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the clock here means no date or time callbacks arrive while the screen is
        // hidden.
        lockClock.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release runs after super.onDestroy and ends lockClock's life; it must not be used again
        // after this.
        lockClock.release();
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // This guards against calls that arrive before initView has bound the views; those calls
        // are ignored.
        if (titleView == null)
            return;
        // The comparison runs before currentMusic is overwritten. A repeat call for the same
        // track, for example after a favourite change, keeps the shown position.
        boolean musicChanged = !MusicCompare.isSame(music, currentMusic);
        currentMusic = music;
        totalTimeView.setText(MusicFormat.formatTime(music.getDuration()));
        progressBar.setMax(music.getDuration());
        titleView.setText(music.getTitle());
        artistView.setText(music.getArtist());
        if (musicChanged) {
            progressBar.setProgress(0);
            currentTimeView.setText(MusicFormat.formatTime(0L));
        }
        if (favouriteView != null) {
            favouriteView.setSelected(music.isFavorite());
        }
        LyricHelper.bind(lyricView, music);
        ImageLoader.loadMusicCover(albumView, music);
        // A lock_background value of 1, which is also the default, shows a blurred cover with the
        // theme background drawable passed in. Any other value shows only the theme background.
        if (MusicPreferences.getInstance().getInt("lock_background", 1) == 1) {
            ImageLoader.loadBlurredMusicCover(skinView, music, ThemeManager.getInstance().getCurrentTheme().getBackgroundDrawable());
        } else {
            MusicCoverUtil.showDrawable(skinView, ThemeManager.getInstance().getCurrentTheme().getBackgroundDrawable());
        }
    }

    /**
     * requestDisallowInterceptTouchEvent on dragLayout stops it from taking over the current
     * gesture. A drag on the seek bar then seeks instead of sliding the screen away. The seek bar
     * callbacks set this on touch start and clear it on touch stop.
     */
    public void setDragDisallowed(boolean disallow) {
        if (dragLayout != null) {
            dragLayout.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player. setProgress calls from updateProgress and
        // onMusicChanged arrive with fromUser false, so they do not echo back into a seek.
        if (fromUser) {
            AudioController.getInstance().seekTo(progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        setDragDisallowed(true);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setDragDisallowed(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.control_play_pause:
                AudioController.getInstance().playOrPause();
                break;
            case R.id.control_next:
                AudioController.getInstance().playNext();
                break;
            case R.id.control_mode:
                AudioController.getInstance().setPlayMode(PlayModeUtil.getNextMode());
                break;
            case R.id.control_previous:
                AudioController.getInstance().previous();
                break;
            case R.id.lock_play_favourite:
                // The toggle acts on the controller's current track rather than the currentMusic
                // field. The heart animation plays only when toggleFavorite returns true.
                if (AudioController.getInstance().toggleFavorite(AudioController.getInstance().getCurrentMusic())) {
                    ArtworkLoader.getInstance().animate(v);
                }
                break;
            case R.id.lock_play_queue:
                LockScreenQueueDialog.newInstance().show(getSupportFragmentManager(), null);
                break;
            case R.id.lock_more:
                new LockMorePopup(this).show(v);
                break;
        }
    }
}
