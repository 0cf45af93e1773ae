/*
 * Shows the player's current queue from AudioController and highlights the playing track. The user
 * can reorder rows with a drag handle, play or favorite a track, open a track's menu, and clear or
 * save the whole queue. Each drag step swaps the adapter's list and the controller's queue
 * together. The shared orderChanged flag carries that fact to the holder's onItemClear, which
 * refreshes the rows and posts an IndexHolder notice once the row is dropped. updatePlayingTitle
 * keeps the toolbar title and the location marker in step with the playing index after loads,
 * track changes and moves.
 */
package app.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.artwork.IndexHolder;
import app.audio.AudioController;
import app.audio.DisplayConfig;
import app.audio.MusicFormat;
import app.base.BaseFragment;
import app.dialog.CommonDialog;
import app.dialog.SongMenuDialog;
import app.music.ArtworkLoader;
import app.music.ToolbarStyler;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.prisario.music.view.recycle.WrapContentLinearLayoutManager;

import java.util.Collections;
import java.util.List;

import app.behavior.AppBarScrollHelper;

import app.binding.ArgumentBuilder;

import media.adfree.music.mp3player.R;

import app.drag.DragCallback;
import app.drag.ItemMoveAdapter;
import app.drag.ItemTouchViewHolder;

import theme.ThemeManager;

import app.util.ScreenUtil;
import util.StatusBarUtil;
import app.util.ToastUtil;
import util.ViewUtils;

public class QueueFragment extends BaseFragment {

    private QueueAdapter queueAdapter;
    private MusicRecyclerView recyclerView;
    protected CoordinatorLayout coordinatorLayout;
    private LinearLayoutManager layoutManager;
    private ItemTouchHelper touchHelper;
    protected Toolbar toolbar;
    private RecyclerLocationView locationView;
    private View emptyView;
    /**
     * Set by QueueAdapter.onItemMove and cleared in QueueViewHolder.onItemClear, so the drop-time
     * work runs only after an actual move.
     */
    private boolean orderChanged;

    public static QueueFragment newInstance() {
        return new QueueFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_extra;
    }

