/*
 * Runs a mini player bar with a looping pager of song cards, a play/pause button, a next button, a
 * queue button and a progress bar that only displays. The songs list is shared with the pager
 * adapter. It holds the shuffle order or the full music list, and refreshSongs rebuilds it when
 * shuffle mode flips or an IndexHolder event arrives. When the player reports a new track, the
 * fragment stores it, rebinds the visible cards and posts syncRunnable to move the pager to that
 * song. A user swipe works the other way: the selected card's song is looked up in the full list
 * and played. The swipe preference and the adapter's sliding-hint flag together decide whether
 * cards show the hint or the artist.
 */
package app.home.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.prisario.music.activity.MusicPlayActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.view.MarqueeTextView;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.viewpager.HolderPagerAdapter;
import com.prisario.music.view.viewpager.LoopViewPager;
import com.lb.library.AndroidUtil;

import java.util.ArrayList;
import java.util.List;

import media.adfree.music.mp3player.R;

import app.artwork.IndexHolder;
import app.artwork.ToggleHolder;
import app.audio.AudioController;
import app.audio.MusicFormat;
import app.dialog.PlayingQueueDialog;
import app.image.ImageLoader;
import app.music.MusicPreferences;
import app.theme.Theme;
import app.base.BaseFragment;
import util.DrawableUtils;

public class MiniPlayerFragment extends BaseFragment implements View.OnClickListener, LoopViewPager.OnLoopPageChangeListener {
    /**
     * Read from the player in onViewCreated, then replaced by each non-null track given to
     * onMusicChanged.
     */
    private Music currentMusic;
    private SeekBar progressBar;
    private ImageView playPauseView;

    private SongPagerAdapter pagerAdapter;
    private LoopViewPager controlPager;

    /**
     * Starts from the "swipe_change_songs" preference, which defaults to true, and is updated by
     * ToggleHolder events. It enables the pager and gates the sliding hint.
     */
    private boolean swipeToChangeSongs;

    /**
     * Cached so onPlayModeChanged rebuilds the list only when shuffle actually turns on or off.
     */
    private boolean shuffleMode;
    private final List<Music> songs = new ArrayList<>();

