/*
 * Lists the music sets of one kind, chosen by the setId argument (default -5), as a vertical list
 * or a grid. It adds an index bar, an empty state with a rescan button, and ad slots through
 * NativeAdAdapter, with ads turned off here. refresh calls startLoad, whose background loadData
 * builds the list; onDataLoaded then fills the adapter, empty state and index and restores the
 * scroll position. The position is saved to CacheStore when an album is opened and restored on
 * resume and after each load. EnabledState and FlagEvent messages trigger a reload.
 */
package app.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityHiddenFolders;
import com.prisario.music.activity.ActivityMusicDirectory;
import com.prisario.music.activity.ActivityMusicSetEdit;
import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexHelper;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.DecorationBuilders;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import java.io.File;
import java.util.List;

import app.artwork.EnabledState;
import app.artwork.FlagEvent;
import app.base.BaseFragment;
import app.data.MusicDataManager;
import app.dialog.PlaylistMenuDialog;
import app.image.DefaultIcons;
import app.image.ImageLoader;
import app.music.MusicPreferences;
import app.music.MusicSetUtil;
import app.music.NativeAdAdapter;
import app.popup.MusicSetsMenuPopup;
import decoration.GridSpacingDecoration;
import app.recycler.ItemHolders;
import theme.ThemeManager;
import app.util.CacheStore;
import app.util.CollectionUtil;
import app.util.DensityUtil;
import app.util.FileUtils;
import util.ViewUtils;
import widget.EmptyStateView;

import media.adfree.music.mp3player.R;

public class MusicSetListFragment extends BaseFragment {
    private int setId;
    private MusicSetAdapter adapter;
    private MusicRecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private EmptyStateView emptyStateHelper;
    private RecyclerIndexHelper indexHelper;
    private NativeAdAdapter adManager;

