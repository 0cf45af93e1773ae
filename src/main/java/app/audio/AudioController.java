/*
 * AudioController is a lazily created singleton that ties a PlayQueue of songs to a
 * PlayerController. Each user action first changes the queue. When the current song changed, it
 * calls player.play with a mode value, and then passes the QueueResult to applyResult, which
 * reaches listeners, the widget, the notification and the public broadcasts. Events from the
 * player come back through the PlaybackCallbacks methods. Many methods check for the main thread
 * and otherwise re-post themselves through MainThreadExecutor, so the queue and listener list are
 * worked on there. Until LoadLastPlayCallback sets ready, play() only records playPending; the
 * playPending, previousPending and sleepAfterSong flags and the "TAG_PLAY_NEXT" task are cleared
 * together by cancelPendingPlayNext.
 */
package app.audio;

import app.artwork.PlaybackSettingsEvent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.service.MusicPlayService;
import com.prisario.music.widget.BaseAppWidget;

import app.task.TaskScheduler;
import app.thread.ThreadPool;

import app.base.Refreshable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.audio.PlayQueue.MusicUpdater;
import app.audio.PlayQueue.QueueResult;
import app.audio.PlayQueue.RuleUpdate;
import app.audio.SpeedPitchLevels.Change;

import app.music.MusicPreferences;
import app.music.MusicSetUtil;

import media.adfree.music.mp3player.R;

import app.stats.MusicStats;

import app.player.PlayerController;
import app.player.PlaybackCallbacks;
import app.player.PlayCompletion;

import app.data.AsyncRunner;
import app.data.MusicDataManager;

import app.mode.MusicQueue;
import app.mode.PlayModeUtil;

import app.state.PlayStateHolder;

import app.effect.EffectParams;
import app.effect.GainRangeChecker;

import app.progress.ProgressStore;

import util.AppHolder;
import util.AppLog;
import app.util.BitFlags;
import app.util.CollectionUtil;
import app.util.FileUtils;
import app.util.MainThreadExecutor;
import util.MusicCompare;
import app.util.ResultCallback;
import app.util.ToastUtil;
import theme.ThemeManager;

public class AudioController implements PlaybackCallbacks {
    /**
     * Created inside getInstance under a lock on the class; every other member reaches the shared
     * controller through it.
     */
    @SuppressLint("StaticFieldLeak")
    private static AudioController instance;

    /**
     * Package-private so LoadLastPlayCallback can start the restored song without going through
     * play().
     */
    final PlayerController player;
    private final Context context;
    /**
     * Package-private so LoadLastPlayCallback can fill the queue on restore; applyResult must
     * follow every change made to it.
     */
    final PlayQueue<Music> queue;
    private final MediaEventDispatcher mediaEvents;
    private final PlayModeHolder playModeHolder;
    /**
     * Looped over by each notify method on the main thread; addListener keeps each listener in it
     * only once.
     */
    private final List<Refreshable> listeners = new LinkedList<>();