    private Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            int currentIndex = AudioController.getInstance().getPlayingIndex();
            // 索引处的歌曲与当前歌曲不一致时，改用当前歌曲在列表中的位置
            int position = currentIndex >= 0 && currentIndex < songs.size() && !songs.get(currentIndex).equals(currentMusic)
                    ? songs.indexOf(currentMusic) : currentIndex;
            controlPager.setCurrentItem(position, false);
        }
    };

    public static MiniPlayerFragment newInstance() {
        MiniPlayerFragment fragment = new MiniPlayerFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    private void scheduleSync() {
        // Removing before posting means several triggers in one frame give a single sync. It runs
        // after the adapter change that caused it.
        controlPager.removeCallbacks(syncRunnable);
        controlPager.post(syncRunnable);
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        playPauseView.setSelected(isPlaying);
        // Only cards showing the current track get the new play state.
        for (HolderPagerAdapter.Holder holder : pagerAdapter.getHolders()) {
            SongItemHolder item = (SongItemHolder) holder;
            if (currentMusic.equals(item.music)) {
                item.updatePlayState(isPlaying);
            }
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        // IndexHolder rebuilds the song list. ToggleHolder turns swiping on or off and rewrites
        // the artist lines; before the view exists, only the flag is stored.
        if (event instanceof IndexHolder) {
            refreshSongs();
        } else if (event instanceof ToggleHolder) {
            swipeToChangeSongs = ((ToggleHolder) event).isSwipeToChangeSongs();
            if (controlPager != null) {
                controlPager.setEnabled(swipeToChangeSongs);
                pagerAdapter.refreshHolders();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_control;
    }

    @Override
    public void onViewCreated(View view, LayoutInflater layoutInflater, Bundle bundle) {
        swipeToChangeSongs = MusicPreferences.getInstance().getBoolean("swipe_change_songs", true);
        currentMusic = AudioController.getInstance().getCurrentMusic();
        shuffleMode = AudioController.getInstance().getPlayMode().isShuffle();
        progressBar = view.findViewById(R.id.main_music_progress);
        // The bar only displays progress; seeking happens in the full player.
        progressBar.setEnabled(false);
        playPauseView = view.findViewById(R.id.main_control_play_pause);
        controlPager = view.findViewById(R.id.main_control_pager);
        pagerAdapter = new SongPagerAdapter(layoutInflater);
        controlPager.setAdapter(pagerAdapter);
        controlPager.addPageChangeListener(this);
        controlPager.setEnabled(swipeToChangeSongs);
        playPauseView.setOnClickListener(this);
        view.findViewById(R.id.main_control_next).setOnClickListener(this);
        view.findViewById(R.id.main_control_list).setOnClickListener(this);
        onPlayStateChanged(AudioController.getInstance().isPlaying());
        // refreshSongs runs after the adapter is created, so its notify, sync and progress steps
        // are not skipped.
        refreshSongs();
    }

    @Override
    public void onPageSelected(int position, boolean fromUser) {
        if (fromUser) {
            if (pagerAdapter.slidingSwitch) {
                MusicPreferences.getInstance().setSlidingSwitch(false);
                pagerAdapter.setSliding(false);
            }
            // Only selections flagged fromUser change playback. The page is mapped back to the
            // full music list by song, not by page index, because songs may be shuffled or
            // repeated. The first such swipe also switches the sliding hint off and saves that
            // choice.
            AudioController.getInstance().setMusicAndPlay(null, MusicFormat.indexOfMusic(AudioController.getInstance().getMusicList(true), songs.get(position)));
        }
    }

    @Override
    public void onPlayModeChanged() {
        boolean shuffle = AudioController.getInstance().getPlayMode().isShuffle();
        // Other mode changes leave the list as it is.
        if (shuffleMode != shuffle) {
            shuffleMode = shuffle;
            refreshSongs();
        }
    }

    @Override
    public void updateProgress(int position) {
        progressBar.setProgress(position);
        // A missing track, or one with id -1, resets the bar to 0 of 100 right after the position
        // was applied.
        if (currentMusic == null || currentMusic.getId() == -1) {
            progressBar.setProgress(0);
            progressBar.setMax(100);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.main_control_list) {
            PlayingQueueDialog.newInstance().show(getHostFragmentManager(), null);
        } else if (id == R.id.main_control_next) {
            AudioController.getInstance().playNext();
        } else if (id == R.id.main_control_play_pause) {
            AudioController.getInstance().playOrPause();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onResume() {
        super.onResume();
        updateProgress(AudioController.getInstance().getCurrentPosition());
    }

    @Override
    public boolean applyTheme(Theme theme, Object tag, View view) {
        if (!"seekbar".equals(tag)) {
            return super.applyTheme(theme, tag, view);
        }
        if (view instanceof SeekBar) {
            // Only the fragment's own progressBar is repainted. The first colour depends on
            // whether the theme is light, and the second is the theme colour. Returning true marks
            // a "seekbar" tag as handled even when the view is not a SeekBar.
            progressBar.setProgressDrawable(DrawableUtils.createProgressDrawable(theme.isLight() ? 436207616 : 452984831, theme.getColor(), 0));
        }
        return true;
    }

    @Override
    public void onMusicChanged(Music music) {
        if (music != null) {
            currentMusic = music;
            // The maximum follows the new duration, and the pager is re-synced. Each live card is
            // then rebound to the song now at its position.
            progressBar.setMax(currentMusic.getDuration());
            scheduleSync();
            for (HolderPagerAdapter.Holder holder : pagerAdapter.getHolders()) {
                ((SongItemHolder) holder).bind(songs.get(holder.getPosition()), pagerAdapter.isSlidingActive());
            }
        }
    }

    @Override
    public void refreshSongs() {
        songs.clear();
        if (shuffleMode) {
            songs.addAll(AudioController.getInstance().getPlayMode().getShuffleList());
        } else {
            songs.addAll(AudioController.getInstance().getMusicList(true));
        }
        if (songs.isEmpty()) {
            // An empty list gets one placeholder song so the pager always has a page.
            songs.add(Music.getEmpty());
        } else if (songs.size() == 2) {
            // A two-song list A, B becomes A, B, A, B. The copies are the same objects, so equals
            // lookups such as indexOf find the first one.
            for (int i = 0; i < 2; i++) {
                songs.add(songs.get(i));
            }
        }
        // Before the view exists, only the list is rebuilt.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
            scheduleSync();
            updateProgress(AudioController.getInstance().getCurrentPosition());
        }
    }

    /**
     * One song card; tapping it opens the full player.
     */
    private class SongItemHolder extends HolderPagerAdapter.Holder implements View.OnClickListener {
        ImageView albumView;
        MarqueeTextView artistView;
        Music music;
        MarqueeTextView titleView;

        SongItemHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.item_main_control_title);
            artistView = view.findViewById(R.id.item_main_control_artist);
            albumView = view.findViewById(R.id.item_main_control_album);
            titleView.setHorizontalScrollable(false);
            artistView.setHorizontalScrollable(false);
            view.setOnClickListener(this);
        }

        void updatePlayState(boolean playing) {
        }

        void bind(Music music, boolean slidingSwitch) {
            this.music = music;
            ImageLoader.loadMusicCoverWithPlaceholder(albumView, this.music, R.drawable.th_music_play);
            titleView.setText(this.music.getTitle());
            // While the sliding hint is active, the hint text replaces the artist.
            if (slidingSwitch) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                artistView.setText(this.music.getArtist());
            }
            updatePlayState(AudioController.getInstance().isPlaying());
        }

        void updateArtistText(boolean slidingSwitch) {
            if (slidingSwitch) {
                artistView.setText(R.string.sliding_to_swtich);
            } else {
                // A card that has never been bound shows the literal "Artist".
                artistView.setText(music != null ? music.getArtist() : "Artist");
            }
        }

        @Override
        public void onClick(View v) {
            AndroidUtil.start(MiniPlayerFragment.this.activity, MusicPlayActivity.class);
        }
    }

    private class SongPagerAdapter extends HolderPagerAdapter {
        private LayoutInflater inflater;
        /**
         * Starts from the saved preference. The first user swipe turns it off for good.
         */
        private boolean slidingSwitch;

        SongPagerAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            slidingSwitch = MusicPreferences.getInstance().isSlidingSwitch();
        }

        private boolean isSlidingActive() {
            // For example, with the placeholder alone the count is 1, so no hint is shown even
            // when both flags are on.
            return slidingSwitch && swipeToChangeSongs && getCount() > 1;
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public boolean isHolderChanged(HolderPagerAdapter.Holder holder) {
            // A card counts as changed when the song now at its position is not equal to the one
            // it last bound.
            return !songs.get(holder.getPosition()).equals(((SongItemHolder) holder).music);
        }

        @Override
        public void bindHolder(HolderPagerAdapter.Holder holder) {
            ((SongItemHolder) holder).bind(songs.get(holder.getPosition()), isSlidingActive());
        }

        @Override
        public HolderPagerAdapter.Holder createHolder(int position) {
            return new SongItemHolder(inflater.inflate(R.layout.item_main_control_pager, null));
        }

        /**
         * Only the artist line is rewritten; covers and titles stay as they are.
         */
        public void refreshHolders() {
            for (HolderPagerAdapter.Holder holder : getHolders()) {
                ((SongItemHolder) holder).updateArtistText(isSlidingActive());
            }
        }

        public void setSliding(boolean sliding) {
            // Updates the flag, then rewrites the artist lines on the cards already created.
            slidingSwitch = sliding;
            refreshHolders();
        }
    }
}