    public static MusicSetListFragment newInstance(int setId) {
        MusicSetListFragment fragment = new MusicSetListFragment();
        Bundle args = new Bundle();
        args.putInt("setId", setId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        Bundle args = getArguments();
        setId = args != null ? args.getInt("setId", -5) : -5;

        // Ads are switched off, but every adapter position below is still mapped through this
        // object.
        adManager = new NativeAdAdapter(activity, false);
        adManager.setAdsEnabled(false);


        recyclerView = rootView.findViewById(R.id.recyclerview);
        adapter = new MusicSetAdapter(inflater);
        // Stable ids are simply positions, as getItemId shows.
        adapter.setHasStableIds(true);
        // This must come after the adapter is created, because refreshLayoutManager calls
        // adapter.setGridMode.
        refreshLayoutManager();
        recyclerView.setAdapter(adapter);

        emptyStateHelper = new EmptyStateView(recyclerView, rootView.findViewById(R.id.layout_list_empty));
        emptyStateHelper.setShowButton(true);
        emptyStateHelper.setShowIcon(true);
        emptyStateHelper.setButtonText(activity.getString(R.string.rescan_library));
        emptyStateHelper.setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.start(activity, ScanMusicActivity.class);
            }
        });
        // The loading state stays until the first onDataLoaded clears it.
        emptyStateHelper.setLoading(true);

        RecyclerIndexBar indexBar = rootView.findViewById(R.id.recyclerview_index);
        indexHelper = new RecyclerIndexHelper(recyclerView, indexBar);
        indexHelper.setAdAdapter(adManager);
        refresh();
    }

    @Override
    protected void onDataLoaded(Object request, Object response) {
        emptyStateHelper.setLoading(false);
        MusicSetResult setResult = (MusicSetResult) response;
        if (adapter != null) {
            adapter.setData(setResult.items);
            // The item count includes any ad slots, so the empty view shows only when there are no
            // sets and no slots.
            if (adapter.getItemCount() == 0) {
                emptyStateHelper.show();
            } else {
                emptyStateHelper.hide();
            }
            indexHelper.setData(setId, setResult.items);
        }

        // The scroll is restored after the data is set, so the saved position exists in the list.
        restoreScrollPosition();
    }

    @Override
    protected void onOrientationChanged(boolean landscape) {
        // Only grid mode reacts. The decoration is rebuilt because its spacing depends on
        // orientation, and the span is taken from the landscape field: 3 in landscape and 2 in
        // portrait.
        super.onOrientationChanged(landscape);
        if (adapter != null && adapter.gridMode) {
            updateItemDecoration();
            if (layoutManager instanceof GridLayoutManager) {
                int spanCount = this.landscape ? 3 : 2;
                ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
            }
        }
    }

    @Override
    public void resetFloatingViewState(CustomFloatingActionButton floatingButton, RecyclerLocationView locationView) {
        // The location view never shows here. The shuffle button is tied to this list only when
        // the preference for this setId allows it.
        if (locationView != null)
            locationView.setAllowShown(false);
        if (floatingButton != null) {
            if (MusicPreferences.getInstance().isShowShuffleButton(setId)) {
                floatingButton.bindRecyclerView(this.recyclerView, null);
            } else
                floatingButton.bindRecyclerView(null, null);
        }
    }

    @Override
    public void onDestroyView() {
        // The ads are destroyed and the index helper released while the views still exist, before
        // super tears them down.
        adManager.destroyAds();
        indexHelper.release();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreScrollPosition();
    }


    @Override
    public void refresh() {
        startLoad();
    }

    /**
     * Runs off the main thread via startLoad; onDataLoaded receives the result.
     */
    @Override
    protected MusicSetResult loadData(Object key) {
        MusicSetResult setResult = new MusicSetResult();
        setResult.items = MusicDataManager.getInstance().getMusicSetList(setId);
        // For setId -6, the directory and hidden-folder entries are added after the loaded sets,
        // each behind a preference that defaults to true. This needs getMusicSetList to return a
        // list that can be changed.
        if (setId == -6) {
            if (MusicPreferences.getInstance().getBoolean("show_directory", true)) {
                setResult.items.add(MusicSetUtil.createDirectorySet(activity));
            }
            if (MusicPreferences.getInstance().getBoolean("show_hidden_folders", true)) {
                setResult.items.add(MusicSetUtil.createHiddenFoldersSet(activity));
            }
        }
        // Called after the set list is built, with -1 rather than this fragment's setId.
        MusicDataManager.getInstance().loadMusicCount(-1);
        return setResult;
    }

    public void refreshLayoutManager() {
        if (recyclerView != null) {
            // Set -6 is always shown as a list. Otherwise a stored view mode of 1 selects the
            // grid.
            int viewMode = setId == -6 ? 0 : MusicPreferences.getInstance().getViewAs(setId);
            if (viewMode == 1) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, landscape ? 3 : 2);
                // Ad rows span the whole grid width
                gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (adManager.isAdItem(position)) {
                            return gridLayoutManager.getSpanCount();
                        }
                        return 1;
                    }
                });
                adapter.setGridMode( true);
                layoutManager = gridLayoutManager;
            } else {
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                adapter.setGridMode(false);
                layoutManager = linearLayoutManager;
            }
            // The manager is attached before updateItemDecoration, which picks its decoration from
            // the manager's type.
            recyclerView.setLayoutManager(layoutManager);
            updateItemDecoration();
        }
    }

    /**
     * Holder carrying the loaded list from loadData to onDataLoaded.
     */
    private class MusicSetResult {
        List<MusicSet> items;
    }

    private void updateItemDecoration() {
        // The previous decoration is kept in a view tag and removed first, so switching modes or
        // orientation never stacks decorations.
        RecyclerView.ItemDecoration decoration = (RecyclerView.ItemDecoration) recyclerView.getTag(R.id.id_recycler_divider);
        if (decoration != null) {
            recyclerView.removeItemDecoration(decoration);
        }
        if (layoutManager instanceof GridLayoutManager) {
            // The grid spacing is 16 dp in landscape and 2 dp in portrait, and the same value pads
            // the RecyclerView itself.
            int spacing = DensityUtil.dpToPx(activity, landscape? 16 : 2);
            decoration = new GridSpacingDecoration(spacing, spacing);
            recyclerView.setPadding(spacing, spacing, spacing, spacing);
            recyclerView.addItemDecoration(decoration);
        } else {
            // The list uses a divider inset 16 dp from the start, and the grid padding is cleared.
            decoration = new DecorationBuilders.DividerDecorationBuilder(activity).setColorRes(R.color.list_divider_color).setHeight(1).setPaddingStart(DensityUtil.dpToPx(activity, 16)).build();
            recyclerView.addItemDecoration(decoration);
            recyclerView.setPadding(0, 0, 0, 0);
        }
        recyclerView.setTag(R.id.id_recycler_divider, decoration);
    }

    /**
     * The scroll position is kept in CacheStore under these keys, followed by the setId, and is
     * only read back when both have been stored.
     */
    private static final String LIST_LAST_OFFSET = "FragmentAlbum_lastOffset";
    private static final String LIST_LAST_INDEX = "FragmentAlbum_lastPosition";
    private void restoreScrollPosition() {
        Object position = CacheStore.get(LIST_LAST_INDEX + setId, true);
        Object offset = CacheStore.get(LIST_LAST_OFFSET + setId, true);
        if (position != null && offset != null) {
            int positionValue = (Integer) position;
            int offsetValue = (Integer) offset;
            // GridLayoutManager extends LinearLayoutManager, so this restores grid positions too.
            if (layoutManager instanceof LinearLayoutManager) {
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(positionValue, offsetValue);
            }
        }
    }

    private void saveScrollPosition() {
        // The first child's top and adapter position are stored; for example, position 12 with top
        // -40 is restored as a scroll to 12 with offset -40. At the very top (0, 0) nothing is
        // written, so any earlier stored value remains.
        View firstVisibleView = layoutManager.getChildAt(0);
        if (firstVisibleView != null) {
            int offset = firstVisibleView.getTop();
            int currentPosition = layoutManager.getPosition(firstVisibleView);
            if (offset != 0 || currentPosition != 0) {
                CacheStore.put(LIST_LAST_OFFSET + setId, offset);
                CacheStore.put(LIST_LAST_INDEX + setId, currentPosition);
            }
        }
    }


    public void showMoreMenu(View anchorView) {
        // The popup receives the adapter's current list, which is null before the first load.
        new MusicSetsMenuPopup((BaseActivity) activity, setId, adapter.musicSets).show(anchorView);
    }


    /**
     * Adapter positions include ad slots, and NativeAdAdapter converts between adapter and data
     * positions.
     */
    private class MusicSetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private boolean gridMode;
        private LayoutInflater inflater;
        private List<MusicSet> musicSets;

        public MusicSetAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setData(List<MusicSet> items) {
            musicSets = items;
            notifyDataSetChanged();
        }

        public void setGridMode(boolean gridMode) {
            this.gridMode = gridMode;
        }

        @Override
        public int getItemCount() {
            // musicSets stays null until setData first runs, and its size is converted to an
            // adapter count that includes ad slots.
            return adManager.toAdapterPositionAfterAds(CollectionUtil.size(musicSets));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // View type 5000 marks ad slots. Grid rows use type 2, and list rows use the default
            // type from super, which is 0.
            if (adManager.isAdItem(position)) {
                return 5000;
            }
            return gridMode ? 2 : super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Ad holders are bound when they are created, so they are skipped here.
            if (holder.getItemViewType() == 5000) {
                return;
            }
            // The adapter position is mapped back to an index in musicSets before lookup.
            MusicSet musicSet = musicSets.get(adManager.toDataPosition(position));
            ((MusicSetViewHolder) holder).bind(musicSet, gridMode);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 5000) {
                NativeAdAdapter.NativeAdHolder adHolder = new NativeAdAdapter.NativeAdHolder(adManager.addAdContainer(R.layout.layout_native_banner_item));
                adHolder.bind(ThemeManager.getInstance().getCurrentTheme());
                return adHolder;
            }
            // Grid mode uses the grid item layout. Otherwise set -6 uses the folder row and
            // everything else the album row.
            int layoutRes = gridMode ? R.layout.fragment_album_grid_item : (setId == -6 ? R.layout.fragment_folder_list_item : R.layout.fragment_album_list_item);
            return new MusicSetViewHolder(inflater.inflate(layoutRes, parent, false));
        }
    }

    private class MusicSetViewHolder extends ItemHolders.BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {
        MusicSet musicSet;
        ImageView coverView;
        ImageView menuButton;
        TextView titleView;
        TextView artistView;
        TextView descView;

        public MusicSetViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.music_item_album);
            menuButton = itemView.findViewById(R.id.music_item_menu);
            titleView = itemView.findViewById(R.id.music_item_title);
            artistView = itemView.findViewById(R.id.music_item_artist);
            descView = itemView.findViewById(R.id.music_item_des);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(MusicSet musicSet, boolean gridMode) {
            this.musicSet = musicSet;

            int iconRes;
            // An item with id -6 shows the last path segment as its title, and its folder icon
            // depends on whether the path lies outside primary storage. For example,
            // "/sdcard/Music" is titled "Music", while the artist line shows the full name.
            if (musicSet.getId() == -6) {
                iconRes = DefaultIcons.getFolderIcon(FileUtils.isOutsidePrimaryStorage(musicSet.getName()));
                titleView.setText(new File(musicSet.getName()).getName());
            } else {
                iconRes = DefaultIcons.getIconForTypeAndSize(musicSet.getId(), gridMode);
                titleView.setText(musicSet.getName());
            }
            ImageLoader.loadMusicSetCover(coverView, musicSet, iconRes);

            // Items -14 and -16 open other screens when clicked, so their artist line and menu
            // button are hidden.
            boolean hideMenu = musicSet.getId() == -14 || musicSet.getId() == -16;
            ViewUtils.setGone(artistView, hideMenu);
            ViewUtils.setGone(menuButton, hideMenu);
            // descView exists only in some layouts. It is hidden by default and shown again only
            // for id -6.
            if (descView != null) {
                ViewUtils.setGone(descView, true);
            }

            if (musicSet.getId() == -4) {
                artistView.setText(MusicSetUtil.formatSetSubtitle(musicSet));
            } else if (musicSet.getId() == -6) {
                artistView.setText(musicSet.getName());
                if (descView != null) {
                    descView.setText(MusicSetUtil.formatTrackCount(musicSet.getMusicCount()));
                    descView.setVisibility(View.VISIBLE);
                }
            } else {
                artistView.setText(MusicSetUtil.formatTrackCount(musicSet.getMusicCount()));
            }
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                PlaylistMenuDialog.newInstance(musicSet).show(getHostFragmentManager(), null);
            } else {
                if (musicSet.getId() == -14) {
                    ActivityHiddenFolders.start(activity);
                } else if (musicSet.getId() == -16) {
                    ActivityMusicDirectory.start(activity);
                } else {
                    // The scroll position is saved before the album opens, so onResume can return
                    // to it.
                    saveScrollPosition();
                    ActivityRelativeAlbum.startAlbum(activity, musicSet, false);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Long press opens the editor with the whole list for every item except -14 and -16,
            // and always consumes the event.
            if (musicSet.getId() != -14 && musicSet.getId() != -16) {
                ActivityMusicSetEdit.start(activity, setId, adapter.musicSets, musicSet);
            }
            return true;
        }
    }

    @Override
    public void onEvent(Object message) {
        super.onEvent(message);
        // Either event reloads the whole list through loadData.
        if (message instanceof EnabledState || message instanceof FlagEvent) {
            startLoad();
        }
    }
}
