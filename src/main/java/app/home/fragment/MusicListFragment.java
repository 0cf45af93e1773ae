/*
 * Shows the tracks of one MusicSet in a RecyclerView, highlights the track that is playing and
 * mixes native ad rows, plus a header row for set id -4, into the list. onViewCreated reads the
 * set from the arguments and configures the empty state, adapter, dividers, drag reordering, index
 * bar and location view according to the set id. It then calls refresh, which starts a load;
 * loadData builds a LoadResult, and onDataLoaded casts it back, hands the tracks to the adapter
 * and updates the highlight, empty state and index. Adapter positions include ad and header rows,
 * so every conversion between a list index and an adapter position goes through NativeAdAdapter.
 * Playback changes arrive in onMusicChanged, which rebinds only the rows whose highlight changes.
 */
package app.home.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.music.activity.ActivityEdit;
import com.prisario.music.activity.ActivityMusicSelect;
import com.prisario.music.activity.ActivityTheme;
import com.prisario.music.activity.ActivityThemeEdit;
import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.activity.ScanMusicActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.CustomFloatingActionButton;
import com.prisario.music.view.MusicSetChooserView;
import com.prisario.music.view.PlayStateView;
import com.prisario.music.view.index.RecyclerIndexBar;
import com.prisario.music.view.index.RecyclerIndexHelper;
import com.prisario.music.view.index.RecyclerLocationView;
import com.prisario.music.view.recycle.DecorationBuilders;
import com.prisario.music.view.recycle.MusicRecyclerView;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.artwork.CountUpdateEvent;
import app.audio.AudioController;
import app.audio.DisplayConfig;
import app.audio.MusicFormat;
import app.dialog.MusicDetailDialog;
import app.image.ImageLoader;
import app.music.MusicPreferences;
import app.music.MusicSetUtil;
import app.music.NativeAdAdapter;

import app.base.BaseFragment;

import widget.EmptyStateView;

import media.adfree.music.mp3player.R;

import app.drag.DragCallback;
import app.drag.ItemMoveAdapter;
import app.drag.ItemTouchViewHolder;

import app.theme.Theme;
import theme.ThemeManager;

import app.data.MusicDataManager;
import data.MusicOrderSaver;

import util.AppLog;
import app.util.CollectionUtil;
import app.rennovio.ColorUtils;
import app.util.DensityUtil;
import util.ViewUtils;

public class MusicListFragment extends BaseFragment {
    private MusicRecyclerView musicRecyclerView;
    private EmptyStateView emptyViewHelper;
    private RecyclerIndexHelper indexHelper;
    private RecyclerLocationView locationView;
    private NativeAdAdapter adAdapter;
    private MusicSetChooserView chooserView;
    private MusicAdapter musicAdapter;
    public MusicSet musicSet;

