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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.audio.MusicFormat;
import app.data.AsyncRunner;
import util.AppLog;
import app.util.ToastUtil;
import media.adfree.music.mp3player.R;

/**
 * Cuts a part out of a song: the user picks the start and end on two bars and the part is saved
 * as a new file in the Ringtones folder. Only WAV files with PCM samples can be cut (their bytes
 * are copied under a new header); for any other format the user is told so.
 */
public class ActivityAudioEditor extends BaseActivity {
    private Music music;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView startTime;
    private TextView endTime;
    private TextView lengthText;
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
        startTime = findViewById(R.id.cut_start_time);
        endTime = findViewById(R.id.cut_end_time);
        lengthText = findViewById(R.id.cut_length);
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
        startBar.setMax(music.getDuration());
        endBar.setMax(music.getDuration());
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        startBar.setProgress(0);
        endBar.setProgress(music.getDuration());
        findViewById(R.id.cut_save).setOnClickListener(v -> save());
    }

    private void updateTimes() {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        startTime.setText(getString(R.string.audio_cut_start) + "  " + MusicFormat.formatTime(start));
        endTime.setText(getString(R.string.audio_cut_end) + "  " + MusicFormat.formatTime(end));
        lengthText.setText(getString(R.string.audio_cut_length, MusicFormat.formatTime(Math.max(0, end - start))));
    }

    private void save() {
        final int start = startBar.getProgress();
        final int end = endBar.getProgress();
        if (end <= start) {
            ToastUtil.show(this, R.string.audio_cut_empty);
            return;
        }
        if (saving) return;
        saving = true;
        final File source = new File(music.getPath());
        final String name = music.getDisplayName().replaceFirst("\\.[^.]*$", "");
        AsyncRunner.execute(() -> {
            Object result;
            try {
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
                File target = new File(dir, name + "_" + System.currentTimeMillis() + ".wav");
                result = cutWav(source, target, start, end) ? target : R.string.audio_cut_unsupported;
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
        saving = false;
        if (isDestroyed()) return;
        if (result instanceof File) {
            String path = ((File) result).getAbsolutePath();
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, null);
            ToastUtil.show(this, getString(R.string.audio_cut_saved, path));
            finish();
        } else {
            ToastUtil.show(this, (Integer) result);
        }
    }

    /**
     * Writes the samples between startMs and endMs of a PCM WAV file to target, under a 44-byte
     * header. Returns false, writing nothing, when the source is no PCM WAV file.
     */
    static boolean cutWav(File source, File target, long startMs, long endMs) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(source, "r")) {
            byte[] head = new byte[12];
            if (in.read(head) != 12 || !"RIFF".equals(new String(head, 0, 4, "US-ASCII"))
                    || !"WAVE".equals(new String(head, 8, 4, "US-ASCII"))) {
                return false;
            }
            ByteBuffer fmt = null;
            long dataOffset = -1;
            long dataSize = 0;
            byte[] chunk = new byte[8];
            // Walks the chunks up to "data"; "fmt " comes before it.
            while (dataOffset < 0 && in.read(chunk) == 8) {
                String id = new String(chunk, 0, 4, "US-ASCII");
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
                if ("fmt ".equals(id) && size >= 16) {
                    byte[] body = new byte[16];
                    in.readFully(body);
                    fmt = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
                    in.seek(in.getFilePointer() + size - 16 + (size & 1));
                } else if ("data".equals(id)) {
                    dataOffset = in.getFilePointer();
                    dataSize = Math.min(size, in.length() - dataOffset);
                } else {
                    in.seek(in.getFilePointer() + size + (size & 1));
                }
            }
            if (fmt == null || dataOffset < 0 || fmt.getShort(0) != 1) {
                return false;
            }
            int channels = fmt.getShort(2);
            int sampleRate = fmt.getInt(4);
            int blockAlign = fmt.getShort(12);
            int bits = fmt.getShort(14);
            long last = dataSize / blockAlign * blockAlign;
            long from = Math.min(startMs * sampleRate / 1000 * blockAlign, last);
            long to = Math.min(endMs * sampleRate / 1000 * blockAlign, last);
            long length = to - from;

            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes("US-ASCII")).putInt((int) (36 + length)).put("WAVE".getBytes("US-ASCII"));
            header.put("fmt ".getBytes("US-ASCII")).putInt(16).putShort((short) 1).putShort((short) channels)
                    .putInt(sampleRate).putInt(sampleRate * blockAlign).putShort((short) blockAlign)
                    .putShort((short) bits);
            header.put("data".getBytes("US-ASCII")).putInt((int) length);

            target.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(target)) {
                out.write(header.array());
                in.seek(dataOffset + from);
                byte[] buffer = new byte[8192];
                long left = length;
                while (left > 0) {
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                    if (read < 0) break;
                    out.write(buffer, 0, read);
                    left -= read;
                }
            }
            return true;
        }
    }
}
