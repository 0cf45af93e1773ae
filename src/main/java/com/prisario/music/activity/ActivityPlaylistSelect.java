/*
 * Lets the user choose one or more playlists and adds a list of tracks to each of them. Callers
 * put the tracks in CacheStore under "FragmentMusicAdd" before starting the screen; initView reads
 * them back and onSaveInstanceState stores them again. The sets come from a background load and
 * fill SelectAdapter, whose first row opens the new-playlist dialog and whose other rows toggle
 * sets in a HashSet. The add button copies that selection, writes through MusicDataManager on an
 * AsyncRunner thread, and then, on the main thread, sets RESULT_OK and finishes.
 */
package com.prisario.music.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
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

import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.audio.AudioController;
import app.dialog.NewPlaylistDialog;
import app.image.DefaultIcons;
import app.image.ImageLoader;
import app.music.MusicSetUtil;

import app.theme.Theme;
import theme.ThemeManager;

import media.adfree.music.mp3player.R;

import app.data.AsyncRunner;
import app.data.MusicDataManager;

import app.util.CollectionUtil;
import app.util.DensityUtil;
import util.DrawableUtils;
import app.util.ToastUtil;
import util.StatusBarUtil;
import app.rennovio.ColorUtils;
import util.ViewUtils;
import app.util.CacheStore;

public class ActivityPlaylistSelect extends BaseActivity {

    /**
     * Tracks to add. It is filled only from the cache in initView, so an empty cache leaves it
     * empty and the add button just shows a toast.
     */
    private List<Music> musicList = new ArrayList<>();

    private SelectAdapter adapter;
    private View addButton;
    /**
     * Passed to getMusicSets. It comes from the "IncludeFavorite" extra and is true when that
     * extra is absent.
     */
    private boolean includeFavorite = true;

    /**
     * Plain start, with no result returned to the caller.
     */
    public static void open(Activity activity, List<Music> musicList, boolean includeFavorite) {
        CacheStore.put("FragmentMusicAdd", musicList);
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        intent.putExtra("IncludeFavorite", includeFavorite);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_to_playlist;
    }

    @Override
    protected Object loadInBackground(Object arg) {
        return MusicDataManager.getInstance().getMusicSets(includeFavorite);
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        // The adapter is null until initView has run; once it exists, the loaded list replaces the
        // shown one.
        if (adapter != null) {
            //noinspection unchecked
            adapter.setSets((List<MusicSet>) result);
        }
    }

