/*
 * Shows the library's folders as a browsable tree, one level at a time. Loading runs in two rounds
 * through the base class. The request with a null path fetches the folder sets, fixes the root as
 * their deepest common folder and opens a level. Opening a level asks for the songs right in that
 * path. The fields folders, rootPath and currentPath are shared state: the adapter rows, back
 * navigation and the stale-result check all read them. Only the result for the level still shown
 * reaches the list.
 */
package com.prisario.music.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import app.audio.AudioController;
import app.data.MusicDataManager;
import app.image.DefaultIcons;
import app.image.ImageLoader;
import app.music.MusicSetUtil;
import media.adfree.music.mp3player.R;
import theme.ThemeManager;
import widget.EmptyStateView;

/**
 * The music directory: the library's folders as a tree. A level lists its subfolders that hold
 * songs somewhere below, then the songs right in it; tapping a folder opens it, tapping a song
 * plays that folder's songs from it, and back climbs a level before it leaves.
 */
public class ActivityMusicDirectory extends BaseActivity {
    private Toolbar toolbar;
    private DirectoryAdapter adapter;
    private EmptyStateView emptyHelper;
    /**
     * The library's folders (paths), and the top of the tree: their deepest common folder.
     */
    private List<MusicSet> folders = new ArrayList<>();
    /**
     * The top of the tree: back at this level leaves the screen, and a kept level must lie under
     * it.
     */
    private String rootPath;
    /**
     * The level on screen, null until the first folder load arrives; a song result for any other
     * path is dropped.
     */
    private String currentPath;

