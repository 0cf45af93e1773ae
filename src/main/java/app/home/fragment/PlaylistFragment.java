/*
 * Lists the user's playlists below four built-in sets that MusicSetUtil creates, and lets the user
 * open, reorder and manage them. loadData builds the full list, or only rebuilds the sets for rows
 * 2 and 3 when called with the "TASK_UPDATE_COUNT" key. onDataLoaded then either replaces the
 * adapter's list or patches those two rows in place. Drag-and-drop goes through
 * PlaylistAdapter.onItemMove, which rewrites sort values and saves them on a background task. The
 * scroll position is saved when a set is opened and reapplied after each load through CacheStore.
 */
package app.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.CountUpdateEvent;
import app.ui.fragment.BaseListFragment;
import app.dialog.NewPlaylistDialog;
import app.dialog.PlaylistMenuDialog;
import app.image.DefaultIcons;
import app.image.ImageLoader;
import app.music.AppExitHelper;
import app.music.MusicPreferences;
import app.music.MusicSetUtil;
import app.music.ToolbarStyler;
import app.popup.PlaylistsMenuPopup;

import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.activity.ActivitySearch;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.activity.base.BaseActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.DecorationBuilders;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.drag.DragCallback;
import app.drag.DragCallback.ItemDragFilter;
import app.recycler.ItemHolders.BaseViewHolder;
import app.drag.ItemMoveAdapter;
import app.drag.ItemTouchViewHolder;

import media.adfree.music.mp3player.R;

import app.data.AsyncRunner;
import app.data.MusicDataManager;

import app.util.AppStateUtils;
import app.util.CacheStore;
import app.util.DensityUtil;
import app.util.MainThreadExecutor;
import util.StatusBarUtil;

/**
 * The fragment is its own toolbar menu listener, and the host activity must be a MainActivity,
 * since the navigation click and the guide both cast to it.
 */
public class PlaylistFragment extends BaseListFragment implements Toolbar.OnMenuItemClickListener {