    /**
     * Stores the set under the "set" key, which is the same key getMusicSet reads back, so the two
     * must stay in step.
     */
    public static MusicListFragment newInstance(MusicSet musicSet) {
        MusicListFragment fragment = new MusicListFragment();
        Bundle args = new Bundle();
        args.putParcelable("set", musicSet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to the tracks set from MusicSetUtil when there are no arguments or no parcel
     * under "set", so onViewCreated does not depend on newInstance having been used.
     */
    private MusicSet getMusicSet() {
        Bundle arguments = getArguments();
        MusicSet musicSet = arguments != null ? arguments.getParcelable("set") : null;
        return musicSet == null ? MusicSetUtil.createTracksSet(activity) : musicSet;
    }

    /**
     * Must run after setMusicList, because both the highlight index and the item count come from
     * the new list. The index helper receives the ad adapter before the data so that its positions
     * can account for ad rows.
     */
    private void refreshList() {
        musicAdapter.refreshMusic(AudioController.getInstance().getCurrentMusic());
        if (musicAdapter.getItemCount() == 0) {
            emptyViewHelper.show();
        } else {
            emptyViewHelper.hide();
        }
        indexHelper.setAdAdapter(adAdapter);
        indexHelper.setData(musicSet, musicAdapter.musicList);
    }

    /**
     * The theme can change before onViewCreated has built the adapter, hence the null check. A
     * full rebind makes bind reapply the theme to every visible row.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        super.onThemeChanged(theme);
        if (musicAdapter != null)
            musicAdapter.notifyDataSetChanged();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.layout_recyclerview;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        musicSet = getMusicSet();
        // The constructor flag is true for every id except -1, but ads are switched on only for id
        // -1, and only when the host is neither of the two theme activities.
        adAdapter = new NativeAdAdapter(activity, musicSet.getId() != -1);
        adAdapter.setAdsEnabled(musicSet.getId() == -1 && !(activity instanceof ActivityTheme) && !(activity instanceof ActivityThemeEdit));
        musicRecyclerView = view.findViewById(R.id.recyclerview);
        emptyViewHelper = new EmptyStateView(musicRecyclerView, view.findViewById(R.id.layout_list_empty));
        // The empty-state button is shown for positive ids and for -1 and -3. Only -1 and -3 get
        // the rescan label, and the click listener picks the same split: scan for those two, track
        // selection for the rest.
        if (musicSet.getId() > 0 || musicSet.getId() == -1 || musicSet.getId() == -3) {
            if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                emptyViewHelper.setButtonEnabled(true);
                emptyViewHelper.setButtonText(activity.getString(R.string.rescan_library));
            }
            emptyViewHelper.setShowButton(true);
            emptyViewHelper.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (musicSet.getId() == -1 || musicSet.getId() == -3) {
                        AndroidUtil.start(activity, ScanMusicActivity.class);
                    } else {
                        ActivityMusicSelect.start(activity, musicSet);
                    }
                }
            });
        }
        // Cleared in onDataLoaded, so the empty view shows loading until the first load returns.
        emptyViewHelper.setLoading(true);
        musicRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        musicRecyclerView.setHasFixedSize(true);
        musicAdapter = new MusicAdapter(inflater);
        // Stable ids are only claimed for negative ids, which matches getItemId returning the
        // position for those same ids.
        musicAdapter.setHasStableIds(musicSet.getId() < 0);
        musicRecyclerView.setAdapter(musicAdapter);
        musicRecyclerView.addItemDecoration(new DecorationBuilders.DividerDecorationBuilder(activity).setColorRes(R.color.list_divider_color).setHeight(1).setPaddingStart(DensityUtil.dpToPx(activity, 16f)).build());
        // Drag reordering exists only for positive ids. The filter accepts every position, and the
        // adapter's onItemMove swaps the items and saves the new order.
        if (musicSet.getId() > 0)
            new ItemTouchHelper(new DragCallback(new DragCallback.ItemDragFilter() {
                @Override
                public boolean canDrag(int position) {
                    return true;
                }
            })).attachToRecyclerView(musicRecyclerView);
        RecyclerIndexBar indexBar = view.findViewById(R.id.recyclerview_index);
        indexHelper = new RecyclerIndexHelper(musicRecyclerView, indexBar);
        // The location view is looked up in the host activity rather than in this fragment's
        // layout, so it can be null; every use of it checks for that.
        locationView = activity.findViewById(R.id.recyclerview_location);
        // Reserves one header row before the first layout. onCreateViewHolder builds that row from
        // chooserView, which is created only for this id.
        if (musicSet.getId() == -4) {
            adAdapter.setHeaderCount(1);
            chooserView = new MusicSetChooserView(activity);
        }
        // updateLocation reads musicAdapter.playingPosition, so it has to follow the adapter's
        // creation.
        updateLocation();
        refresh();
    }

    /**
     * The loading state is cleared even when the method returns early. The null check covers a
     * result that arrives when the view was never created.
     */
    @Override
    protected void onDataLoaded(Object key, Object data) {
        emptyViewHelper.setLoading(false);
        if (musicAdapter == null)
            return;
        LoadResult result = (LoadResult) data;
        musicAdapter.setMusicList(result.musicList);
        // The set's count is taken from the size of the loaded list, which loadData stores as
        // count.
        musicSet.setMusicCount(result.count);
        refreshList();
        if (chooserView != null) {
            chooserView.setMusicSets(result.musicSets);
        }
    }

    /**
     * Rebinds the shuffle button to this list, or unbinds it, whenever the floating views are
     * reset for this page.
     */
    @Override
    public void resetFloatingViewState(CustomFloatingActionButton customFloatingActionButton, RecyclerLocationView locationView) {
        if (AppLog.debug)
            Log.e("FragmentMusic", "resetFloatingViewState");
        if (locationView != null) {
            updateLocation();
            locationView.setAllowShown(true);
        }
        if (customFloatingActionButton != null) {
            // Picks the preference key for the shuffle button. Ids above 0, and -3, -2 and -11,
            // all share key 1; -5 with an extra uses -4; any other id uses itself. For example, a
            // set with id 7 is checked under key 1.
            int type;
            if (musicSet.getId() > 0 || musicSet.getId() == -3 || musicSet.getId() == -2 || musicSet.getId() == -11)
                type = 1;
            else if (musicSet.getId() == -5 && musicSet.getExtra() != null) {
                type = -4;
            } else
                type = musicSet.getId();
            if (MusicPreferences.getInstance().isShowShuffleButton(type)) {
                customFloatingActionButton.bindRecyclerView(musicRecyclerView, musicSet);
            } else {
                // Binding null to both arguments detaches the button from any list.
                customFloatingActionButton.bindRecyclerView(null, null);
            }
        }
    }

    /**
     * playingPosition is an adapter position, so ad and header rows are already counted in it.
     */
    public void updateLocation() {
        if (locationView != null) {
            locationView.attachToRecyclerView(musicRecyclerView);
            locationView.setPosition(musicAdapter.playingPosition);
        }
    }

    /**
     * Detaches the activity-owned location view from this list; onDestroyView calls this before
     * the view is torn down.
     */
    public void releaseLocation() {
        if (locationView != null)
            locationView.detachFromRecyclerView(musicRecyclerView);
    }

    /**
     * The count always equals the list size. Child sets are fetched by the set's name, and only
     * for id -4, the only case that has a chooser to fill.
     */
    @Override
    protected LoadResult loadData(Object key) {
        LoadResult result = new LoadResult();
        ArrayList<Music> musics = MusicDataManager.getInstance().getMusicList(musicSet);
        result.count = musics.size();
        result.musicList = musics;
        if (musicSet.getId() == -4) {
            result.musicSets = MusicDataManager.getInstance().getMusicSets(musicSet.getName());
        }
        return result;
    }

    /**
     * Releases ads, the index helper and the location view before the base class destroys the
     * view. The adapter is not cleared, so later callbacks still find it.
     */
    @Override
    public void onDestroyView() {
        adAdapter.destroyAds();
        indexHelper.release();
        releaseLocation();
        super.onDestroyView();
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View target) {
        if ("itemSelectColor".equals(tag)) {
            if (target instanceof TextView) {
                ((TextView) target).setTextColor(ColorUtils.createColorStateList(theme.getTextColor(), theme.getColor()));
            }
            return true;
        } else if ("itemSelectExtraColor".equals(tag)) {
            if (target instanceof TextView) {
                ((TextView) target).setTextColor(ColorUtils.createColorStateList(theme.getSecondaryTextColor(), theme.getColor()));
            }
            return true;
        }
        return super.applyTheme(theme, tag, target);
    }

    /**
     * The highlight is updated against the current list first. For ids -2 and -11 the whole set is
     * then reloaded 500 ms later, posted on the list view.
     */
    @Override
    public void onMusicChanged(Music playMusic) {
        musicAdapter.refreshMusic(playMusic);
        if (musicSet.getId() == -2 || musicSet.getId() == -11) {
            if (musicRecyclerView != null)
                musicRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLoad();
                    }
                }, 500);
        }
    }

    @Override
    public void onEvent(Object message) {
        super.onEvent(message);
        // A counted play changes the recently played (-2) and most played (-11) lists.
        if (message instanceof CountUpdateEvent && (musicSet.getId() == -2 || musicSet.getId() == -11)) {
            startLoad();
        }
    }

    /**
     * Every refresh reloads the set from MusicDataManager; there is no in-memory shortcut.
     */
    @Override
    public void refresh() {
        startLoad();
    }


    /**
     * One track row: a tap on the row plays the track, the menu icon opens the detail dialog, and
     * a long press opens the editor, but long press is wired only for negative set ids. It also
     * implements the drag feedback callbacks.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ItemTouchViewHolder, View.OnLongClickListener {
        ImageView albumImage, menuButton, qualityFlag;
        TextView titleText, artistText;
        Music music;
        PlayStateView playStateView;

        public MusicViewHolder(View view) {
            super(view);
            albumImage = view.findViewById(R.id.music_item_image);
            menuButton = view.findViewById(R.id.music_item_menu);
            titleText = view.findViewById(R.id.music_item_title);
            artistText = view.findViewById(R.id.music_item_artist);
            qualityFlag = view.findViewById(R.id.music_item_quality_flag);
            playStateView = view.findViewById(R.id.music_item_state);
            itemView.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            if (musicSet.getId() < 0) {
                view.setOnLongClickListener(this);
            }
            // The theme is applied once here, when the row is created; bind applies it again with
            // this fragment as handler, so the custom tags in applyTheme are resolved.
            ThemeManager.getInstance().applyTheme(view);
        }

        @Override
        public void onItemSelected() {
            // Dims the row while it is being dragged; onItemClear restores full opacity.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
        }

        public void bind(Music music, boolean isHighlight) {
            ThemeManager.getInstance().applyTheme(itemView, MusicListFragment.this);
            this.music = music;
            titleText.setText(music.getTitle());
            artistText.setText(music.getArtist());
            ImageLoader.loadMusicCover(albumImage, music);
            int resId = MusicFormat.getQualityFlagRes(music);
            // The quality badge is shown only when the display setting allows it and MusicFormat
            // returns a non-zero resource.
            boolean visible = DisplayConfig.isQualityFlagShown() && resId != 0;
            ViewUtils.setGone(qualityFlag, !visible);
            if (visible) {
                qualityFlag.setImageResource(resId);
            }
            setSelectedState(isHighlight);
        }

        /**
         * The selected state drives the color state lists set up in applyTheme; the play-state
         * icon is shown only on the highlighted row.
         */
        public void setSelectedState(boolean isHighlight) {
            titleText.setSelected(isHighlight);
            artistText.setSelected(isHighlight);
            ViewUtils.setGone(playStateView, !isHighlight);

        }

        /**
         * The menu icon opens the details dialog for this track. Any other click plays the track
         * within a copy of the adapter's list, so later changes to the adapter's list do not touch
         * the list handed to AudioController.
         */
        @Override
        public void onClick(View v) {
            if (v == menuButton) {
                MusicDetailDialog.newInstance(music, musicSet).show(getHostFragmentManager(), null);
            } else {
                List<Music> musicList = new ArrayList<Music>(musicAdapter.musicList);
                if (musicAdapter.selectedPosition != -1) {
                    musicList.remove(musicAdapter.selectedPosition);
                }
                // The preference chooses between mode 1 followed by opening the player, and mode 2
                // without leaving this screen.
                if (MusicPreferences.getInstance().isTrackClickOperation()) {
                    AudioController.getInstance().setMusicWithSet(musicSet, musicList, music, 1);
                    AndroidUtil.start(activity, MusicPlayActivity.class);
                } else {
                    AudioController.getInstance().setMusicWithSet(musicSet, musicList, music, 2);
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            ActivityEdit.start(activity, musicSet, music);
            return true;
        }
    }

    /**
     * Wraps the chooser view as the header row; it has nothing to bind.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Carries the data from loadData to onDataLoaded. musicSets is filled only for id -4.
     */
    private class LoadResult {
        int count;
        List<Music> musicList;
        ArrayList<MusicSet> musicSets;
    }


    /**
     * Holds the loaded list and the highlighted adapter position. It converts between data indexes
     * and adapter positions through adAdapter, using view type 1 for the header, 5000 for ads and
     * 2 for tracks.
     */
    private class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveAdapter {
        private List<Music> musicList;
        /**
         * An adapter position, not a list index, or -1 when nothing is highlighted.
         */
        private int playingPosition = -1;
        private int selectedPosition = -1;
        private LayoutInflater inflater;
        private MusicOrderSaver orderSaver;

        public MusicAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            orderSaver = new MusicOrderSaver();
        }

        /**
         * Ignores moves when there is no list or when either position is out of range. The
         * highlight follows the swapped item: with playing at 2, a move from 2 to 3 sets it to 3,
         * and a move from 3 to 2 also sets it to 3. A copy of the new order is saved under the set
         * id.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (musicList == null || fromPosition <= -1 || fromPosition >= getItemCount() || toPosition <= -1
                    || toPosition >= getItemCount())
                return;
            if (playingPosition == fromPosition) {
                playingPosition = toPosition;
            } else if (playingPosition == toPosition) {
                playingPosition = fromPosition;
            }
            Collections.swap(musicList, fromPosition, toPosition);
            orderSaver.save(new ArrayList<Music>(musicList), musicSet.getId());
        }

        public void setMusicList(List<Music> musicList) {
            this.musicList = musicList;
            notifyDataSetChanged();
        }


        /**
         * The field changes at once, but the notifications are posted so that they run outside the
         * current layout pass. Both the old and the new row get the "update" payload, so only
         * their selected state is rebound. For example, moving from 4 to 6 refreshes rows 4 and 6,
         * and an unchanged position refreshes only that row.
         */
        public void setHighlight(final int position) {
            final int previous = playingPosition;
            playingPosition = position;
            musicRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    if (position != previous && previous >= 0 && previous < getItemCount()) {
                        notifyItemChanged(previous, "update");
                    }
                    if (position >= 0 && position < getItemCount()) {
                        notifyItemChanged(position, "update");
                    }
                }
            });
        }

        /**
         * The item count is the data size converted by the ad adapter, so it includes ad and
         * header rows. A null list counts as size 0.
         */
        @Override
        public int getItemCount() {
            return adAdapter.toAdapterPositionAfterAds(CollectionUtil.size(musicList));
        }

        @Override
        public long getItemId(int position) {
            return musicSet.getId() < 0 ? position : super.getItemId(position);
        }

        @Override
        public int getItemViewType(int position) {
            return adAdapter.isHeaderPosition(position) ? 1 : adAdapter.isAdItem(position) ? 5000 : 2;
        }

        /**
         * An empty or null list yields -1 without searching. The found index is converted to an
         * adapter position before it is used for the highlight and the location view.
         */
        void refreshMusic(Music music) {
            int index = CollectionUtil.size(musicList) == 0 ? -1 : musicList.indexOf(music);
            index = adAdapter.toAdapterPosition(index);
            setHighlight(index);
            if (locationView != null) locationView.setPosition(index);
        }

        /**
         * Header rows bind nothing, and ad rows bind only the current theme. Track rows convert
         * the position back to a list index and highlight the row only when it equals
         * playingPosition.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1)
                return;
            else if (holder.getItemViewType() == 5000) {
                ((NativeAdAdapter.NativeAdHolder) holder).bind(ThemeManager.getInstance().getCurrentTheme());
                return;
            }
            Music music = musicList.get(adAdapter.toDataPosition(position));
            ((MusicViewHolder) holder).bind(music, position == playingPosition);
        }

        /**
         * The payload path applies only to track rows. Anything else goes to the base class, which
         * ends up in the full bind above.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            if (payloads.contains("update") && holder.getItemViewType() == 2) {
                ((MusicViewHolder) holder).setSelectedState(playingPosition == position);
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        /**
         * View type 1 relies on chooserView, which exists only for id -4, the only set given a
         * header.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1)
                return new EmptyViewHolder(MusicListFragment.this.chooserView.getView());
            else if (viewType == 5000)
                return new NativeAdAdapter.NativeAdHolder(adAdapter.addAdContainer(R.layout.layout_native_banner_item));
            return new MusicViewHolder(inflater.inflate(R.layout.fragment_music_list_item, parent, false));
        }
    }

}
