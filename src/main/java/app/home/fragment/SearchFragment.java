/*
 * Shows a searchable list of songs and song sets in four collapsible groups, with a search field
 * placed in the toolbar. onViewCreated builds the field, the recycler view and the adapter, then
 * calls refresh, which runs the base class load; loadData builds the groups and onDataLoaded hands
 * them to the adapter. Each text change filters the adapter, and the empty view follows the
 * adapter's item count after every load and filter. A click on a song plays it with a queue taken
 * from the first group, a click on a set opens it, and a click on an item's menu view opens a
 * dialog instead.
 */
package app.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SearchView;
import com.prisario.music.view.recycle.DecorationBuilders;
import com.prisario.music.view.recycle.MusicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.dialog.MusicDetailDialog;
import app.dialog.PlaylistMenuDialog;
import app.music.MusicPreferences;
import app.musiclist.ItemGroup;
import app.musiclist.ListItem;
import app.musiclist.MusicItem;
import app.musiclist.MusicListAdapter;
import app.musiclist.MusicSetItem;

import app.ui.fragment.BaseListFragment;
import widget.EmptyStateView;
import app.data.MusicDataManager;

import media.adfree.music.mp3player.R;

import app.util.CollectionUtil;
import app.util.KeyboardHelper;

public class SearchFragment extends BaseListFragment implements SearchView.OnQueryTextListener, MusicListAdapter.ItemClickListener {

    private MusicListAdapter searchAdapter;
    /**
     * Used both to fetch the tracks in loadData and as the context passed to the song detail
     * dialog.
     */
    private MusicSet musicSet = MusicSet.getDefault();
    private EmptyStateView emptyHelper;
    private SearchView searchView;
    private MusicRecyclerView recyclerView;

    /**
     * Does nothing until onViewCreated has made the adapter; afterwards the empty view shows when
     * no items remain, for example when a query matches nothing.
     */
    private void updateEmptyState() {
        if (searchAdapter != null) {
            if (searchAdapter.getItemCount() > 0) {
                emptyHelper.hide();
            } else {
                emptyHelper.show();
            }
        }
    }

    private void clearFocusDelayed() {
        ViewGroup vg = activity.findViewById(android.R.id.content);
        // Posted on the content root, so focus is cleared 50 ms later rather than at once.
        vg.postDelayed(new Runnable() {
            @Override
            public void run() {
                vg.clearFocus();
            }
        }, 50);
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    // Songs of the first group, used as the play queue; null when the first group holds no songs
    private List<Music> collectMusics(MusicListAdapter adapter, boolean filteredOnly) {
        List<ItemGroup> itemGroups = adapter.getGroups();
        if (CollectionUtil.size(itemGroups) == 0) {
            return null;
        }
        // With filteredOnly only the items matching the current query are taken; otherwise every
        // item of the group is taken, whatever was typed.
        List<? extends ListItem> listItems = filteredOnly ? itemGroups.get(0).getFilteredItems() : itemGroups.get(0).getAllItems();
        if (CollectionUtil.size(listItems) == 0) {
            return null;
        }
        // Only the first item's type is checked, so a first group holding sets yields null rather
        // than a queue.
        if (!(listItems.get(0) instanceof MusicItem)) {
            return null;
        }
        return CollectionUtil.map(listItems, musicItem -> toMusic(musicItem));
    }

    private static Music toMusic(ListItem item) {
        return ((MusicItem) item).getMusic();
    }

    @Override
    public void close() {
        // The keyboard is hidden before the base close, so the toolbar's back button, which calls
        // close, also dismisses it.
        KeyboardHelper.hideSoftInput(searchView.getEditText(), activity);
        super.close();
    }

    @Override
    protected void onDataLoaded(Object key, Object data) {
        // The cast assumes data is a List<ItemGroup>, the type loadData returns.
        List<ItemGroup> groups = (List<ItemGroup>) data;
        searchAdapter.setGroups(groups);
        updateEmptyState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        setupToolbar(activity, null, R.drawable.vector_menu_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        searchView = new SearchView(activity);
        searchView.setOnQueryTextListener(this);
        // After 100 ms the field takes focus and the soft keyboard opens, so typing can start
        // without a tap.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                EditText editText = searchView.getEditText();
                editText.requestFocus();
                KeyboardHelper.showSoftInput(editText, activity);
            }
        }, 100);
        Toolbar.LayoutParams params = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getToolbar().addView(searchView, params);