    public static void start(Context context) {
        context.startActivity(new Intent(context, ActivityMusicDirectory.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_music_directory;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.music_directory);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        MusicRecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new DirectoryAdapter();
        recyclerView.setAdapter(adapter);
        emptyHelper = new EmptyStateView(recyclerView, findViewById(R.id.layout_list_empty));
        // Marked as loading before the first request, so the empty view is not shown while nothing
        // has arrived yet.
        emptyHelper.setLoading(true);
        startLoad();
    }

    @Override
    public void refresh() {
        // Reloads the folder list as well as the songs, so folders added or removed by a rescan
        // show up; the level shown is kept when the rule in onDataLoaded allows it.
        startLoad();
    }

    /**
     * A null request loads the folders; a path loads the songs right in that folder.
     */
    @Override
    protected Object loadInBackground(Object path) {
        if (path == null) {
            return MusicDataManager.getInstance().getMusicSetList(-6);
        }
        // A path that is not itself a folder set gives an empty song list, so that level shows
        // only subfolders. For example, with folder sets /music/a and /music/b the root is /music,
        // which holds no songs of its own.
        MusicSet folder = findFolder((String) path);
        return folder == null ? new ArrayList<Music>() : MusicDataManager.getInstance().getMusicList(folder);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onDataLoaded(Object path, Object result) {
        if (path == null) {
            folders = (List<MusicSet>) result;
            // For example, folder sets /sdcard/Music/a and /sdcard/Music/b/c give the root
            // /sdcard/Music.
            rootPath = commonParent(folders);
            // A reload keeps the level shown when it still exists.
            if (currentPath == null || !isUnder(currentPath, rootPath) || !hasSongsBelow(currentPath)) {
                // Also falls back on the first load, when currentPath is still null, and when no
                // folder set lies at or under the old level any more.
                currentPath = rootPath;
            }
            open(currentPath);
        } else if (path.equals(currentPath)) {
            emptyHelper.setLoading(false);
            // The subfolders are worked out here from the folder list already held; only the songs
            // came from the background.
            adapter.setItems(subfolders(currentPath), (List<Music>) result);
            if (adapter.getItemCount() == 0) emptyHelper.show(); else emptyHelper.hide();
        }
    }

    private void open(String path) {
        currentPath = path;
        toolbar.setSubtitle(path);
        startLoading(path);
    }

    @Override
    public void onBackPressed() {
        if (currentPath != null && !currentPath.equals(rootPath)) {
            // The level is strictly under the root here, so its parent is the root or still under
            // it.
            open(new File(currentPath).getParent());
        } else {
            super.onBackPressed();
        }
    }

    private MusicSet findFolder(String path) {
        for (MusicSet folder : folders) {
            // Matches the exact path string, with no case folding or trailing-slash trimming.
            if (folder.getName().equals(path)) return folder;
        }
        return null;
    }

    private boolean hasSongsBelow(String path) {
        for (MusicSet folder : folders) {
            // True when some folder set is the path itself or lies anywhere below it.
            if (isUnder(folder.getName(), path)) return true;
        }
        return false;
    }

    /**
     * The folders one level below path that hold songs, themselves or further down.
     */
    private List<String> subfolders(String path) {
        // Deduplicates a child reached through several deeper folders, and sorts the rows ignoring
        // case.
        TreeSet<String> children = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (MusicSet folder : folders) {
            String name = folder.getName();
            if (!name.equals(path) && isUnder(name, path)) {
                // Drops the parent and its separator. For example, with path /music and name
                // /music/a/b, rest is a/b and the child added is /music/a. A parent of "/" already
                // ends in the separator.
                String rest = name.substring(path.endsWith("/") ? path.length() : path.length() + 1);
                int slash = rest.indexOf('/');
                children.add(new File(path, slash < 0 ? rest : rest.substring(0, slash)).getPath());
            }
        }
        return new ArrayList<>(children);
    }

    private static boolean isUnder(String path, String parent) {
        // Adds the separator before comparing, so /music/ab is not taken to be under /music.
        return path.equals(parent) || path.startsWith(parent.endsWith("/") ? parent : parent + "/");
    }

    /**
     * The deepest folder that all folders are in ("/" when they share none).
     */
    private static String commonParent(List<MusicSet> folders) {
        // The first folder seeds the answer, and each later folder climbs it until that folder
        // lies under it. For example, /m/a/x, then /m/b, gives /m.
        String common = null;
        for (MusicSet folder : folders) {
            String path = folder.getName();
            if (common == null) {
                common = path;
            }
            while (!isUnder(path, common)) {
                common = new File(common).getParent();
                // Climbing past the top of the path means the folders share nothing, so the whole
                // tree starts at "/".
                if (common == null) return "/";
            }
        }
        return common == null ? "/" : common;
    }

    /**
     * One row type for both kinds of row: the subfolders come first, then the songs of the level.
     */
    private class DirectoryAdapter extends RecyclerView.Adapter<RowHolder> {
        private final List<String> subfolders = new ArrayList<>();
        private final List<Music> musics = new ArrayList<>();

        void setItems(List<String> subfolders, List<Music> musics) {
            this.subfolders.clear();
            // Copied into the adapter's own lists, so rows keep the contents they had when set.
            this.subfolders.addAll(subfolders);
            this.musics.clear();
            this.musics.addAll(musics);
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return subfolders.size() + musics.size();
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.folder_list_item, parent, false);
            ThemeManager.getInstance().applyTheme(view);
            return new RowHolder(view);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            if (position < subfolders.size()) {
                holder.bindFolder(subfolders.get(position));
            } else {
                // Song rows are numbered after the folder rows, so the folder count is taken off
                // the position.
                holder.bindMusic(musics.get(position - subfolders.size()));
            }
        }
    }

    private class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final TextView titleView;
        private final TextView subtitleView;
        /**
         * A bound row sets exactly one of folderPath and music and clears the other; onClick uses
         * this to tell the two kinds apart.
         */
        private String folderPath;
        private Music music;

        RowHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.music_item_album);
            titleView = itemView.findViewById(R.id.music_item_title);
            subtitleView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        void bindFolder(String path) {
            folderPath = path;
            music = null;
            titleView.setText(new File(path).getName());
            MusicSet folder = findFolder(path);
            // A folder that is a folder set shows its song count; a folder whose songs lie only
            // further down shows its path.
            subtitleView.setText(folder != null ? MusicSetUtil.formatSongCount(folder.getMusicCount()) : path);
            ImageLoader.loadPlaceholder(imageView, DefaultIcons.getFolderIcon(false));
        }

        void bindMusic(Music music) {
            this.music = music;
            folderPath = null;
            titleView.setText(music.getTitle());
            subtitleView.setText(music.getArtist());
            ImageLoader.loadMusicCover(imageView, music);
        }

        @Override
        public void onClick(View v) {
            if (folderPath != null) {
                open(folderPath);
            } else if (music != null) {
                // The queue is a copy of this level's songs only, not the songs in its subfolders,
                // and playback starts at the tapped one.
                AudioController.getInstance().setMusicAtMusic(new ArrayList<>(adapter.musics), music, 2);
            }
        }
    }
}