    private PlaylistAdapter adapter;
    private MusicRecyclerView recyclerView;
    /**
     * Kept as a field so saveScrollPosition and restoreScrollPosition can read and set the first
     * visible row.
     */
    private LinearLayoutManager layoutManager;

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    public void onViewCreated(final View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        StatusBarUtil.applyStatusBarHeight(statusBarView);
        toolbar.setTitle(R.string.playlists);
        toolbar.setNavigationIcon(R.drawable.vector_menu_left);
        toolbar.setNavigationOnClickListener(v -> ((MainActivity) activity).openDrawer());
        ToolbarStyler.apply(toolbar);
        // The shared main menu is inflated and its appwall entry is hidden on this page.
        toolbar.inflateMenu(R.menu.menu_fragment_main);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_appwall).setVisible(false);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        adapter = new PlaylistAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DecorationBuilders.DividerDecorationBuilder(activity)
                .setColorRes(R.color.list_divider_color)
                .setHeight(1)
                .setPaddingStart(DensityUtil.dpToPx(activity, 16))
                .build());
        new ItemTouchHelper(new DragCallback(new ItemDragFilter() {
            // the four built-in sets at the top cannot be dragged
            @Override
            public boolean canDrag(int position) {
                return position > 3;
            }
        })).attachToRecyclerView(recyclerView);
        // Starts the full load with no key, which fills the adapter through onDataLoaded.
        refresh();
        // The guide flag is cleared before the guide is shown, so a later view creation does not
        // show it again.
        if (MusicPreferences.getInstance().isShowGuide()) {
            MusicPreferences.getInstance().setShowGuide(false);
            ((MainActivity) activity).showGuide();
        }
    }


    @Override
    public void refresh() {
        // A load with no key, so loadData takes the full-list branch rather than the count update.
        startLoad();
    }

    @Override
    protected Object loadData(Object key) {
        // With the count-update key only the sets that sit at indices 2 and 3 of the full list are
        // rebuilt with fresh counts, in that same order, matching the two slots onDataLoaded
        // overwrites.
        if ("TASK_UPDATE_COUNT".equals(key)) {
            List<MusicSet> sets = new ArrayList<>(2);
            MusicSet recentPlay = MusicSetUtil.createRecentPlaySet(activity);
            MusicDataManager.getInstance().loadMusicCount(recentPlay);
            MusicSet mostPlay = MusicSetUtil.createMostPlaySet(activity);
            MusicDataManager.getInstance().loadMusicCount(mostPlay);
            sets.add(recentPlay);
            sets.add(mostPlay);
            return sets;
        }
        // Full load: the four built-in sets come first in fixed order, then the stored playlists,
        // so n playlists yield n + 4 entries. Row indices 0 to 3 in the drag filter, the view
        // types and the count update all rely on this order.
        MusicSet favorite = MusicSetUtil.createFavoriteSet(activity);
        favorite.setMusicCount(MusicDataManager.getInstance().loadMusicCount(1));
        MusicSet recentAdd = MusicSetUtil.createRecentAddSet(activity);
        MusicDataManager.getInstance().loadMusicCount(recentAdd);
        MusicSet recentPlay = MusicSetUtil.createRecentPlaySet(activity);
        MusicDataManager.getInstance().loadMusicCount(recentPlay);
        MusicSet mostPlay = MusicSetUtil.createMostPlaySet(activity);
        MusicDataManager.getInstance().loadMusicCount(mostPlay);
        List<MusicSet> playlists = MusicDataManager.getInstance().getMusicSets(false);
        List<MusicSet> sets = new ArrayList<>(playlists.size() + 4);
        sets.add(favorite);
        sets.add(recentAdd);
        sets.add(recentPlay);
        sets.add(mostPlay);
        sets.addAll(playlists);
        return sets;
    }

    @Override
    protected void onDataLoaded(Object key, Object result) {
        if (adapter != null) {
            // Only rows 2 and 3 are replaced, keeping the rest of the list and any drag order. The
            // count check skips this while no list is loaded and getItemCount returns 0.
            if ("TASK_UPDATE_COUNT".equals(key)) {
                if (adapter.getItemCount() > 3) {
                    List<MusicSet> list = (List<MusicSet>) result;
                    adapter.sets.set(2, list.get(0));
                    adapter.sets.set(3, list.get(1));
                    adapter.notifyItemChanged(2);
                    adapter.notifyItemChanged(3);
                }
            } else {
                adapter.setSets((List<MusicSet>) result);
            }
        }
        // Runs after both kinds of load, so a position saved by saveScrollPosition is applied once
        // data is present.
        restoreScrollPosition();
    }

    @Override
    public void resetFloatingViewState(CustomFloatingActionButton button,
                                    RecyclerLocationView locationView) {
        super.resetFloatingViewState(button, locationView);
        if (button != null) {
            // Binds the floating button to this list; its click opens the new-playlist dialog with
            // argument 0.
            button.attachRecyclerView(recyclerView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewPlaylistDialog.newTargetInstance(0).show(getHostFragmentManager(), null);
                }
            });
        }
    }

    protected void restoreScrollPosition() {
        // Both the position and the offset must be stored; if either is missing, the list keeps
        // its current scroll.
        Object position = CacheStore.get("FragmentPlaylist_lastPosition", true);
        Object offset = CacheStore.get("FragmentPlaylist_lastOffset", true);
        if (position == null || offset == null) {
            return;
        }
        layoutManager.scrollToPositionWithOffset((Integer) position, (Integer) offset);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        notifyMainShownIfVisible();
    }

    /**
     * Called from both onHiddenChanged and onResume, so the exit helper hears about the main page
     * only once the fragment is both shown and resumed, whichever of the two happens last.
     */
    private void notifyMainShownIfVisible() {
        if (!isHidden() && isResumed()) {
            AppExitHelper.onMainShown(activity);
        }
    }

    private void saveScrollPosition() {
        // Uses the first laid-out child's adapter position and its top edge in pixels. For
        // example, row 5 drawn 40 px above the top saves position 5 and offset -40, which
        // scrollToPositionWithOffset later restores. At the very top (position 0, offset 0)
        // nothing is written, so earlier saved values stay.
        View currentView = layoutManager.getChildAt(0);
        if (currentView != null) {
            int top = currentView.getTop();
            int position = layoutManager.getPosition(currentView);
            if (top != 0 || position != 0) {
                CacheStore.put("FragmentPlaylist_lastOffset", top);
                CacheStore.put("FragmentPlaylist_lastPosition", position);
            }
        }
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Always returns true, so the toolbar treats every item as handled, including ones with no
        // case here.
        switch (item.getItemId()) {
            case R.id.menu_search:
                if (AppStateUtils.isClickAllowed()) ActivitySearch.startSearch(activity);
                break;
            case R.id.menu_more:
                // The popup needs the on-screen view of the menu item as its anchor; if the
                // toolbar has not created one, nothing opens.
                View view = toolbar.findViewById(item.getItemId());
                if (view == null) return true;
                showMoreMenu(view);
                break;
        }
        return true;
    }

    /**
     * The playlists menu (select, sort, new list, backup ...) at anchor; the library page's
     * playlists tab opens it from its own toolbar.
     */
    public void showMoreMenu(View anchor) {
        // The popup gets the same list object the adapter shows, not a copy.
        new PlaylistsMenuPopup((BaseActivity) activity, adapter.sets).show(anchor);
    }

    private void requestCountUpdate() {
        // A keyed load that refreshes only rows 2 and 3 instead of rebuilding the whole list.
        startLoad("TASK_UPDATE_COUNT");
    }

    @Override
    public void onResume() {
        super.onResume();
        notifyMainShownIfVisible();
    }

    @Override
    public void onMusicChanged(Music music) {
        super.onMusicChanged(music);
        // Each track change schedules that two-row count update 500 ms later on the main thread.
        MainThreadExecutor.getInstance().postDelayed(this::requestCountUpdate, 500);
    }

    @Override
    public void onEvent(Object event) {
        // A CountUpdateEvent triggers the full reload, not the two-row update.
        if (event instanceof CountUpdateEvent) {
            refresh();
        }
    }

    /**
     * Holds the MusicSet list built by loadData plus one trailing spacer row. The list object is
     * replaced by setSets and changed in place by onDataLoaded and onItemMove.
     */
    private class PlaylistAdapter extends RecyclerView.Adapter<BaseViewHolder> implements ItemMoveAdapter {
        private List<MusicSet> sets;

        private LayoutInflater inflater;

        PlaylistAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void setSets(List<MusicSet> sets) {
            this.sets = sets;
            this.notifyDataSetChanged();
        }

        // one extra item for the trailing space
        @Override
        public int getItemCount() {
            return sets == null ? 0 : sets.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Example with 6 sets: getItemCount is 7, rows 0 to 3 get type 0, rows 4 and 5 get
            // type 1, and row 6 gets type 2 (the spacer). Types 0 and 1 both inflate the same
            // album row in onCreateViewHolder.
            if (position <= 3) return 0;
            return position == getItemCount() - 1 ? 2 : 1;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            int type = holder.getItemViewType();
            // The spacer has no set behind it, so there is nothing to bind.
            if (type == 2) return;
            AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
            MusicSet set = sets.get(position);
            albumHolder.musicSet = set;
            // Sets with an id above 1 load a cover, with the type-2 default icon as fallback.
            // Other sets show only a placeholder chosen by their own id.
            if (set.getId() > 1) {
                ImageLoader.loadMusicSetCover(albumHolder.albumImage, set, DefaultIcons.getIconForTypeAndSize(2, false));
            } else {
                ImageLoader.loadPlaceholder(albumHolder.albumImage,
                        DefaultIcons.getIconForTypeAndSize(set.getId(), false));
            }
            albumHolder.titleView.setText(set.getName());
            // Counts of 0 and 1 both take the singular string, so an empty set shows "0 track".
            if (set.getMusicCount() > 1) {
                albumHolder.artistView.setText(set.getMusicCount() + " " + activity.getString(R.string.tracks));
            } else {
                albumHolder.artistView.setText(set.getMusicCount() + " " + activity.getString(R.string.track));
            }
            // Resets the alpha that onItemSelected lowers, since holders are recycled.
            albumHolder.itemView.setAlpha(1);
        }

        @Override
        public void onItemMove(final int fromPosition, final int toPosition) {
            // The trailing spacer (position sets.size()) has no set to swap.
            if (sets != null && fromPosition < sets.size() && toPosition < sets.size()) {
                // After the swap, every set in the list, built-in ones included, gets sort = index
                // + 1. For example, swapping rows 4 and 5 gives the set now at row 4 a sort of 5.
                // The copy fixes the list order handed to the background task, so later swaps on
                // the UI thread don't reorder it while updatePlaylistSort runs.
                Collections.swap(sets, fromPosition, toPosition);
                final List<MusicSet> updateList = new ArrayList<>(sets);
                for (int i = 0; i < updateList.size(); i++) {
                    updateList.get(i).setSort(i + 1);
                }
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDataManager.getInstance().updatePlaylistSort(updateList);
                    }
                });
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 2) {
                return new SpaceViewHolder(inflater.inflate(R.layout.fragment_play_list_space_item, parent, false));
            }
            return new AlbumViewHolder(inflater.inflate(R.layout.fragment_album_list_item, parent, false));
        }

    }


    /**
     * Row for one MusicSet; musicSet is set on each bind and used by both click targets.
     */
    private class AlbumViewHolder extends BaseViewHolder implements ItemTouchViewHolder, View.OnClickListener {
        ImageView albumImage;

        TextView titleView;

        TextView artistView;

        ImageView menuButton;

        MusicSet musicSet;

        public AlbumViewHolder(View view) {
            super(view);
            albumImage = view.findViewById(R.id.music_item_album);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            menuButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1);
        }

        @Override
        public void onItemSelected() {
            // Dims the row to 0.8 alpha while it is dragged; onItemClear and each bind set it back
            // to 1.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onClick(View v) {
            // The menu button opens the set's menu dialog. Any other click on the row first saves
            // the scroll position, so the next load returns the list to the same row.
            if (v == menuButton) {
                PlaylistMenuDialog.newInstance(musicSet).show(getHostFragmentManager(), null);
            } else {
                saveScrollPosition();
                ActivityRelativeAlbum.startAlbum(activity, musicSet, false);
            }
        }

    }

    /**
     * Empty row at the end of the list; it only holds its inflated layout.
     */
    private class SpaceViewHolder extends BaseViewHolder {

        public SpaceViewHolder(View view) {
            super(view);
        }

    }

}