    /**
     * A single shared instance, so schedulePlay, pause and pauseWithoutSlide can remove a
     * pending delayed play by identity.
     */
    private final Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            play();
        }
    };

    // play() was requested before the last queue was restored
    boolean playPending;
    // true once the last played queue has been restored
    boolean ready;
    // set while stepping backwards, so a failing track moves on to the previous one
    private boolean previousPending;
    // playback stops once the current song completes
    private boolean sleepAfterSong;

    /**
     * The controller registers itself as the player's callback, so onCompleted, onProgressChanged
     * and onPlayStateChanged arrive here. The context comes from AppHolder rather than from a
     * caller.
     */
    private AudioController() {
        this.queue = new PlayQueue<>(new PlayQueueHelper());
        this.player = new PlayerController();
        this.player.setCallback(this);
        this.context = AppHolder.getInstance().getContext();
        this.playModeHolder = new PlayModeHolder();
        this.mediaEvents = new MediaEventDispatcher();
    }

    /**
     * The saved progress is read on the calling thread, then LoadLastPlayTask loads the list on
     * the thread pool and posts LoadLastPlayCallback back to the main thread.
     */
    private void loadLastPlay() {
        final int[] lastPlay = MusicPreferences.getInstance().getMusicProgress();
        ThreadPool.getExecutor().execute(new LoadLastPlayTask(this, new MusicSet(-9), lastPlay));
    }

    private void updateNotification(Music music) {
        MusicPlayService.sendAction(context, "ACTION_UPDATE_NOTIFICATION");
    }

    /**
     * Sent from applyResult each time the current song changes; the extras match
     * broadcastPlayStateChanged, which only adds playing.
     */
    private void broadcastMetaChanged(Music music) {
        Intent intent = new Intent("com.android.music.metachanged");
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbum());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", context.getPackageName());
        context.sendBroadcast(intent);
    }

    private void broadcastPlayStateChanged(Music music, boolean playing) {
        Intent intent = new Intent("com.android.music.playstatechanged");
        intent.putExtra("id", music.getId());
        intent.putExtra("track", music.getTitle());
        intent.putExtra("album", music.getAlbum());
        intent.putExtra("artist", music.getArtist());
        intent.putExtra("duration", music.getDuration());
        intent.putExtra("package", context.getPackageName());
        intent.putExtra("playing", playing);
        context.sendBroadcast(intent);
    }

    /**
     * Used by play, previous and playNext before they move, so an empty queue is first filled with
     * the all-tracks set and starts at index 0 with mode 2. The list is loaded on the calling
     * thread.
     */
    private void loadDefaultQueueIfEmpty() {
        if (queue.getCount() == 0) {
            setMusicAndPlay(loadQueue(null), 0);
        }
    }

    /**
     * A null set means the all-tracks set from MusicSetUtil. It is called from worker threads
     * (LoadLastPlayTask, AsyncRunner) as well as from the main thread.
     */
    final List<Music> loadQueue(MusicSet musicSet) {
        if (musicSet == null) {
            musicSet = MusicSetUtil.createTracksSet(context);
        }
        return MusicDataManager.getInstance().getMusicList(musicSet);
    }

    /**
     * loadLastPlay runs once, inside the lock, right after construction, so restoring the last
     * queue has begun before any caller gets the instance.
     */
    public static AudioController getInstance() {
        if (instance == null) {
            synchronized (AudioController.class) {
                if (instance == null) {
                    instance = new AudioController();
                    instance.loadLastPlay();
                }
            }
        }
        return instance;
    }

    /**
     * Runs queue.checkMusics against the given list on the main thread. If the current song
     * changed, the new one is played with 1 when the player was playing and 8 otherwise, each ORed
     * with 4, which gives 5 or 12.
     */
    public void checkMusic(final List<Music> musics) {
        if (AppLog.debug) {
            Log.d("AudioController", "checkMusic");
        }
        if (ThreadPool.isMainThread()) {
            // The player state is read before the queue changes and is used to pick the mode of
            // the replacement song.
            final boolean wasPlaying = isPlaying();
            final QueueResult result = queue.checkMusics(musics);
            if (result.isMusicChanged()) {
                ToastUtil.show(context, R.string.filter_playing_song_tips);
                player.play(getCurrentMusic(), (wasPlaying ? 1 : 8) | 4);
            }
            applyResult(result);
            // When the list changed, applyResult has already called notifyPlayerUpdated.
            // This avoids a second list refresh.
            if (!result.isListChanged()) {
                notifyPlayerUpdated();
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.checkMusic(musics);
            }
        });
    }

    /**
     * The index is looked up in the live queue on the main thread, then removeMusicAt does the
     * work. From another thread the call is posted and re-enters here.
     */
    public void removeMusic(Music music) {
        if (AppLog.debug) {
            Log.d("AudioController", "removeMusic:music=" + music.getPath());
        }
        if (ThreadPool.isMainThread()) {
            removeMusicAt(MusicFormat.indexOfMusic(queue.getMusics(), music));
        } else {
            MainThreadExecutor.getInstance().post(() -> removeMusicDeferred(music));
        }
    }

    /**
     * Returns true. When the list changed, applyResult has already notified the list.
     */
    private boolean onReplaceFinished(QueueResult queueResult) {
        if (!queueResult.isListChanged()) {
            notifyPlayerUpdated();
        }
        return true;
    }

    /**
     * The updater gets each matching queue entry together with the given song. The callback runs
     * after applyResult, on the main thread, with the same result.
     */
    public void updateMusicWith(Music music, MusicUpdater<Music> musicUpdater, ResultCallback<QueueResult> resultCallback) {
        if (AppLog.debug) {
            Log.d("AudioController", "updateMusic2");
        }
        if (ThreadPool.isMainThread()) {
            QueueResult result = queue.updateMusic(music, musicUpdater);
            applyResult(result);
            if (resultCallback != null) {
                resultCallback.onResult(result);
            }
        } else {
            MainThreadExecutor.getInstance().post(() -> updateMusicDeferred(music, musicUpdater, resultCallback));
        }
    }

    /**
     * Off the main thread the call is re-posted. On it, the playing state is read after the queue
     * change but before play, so the song that replaces a removed current one keeps the old state:
     * 1 if playing, 8 if not.
     */
    public void removeMusicInFolders(List<String> list) {
        if (AppLog.debug) {
            Log.d("AudioController", "removeMusicInFolders");
        }
        if (ThreadPool.isMainThread()) {
            // The index argument is not used by the test.
            QueueResult result = queue.removeWhere((music, index) -> isInFolderList(list, music, index));
            if (result.isMusicChanged()) {
                clearPreviousPending();
                cancelPendingPlayNext();
                player.play(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            applyResult(result);
            if (!result.isListChanged()) {
                notifyPlayerUpdated();
                return;
            }
            return;
        }
        MainThreadExecutor.getInstance().post(() -> removeMusicInFoldersDeferred(list));
    }

    /**
     * Matches the exact parent directory string, so a song inside a subfolder of a listed folder
     * stays in the queue.
     */
    private static boolean isInFolderList(List<String> list, Music music, int index) {
        return list.contains(FileUtils.getParentDirectory(music.getPath()));
    }

    /**
     * Post target: re-enters removeMusic, which is now on the main thread.
     */
    private void removeMusicDeferred(Music music) {
        removeMusic(music);
    }

    /**
     * Post target for updateMusicWith from other threads.
     */
    private void updateMusicDeferred(Music music, MusicUpdater<Music> musicUpdater, ResultCallback<QueueResult> resultCallback) {
        updateMusicWith(music, musicUpdater, resultCallback);
    }

    /**
     * onCompleted consumes the flag at the end of the current song. cancelPendingPlayNext clears
     * it with a toast, and cancelSleepTimer clears it quietly.
     */
    public void markSleepAfterSong() {
        sleepAfterSong = true;
    }

    /**
     * previousPending is set only when the song actually changed. If that song then fails, the
     * retry in onCompleted keeps going backwards instead of forwards. The player is told to play
     * with 5 even when the queue did not move.
     */
    public void previous() {
        if (AppLog.debug) {
            Log.d("AudioController", "previous");
        }
        loadDefaultQueueIfEmpty();
        QueueResult result = queue.previous();
        if (result.isMusicChanged()) {
            previousPending = true;
            cancelPendingPlayNext();
        }
        player.play(getCurrentMusic(), 5);
        if (result.isMusicChanged()) {
            applyResult(result);
        }
    }

    public MusicQueue<Music> getPlayMode() {
        return queue.getMode();
    }

    /**
     * Before the restore finishes, the request is only stored in playPending, and
     * LoadLastPlayCallback replays it. A paused player resumes when it already holds the current
     * song (by equals); otherwise the current song is started with 1.
     */
    public void play() {
        if (AppLog.debug) {
            Log.d("AudioController", "play");
        }
        if (!ready) {
            playPending = true;
            return;
        }
        // This also clears playPending and cancels sleep-after-song and any scheduled next-song
        // task.
        cancelPendingPlayNext();
        loadDefaultQueueIfEmpty();
        if (queue.getCount() == 0) {
            ToastUtil.show(context, R.string.list_is_empty);
            return;
        }
        Music current = getCurrentMusic();
        // Covers the empty song returned by getCurrentMusic as well as entries without a path.
        if (TextUtils.isEmpty(current.getPath())) {
            ToastUtil.show(context, R.string.invalid_music);
        } else if (player.isPaused() && current.equals(player.getCurrentMusic())) {
            player.resume();
        } else {
            player.play(current, 1);
        }
    }

    /**
     * The count toast appears before the append. The player is told to play with 12 only when the
     * append made a different song current.
     */
    public void appendMusic(Music music) {
        if (AppLog.debug) {
            Log.d("AudioController", "appendMusic1");
        }
        ToastUtil.show(context, MusicFormat.formatWithCount(context, R.string.enqueue_msg_count, 1));
        QueueResult result = queue.append(music.copy());
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingPlayNext();
            player.play(getCurrentMusic(), 12);
        }
        applyResult(result);
    }

    private static void copyLikeState(Music entry, Music given) {
        entry.setFavorite(given.isFavorite());
    }

    /**
     * Runs on the thread pool from toggleFavorite. It writes the change to MusicDataManager for
     * set 1, then updateMusicWith, which posts itself to the main thread, copies the flag onto
     * matching queue entries.
     */
    private void syncFavorite(boolean favorite, Music music) {
        if (favorite) {
            MusicDataManager.getInstance().addMusicToSet(music.getId(), 1);
        } else {
            MusicDataManager.getInstance().removeMusicFromSet(music.getId(), 1);
        }
        updateMusicWith(music, (entry, given) -> copyLikeState(entry, given), this::onReplaceFinished);
    }

    public void playOrPause() {
        if (AppLog.debug) {
            Log.d("AudioController", "playOrPause");
        }
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * The event carries both levels, so listeners see the unchanged pitch next to the new speed.
     * The last argument is 2 here and 1 in setPitch.
     */
    public void setSpeed(float speed, boolean save) {
        player.setSpeed(speed);
        if (save) {
            MusicPreferences.getInstance().setPlaySpeed(speed);
        }
        notifyListenersObject(new Change(
                SpeedPitchLevels.toPitchLevel(getPitch()),
                SpeedPitchLevels.toSpeedLevel(speed),
                2));
    }

    public PlayModeHolder getPlayModeHolder() {
        return playModeHolder;
    }

    public float getSpeed() {
        return player.getSpeed();
    }

    /**
     * A non-empty list is shuffled and played at once. With an empty list and a set, the set is
     * loaded on AsyncRunner, falling back to MusicSet.getDefault() when it is empty and its id is
     * not -1, and shuffleAndPlay then runs on the main thread. An empty list with no set does
     * nothing.
     */
    public void setMusicSetOrList(final MusicSet musicSet, List<Music> list) {
        if (CollectionUtil.size(list) == 0) {
            if (musicSet != null) {
                AsyncRunner.execute(new Runnable() {
                    @Override
                    public void run() {
                        List<Music> loadedList = loadQueue(musicSet);
                        final List<Music> finalList;
                        if (CollectionUtil.size(loadedList) == 0 && musicSet.getId() != -1) {
                            finalList = AudioController.this.loadQueue(MusicSet.getDefault());
                        } else {
                            finalList = loadedList;
                        }
                        MainThreadExecutor.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                AudioController.this.shuffleAndPlay(finalList);
                            }
                        });
                    }
                });
                return;
            }
            return;
        }
        shuffleAndPlay(list);
    }

    /**
     * With a list, the index is found in that list on the calling thread, and setMusicInternal
     * moves the queue work to the main thread. With a null list, the index is found in the live
     * queue, so off the main thread the whole call is posted first.
     */
    public void setMusicAtMusic(final List<Music> list, final Music music, int mode) {
        if (AppLog.debug) {
            Log.d("AudioController", "setMusic2");
        }
        if (ThreadPool.isMainThread() || list != null) {
            setMusicInternal(list, list == null ? MusicFormat.indexOfMusic(queue.getMusics(), music) : MusicFormat.indexOfMusic(list, music), mode, null);
        } else {
            MainThreadExecutor.getInstance().post(() -> setMusicAtMusicDeferred(list, music, mode));
        }
    }

    /**
     * Post target for setMusicAtMusic when list is null and the call came from another thread.
     */
    private void setMusicAtMusicDeferred(List<Music> list, Music music, int mode) {
        setMusicAtMusic(list, music, mode);
    }

    /**
     * Never returns null: Music.getEmpty() stands in when the queue has no current song, so
     * callers can read fields without checks.
     */
    public Music getCurrentMusic() {
        Music music = queue.getCurrent();
        return music == null ? Music.getEmpty() : music;
    }

    // returns the queue's own list when live, otherwise a copy of it
    public List<Music> getMusicList(boolean live) {
        if (live) {
            return queue.getMusics();
        }
        return new ArrayList<>(queue.getMusics());
    }

    /**
     * Uses the same replay-song rewrite of mode as setMusicInternal. Unlike appendMusic, the
     * player is told to play the current song with the mode even when the tail append did not
     * change it.
     */
    public void appendMusicWithMode(Music music, int mode) {
        if (AppLog.debug) {
            Log.d("AudioController", "appendMusic1");
        }
        if (MusicPreferences.getInstance().isReplaySong()) {
            if (BitFlags.hasFlag(mode, 2)) {
                mode = BitFlags.addFlag(BitFlags.removeFlag(mode, 2), 4, 1);
            } else {
                mode = BitFlags.addFlag(mode, 4);
            }
        }
        QueueResult result = queue.appendTail(music.copy());
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingPlayNext();
        }
        player.play(getCurrentMusic(), mode);
        applyResult(result);
    }

    /**
     * Does nothing unless the result succeeded and changed the list or the current song. A
     * list change alone refreshes the widget here. When the song also changed,
     * notifyMusicChanged refreshes it instead.
     */
    final void applyResult(QueueResult queueResult) {
        if (AppLog.debug) {
            Log.i("AudioController", queueResult.toString());
        }
        if (queueResult.isSuccess() && (queueResult.isListChanged() || queueResult.isMusicChanged())) {
            if (queueResult.isListChanged()) {
                // A list change goes to playModeHolder.scheduleSave.
                playModeHolder.scheduleSave();
                notifyPlayerUpdated();
                if (!queueResult.isMusicChanged()) {
                    refreshWidget();
                }
            }
            if (queueResult.isMusicChanged()) {
                Music currentMusic = getCurrentMusic();
                // The notification is refreshed only while MusicPlayService runs, but listeners
                // and the broadcast always get the new song.
                if (MusicPlayService.isRunning()) {
                    updateNotification(currentMusic);
                }
                notifyMusicChanged(currentMusic);
                broadcastMetaChanged(currentMusic);
            }
        }
    }

    /**
     * Pending state is dropped before the queue is emptied. If the current song was cleared,
     * getCurrentMusic returns the empty song, which is handed to the player with 8.
     */
    public void clearMusic() {
        if (AppLog.debug) {
            Log.d("AudioController", "clearMusic");
        }
        clearPreviousPending();
        cancelPendingPlayNext();
        QueueResult result = queue.clear();
        if (result.isMusicChanged()) {
            player.play(getCurrentMusic(), 8);
        }
        applyResult(result);
    }

    /**
     * Restarts at the current position. It is only reached through postRestartIfPlaying, which posts
     * it via player.post.
     */
    private void restartIfPlaying() {
        if (isPlaying()) {
            player.restartAt(player.getPosition());
        }
    }

    /**
     * Same flow as appendMusic, but the song is placed after the current one.
     */
    public void appendMusicToNext(Music music) {
        if (AppLog.debug) {
            Log.d("AudioController", "appendMusicToNext");
        }
        ToastUtil.show(context, MusicFormat.formatWithCount(context, R.string.enqueue_msg_count, 1));
        QueueResult result = queue.appendToNext(music.copy());
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingPlayNext();
            player.play(getCurrentMusic(), 12);
        }
        applyResult(result);
    }

    public float getPitch() {
        return player.getPitch();
    }

    /**
     * Only called where the song is changed by something other than a failing track, so a backward
     * retry chain is cut off.
     */
    private void clearPreviousPending() {
        if (previousPending) {
            previousPending = false;
        }
    }

    /**
     * Removes a delayed playRunnable so a play scheduled by schedulePlay cannot resume
     * after the pause.
     */
    public void pause() {
        if (AppLog.debug) {
            Log.d("AudioController", "pause");
        }
        // Removing by identity works because schedulePlay always posts the same playRunnable.
        MainThreadExecutor.getInstance().remove(playRunnable);
        cancelPendingPlayNext();
        player.pause();
    }

    /**
     * Always replaces the queue with MusicQueue.create(0, 1). The previous mode is captured first,
     * so onPlayModeChanged fires only when the mode actually differs.
     */
    private void shuffleAndPlay(List<Music> list) {
        if (AppLog.debug) {
            Log.d("AudioController", "shuffle");
        }
        MusicQueue<Music> mode = getPlayMode();
        MusicQueue<Music> shuffle = MusicQueue.create(0, 1);
        QueueResult result = queue.replace(list, shuffle);
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingPlayNext();
        }
        // With replay-song on the mode is 5, otherwise 1. The list is played even when its current
        // song did not change.
        if (MusicPreferences.getInstance().isReplaySong()) {
            player.play(getCurrentMusic(), 5);
        } else {
            player.play(getCurrentMusic(), 1);
        }
        // The mode taken before replace is compared with the shuffle mode, so the mode listeners
        // are told only on a real change.
        if (!MusicCompare.isSame(mode, shuffle)) {
            notifyPlayModeChanged();
        }
        applyResult(result);
    }

    public int getPlayingIndex() {
        return queue.getPlayingIndex();
    }

    public int getCurrentPosition() {
        return player.getPosition();
    }

    public void stop() {
        stopPlayback(false);
    }

    /**
     * Builds a Music holding only musicId and the new album name. It is matched against queue
     * entries, and the updater copies its album name onto the matching entry.
     */
    public void updateMusicAlbum(int musicId, String album) {
        if (AppLog.debug) {
            Log.d("AudioController", "updateMusicAlbum");
        }
        Music music = new Music(musicId);
        music.setAlbum(album);
        updateMusicWith(music, (entry, given) -> copyAlbumName(entry, given), this::onSetAlbumFinished);
    }

    /**
     * Same as onReplaceFinished: listeners are refreshed here only when applyResult did not
     * already do it.
     */
    private boolean onSetAlbumFinished(QueueResult queueResult) {
        if (!queueResult.isListChanged()) {
            notifyPlayerUpdated();
        }
        return true;
    }

    private static void copyAlbumName(Music entry, Music given) {
        entry.setAlbum(given.getAlbum());
    }

    /**
     * contains keeps a listener from being added twice, so it never gets the same event twice.
     */
    public void addListener(Refreshable playbackListener) {
        if (!listeners.contains(playbackListener)) {
            listeners.add(playbackListener);
        }
    }

    /**
     * Entries are changed in place, bypassing the queue update and applyResult, so no QueueResult
     * is made and nothing is saved through playModeHolder.
     */
    public void setAllFavorite(boolean favorite) {
        List<Music> list = queue.getMusics();
        // Worked out before the loop, because the loop also changes the current entry. After the
        // loop the comparison would always be equal and notifyMusicChanged would never run.
        int currentFlips = getCurrentMusic().isFavorite() != favorite ? 1 : 0;
        for (Music music : list) {
            if (music.isFavorite() != favorite) {
                music.setFavorite(favorite);
            }
        }
        if (currentFlips != 0) {
            notifyMusicChanged(getCurrentMusic());
        }
        notifyPlayerUpdated();
    }

    @Override
    public void onMusicUpdated(Music music) {
        mediaEvents.sendMetaChanged(music, player.getAudioSessionId());
    }

    /**
     * From another thread it posts itself and runs the loop later on the main thread.
     */
    public void notifyPlayerUpdated() {
        if (ThreadPool.isMainThread()) {
            for (Refreshable playbackListener : listeners) {
                playbackListener.refresh();
            }
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.notifyPlayerUpdated();
            }
        });
    }

    /**
     * Removing first leaves at most one delayed play. When it fires, play() still passes the ready
     * gate, so a delay that ends before the restore only sets playPending.
     */
    public void schedulePlay(long delayMs) {
        MainThreadExecutor.getInstance().remove(playRunnable);
        MainThreadExecutor.getInstance().postDelayed(playRunnable, delayMs);
    }

    /**
     * Same as pause, but the player is paused through pauseWithoutSlide.
     */
    public void pauseWithoutSlide() {
        if (AppLog.debug) {
            Log.d("AudioController", "pauseWithOutSlide");
        }
        MainThreadExecutor.getInstance().remove(playRunnable);
        cancelPendingPlayNext();
        player.pauseWithoutSlide();
    }

    public int getQueueSize() {
        return queue.getCount();
    }

    /**
     * Each queue entry that matches one of the songs is refreshed through Music::refreshInfo, with
     * no callback.
     */
    public void updateMusicList(List<Music> list) {
        if (AppLog.debug) {
            Log.d("AudioController", "updateMusic3");
        }
        updateMusics(list, Music::refreshInfo, null);
    }

    /**
     * The callback, when given, runs after applyResult on the main thread and gets the queue's
     * result.
     */
    public void updateMusics(List<Music> list, MusicUpdater<Music> musicUpdater, ResultCallback<QueueResult> resultCallback) {
        if (AppLog.debug) {
            Log.d("AudioController", "updateMusic3");
        }
        if (ThreadPool.isMainThread()) {
            QueueResult result = queue.updateMusics(list, musicUpdater);
            applyResult(result);
            if (resultCallback != null) {
                resultCallback.onResult(result);
            }
            return;
        }
        MainThreadExecutor.getInstance().post(() -> updateMusicsDeferred(list, musicUpdater, resultCallback));
    }

    /**
     * Unlike cancelPendingPlayNext, this cancels the timer quietly and shows no toast.
     */
    public void cancelSleepTimer() {
        if (sleepAfterSong) {
            sleepAfterSong = false;
            SleepTimerManager.getInstance().cancelQuietly();
        }
    }

    public void updateMusicInfo(Music music) {
        if (AppLog.debug) {
            Log.d("AudioController", "updateMusic");
        }
        updateMusicWith(music, Music::refreshInfo, null);
    }

    private void notifyObject(Object event) {
        notifyListenersObject(event);
    }

    /**
     * Each song is copied before it is appended, and the toast shows the count of copies. The
     * player is told to play with 12 only if the current song changed.
     */
    public void appendMusics(List<Music> list) {
        if (AppLog.debug) {
            Log.d("AudioController", "appendMusic2");
        }
        List<Music> copies = new ArrayList<>(list.size());
        for (Music music : list) {
            copies.add(music.copy());
        }
        ToastUtil.show(context, MusicFormat.formatWithCount(context, R.string.enqueue_msg_count, copies.size()));
        QueueResult result = queue.appendAll(copies);
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingPlayNext();
            player.play(getCurrentMusic(), 12);
        }
        applyResult(result);
    }

    /**
     * Listeners get a PlaybackSettingsEvent so screens can show the new fade setting.
     */
    public void setFadeDuration(int fadeDuration) {
        player.setFadeDuration(fadeDuration);
        notifyListenersObject(new PlaybackSettingsEvent());
    }

    public void setVolumeFadeEnabled(boolean enabled) {
        player.setVolumeFadeEnabled(enabled);
    }

    /**
     * Gapless playback is a fade duration of 0. Turning it off goes back to the stored fade
     * duration, 3000 when 0 is stored (as the settings screen then stores).
     */
    public void setGaplessPlayback(boolean gapless) {
        int fadeDuration = MusicPreferences.getInstance().getInt("fade_duration", 3000);
        // For example, with 5000 stored, gapless false gives 5000; with 0 stored it gives 3000;
        // gapless true always gives 0.
        setFadeDuration(gapless ? 0 : fadeDuration == 0 ? 3000 : fadeDuration);
    }

    /**
     * Mode 2, which setMusicInternal changes when replay-song is on.
     */
    public void setMusicAndPlay(List<Music> list, int position) {
        setMusicWithMode(list, position, 2);
    }

    public void setLoop(boolean loop) {
        player.setLoop(loop);
    }

    /**
     * next(false) here differs from next(true), which is used after a song completes. The player
     * is told to play with 5 even when the queue did not move.
     */
    public void playNext() {
        if (AppLog.debug) {
            Log.d("AudioController", "next");
        }
        loadDefaultQueueIfEmpty();
        QueueResult result = queue.next(false);
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingPlayNext();
        }
        player.play(getCurrentMusic(), 5);
        if (result.isMusicChanged()) {
            applyResult(result);
        }
    }

    /**
     * applyResult, notifyMusicChanged, notifyPlayModeChanged and onPlayStateChanged all call this,
     * so one song change can ask for it more than once. Each request runs 50 ms later through
     * TaskScheduler under the key "updateWidget".
     */
    public void refreshWidget() {
        if (AppLog.debug) {
            Log.e("BaseAppWidget", "updateWidget");
        }
        TaskScheduler.schedule("updateWidget", new Runnable() {
            @Override
            public void run() {
                BaseAppWidget.updateWidgets(AudioController.this.context);
            }
        }, 50L);
    }

    /**
     * Same main-thread hop as notifyPlayerUpdated, and it also refreshes the widget.
     */
    private void notifyPlayModeChanged() {
        if (ThreadPool.isMainThread()) {
            for (Refreshable playbackListener : listeners) {
                playbackListener.onPlayModeChanged();
            }
            refreshWidget();
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.notifyPlayModeChanged();
            }
        });
    }

    /**
     * The toast text is built from the old and new modes before setMode replaces the old one. The
     * mode change does not go through applyResult.
     */
    public void setPlayMode(MusicQueue mode) {
        if (AppLog.debug) {
            Log.d("AudioController", "setPlayMode");
        }
        ToastUtil.show(context, PlayModeUtil.getMessage(queue.getMode(), mode));
        queue.setMode(mode);
        PlayModeUtil.saveMode(mode);
        notifyPlayModeChanged();
    }

    /**
     * The list version of appendMusicToNext: songs are copied and inserted after the current one.
     */
    public void appendMusicsToNext(List<Music> list) {
        if (AppLog.debug) {
            Log.d("AudioController", "appendMusicToNext");
        }
        List<Music> copies = new ArrayList<>(list.size());
        for (Music music : list) {
            copies.add(music.copy());
        }
        ToastUtil.show(context, MusicFormat.formatWithCount(context, R.string.enqueue_msg_count, copies.size()));
        QueueResult result = queue.appendAllToNext(copies);
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingPlayNext();
            player.play(getCurrentMusic(), 12);
        }
        applyResult(result);
    }

    /**
     * Runs directly, or 1000 ms later, from onCompleted. On success the new current song plays
     * with 5; otherwise the current song gets 12 and the result becomes QueueResult.create(true,
     * false) before applyResult.
     */
    private void playNextAfterComplete() {
        QueueResult next = queue.next(true);
        if (next.isSuccess()) {
            player.play(getCurrentMusic(), 5);
        } else {
            player.play(getCurrentMusic(), 12);
            next = QueueResult.create(true, false);
        }
        applyResult(next);
    }

    /**
     * Pending next-song work is cancelled first, so a scheduled task cannot start a song after the
     * stop. Once the player has stopped, the exit action goes to MusicPlayService if it is
     * running.
     */
    public void stopPlayback(boolean release) {
        if (AppLog.debug) {
            Log.d("AudioController", "stop");
        }
        cancelPendingPlayNext();
        PlayerManager.getInstance().release();
        player.stop(release, new Runnable() {
            @Override
            public void run() {
                if (MusicPlayService.isRunning()) {
                    MusicPlayService.sendAction(context, "opraton_action_exit");
                }
            }
        });
    }

    /**
     * Defers the restart through the player's own post.
     */
    public void postRestartIfPlaying() {
        player.post(() -> restartIfPlaying());
    }

    /**
     * Called on every song change made by the user, so choosing another song drops a play waiting
     * for the restore, cancels the delayed "TAG_PLAY_NEXT" task from onCompleted and ends
     * sleep-after-song with a toast.
     */
    public void cancelPendingPlayNext() {
        if (playPending) {
            playPending = false;
        }
        TaskScheduler.cancel("TAG_PLAY_NEXT");
        if (sleepAfterSong) {
            sleepAfterSong = false;
            SleepTimerManager.getInstance().cancel();
            ToastUtil.show(context, R.string.sleep_close);
        }
    }

    /**
     * When completion.isFailed() is false, the next song follows, after 1000 if hasDelay(). When
     * it is true, the error branch shows a message and may retry. The sleep-after-song flag is
     * checked before either branch, so completion with the flag set only clears it and stops
     * there.
     */
    @Override
    public void onCompleted(PlayCompletion completion) {
        if (AppLog.debug) {
            Log.e(AudioController.class.getSimpleName(), "onCompleted:" + completion.toString());
        }
        // previousPending survives a failure, so the retry below can keep stepping backwards.
        if (!completion.isFailed()) {
            clearPreviousPending();
        }
        if (sleepAfterSong) {
            sleepAfterSong = false;
            SleepTimerManager.getInstance().cancelQuietly();
            return;
        }
        if (!completion.isFailed()) {
            Runnable next = () -> playNextAfterComplete();
            if (completion.hasDelay()) {
                TaskScheduler.schedule("TAG_PLAY_NEXT", next, 1000L);
            } else {
                next.run();
            }
        } else {
            Music music = completion.getMusic();
            if (!TextUtils.isEmpty(music.getTitle())) {
                // Error type 2 gets the format message, 1 the not-exists message, and any other
                // type the generic one. The toast is skipped for songs without a title.
                String msg = completion.getErrorType() == 2 ? context.getString(R.string.invalid_music_format,
                        music.getTitle()) : completion.getErrorType() == 1 ? context.getString(R.string.invalid_music_not_exists,
                        music.getTitle()) : context.getString(R.string.invalid_music,
                        music.getTitle());
                ToastUtil.show(context, msg);
            }
            if (completion.shouldMoveOn()) {
                // Scheduled under the same tag as the normal next-song step, so
                // cancelPendingPlayNext also drops this retry.
                TaskScheduler.schedule("TAG_PLAY_NEXT", new Runnable() {
                    @Override
                    public void run() {
                        QueueResult next;
                        // Error type 3 plays the same current song again instead of moving in the
                        // queue.
                        if (completion.getErrorType() == 3) {
                            player.play(getCurrentMusic(), 5);
                            return;
                        }
                        if (previousPending) {
                            next = queue.previous();
                        } else {
                            next = queue.next(true);
                        }
                        if (AppLog.debug) {
                            Log.e("AudioController", "onError:" + next.toString());
                        }
                        Music currentMusic = getCurrentMusic();
                        // Only a real move to a different song plays with 5. If the queue did not
                        // move or landed back on the failed song, it plays with 12 and the result
                        // is rebuilt with isMusicChanged kept.
                        if (next.isSuccess() && !MusicCompare.isSame(currentMusic, music)) {
                            player.play(currentMusic, 5);
                        } else {
                            player.play(currentMusic, 12);
                            next = QueueResult.create(next.isMusicChanged(), false);
                        }
                        applyResult(next);
                    }
                }, 2000L);
            }
        }
    }

    public void setEqualizerEnabled(boolean enabled) {
        player.setEqualizerEnabled(enabled);
    }

    /**
     * The player's audio session, which the sound effects (equalizer.EqualizerManager) attach to.
     */
    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    /**
     * From other threads the event is posted through notifyObject, which calls back in here on the
     * main thread.
     */
    public void notifyListenersObject(Object event) {
        if (ThreadPool.isMainThread()) {
            for (Refreshable playbackListener : listeners) {
                playbackListener.onEvent(event);
            }
        } else {
            MainThreadExecutor.getInstance().post(() -> notifyObject(event));
        }
    }

    /**
     * Like updateMusics, but the queue picks the entries through the rule, and the callback again
     * runs after applyResult.
     */
    public void updateMusicsByRule(RuleUpdate<Music> ruleUpdate, ResultCallback<QueueResult> resultCallback) {
        if (AppLog.debug) {
            Log.d("AudioController", "updateMusic2");
        }
        if (ThreadPool.isMainThread()) {
            QueueResult result = queue.updateByRule(ruleUpdate);
            applyResult(result);
            if (resultCallback != null) {
                resultCallback.onResult(result);
            }
            return;
        }
        MainThreadExecutor.getInstance().post(() -> updateMusicByRuleDeferred(ruleUpdate, resultCallback));
    }

    private void updateMusicByRuleDeferred(RuleUpdate<Music> ruleUpdate, ResultCallback<QueueResult> resultCallback) {
        updateMusicsByRule(ruleUpdate, resultCallback);
    }

    private void updateMusicsDeferred(List<Music> list, MusicUpdater<Music> musicUpdater, ResultCallback<QueueResult> resultCallback) {
        updateMusics(list, musicUpdater, resultCallback);
    }

    /**
     * Post target for removeMusics.
     */
    private void removeMusicsDeferred(List<Music> list) {
        removeMusics(list);
    }

    public void editReplayGain(ResultCallback<GainRangeChecker> editor, boolean save) {
        player.editReplayGain(editor, save);
    }

    /**
     * Runs on an AsyncRunner thread: the set is loaded there and setMusicAtMusic gets a non-null
     * list, so setMusicInternal moves the queue change to the main thread.
     */
    private void setMusicFromSet(MusicSet musicSet, Music music, int mode) {
        setMusicAtMusic(loadQueue(musicSet), music, mode);
    }

    /**
     * With a null list the set's songs are loaded in the background first; a given list is used as
     * it is.
     */
    public void setMusicWithSet(MusicSet musicSet, List<Music> list, Music music, int mode) {
        if (AppLog.debug) {
            Log.d("AudioController", "setMusic5");
        }
        if (list == null) {
            AsyncRunner.execute(() -> setMusicFromSet(musicSet, music, mode));
        } else {
            setMusicAtMusic(list, music, mode);
        }
    }

    public void setSpeedAndPitch(float speed, float pitch) {
        applyEffect(speed, pitch, false);
    }

    /**
     * Speed and pitch go to the player together as one EffectParams.
     */
    public void applyEffect(float speed, float pitch, boolean save) {
        player.setEffect(new EffectParams(speed, pitch), save);
    }

    /**
     * No thread check here; removeMusic is what moves the call to the main thread. isPlaying is
     * read before the new song starts, so it reflects the removed one. If the removal emptied the
     * queue, stop() follows and playback stops.
     */
    public void removeMusicAt(int position) {
        if (AppLog.debug) {
            Log.d("AudioController", "removeMusic:position=" + position);
        }
        QueueResult result = queue.removeAt(position);
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingPlayNext();
            player.play(getCurrentMusic(), isPlaying() ? 1 : 8);
            if (queue.getCount() == 0) {
                stop();
            }
        }
        applyResult(result);
    }

    /**
     * Every matching entry gets the same album string; the given song is ignored.
     */
    public void updateMusicSetAlbum(List<Music> list, String album) {
        if (AppLog.debug) {
            Log.d("AudioController", "updateMusicSetAlbum");
        }
        updateMusics(list, (entry, given) -> applyAlbumName(album, entry, given), this::onUpdateFinished);
    }

    /**
     * The live list, not a copy, so changes to it affect who gets notified.
     */
    public List<Refreshable> getListeners() {
        return listeners;
    }

    /**
     * The given song is not used; every entry gets the album captured by the lambda in
     * updateMusicSetAlbum.
     */
    private static void applyAlbumName(String album, Music entry, Music given) {
        entry.setAlbum(album);
    }

    private boolean onUpdateFinished(QueueResult queueResult) {
        if (!queueResult.isListChanged()) {
            notifyPlayerUpdated();
        }
        return true;
    }

    /**
     * A null song or id -1 is refused with the list_is_empty toast. Otherwise the flag flips on
     * the passed object at once and syncFavorite stores it on the thread pool, so true only means
     * the change was queued.
     */
    public boolean toggleFavorite(Music music) {
        if (music == null || music.getId() == -1) {
            ToastUtil.show(context, R.string.list_is_empty);
            return false;
        }
        boolean newState = !music.isFavorite();
        music.setFavorite(newState);
        ThreadPool.getExecutor().execute(() -> syncFavorite(newState, music));
        return true;
    }

    /**
     * Mirrors setSpeed: the event pairs the new pitch level with the current speed level.
     */
    public void setPitch(float pitch, boolean save) {
        player.setPitch(pitch);
        if (save) {
            MusicPreferences.getInstance().setPlayPitch(pitch);
        }
        notifyListenersObject(new Change(
                SpeedPitchLevels.toPitchLevel(pitch),
                SpeedPitchLevels.toSpeedLevel(getSpeed()),
                1));
    }

    /**
     * Same flow as removeMusicInFolders, with removeAll over the given songs.
     */
    public void removeMusics(List<Music> list) {
        if (AppLog.debug) {
            Log.d("AudioController", "removeMusic:musics=" + CollectionUtil.size(list));
        }
        if (ThreadPool.isMainThread()) {
            QueueResult result = queue.removeAll(list);
            if (result.isMusicChanged()) {
                clearPreviousPending();
                cancelPendingPlayNext();
                player.play(getCurrentMusic(), isPlaying() ? 1 : 8);
            }
            applyResult(result);
            if (!result.isListChanged()) {
                notifyPlayerUpdated();
                return;
            }
            return;
        }
        MainThreadExecutor.getInstance().post(() -> removeMusicsDeferred(list));
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void setMusicWithMode(List<Music> list, int position, int mode) {
        setMusicInternal(list, position, mode, null);
    }

    /**
     * Off the main thread it posts itself with the mode as given, so the replay-song rewrite below
     * runs only once, on the main thread.
     */
    public void setMusicInternal(final List<Music> list, final int position, int mode, final ResultCallback<QueueResult> resultCallback) {
        if (AppLog.debug) {
            Log.d("AudioController", "setMusic index :" + position);
        }
        if (!ThreadPool.isMainThread()) {
            final int postedMode = mode;
            MainThreadExecutor.getInstance().post(() -> setMusicDeferred(list, position, postedMode, resultCallback));
            return;
        }
        // when replaying a single song, flag 2 is swapped for flag 4 (with 1 set) or flag 4 is added
        if (MusicPreferences.getInstance().isReplaySong()) {
            if (BitFlags.hasFlag(mode, 2)) {
                mode = BitFlags.addFlag(BitFlags.removeFlag(mode, 2), 4, 1);
            } else {
                mode = BitFlags.addFlag(mode, 4);
            }
        }
        QueueResult result;
        // A null list only selects a position in the current queue; a list replaces the queue and
        // selects position in it.
        if (list == null) {
            result = queue.selectIndex(position);
        } else {
            result = queue.setList(list, position);
        }
        // The player is told to play only when the current song changed; the callback still gets
        // the result.
        if (result.isMusicChanged()) {
            clearPreviousPending();
            cancelPendingPlayNext();
            player.play(getCurrentMusic(), mode);
        }
        applyResult(result);
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
    }

    private void setMusicDeferred(List<Music> list, int position, int mode, ResultCallback<QueueResult> resultCallback) {
        setMusicInternal(list, position, mode, resultCallback);
    }

    /**
     * Besides the listeners, the theme, the widget and MusicStats each get the new song. From
     * other threads the whole call is posted to the main thread.
     */
    public void notifyMusicChanged(final Music music) {
        if (ThreadPool.isMainThread()) {
            for (Refreshable playbackListener : listeners) {
                playbackListener.onMusicChanged(music);
            }
            // with auto skin on, the theme picture follows the song's cover
            ThemeManager.getInstance().updateMusicTheme(music);
            refreshWidget();
            MusicStats.getInstance().record(music);
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                notifyMusicChanged(music);
            }
        });
    }

    @Override
    public void onProgressChanged(int position, int duration) {
        if (ThreadPool.isMainThread()) {
            for (Refreshable playbackListener : listeners) {
                playbackListener.updateProgress(position);
            }
            mediaEvents.sendProgress(position, duration);
            ProgressStore.getInstance().setProgress(position);
            MusicStats.getInstance().recordProgress(position);
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.onProgressChanged(position, duration);
            }
        });
    }

    public void removeMusicInFolder(String folder) {
        removeMusicInFolders(CollectionUtil.singleList(folder));
    }

    private void removeMusicInFoldersDeferred(List<String> list) {
        removeMusicInFolders(list);
    }

    @Override
    public void onPlayStateChanged(final boolean playing) {
        if (ThreadPool.isMainThread()) {
            PlayStateHolder.setPlayState(playing);
            for (Refreshable playbackListener : listeners) {
                playbackListener.onPlayStateChanged(playing);
            }
            refreshWidget();
            PlayStateStore.getInstance().setPlaying(getInstance().isPlaying());
            Music currentMusic = getCurrentMusic();
            broadcastPlayStateChanged(currentMusic, playing);
            updateNotification(currentMusic);
            return;
        }
        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AudioController.this.onPlayStateChanged(playing);
            }
        });
    }

    /**
     * Only the lower end is clamped; the upper end is left to the player. For example, at 3000
     * with offset -5000 the seek goes to 0.
     */
    public void seekBy(int offset, boolean play) {
        int position = this.player.getPosition() + offset;
        if (position < 0) {
            position = 0;
        }
        if (AppLog.debug) {
            Log.e("AudioSeek", "seekBy :" + position);
        }
        this.player.seekTo(position, play);
    }

    public void seekTo(int position, boolean play) {
        if (AppLog.debug) {
            Log.e("AudioSeek", "seek :" + position);
        }
        this.player.seekTo(position, play);
    }

    public void removeListener(Refreshable playbackListener) {
        this.listeners.remove(playbackListener);
    }

    /**
     * No thread check; the swap's result goes straight to applyResult.
     */
    public void swapMusic(int from, int to) {
        if (AppLog.debug) {
            Log.d("AudioController", "swapMusic");
        }
        this.applyResult(this.queue.swap(from, to));
    }
}
