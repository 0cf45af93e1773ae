/*
 * Drives a selectable list of one music set's tracks, with optional drag sorting. The source list
 * from setMusics is filtered by a title keyword into displayMusics, and only that filtered list
 * backs positions and binding. Selections live in a separate insertion-ordered set, which survives
 * filtering and is pruned to tracks still in the source. When drag is enabled, a touch on the
 * handle starts an ItemTouchHelper drag, and each move swaps both lists. A task 1500 ms later
 * saves the new order for the set and refreshes music list fragments on the main thread.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.AudioController;
import app.audio.DisplayConfig;
import app.audio.MusicFormat;
import app.home.fragment.MusicListFragment;
import app.image.ImageLoader;
import app.music.ShareHelper;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.base.Refreshable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import media.adfree.music.mp3player.R;

import app.drag.DragCallback;
import app.drag.ItemMoveAdapter;
import app.drag.ItemTouchViewHolder;

import theme.ThemeManager;

import app.task.TaskScheduler;
import app.data.AsyncRunner;
import app.data.MusicDataManager;
import app.util.CollectionUtil;
import app.util.MainThreadExecutor;
import util.ViewUtils;

public class MusicEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveAdapter {


    private MusicSet musicSet;
    private List<Music> musics;
    /**
     * Fixed at construction; it decides whether the ItemTouchHelper exists and whether holders
     * show and listen on the drag handle.
     */
    private final boolean dragEnabled;
    /**
     * Only created when dragEnabled, so the handle's touch listener that uses it is attached only
     * in that case.
     */
    private ItemTouchHelper touchHelper;
    private LayoutInflater inflater;
    /**
     * A LinkedHashSet keeps selection order and ignores duplicate adds; it may hold tracks the
     * current filter hides.
     */
    private final Set<Music> selectedMusics;
    /**
     * The filtered view that adapter positions refer to; rebuilt by filter and reordered in step
     * with musics during a drag.
     */
    private final List<Music> displayMusics;
    private SelectionListener selectionListener;
    private String keyword;
    private final int highlightColor;
    private final RecyclerView recyclerView;

    public MusicEditAdapter(RecyclerView recyclerView, LayoutInflater inflater, MusicSet musicSet, boolean dragEnabled) {
        this.recyclerView = recyclerView;
        this.inflater = inflater;
        this.musicSet = musicSet;
        this.dragEnabled = dragEnabled;
        selectedMusics = new LinkedHashSet<>();
        displayMusics = new ArrayList<>();
        highlightColor = ThemeManager.getInstance().getCurrentTheme().getColor();
        if (dragEnabled) {
            // Long-press drag is turned off so a drag can only begin from the handle touch in
            // onTouch.
            DragCallback dragCallback = new DragCallback(null);
            dragCallback.setLongPressDragEnabled(false);
            touchHelper = new ItemTouchHelper(dragCallback);
            touchHelper.attachToRecyclerView(this.recyclerView);
        }
    }

    private class MusicEditHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder, View.OnTouchListener {
        ImageView dragView;
        ImageView albumView;
        ImageView qualityView;
        TextView titleView, artistView;
        ImageView menuView;

        Music music;

        MusicEditHolder(View view) {
            super(view);
            dragView = view.findViewById(R.id.music_item_drag);
            albumView = view.findViewById(R.id.music_item_album);
            menuView = view.findViewById(R.id.music_item_menu);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            qualityView = view.findViewById(R.id.music_item_quality_flag);
            itemView.setOnClickListener(this);
            ThemeManager.getInstance().applyTheme(view);
            if (dragEnabled) {
                dragView.setVisibility(View.VISIBLE);
                dragView.setOnTouchListener(this);
            } else {
                dragView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1.0f);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        void bind(Music music, boolean selected) {
            this.music = music;
            ImageLoader.loadMusicCoverDefault(albumView, music, 2);
            // The current keyword is highlighted in both title and artist with the theme color,
            // though filtering matches titles only.
            titleView.setText(ShareHelper.highlightQuery(music.getTitle(), keyword, highlightColor));
            artistView.setText(ShareHelper.highlightQuery(music.getArtist(), keyword, highlightColor));
            menuView.setSelected(selected);
            itemView.setAlpha(1.0f);
            if (qualityView != null) {
                int qualityFlag = MusicFormat.getQualityFlagRes(music);
                // A flag resource of 0 means there is no badge for the track's format, so the view
                // is hidden even when badges are enabled.
                boolean showQuality = DisplayConfig.isQualityFlagShown() && qualityFlag != 0;
                ViewUtils.setGone(qualityView, !showQuality);
                if (showQuality) {
                    qualityView.setImageResource(qualityFlag);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The menu view's selected state decides the toggle, and the shared set is then
            // brought in line with it.
            menuView.setSelected(!menuView.isSelected());
            if (menuView.isSelected()) {
                selectedMusics.add(music);
            } else {
                selectedMusics.remove(music);
            }
            if (selectionListener != null) {
                selectionListener.onSelectionCountChanged(selectedMusics.size());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Reordering is only possible while the list is not filtered
            if (event.getAction() == MotionEvent.ACTION_DOWN && TextUtils.isEmpty(keyword)) {
                RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
                // The touch is consumed without dragging while item animations run, so a drag
                // never starts mid-animation.
                if (itemAnimator != null && itemAnimator.isRunning()) {
                    return true;
                }
                touchHelper.startDrag(this);
                return true;
            }
            // Other actions, and any touch while a keyword is set, are not consumed and reach the
            // row normally.
            return false;
        }
    }

    private boolean isNotInSource(Music music) {
        // setMusics uses this to drop selections that are no longer in the new source list.
        return !musics.contains(music);
    }

    @Override
    public void onItemMove(final int fromPosition, final int toPosition) {
        // Indexes are checked against musics, not displayMusics; the two match in size and order
        // while unfiltered, which is when drag is offered.
        if (CollectionUtil.isOutOfRange(musics, fromPosition) || CollectionUtil.isOutOfRange(musics, toPosition)) {
            return;
        }
        Collections.swap(musics, fromPosition, toPosition);
        // Drag is only offered while unfiltered, so the shown list has the same order to swap.
        Collections.swap(displayMusics, fromPosition, toPosition);
        // Runs 1500 ms later under a key that includes this adapter's hash, so the key differs per
        // adapter instance.
        TaskScheduler.schedule("updateMusicSort" + this.hashCode(), new Runnable() {
            @Override
            public void run() {
                // The snapshot is taken when the task fires, so swaps made afterwards do not
                // change the list handed to the background write.
                final List<Music> copy = new ArrayList<>(musics);
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        MusicDataManager.getInstance().updateMusicSort(copy, musicSet.getId());
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // After the write, only listeners that are MusicListFragment
                                // instances are refreshed.
                                for (Refreshable refreshable : AudioController.getInstance().getListeners()) {
                                    if (refreshable instanceof MusicListFragment) {
                                        refreshable.refresh();
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }, 1500);
    }

    @Override
    public int getItemCount() {
        return displayMusics.size();
    }

    public void addToSelection(Music music) {
        this.selectedMusics.add(music);
        // Rebinds every row so the added track shows as selected if it is visible.
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedMusics.size());
        }
    }

    /**
     * Titles and the query are compared lower-cased. Null source leaves nothing shown; an
     * empty query shows everything. Callers must notify the adapter.
     */
    public void filter(String query) {
        // Cleared first so a null source leaves the list empty rather than stale.
        displayMusics.clear();
        if (musics == null) {
            return;
        }
        if (TextUtils.isEmpty(query)) {
            displayMusics.addAll(musics);
        } else {
            for (Music music : musics) {
                // Tracks with a null title never match; for example, query "day" keeps "Lovely
                // Day".
                if (music.getTitle() != null && music.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    displayMusics.add(music);
                }
            }
        }
    }

    public void clearSelection() {
        selectedMusics.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedMusics.size());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Music music = displayMusics.get(position);
        ((MusicEditHolder) holder).bind(music, selectedMusics.contains(music));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicEditHolder(inflater.inflate(R.layout.activity_music_edit_list_item, parent, false));
    }

    /**
     * Returns the live set, so a caller's changes alter the adapter's selection without a notify
     * or listener call.
     */
    public Set<Music> getSelectedMusics() {
        return selectedMusics;
    }

    /**
     * Only shown tracks are checked. For example, 3 shown and all 3 selected gives true even if
     * hidden tracks are unselected; an empty list gives false.
     */
    public boolean isAllSelected() {
        if (!displayMusics.isEmpty()) {
            for (Music music : displayMusics) {
                if (!selectedMusics.contains(music)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The keyword drives filtering, the highlight in bind, and whether onTouch may start a drag.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        filter(keyword);
        notifyDataSetChanged();
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void selectAll(boolean selected) {
        if (displayMusics.isEmpty()) {
            return;
        }
        if (selected) {
            // Selecting adds the shown tracks to any existing selection, but deselecting clears
            // every selection, including hidden tracks.
            selectedMusics.addAll(displayMusics);
        } else {
            selectedMusics.clear();
        }
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedMusics.size());
        }
    }

    public void setMusics(List<Music> musics) {
        this.musics = musics;
        // Runs after musics is assigned because isNotInSource reads it; the listener hears only
        // when at least one selection was dropped.
        int removeCount = CollectionUtil.removeIf(selectedMusics, this::isNotInSource);
        filter(keyword);
        notifyDataSetChanged();
        if (removeCount > 0 && selectionListener != null) {
            selectionListener.onSelectionCountChanged(selectedMusics.size());
        }
    }
}
