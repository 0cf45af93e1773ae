/*
 * startWithMusic passes the song to the screen as the "music" extra. initView wires the two bars
 * and decodes the file on AsyncRunner; the result comes back on the UI thread into audio and
 * loaded. save checks the selection and that state, writes the part on AsyncRunner, and hands the
 * outcome to onSaved on the UI thread.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.SeekBar;

import com.prisario.music.model.soundclip.SoundWaveView;

import java.io.File;
import java.io.IOException;

import app.audio.MusicFormat;
import app.data.AsyncRunner;
import audio.AudioFile;
import util.AppLog;
import app.util.ToastUtil;
import media.adfree.music.mp3player.R;

/**
 * Cuts a part out of a song: the song's waveform is shown, the user picks the start and end on two
 * bars and the part is saved as a new file in the Ringtones folder. Only WAV files with PCM
 * samples can be cut (AudioFile); for any other format the user is told so.
 */
public class ActivityAudioEditor extends BaseActivity {
    /**
     * Read from the "music" extra in initView and used there without a null check, so the screen
     * must be started with it.
     */
    private Music music;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startTime;
    private TextView endTime;
    private TextView lengthText;
    private SoundWaveView waveView;
    /**
     * Null both while loading and after a failed read; loaded tells the two apart.
     */
    private AudioFile audio;
    private boolean loaded;
    /**
     * Set while a write runs so that a second tap on save does nothing; cleared in onSaved.
     */
    private boolean saving;

    public static void startWithMusic(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityAudioEditor.class);
        intent.putExtra("music", music);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_editor;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.audio_editor_title);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.cut_title)).setText(music.getTitle());
        // These views are looked up before the bars get their listener, because setProgress below
        // can call updateTimes, which uses all of them.
        startTime = findViewById(R.id.cut_start_time);
        endTime = findViewById(R.id.cut_end_time);
        lengthText = findViewById(R.id.cut_length);
        waveView = findViewById(R.id.cut_wave);
        startBar = findViewById(R.id.cut_start_bar);
        endBar = findViewById(R.id.cut_end_bar);
        // Both bars run over the song in milliseconds.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateTimes();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        // Both bars range over the song's duration, so progress is in ms. Starting the end bar at
        // the duration selects the whole song.
        startBar.setMax(music.getDuration());
        endBar.setMax(music.getDuration());
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        startBar.setProgress(0);
        endBar.setProgress(music.getDuration());
        findViewById(R.id.cut_save).setOnClickListener(v -> save());
        final File source = new File(music.getPath());
        AsyncRunner.execute(() -> {
            AudioFile read = null;
            try {
                // An IOException leaves read null; save later reports that as an unsupported
                // format.
                read = AudioFile.read(source);
            } catch (IOException e) {
                AppLog.error("ActivityAudioEditor", e);
            }
            final AudioFile done = read;
            // audio and loaded are only written here on the UI thread, where save reads them.
            runOnUiThread(() -> {
                audio = done;
                loaded = true;
                waveView.setAudio(done);
            });
        });
    }

    private void updateTimes() {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        startTime.setText(getString(R.string.audio_cut_start) + "  " + MusicFormat.formatTime(start));
        endTime.setText(getString(R.string.audio_cut_end) + "  " + MusicFormat.formatTime(end));
        // The shown length is never negative: with start 5000 and end 3000 it shows a length of 0.
        lengthText.setText(getString(R.string.audio_cut_length, MusicFormat.formatTime(Math.max(0, end - start))));
        waveView.setSelection(start, end);
    }

    private void save() {
        final int start = startBar.getProgress();
        final int end = endBar.getProgress();
        // This check comes first, so an empty or reversed selection is reported even while the
        // song is still loading.
        if (end <= start) {
            ToastUtil.show(this, R.string.audio_cut_empty);
            return;
        }
        // While loading or saving, a tap is ignored without a message.
        if (!loaded || saving) return;
        if (audio == null) {
            ToastUtil.show(this, R.string.audio_cut_unsupported);
            return;
        }
        saving = true;
        final AudioFile source = audio;
        // Only the last extension is dropped: "a.b.mp3" gives "a.b". A name without a dot is kept
        // whole.
        final String name = music.getDisplayName().replaceFirst("\\.[^.]*$", "");
        AsyncRunner.execute(() -> {
            Object result;
            try {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
                // The ms timestamp keeps repeated cuts of one song from overwriting each other.
                // The part is always written as WAV.
                File target = new File(dir, name + "_" + System.currentTimeMillis() + ".wav");
                source.write(target, start, end);
                result = target;
            } catch (IOException e) {
                AppLog.error("ActivityAudioEditor", e);
                result = R.string.audio_cut_failed;
            }
            final Object done = result;
            runOnUiThread(() -> onSaved(done));
        });
    }

    /**
     * A File when the part was written, otherwise the message's string resource.
     */
    private void onSaved(Object result) {
        // saving is cleared before the destroyed check, so the flag is also reset when the screen
        // has gone.
        saving = false;
        if (isDestroyed()) return;
        if (result instanceof File) {
            String path = ((File) result).getAbsolutePath();
            // Scanning the new file adds it to the media library.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, null);
            ToastUtil.show(this, getString(R.string.audio_cut_saved, path));
            finish();
        } else {
            // The only value that is not a File is the Integer string resource from the catch
            // above.
            ToastUtil.show(this, (Integer) result);
        }
    }
}