    @Override
    protected void onViewCreated(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        StatusBarUtil.applyStatusBarHeight(rootView.findViewById(R.id.status_bar_space));
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        toolbar.setTitleTextAppearance(getContext(), R.style.AppToolbarTitle);
        toolbar.setContentInsetStartWithNavigation(0);
        ToolbarStyler.apply(toolbar);
        // The title starts empty and is filled in by updatePlayingTitle when refresh runs at the
        // end of this method.
        toolbar.setTitle("");
        toolbar.inflateMenu(R.menu.menu_fragment_queue);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_clear:
                        // An empty queue shows the empty toast instead of a dialog.
                        if (AudioController.getInstance().getQueueSize() != 0) {
                            // A non-empty queue opens a CommonDialog built from these arguments;
                            // nothing is cleared directly here.
                            CommonDialog.newInstanceWithData(4,
                                    new ArgumentBuilder().withMusicSet(new MusicSet(-9)))
                                    .show(activity.getSupportFragmentManager(), null);
                        } else {
                            ToastUtil.show(activity, R.string.list_is_empty);
                        }
                        break;
                    case R.id.menu_save:
                        // Saving hands the controller's current music list to the playlist picker.
                        if (AudioController.getInstance().getQueueSize() != 0) {
                            ActivityPlaylistSelect.open(activity,
                                    AudioController.getInstance().getMusicList(false), true);
                        } else {
                            ToastUtil.show(activity, R.string.list_is_empty);
                        }
                        break;
                }
                return true;
            }
        });
        coordinatorLayout = rootView.findViewById(R.id.coordinator_layout);
        emptyView = rootView.findViewById(R.id.layout_list_empty);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setEmptyView(emptyView);
        queueAdapter = new QueueAdapter(inflater);
        layoutManager = new WrapContentLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(queueAdapter);
        locationView = rootView.findViewById(R.id.recyclerview_location);
        // The location view follows this list and is detached again in onDestroyView.
        locationView.attachToRecyclerView(recyclerView);
        locationView.setAllowShown(true);
        // Long-press dragging is turned off, so a drag starts only from the handle touch in
        // QueueViewHolder.onTouch through touchHelper.
        DragCallback callback = new DragCallback(null);
        callback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
        // refresh uses queueAdapter, locationView and toolbar, which are all set above, so it must
        // stay last.
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Detaching happens before the base class tears down the view.
        if (locationView != null) locationView.detachFromRecyclerView(recyclerView);
        super.onDestroyView();
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            // Every row is rebound because the highlighted row may now be anywhere in the list; a
            // null track leaves the list as it is.
            queueAdapter.notifyDataSetChanged();
            // The playing index is the same value that marks the highlighted row.
            layoutManager.scrollToPosition(AudioController.getInstance().getPlayingIndex());
            updatePlayingTitle();
        }
    }

    private void onBackClick(View view) {
        activity.onBackPressed();
    }

    @Override
    public void refresh() {
        queueAdapter.setMusics(AudioController.getInstance().getMusicList(false));
        // App bar scrolling is turned off while the queue is empty.
        AppBarScrollHelper.setScrollEnabled(coordinatorLayout, queueAdapter.getItemCount() > 0);
        updatePlayingTitle();
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event instanceof IndexHolder) {
            IndexHolder holder = (IndexHolder) event;
            // Source 0 is what `onItemClear` posts after this fragment's own reorder. Skipping it
            // avoids reloading a list that is already current.
            if (holder.getSource() != 0) refresh();
        }
    }

    // update playing info
    private void updatePlayingTitle() {
        // Example: playing index 2 in a queue of 10 gives "(3/10)"; an empty queue gives "(0/0)"
        // whatever the index.
        int position = AudioController.getInstance().getPlayingIndex();
        locationView.setPosition(position);
        int count = AudioController.getInstance().getQueueSize();
        toolbar.setTitle(activity.getString(R.string.playing_queue) + " ("
                + ((count == 0) ? 0 : (position + 1)) + "/" + count + ")");
    }

    /**
     * Adapter over the controller's music list. The theme color and the text colors are read once,
     * when the adapter is built.
     */
    private class QueueAdapter extends RecyclerView.Adapter<QueueViewHolder> implements ItemMoveAdapter {

        private List<Music> musics;

        private LayoutInflater inflater;

        private int playingColor;

        private int titleColor;

        private int artistColor;

        /**
         * 1 in portrait, 2 otherwise, and used only as the view type. Every row returns the same
         * value, so all holders are interchangeable and onCreateViewHolder ignores it.
         */
        private int spanCount;

        public QueueAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            playingColor = ThemeManager.getInstance().getCurrentTheme().getColor();
            titleColor = activity.getResources().getColor(R.color.item_title_color);
            artistColor = activity.getResources().getColor(R.color.item_artist_color);
            spanCount = ScreenUtil.isPortrait(activity) ? 1 : 2;
        }

        public void setMusics(List<Music> musics) {
            this.musics = musics;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return musics != null ? musics.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            return spanCount;
        }

        private boolean isValidPosition(int position) {
            // Valid rows run from 0 to getItemCount() - 1.
            return position < getItemCount() && position > -1;
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Each drag step swaps the rows at the same two positions in the adapter's list and in
            // the controller's queue. It then re-reads the playing index so the title and marker
            // follow. The rows themselves are refreshed only on drop.
            if (musics != null && isValidPosition(fromPosition) && isValidPosition(toPosition)) {
                orderChanged = true;
                Collections.swap(musics, fromPosition, toPosition);
                AudioController.getInstance().swapMusic(fromPosition, toPosition);
                updatePlayingTitle();
            }
        }

        @Override
        public void onBindViewHolder(QueueViewHolder holder, int position) {
            Music music = musics.get(position);
            holder.music = music;
            holder.titleView.setText(music.getTitle());
            holder.artistView.setText(music.getArtist());
            holder.timeView.setText(MusicFormat.formatTime(music.getDuration()));
            holder.favoriteButton.setSelected(music.isFavorite());
            int showQualityResourceId = MusicFormat.getQualityFlagRes(music);
            // The quality flag shows only when the global setting is on and the track has a
            // non-zero flag resource.
            boolean needShowFlag = DisplayConfig.isQualityFlagShown() && showQualityResourceId != 0;
            ViewUtils.setGone(holder.qualityFlag, !needShowFlag);
            if (needShowFlag) {
                holder.qualityFlag.setImageResource(showQualityResourceId);
            }
            // The playing row uses the theme color and shows the favorite button in place of the
            // duration. Other rows do the reverse, which also resets recycled holders.
            if (position == AudioController.getInstance().getPlayingIndex()) {
                holder.titleView.setTextColor(playingColor);
                holder.artistView.setTextColor(playingColor);
                holder.favoriteButton.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.GONE);
            } else {
                holder.titleView.setTextColor(titleColor);
                holder.artistView.setTextColor(artistColor);
                holder.favoriteButton.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.VISIBLE);
            }
            // Undoes the 0.8 alpha that a recycled holder may carry from onItemSelected.
            holder.itemView.setAlpha(1);
        }

        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueViewHolder(inflater.inflate(R.layout.music_play_fragment_list_item, parent, false));
        }

    }

    private class QueueViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder,
            View.OnClickListener, View.OnTouchListener {

        ImageView dragHandle;

        TextView titleView;

        TextView artistView;

        TextView timeView;

        ImageView favoriteButton;

        ImageView qualityFlag;
        ImageView menuButton;

        Music music;

        // retries the refresh until the recycler view has finished its layout pass
        private Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                // Notifying the adapter while RecyclerView is computing a layout throws an
                // IllegalStateException, so the call is deferred instead.
                if (!recyclerView.isComputingLayout()) {
                    queueAdapter.notifyDataSetChanged();
                } else {
                    // Removing before posting keeps at most one pending retry from this holder,
                    // checked every 100 ms.
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                }
            }
        };

        public QueueViewHolder(View view) {
            super(view);
            dragHandle = view.findViewById(R.id.music_item_drag);
            menuButton = view.findViewById(R.id.music_item_menu);
            favoriteButton = view.findViewById(R.id.music_item_favorite);
            titleView = view.findViewById(R.id.music_item_title);
            artistView = view.findViewById(R.id.music_item_artist);
            timeView = view.findViewById(R.id.music_item_time);
            qualityFlag = view.findViewById(R.id.music_item_quality_flag);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            // Only the drag handle starts drags, through onTouch.
            dragHandle.setOnTouchListener(this);
            ThemeManager.getInstance().applyTheme(view);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1);
            if (orderChanged) {
                // The flag is cleared first, so a later pick-up and drop without a move does
                // nothing here.
                orderChanged = false;
                // The refresh happens only after the drop, so the dragged row is not rebound
                // mid-drag. The notice uses source 0, which this fragment's `onEvent` ignores.
                refreshTask.run();
                AudioController.getInstance().getPlayModeHolder().schedule(0L);
                AudioController.getInstance().notifyListenersObject(new IndexHolder(0, 0));
            }
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                SongMenuDialog.newInstance(music).show(getHostFragmentManager(), null);
            } else if (v == favoriteButton) {
                // The button animates only when toggleFavorite returns true.
                if (AudioController.getInstance().toggleFavorite(music)) {
                    ArtworkLoader.getInstance().animate(v);
                }
            } else {
                // A tap elsewhere on the row plays the track at this holder's current adapter
                // position, which already reflects any finished drags.
                AudioController.getInstance().setMusicAndPlay(null, getAdapterPosition());
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On touch-down on the handle, the drag starts at once unless the item animator is
            // still running. The down event is consumed either way, and other actions pass
            // through.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!recyclerView.getItemAnimator().isRunning()) {
                    touchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }

    }

}
