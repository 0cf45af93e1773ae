/*
 * Lets the user browse the device's visible folders and tick some of them, then returns the ticked
 * paths to the caller as a result. Paths arrive in the "selectPaths" extra, are kept in
 * selectedPaths while the user ticks and unticks rows, and go back under the same key when the
 * start button is pressed. FolderScanner drives navigation: each folder change calls
 * onFolderChanged, which feeds that folder's subfolders to PathAdapter. refresh loads music sets
 * in the background so that each row can show how many songs sit at or below its path.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b5.ScanFilter;
import b5.FolderScanner;
import b5.ScanFolder;
import b5.ScanItem;
import b5.ScanListener;

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SelectBox;

import app.image.DefaultIcons;
import app.image.ImageLoader;

import theme.ThemeStyle;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.music.MusicSetUtil;

import media.adfree.music.mp3player.R;

import app.theme.Theme;
import theme.ThemeManager;

import app.data.AsyncRunner;
import app.data.MusicDataManager;

import app.util.CollectionUtil;
import app.util.DensityUtil;
import util.DrawableUtils;
import util.StatusBarUtil;
import app.util.ToastUtil;
import util.ViewUtils;

public class ScanSettingActivity extends BaseActivity implements ScanListener {

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PathAdapter adapter;
    private FolderScanner folderScanner;
    /**
     * Replaced as a whole on the UI thread by refresh, and read by countSongs while rows bind.
     */
    private final List<MusicSet> musicSets = new ArrayList<>();
    /**
     * The LinkedHashSet drops duplicate paths and keeps insertion order, so the returned list
     * follows the order in which folders were ticked.
     */
    private final Set<String> selectedPaths = new LinkedHashSet<>();

    public static void startForResult(Activity activity, ArrayList<String> selectPaths, int requestCode) {
        Intent intent = new Intent(activity, ScanSettingActivity.class);
        intent.putExtra("selectPaths", selectPaths);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_setting;
    }

    @Override
    protected boolean onPreCreate(Bundle savedInstanceState) {
        // Seeded before the views exist, so the first bind already shows the caller's earlier
        // choices as ticked.
        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> selectPaths = intent.getStringArrayListExtra("selectPaths");
            if (selectPaths != null) {
                selectedPaths.addAll(selectPaths);
            }
        }
        return super.onPreCreate(savedInstanceState);
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(findViewById(R.id.status_bar_space));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.scan_specified_folder);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PathAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        findViewById(R.id.scan_setting_path_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The set is copied into a new ArrayList under the same "selectPaths" key that
                // startForResult uses, so the caller reads the result the way it built the
                // request.
                intent.putExtra("selectPaths", new ArrayList<>(selectedPaths));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        folderScanner = new FolderScanner(new FolderFilter());
        // rejectEmptyFolder returns true, after a toast, for a folder with no children.
        folderScanner.setValidator((parent, folder) -> rejectEmptyFolder(parent, folder));
        folderScanner.setListener(this);
        folderScanner.setClickListener(this);

        // refresh runs asynchronously, so song counts show 0 at first. notifyDataSetChanged
        // rebinds the rows once the sets arrive.
        folderScanner.start();
        refresh();
    }

    @Override
    public void onFolderChanged(ScanFolder currentFolder, boolean goInto) {
        // The root shows the fixed screen title with no subtitle. A deeper folder shows its name
        // and absolute path.
        if (currentFolder.isRoot()) {
            toolbar.setTitle(R.string.scan_specified_folder);
            toolbar.setSubtitle(null);
        } else {
            toolbar.setTitle(currentFolder.getTitle());
            toolbar.setSubtitle(currentFolder.getPath());
        }
        adapter.setItems(currentFolder.getSubfolders());
        // The scanner scrolls to its current position only when the change entered a folder.
        if (goInto) {
            folderScanner.scrollToCurrent(layoutManager);
        }
    }

    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        ThemeManager.getInstance().applyTheme(recyclerView, ThemeStyle.DIVIDER, "TAG_RECYCLER_DIVIDER");
        if (toolbar != null) {
            toolbar.setSubtitleTextColor(theme.getSecondaryTextColor());
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves up one folder first; the screen closes only when navigateUp returns false.
        if (folderScanner.navigateUp()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // folderScanner is created in initView, so it can still be null here.
        if (folderScanner != null) {
            folderScanner.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean applyTheme(Theme theme, Object key, View target) {
        // Returning true for the "scanButton" key skips the base theming for that button; any
        // other key falls through to super.
        if ("scanButton".equals(key)) {
            ViewUtils.setBackground(target, DrawableUtils.createStrokeRippleDrawable(
                    DensityUtil.dpToPx(target.getContext(), 4), DensityUtil.dpToPx(target.getContext(), 1.5f), theme.getColor(), theme.getPressedColor()));
            ((TextView) target).setTextColor(theme.getTextColor());
            return true;
        }
        return super.applyTheme(theme, key, target);
    }

    @Override
    public void refresh() {
        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MusicSet> musicSets = MusicDataManager.getInstance().getMusicSetList(-6);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null result keeps the previous list and counts rather than clearing
                        // them.
                        if (musicSets != null) {
                            ScanSettingActivity.this.musicSets.clear();
                            ScanSettingActivity.this.musicSets.addAll(musicSets);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    private class PathAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ScanItem> items;
        private LayoutInflater inflater;

        PathAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        void setItems(List<ScanItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return CollectionUtil.size(items);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Theming on every bind makes recycled rows pick up the current theme.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            ((PathViewHolder) holder).bind(items.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PathViewHolder(inflater.inflate(R.layout.activity_scan_setting_list_item, parent, false));
        }
    }

    private class PathViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, SelectBox.OnSelectChangedListener {

        private SelectBox checkBox;
        private ImageView imageView;
        private TextView titleView;
        private TextView extraView;
        private ScanItem item;

        PathViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.scan_setting_item_checkbox);
            imageView = itemView.findViewById(R.id.scan_setting_item_image);
            titleView = itemView.findViewById(R.id.scan_setting_item_title);
            extraView = itemView.findViewById(R.id.scan_setting_item_extra);
            checkBox.setOnSelectChangedListener(this);
            itemView.setOnClickListener(this);
        }

        private int countSongs(String path) {
            int size = 0;
            for (MusicSet musicSet : musicSets) {
                // A set counts when its path equals the folder path or lies under it. Appending
                // "/" keeps sibling prefixes out. Example: for "/sdcard/Music", the sets
                // "/sdcard/Music" (3) and "/sdcard/Music/Rock" (5) give 8, while "/sdcard/Music2"
                // is skipped.
                if (musicSet.getPath() != null && (musicSet.getPath().equals(path) || musicSet.getPath().startsWith(path + "/"))) {
                    size += musicSet.getMusicCount();
                }
            }
            return size;
        }

        public void bind(ScanItem item) {
            this.item = item;
            if (item.isFolder()) {
                ScanFolder folder = (ScanFolder) item;
                // An icon of 0 means the folder has none of its own, so the default top-folder
                // icon is used.
                if (folder.getIcon() != 0) {
                    ImageLoader.loadDefaultBackground(imageView, folder.getIcon());
                } else {
                    ImageLoader.loadDefaultBackground(imageView, DefaultIcons.getTopFolderIcon());
                }
            }
            checkBox.setSelected(selectedPaths.contains(item.getPath()));
            titleView.setText(item.getTitle());
            extraView.setText(MusicSetUtil.formatSongCount(countSongs(item.getPath())));
        }

        @Override
        public void onSelectChanged(SelectBox selectBox, boolean internalChanged, boolean isSelected) {
            // Only callbacks with internalChanged set add or remove the row's path; other
            // callbacks leave selectedPaths as it is.
            if (internalChanged) {
                String path = item.getPath();
                if (isSelected) {
                    selectedPaths.add(path);
                } else {
                    selectedPaths.remove(path);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Only folder items respond to a row tap. The layout manager is attached just before
            // entering, so the scanner works with this list's scroll state.
            if (item.isFolder()) {
                folderScanner.attachLayoutManager(layoutManager);
                folderScanner.enterFolder((ScanFolder) item, false);
            }
        }
    }

    /**
     * Returning true rejects entering a folder with no children and shows a toast; parent is not
     * consulted.
     */
    private boolean rejectEmptyFolder(ScanFolder parent, ScanFolder folder) {
        if (folder.getChildCount() == 0) {
            ToastUtil.show(this, R.string.no_subfolders);
            return true;
        }
        return false;
    }

    private static final class FolderFilter extends ScanFilter {

        @Override
        public ScanItem createItem(ScanFolder parent, File file) {
            // Plain files and hidden entries become null. Each visible directory becomes a
            // ScanFolder linked to its parent, and its absolute path is the string compared
            // against selectedPaths and music set paths.
            if (!file.isDirectory() || file.isHidden()) {
                return null;
            }
            ScanFolder folder = new ScanFolder(parent);
            folder.setTitle(file.getName());
            folder.setPath(file.getAbsolutePath());
            return folder;
        }
    }
}
