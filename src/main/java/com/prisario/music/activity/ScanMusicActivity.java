/*
 * Works along two background paths. Loads through startLoading store the chosen folders and read
 * them back for the hint, keeping scanPaths in step. The start button walks the folders on
 * AsyncRunner, collects audio files by extension and hands them to MediaScannerConnection. A
 * shared countdown over the scanner's per-file callbacks reaches onScanFinished exactly once,
 * which recounts the songs off the main thread and restores the button on it.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prisario.music.activity.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.audio.AudioController;
import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.music.MusicSetUtil;
import media.adfree.music.mp3player.R;

/**
 * Rescans the library: has the system's media scanner look again at the audio files in the scan
 * folders (the whole device when none are chosen), then shows how many songs the library holds
 * and has the open lists reload. The scan folders are chosen in ScanSettingActivity.
 */
public class ScanMusicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches before it takes the chosen folders.
     */
    private static final int REQUEST_FOLDERS = 1;
    /**
     * isAudio matches these against the end of the lower-cased file name.
     */
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".flac", ".ogg", ".wav", ".opus", ".wma", ".amr", ".mid"};

    private TextView startButton;
    private TextView statusView;
    private View progressView;
    /**
     * Starts empty and is replaced by each onDataLoaded, so the folder chooser opens with the
     * current stored selection.
     */
    private ArrayList<String> scanPaths = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_music;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.scan_music);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        startButton = findViewById(R.id.scan_start);
        statusView = findViewById(R.id.scan_status);
        progressView = findViewById(R.id.scan_progress);
        startButton.setOnClickListener(this);
        findViewById(R.id.scan_choose_folders).setOnClickListener(
                v -> ScanSettingActivity.startForResult(this, scanPaths, REQUEST_FOLDERS));
        // Null data makes loadInBackground only read the stored folders.
        startLoad();
    }

    /**
     * Stores the folders chosen in ScanSettingActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOLDERS && resultCode == Activity.RESULT_OK && data != null) {
            // If the extra is absent, the null list turns this into a plain reload of the stored
            // folders.
            startLoading(data.getStringArrayListExtra("selectPaths"));
        }
    }

    /**
     * Stores the chosen folders when given, then reads the folders to scan, for the hint under
     * the button.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected Object loadInBackground(Object data) {
        if (data != null) MusicDataManager.getInstance().setScanPaths((List<String>) data);
        return MusicDataManager.getInstance().getScanPaths();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object data, Object result) {
        // The stored list is what the next folder chooser receives.
        scanPaths = (ArrayList<String>) result;
        statusView.setText(scanPaths.isEmpty() ? getString(R.string.scan_all_folders)
                : getString(R.string.scan_chosen_folders, TextUtils.join("\n", scanPaths)));
    }

    @Override
    public void onClick(View v) {
        // The button stays disabled until onScanFinished, so a second scan cannot start while one
        // runs.
        startButton.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        statusView.setText(R.string.scan_running);
        AsyncRunner.execute(() -> {
            // The stored folders are read at scan time, not the scanPaths field, so a save still
            // in progress does not change which list the field shows.
            List<String> roots = MusicDataManager.getInstance().getScanPaths();
            if (roots.isEmpty()) {
                roots = new ArrayList<>();
                roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            }
            List<String> files = new ArrayList<>();
            for (String root : roots) {
                collectAudioFiles(new File(root), files);
            }
            // With no files the scanner would never call back, so the finish step runs directly.
            if (files.isEmpty()) {
                onScanFinished();
            } else {
                // The count sits in an array so the lambda can change it; the lock lets exactly
                // one callback see zero, e.g. 3 files count 3, 2, 1, 0 and only the third callback
                // finishes.
                final int[] left = {files.size()};
                // A null type list lets the scanner work out each file's type from its path.
                MediaScannerConnection.scanFile(getApplicationContext(), files.toArray(new String[0]), null, (path, uri) -> {
                    synchronized (left) {
                        if (--left[0] == 0) onScanFinished();
                    }
                });
            }
        });
    }

    private static void collectAudioFiles(File dir, List<String> out) {
        File[] children = dir.listFiles();
        // listFiles gives null for an unreadable folder or a plain file, which ends that branch
        // quietly.
        if (children == null) return;
        for (File child : children) {
            // Hidden entries are skipped, and with a hidden folder everything inside it.
            if (child.isHidden()) continue;
            if (child.isDirectory()) {
                collectAudioFiles(child, out);
            } else if (isAudio(child.getName())) {
                out.add(child.getAbsolutePath());
            }
        }
    }

    private static boolean isAudio(String name) {
        // Locale.ROOT keeps the lower-casing the same on every device, so "SONG.MP3" matches
        // ".mp3".
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : AUDIO_EXTENSIONS) {
            if (lower.endsWith(extension)) return true;
        }
        return false;
    }

    /**
     * Any thread: counts the library's songs and shows the result on the main thread.
     */
    private void onScanFinished() {
        // The scanner's callback thread is not the main one, and counting reads the library, so
        // the count runs on AsyncRunner.
        AsyncRunner.execute(() -> {
            int count = MusicDataManager.getInstance().getMusicList(MusicSetUtil.createTracksSet(this)).size();
            runOnUiThread(() -> {
                // The user may have left during the scan; a destroyed screen's views are not
                // touched.
                if (isDestroyed()) return;
                progressView.setVisibility(View.GONE);
                startButton.setEnabled(true);
                statusView.setText(getResources().getQuantityString(R.plurals.scan_result, count, count));
                AudioController.getInstance().notifyPlayerUpdated();
            });
        });
    }
}
