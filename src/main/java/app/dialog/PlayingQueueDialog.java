/*
 * Shows the current play queue in a bottom dialog sized to 60% of screen height, with a title
 * showing "playing position / count", a play-mode toggle, and save, clear and close buttons.
 * QueueAdapter renders AudioController's music list, and QueueItemHolder sends row clicks,
 * removals and favorite toggles back to the controller. Rows are reordered by dragging a handle
 * through an ItemTouchHelper. Each drag step swaps both the adapter list and the controller queue
 * so their indices stay aligned. When the drag ends, the dialog refreshes and notifies listeners
 * once.
 */
package app.dialog;

import app.artwork.IndexHolder;
import app.audio.AudioController;
import app.audio.DisplayConfig;
import app.audio.MusicFormat;
import app.music.ArtworkLoader;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import app.base.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import media.adfree.music.mp3player.R;

import app.binding.ArgumentBuilder;

import app.drag.DragCallback;
import app.drag.ItemMoveAdapter;
import app.drag.ItemTouchViewHolder;

import theme.ThemeManager;

import app.mode.MusicQueue;
import app.mode.PlayModeUtil;

import app.util.ColorUtil;
import app.util.ScreenUtil;
import app.util.ToastUtil;
import util.ViewUtils;

public class PlayingQueueDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView modeImage;// 顺序列表图标
    private TextView titleText;// 顺序列表标题
    private RecyclerView recyclerView;// 顺序列表

    /**
     * Row colors are read only in onCreateContentView. currentColor is the theme color used to
     * highlight the row at the playing index.
     */
    private int titleColor;
    private int artistColor;
    private int currentColor;

    private QueueAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ItemTouchHelper touchHelper;
    /**
     * Set by onItemMove and cleared in onItemClear, so the full refresh and listener notification
     * run once per finished drag, not once per step.
     */
    private boolean moved;
    /**
     * Picks the artist text format in bind. Rows already on screen keep their old format until
     * they are bound again.
     */
    private boolean portrait;

    public static PlayingQueueDialog newInstance() {
        return new PlayingQueueDialog();
    }

    /**
     * Builds a title such as "(3/10)" from a playing index of 2 and 10 items. An empty queue gives
     * "(0/0)" without reading the playing index.
     */
    private void updateTitle() {
        int playingNumber = 0;
        int itemCount = adapter.getItemCount();
        if (itemCount != 0)
            playingNumber = AudioController.getInstance().getPlayingIndex() + 1;
        titleText.setText(activity.getString(R.string.playing_queue)
            + " (" + playingNumber + "/" + itemCount + ")");
    }

    @Override
    public void onPlayModeChanged() {
        MusicQueue<Music> mode = AudioController.getInstance().getPlayMode();
        modeImage.setImageResource(PlayModeUtil.getModeIcon(mode));
        updateTitle();
    }

    /**
     * Sets the root view to 60% of the screen height for the orientation, e.g. 1200 px for a 2000
     * px tall portrait screen. It does nothing if rootView is not created yet.
     */
    @Override
    protected void updateHeight(boolean isLandscape) {
        super.updateHeight(isLandscape);
        if (rootView != null) {
            ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
            layoutParams.height = (int) (.6f * (isLandscape ? ScreenUtil.getLandscapeHeight(activity) : ScreenUtil.getPortraitHeight(activity)));
            rootView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Uses the same 60% rule as updateHeight, but takes the orientation from the incoming
     * configuration.
     */
    @Override
    protected int calcHeight(Configuration newConfig) {
        return (int) (.6f * (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? ScreenUtil.getLandscapeHeight(activity) : ScreenUtil.getPortraitHeight(activity)));
    }

    /**
     * Save and clear only act on a non-empty queue and return early. An empty queue falls through
     * the break to the shared "list is empty" toast. Close and mode changes return before that
     * toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_list_save:
                if (adapter.getItemCount() > 0) {
                    ActivityPlaylistSelect.open(activity, new ArrayList<>(adapter.musics), true);
                    return;
                }
                break;
            case R.id.current_list_delete:
                if (adapter.getItemCount() > 0) {
                    CommonDialog.newInstanceWithData(4, new ArgumentBuilder().withMusicSet(new MusicSet(-9)))
                        .show(activity.getSupportFragmentManager(), null);
                    return;
                }
                break;
            case R.id.current_list_close:
                dismiss();
                return;
            case R.id.current_list_mode:
                AudioController.getInstance().setPlayMode(PlayModeUtil.getNextMode());
                return;
            default:
                return;
        }
        ToastUtil.show(activity, R.string.list_is_empty);
    }

    /**
     * Re-reads the orientation so rows bound later use the matching artist format.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        portrait = ColorUtil.isPortrait(activity);
    }

    /**
     * The colors must be set before the adapter binds any rows. refresh and onPlayModeChanged fill
     * the list and title before the first scroll to the playing row.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        portrait = ColorUtil.isPortrait(activity);
        titleColor = activity.getResources().getColor(R.color.item_title_color);
        artistColor = activity.getResources().getColor(R.color.item_artist_color);
        currentColor = ThemeManager.getInstance().getCurrentTheme().getColor();

        View view = inflater.inflate(R.layout.dialog_queue_list, null);
        modeImage = view.findViewById(R.id.current_list_mode);
        titleText = view.findViewById(R.id.current_list_title);
        recyclerView = view.findViewById(R.id.current_list_recycler);

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        view.findViewById(R.id.current_list_save).setOnClickListener(this);
        view.findViewById(R.id.current_list_delete).setOnClickListener(this);
        view.findViewById(R.id.current_list_close).setOnClickListener(this);
        modeImage.setOnClickListener(this);

        adapter = new QueueAdapter();
        recyclerView.setAdapter(adapter);
        // Long-press dragging is turned off, so a drag only starts from a row's handle in
        // QueueItemHolder.onTouch.
        DragCallback dragCallback = new DragCallback(null);
        dragCallback.setLongPressDragEnabled(false);
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);
        refresh();
        onPlayModeChanged();
        // 滚动到当前play位置
        layoutManager.scrollToPosition(AudioController.getInstance().getPlayingIndex());
        return view;
    }

    /**
     * Rebinds every row so the highlight moves to the new playing index. The null check covers
     * calls that arrive before the content view is built.
     */
    @Override
    public void onMusicChanged(Music playMusic) {
        super.onMusicChanged(playMusic);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        onPlayModeChanged();
    }

    /**
     * Replaces the adapter's list with the controller's current queue, then updates the mode icon
     * and title.
     */
    @Override
    public void refresh() {
        if (adapter != null) {
            adapter.setMusics(AudioController.getInstance().getMusicList(false));
        }
        onPlayModeChanged();
    }

    /**
     * Holds the rows for the queue dialog. Each row's position is also used as an index into the
     * controller's queue.
     */
    private class QueueAdapter extends RecyclerView.Adapter<QueueItemHolder> implements ItemMoveAdapter {
        private LayoutInflater inflater;
        private List<Music> musics;

        QueueAdapter() {
            inflater = LayoutInflater.from(activity);
        }

        /**
         * Accepts only indices from 0 to getItemCount() - 1. An empty list rejects every index.
         */
        private boolean isValidPosition(int index) {
            return index < getItemCount() && index > -1;
        }

        /**
         * Swaps the two entries locally and in AudioController so each position keeps pointing at
         * the same track in both. Row clicks and removals pass these positions straight to the
         * controller. Out-of-range or null-list moves are ignored.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (musics != null && isValidPosition(fromPosition) && isValidPosition(toPosition)) {
                moved = true;
                Collections.swap(musics, fromPosition, toPosition);
                AudioController.getInstance().swapMusic(fromPosition, toPosition);
                updateTitle();
            }
        }

        /**
         * The highlight is worked out from the live playing index on each bind, not stored on the
         * Music item.
         */
        @Override
        public void onBindViewHolder(QueueItemHolder holder, int position) {
            holder.bind(position, musics.get(position));
            holder.updateColors(AudioController.getInstance().getPlayingIndex());
        }

        @Override
        public QueueItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QueueItemHolder(inflater.inflate(R.layout.dialog_queue_list_item, parent, false));
        }

        void setMusics(List<Music> musics) {
            this.musics = musics;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return musics != null ? musics.size() : 0;
        }
    }

    /**
     * Binds one queue row. It keeps the last bound position and Music so the click and drag
     * handlers know which entry they act on.
     */
    private class QueueItemHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder, View.OnClickListener, View.OnTouchListener {
        private final ImageView qualityFlag;
        private TextView titleView;
        private TextView artistView;
        private View favoriteButton;
        private View removeButton;
        private View dragHandle;
        private int position;
        private Music music;

        public QueueItemHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.current_list_music_title);
            artistView = itemView.findViewById(R.id.current_list_music_artist);
            removeButton = itemView.findViewById(R.id.current_list_remove);
            favoriteButton = itemView.findViewById(R.id.current_list_favorite);
            dragHandle = itemView.findViewById(R.id.music_item_drag);
            qualityFlag = itemView.findViewById(R.id.music_item_quality_flag);
            removeButton.setOnClickListener(this);
            favoriteButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
            dragHandle.setOnTouchListener(this);
            // Each new row is themed once when it is created, so tag-based styling applies to
            // recycled rows too.
            ThemeManager.getInstance().applyTheme(itemView);
        }

        @Override
        public void onItemSelected() {
            itemView.setAlpha(0.8f);
        }

        /**
         * Runs when a drag ends or is cancelled: it restores the row's opacity. Only if a swap
         * happened does it rebuild the list, call schedule(0L) on the play-mode holder and send an
         * IndexHolder to listeners.
         */
        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
            if (moved) {
                moved = false;
                refreshRunnable.run();
                AudioController.getInstance().getPlayModeHolder().schedule(0L);
                AudioController.getInstance().notifyListenersObject(new IndexHolder(0, 1));
            }
        }

        /**
         * In landscape the artist is shown as " - Artist" after the title. The quality icon shows
         * only when the display setting is on and MusicFormat returns a non-zero resource;
         * otherwise it is hidden.
         */
        public void bind(int position, Music music) {
            this.position = position;
            this.music = music;
            titleView.setText(music.getTitle());
            artistView.setText(portrait ? music.getArtist() : (" - " + music.getArtist()));
            favoriteButton.setSelected(music.isFavorite());

            int resId = MusicFormat.getQualityFlagRes(music);
            boolean useQualityFlag = DisplayConfig.isQualityFlagShown() && resId != 0;
            ViewUtils.setGone(qualityFlag, !useQualityFlag);
            if (useQualityFlag)
                qualityFlag.setImageResource(resId);
        }

        /**
         * Compares this row's bound position with the playing index; only the matching row gets
         * the theme color.
         */
        public void updateColors(int currentPosition) {
            if (this.position == currentPosition) {
                titleView.setTextColor(currentColor);
                artistView.setTextColor(currentColor);
            } else {
                titleView.setTextColor(titleColor);
                artistView.setTextColor(artistColor);
            }
        }

        /**
         * Each action uses the position from the last bind. A row click passes null with that
         * index to setMusicAndPlay. The favorite animation runs only when toggleFavorite returns
         * true.
         */
        @Override
        public void onClick(View v) {
            if (removeButton == v) {     // 点击删除当前项
                AudioController.getInstance().removeMusicAt(position);
            } else if (favoriteButton == v) {
                if (AudioController.getInstance().toggleFavorite(music)) {
                    ArtworkLoader.getInstance().animate(v);
                }
            } else if (itemView == v) {
                AudioController.getInstance().setMusicAndPlay(null, position);
            }
        }

        /**
         * Starts a drag the moment the handle is pressed, unless an item animation is running. It
         * consumes ACTION_DOWN so the row's click does not fire, and returns false for every other
         * action.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!recyclerView.getItemAnimator().isRunning()) {
                    touchHelper.startDrag(this);
                }
                return true;
            }
            return false;
        }

        /**
         * RecyclerView throws if notifyDataSetChanged runs during layout. In that case this
         * runnable re-posts itself 100 ms later, removing any pending copy first so only one retry
         * is ever queued.
         */
        private Runnable refreshRunnable = new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.isComputingLayout()) {
                    adapter.notifyDataSetChanged();
                } else {
                    recyclerView.removeCallbacks(this);
                    recyclerView.postDelayed(this, 100);
                }
            }
        };
    }
}