        recyclerView = view.findViewById(R.id.recyclerview);
        // Pairs the list with the empty layout; updateEmptyState switches between them.
        emptyHelper = new EmptyStateView(recyclerView, view.findViewById(R.id.layout_list_empty));

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        recyclerView.addItemDecoration(new DecorationBuilders.DividerDecorationBuilder(activity)
                .setColorRes(R.color.list_divider_color)
                .setHeight(1)
                .build());

        searchAdapter = new MusicListAdapter(activity);
        searchAdapter.setItemClickListener(this);
        recyclerView.setAdapter(searchAdapter);
        // Runs last, because loadData reads searchAdapter.
        refresh();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The query is trimmed and lowercased first, so "  Rock " filters as "rock".
        searchAdapter.applyFilter(newText.trim().toLowerCase());
        updateEmptyState();
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the keyboard, because filtering already happened on each change.
        KeyboardHelper.hideSoftInput(searchView.getEditText(), activity);
        return false;
    }

    @Override
    protected List<ItemGroup> loadData(Object key) {
        // The groups now shown are copied so each section keeps its expanded state across a
        // reload.
        List<ItemGroup> currentGroups = new ArrayList<>();
        if (searchAdapter.getSectionCount() > 0) {
            currentGroups.addAll(searchAdapter.getGroups());
        }
        List<ItemGroup> groups = new ArrayList<>(3);
        ItemGroup itemGroup = new ItemGroup(R.string.tracks);
        itemGroup.setMusics(MusicDataManager.getInstance().getMusicList(musicSet));
        // Matched by index: on the first load currentGroups is empty, so 0 <= 0 expands the group;
        // on a reload group 0 takes the old group 0's state, so the order of the four groups must
        // stay fixed.
        itemGroup.setExpanded(currentGroups.size() <= 0 || currentGroups.get(0).isExpanded());
        groups.add(itemGroup);

        itemGroup = new ItemGroup(R.string.albums);
        itemGroup.setMusicSets(MusicDataManager.getInstance().getMusicSetList(-5));
        itemGroup.setExpanded(currentGroups.size() <= 1 || currentGroups.get(1).isExpanded());
        groups.add(itemGroup);

        itemGroup = new ItemGroup(R.string.artists);
        itemGroup.setMusicSets(MusicDataManager.getInstance().getMusicSetList(-4));
        itemGroup.setExpanded(currentGroups.size() <= 2 || currentGroups.get(2).isExpanded());
        groups.add(itemGroup);

        itemGroup = new ItemGroup(R.string.folders);
        itemGroup.setMusicSets(MusicDataManager.getInstance().getMusicSetList(-6));
        itemGroup.setExpanded(currentGroups.size() <= 3 || currentGroups.get(3).isExpanded());
        groups.add(itemGroup);
        return groups;
    }

    @Override
    public void onItemClick(View view, ListItem listItem) {
        // Every click hides the keyboard, whatever item or view was hit.
        KeyboardHelper.hideSoftInput(searchView.getEditText(), activity);
        if (listItem.isSong()) {
            Music music = ((MusicItem) listItem).getMusic();
            if (view.getId() == R.id.music_item_menu) {
                MusicDetailDialog.newInstance(music, musicSet).show(getHostFragmentManager(), null);
                return;
            }
            // A stored value of 1 limits the queue to songs matching the current query; any other
            // value takes all songs of the first group. The queue is null when collectMusics finds
            // no songs.
            int queueWhenSearching = MusicPreferences.getInstance().getQueueForSearching();
            List<Music> queue = collectMusics(searchAdapter, queueWhenSearching == 1);
            AudioController.getInstance().setMusicAtMusic(queue, music, 2);

        } else {
            // Every item that is not a song is cast to MusicSetItem.
            MusicSet set = ((MusicSetItem) listItem).getMusicSet();
            if (view.getId() == R.id.music_item_menu) {
                PlaylistMenuDialog.newInstance(set).show(getHostFragmentManager(), null);
                return;
            }
            ActivityRelativeAlbum.startAlbum(activity, set, true);
        }
    }

    @Override
    public void onMusicChanged(Music music) {
        // Rebinds every row without reloading data, then clears focus.
        searchAdapter.notifyItemRangeChanged(0, searchAdapter.getItemCount());
        clearFocusDelayed();
    }

    @Override
    public void refresh() {
        // Reloads by startLoad, which leads to loadData and then onDataLoaded.
        startLoad();
    }
}