    @Override
    protected void initView(View root, Bundle savedInstanceState) {
        if (getIntent() != null) {
            // startForResult sends no such extra, so a screen opened that way falls back to true.
            includeFavorite = getIntent().getBooleanExtra("IncludeFavorite", true);
        }
        Object cache = CacheStore.get("FragmentMusicAdd", true);
        if (cache != null) {
            //noinspection unchecked
            musicList.addAll((List<Music>) cache);
        }
        StatusBarUtil.applyStatusBarHeight(root.findViewById(R.id.status_bar_space));

        Toolbar toolbar = root.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setTitle(R.string.add_to_list);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPlaylistSelect.this.onBackPressed();
            }
        });
        RecyclerView recyclerView = root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        // The adapter is created before refresh so the load result has somewhere to go.
        adapter = new SelectAdapter(getLayoutInflater());
        recyclerView.setAdapter(adapter);

        addButton = root.findViewById(R.id.add_to_list);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addSelectedToPlaylist();
            }
        });

        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CacheStore.put("FragmentMusicAdd", musicList);
    }

    @Override
    public boolean applyTheme(Theme theme, Object type, View view) {
        if ("themeStrokeButton".equals(type)) {
            // The 4dp corner radius and 1.5dp stroke are converted to pixels for the view's
            // density.
            int radius = DensityUtil.dpToPx(view.getContext(), 4f);
            Drawable normal = DrawableUtils.createStrokeDrawable(radius, DensityUtil.dpToPx(view.getContext(), 1.5f),
                    theme.getTextColor(), theme.getBackgroundColor());
            Drawable selected = DrawableUtils.createOutlinedDrawable(theme.getColor(), theme.getBackgroundColor(), radius);
            // The state list uses the outlined drawable while the view is selected and the stroked
            // one otherwise. The view must be a TextView, or the cast below throws.
            StateListDrawable drawable = new StateListDrawable();
            drawable.addState(ColorUtils.STATE_NORMAL, normal);
            drawable.addState(ColorUtils.STATE_SELECTED, selected);
            drawable.setState(ColorUtils.STATE_SELECTED);
            ViewUtils.setBackground(view, drawable);

            ((TextView) view).setTextColor(theme.getTextColor());
            return true;
        }
        return super.applyTheme(theme, type, view);
    }

    /**
     * Single-track shortcut that offers the favourite set among the choices.
     */
    public static void start(Activity activity, Music music) {
        List<Music> musicList = new ArrayList<>(1);
        musicList.add(music);
        ActivityPlaylistSelect.open(activity, musicList, true);
    }

    /**
     * Unlike open, this sends no IncludeFavorite extra and returns the result under requestCode;
     * ActivityPlaylistEdit passes 1.
     */
    public static void startForResult(Activity activity, List<Music> musicList, int requestCode) {
        CacheStore.put("FragmentMusicAdd", musicList);
        Intent intent = new Intent(activity, ActivityPlaylistSelect.class);
        activity.startActivityForResult(intent, requestCode);
    }

    private void addSelectedToPlaylist() {
        if (musicList == null || musicList.isEmpty()) {
            ToastUtil.show(this, R.string.select_musics_empty);
            return;
        }
        // Copied so the worker iterates its own list instead of the adapter's HashSet, which row
        // taps keep changing on the main thread.
        final List<MusicSet> selectedSets = new ArrayList<>(adapter.getSelectedSets());
        if (selectedSets.isEmpty()) {
            ToastUtil.show(this, R.string.select_playlist_empty);
            return;
        }

        AsyncRunner.execute(new Runnable() {
            @Override
            public void run() {
                // The value of added picks which toast is shown below.
                final boolean added = MusicDataManager.getInstance().addMusicsToSets(musicList, selectedSets);
                // This test is true only if MusicSet equality matches a set built from id 1 alone.
                // Tracks added to set 1 are marked favourite and passed to AudioController.
                if (selectedSets.contains(new MusicSet(1))) {
                    for (Music music : musicList) {
                        music.onAddedToPlaylist(1);
                    }
                    AudioController.getInstance().updateMusicList(musicList);
                }
                // RESULT_OK is set whatever added was, so a caller such as ActivityPlaylistEdit
                // clears its selection and reloads either way.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityPlaylistSelect.this.setResult(Activity.RESULT_OK, new Intent());
                        ActivityPlaylistSelect.this.finish();
                        AudioController.getInstance().notifyPlayerUpdated();
                        ToastUtil.show(ActivityPlaylistSelect.this,
                                added ? R.string.succeed : R.string.list_contains_music);
                    }
                });
            }
        });
    }

    @Override
    public void refresh() {
        startLoad();
    }

    /**
     * Adds the set without removing it if already present, unlike a row tap, and redraws every
     * row.
     */
    public void onPlaylistSelected(MusicSet set) {
        adapter.select(set);
    }

    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public HeaderHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row's context is cast to BaseActivity to reach its fragment manager for the
            // dialog.
            BaseActivity activity = (BaseActivity) v.getContext();
            NewPlaylistDialog.newTargetInstance(0).show(activity.getSupportFragmentManager(), null);
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        MusicSet musicSet;
        ImageView albumView;
        ImageView checkBox;
        TextView titleView;
        TextView artistView;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            albumView = itemView.findViewById(R.id.music_item_album);
            checkBox = itemView.findViewById(R.id.music_item_checkbox);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            itemView.setOnClickListener(this);
        }

        public void bind(MusicSet set) {
            musicSet = set;
            // Set 1 gets a fixed placeholder, while any other set loads its cover with a default
            // icon as fallback.
            if (set.getId() == 1) {
                ImageLoader.loadPlaceholder(albumView, DefaultIcons.getIconForTypeAndSize(1, false));
            } else {
                ImageLoader.loadMusicSetCover(albumView, set,
                        DefaultIcons.getIconForTypeAndSize(2, false));
            }
            titleView.setText(set.getName());
            artistView.setText(MusicSetUtil.formatTrackCount(set.getMusicCount()));
            // The check is recomputed from the selection on every bind, so recycled views never
            // keep a stale mark. After a reload it stays checked only if the new MusicSet objects
            // equal the old ones.
            checkBox.setSelected(adapter.selectedSets.contains(musicSet));
        }

        @Override
        public void onClick(View v) {
            // remove returns true when the set was selected, so one call both tests membership and
            // unselects.
            if (adapter.selectedSets.remove(musicSet)) {
                checkBox.setSelected(false);
            } else {
                adapter.selectedSets.add(musicSet);
                checkBox.setSelected(true);
            }
            // The add button shows as selected while at least one set is chosen.
            addButton.setSelected(adapter.selectedSets.size() > 0);
        }
    }

    private class SelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<MusicSet> sets;
        private LayoutInflater inflater;
        /**
         * Shared by ItemHolder, select and addSelectedToPlaylist, and the HashSet makes repeated
         * selects of an equal set count once.
         */
        private final Set<MusicSet> selectedSets = new HashSet<>();

        public SelectAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void select(MusicSet set) {
            selectedSets.add(set);
            addButton.setSelected(selectedSets.size() > 0);
            notifyDataSetChanged();
        }

        public Set<MusicSet> getSelectedSets() {
            return selectedSets;
        }

        public void setSets(List<MusicSet> sets) {
            this.sets = sets;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // One extra row for the header. Example: 3 sets give 4 rows, and position 2 binds
            // sets.get(1).
            return CollectionUtil.size(sets) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the header at position 0, and type 2 is every set row.
            return position == 0 ? 1 : 2;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The theme is applied to every row, the header included, before the header returns
            // early.
            ThemeManager.getInstance().applyTheme(holder.itemView);
            if (holder.getItemViewType() == 1) {
                return;
            }
            ((ItemHolder) holder).bind(sets.get(position - 1));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new HeaderHolder(inflater.inflate(R.layout.activity_add_to_playlist_header, parent, false));
            } else {
                return new ItemHolder(inflater.inflate(R.layout.activity_add_to_playlist_item, parent, false));
            }
        }
    }
}
