/*
 * Searches every storage path recursively, on a background thread, for lyric files matching the
 * song passed in the intent, and puts the file already bound to that song first. onDataLoaded
 * copies the result into lyricFiles, which the inner BaseAdapter shows. A tap binds the chosen
 * path through app.lyric.LyricFile.updateLyric and closes the screen. A long tap or a row's more
 * button opens an operations dialog, and refreshLyric lets a renamed or deleted file update its
 * single row without a new search. The toolbar menu opens ActivityLrcBrowse for the same song or a
 * feedback dialog.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lb.library.StorageUtil;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.LyricFile;
import com.prisario.music.entity.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.dialog.LyricFeedbackDialog;
import app.dialog.LyricFileOperationDialog;
import app.util.FileUtils;
import media.adfree.music.mp3player.R;
import theme.ThemeManager;
import util.StatusBarUtil;

/**
 * The lyric files on storage for one song: the file it is bound to, and the .lrc files whose name
 * holds the song's title or its audio file's name. Tapping one binds it to the song.
 */
public class ActivityLyricList extends BaseActivity {

    /**
     * Shared by the adapter, the click listeners and refreshLyric, and replaced as a whole by each
     * load.
     */
    private final List<LyricFile> lyricFiles = new ArrayList<>();
    private Music music;
    private LyricFileAdapter adapter;
    private TextView emptyView;

    /**
     * Opens the list for the song, passed as the Parcelable extra "music".
     */
    public static void start(Activity activity, Music music) {
        Intent intent = new Intent(activity, ActivityLyricList.class);
        intent.putExtra("music", music);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lyric_list;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        music = getIntent().getParcelableExtra("music");
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.lyric_list_title);
        // music must be present: the extra is read without a check and used right away.
        toolbar.setSubtitle(music.getTitle());
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.menu_activity_lyric_list);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.menu_lyric_browse) {
                startActivity(new Intent(this, ActivityLrcBrowse.class).putExtra("music", music));
            } else if (item.getItemId() == R.id.menu_lyric_feedback) {
                LyricFeedbackDialog.newInstance().show(getSupportFragmentManager(), null);
            }
            // Every menu item counts as handled, including one that matches neither id.
            return true;
        });
        emptyView = findViewById(R.id.lyric_list_empty);
        ListView listView = findViewById(R.id.lyric_list);
        adapter = new LyricFileAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions line up with lyricFiles because the adapter reads that same list; the
            // screen closes right after binding.
            app.lyric.LyricFile.updateLyric(music, lyricFiles.get(position).getPath());
            finish();
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            showOperations(lyricFiles.get(position));
            return true;
        });
        startLoad();
    }

    @Override
    protected Object loadInBackground(Object data) {
        List<LyricFile> found = new ArrayList<>();
        String bound = music.getLyricPath();
        // The bound path is listed only if the file still exists; because it comes first, the
        // search later skips it through indexOf.
        if (bound != null && new File(bound).isFile()) {
            found.add(new LyricFile(new File(bound).getName(), bound));
        }
        List<String> keys = new ArrayList<>();
        // The keys are the title and the audio file name without its extension, lower-cased, with
        // empty ones skipped; a song titled "Hello" at "/Music/Hello World.mp3" gives "hello" and
        // "hello world".
        for (String key : new String[]{music.getTitle(), FileUtils.getFileNameWithoutExtension(music.getPath())}) {
            if (!TextUtils.isEmpty(key)) keys.add(key.toLowerCase(Locale.ROOT));
        }
        // Each root is searched in turn, and a file reached from two roots is listed once by its
        // path.
        for (String root : StorageUtil.getStoragePaths(getApplicationContext())) {
            search(new File(root), keys, found);
        }
        return found;
    }

    /**
     * Adds the .lrc files under dir (hidden folders and files skipped) whose lower-case name holds
     * one of the keys and that are not listed yet.
     */
    private static void search(File dir, List<String> keys, List<LyricFile> found) {
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a readable directory, which ends that branch.
        if (files == null) return;
        // Sorting by path keeps the order of results the same from one load to the next.
        Arrays.sort(files);
        for (File file : files) {
            // Hidden folders are not descended into, and hidden files are not matched.
            if (file.isHidden()) continue;
            if (file.isDirectory()) {
                search(file, keys, found);
                continue;
            }
            String name = file.getName().toLowerCase(Locale.ROOT);
            // The extension is checked on the lower-cased name, so ".LRC" matches as well.
            if (!name.endsWith(".lrc") || indexOf(found, file.getPath()) >= 0) continue;
            for (String key : keys) {
                // Case-insensitive substring match: with the key "hello", "hello_world_live.lrc"
                // matches, and the break adds a file once even when both keys hit; with no keys,
                // only the bound file can be found.
                if (name.contains(key)) {
                    found.add(new LyricFile(file.getName(), file.getPath()));
                    break;
                }
            }
        }
    }

    private static int indexOf(List<LyricFile> files, String path) {
        // Compares exact path strings and returns -1 when no entry matches.
        for (int i = 0; i < files.size(); i++) {
            if (files.get(i).getPath().equals(path)) return i;
        }
        return -1;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object data, Object result) {
        lyricFiles.clear();
        lyricFiles.addAll((List<LyricFile>) result);
        showFiles();
    }

    private void showFiles() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(lyricFiles.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * A listed file was renamed to newPath, or deleted (newPath null): its row follows.
     */
    public void refreshLyric(String oldPath, String newPath) {
        // A path that is not in the list is ignored.
        int index = indexOf(lyricFiles, oldPath);
        if (index < 0) return;
        if (newPath == null) {
            lyricFiles.remove(index);
        } else {
            // A rename gets a fresh entry whose name is taken from the new path.
            lyricFiles.set(index, new LyricFile(new File(newPath).getName(), newPath));
        }
        showFiles();
    }

    private void showOperations(LyricFile file) {
        // The dialog gets its own entry built from the file's name and path.
        LyricFileOperationDialog.newInstance(new LyricFile(file.getName(), file.getPath()))
                .show(getSupportFragmentManager(), null);
    }

    private class LyricFileAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lyricFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return lyricFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id changes whenever the list does.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated and themed only when no recycled view is offered.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_lyric_list_item, parent, false);
                ThemeManager.getInstance().applyTheme(convertView);
            }
            LyricFile file = lyricFiles.get(position);
            ((TextView) convertView.findViewById(R.id.lyric_item_name)).setText(file.getName());
            ((TextView) convertView.findViewById(R.id.lyric_item_path)).setText(file.getDirectory());
            // Set on every bind, so a recycled row's button acts on its current file.
            convertView.findViewById(R.id.lyric_item_more).setOnClickListener(v -> showOperations(file));
            return convertView;
        }
    }
}
