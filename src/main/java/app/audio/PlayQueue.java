package app.audio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.mode.MusicQueue;

/**
 * The play queue: its entries, the current one and the play mode that picks the next. It only
 * keeps state; AudioController tells the player what to do from the QueueResult each change
 * returns. Entries are matched by equals (a song's id) when callers name songs, and by identity
 * for the current entry, so a queue may hold the same song twice. Main thread only.
 */
public class PlayQueue<T> {

    /**
     * What a change did. success false means nothing happened (or, from next, that playback ends);
     * isMusicChanged that another entry (or the current one's data) is current now;
     * isListChanged that the entries themselves changed.
     */
    public static class QueueResult {
        private static final QueueResult FAIL = new QueueResult(false, false, false);

        private final boolean success;
        private final boolean musicChanged;
        private final boolean listChanged;

        private QueueResult(boolean success, boolean musicChanged, boolean listChanged) {
            this.success = success;
            this.musicChanged = musicChanged;
            this.listChanged = listChanged;
        }

        /**
         * A successful result with these changes.
         */
        public static QueueResult create(boolean musicChanged, boolean listChanged) {
            return new QueueResult(true, musicChanged, listChanged);
        }

        public boolean isSuccess() {
            return success;
        }

        public boolean isMusicChanged() {
            return musicChanged;
        }

        /**
         * True when entries were added, removed, replaced or edited.
         */
        public boolean isListChanged() {
            return listChanged;
        }

        @Override
        public String toString() {
            return "QueueResult{success=" + success + ", musicChanged=" + musicChanged + ", listChanged=" + listChanged + "}";
        }
    }

    /**
     * Copies data from a given song onto the queue entry that equals it.
     */
    public interface MusicUpdater<T> {
        void update(T entry, T given);
    }

    /**
     * A test on an entry and its index; an editing rule may also change the entry and return true.
     */
    public interface RuleUpdate<T> {
        boolean matches(T item, int index);
    }

    private final PlayQueueHelper helper;
    private final List<T> musics = new ArrayList<>();
    private int index = -1;
    private MusicQueue<T> mode;

    public PlayQueue(PlayQueueHelper helper) {
        this.helper = helper;
        this.mode = helper.loadMode();
    }

    public int getCount() {
        return musics.size();
    }

    /**
     * The index of the current entry, -1 when the queue is empty.
     */
    public int getPlayingIndex() {
        return index;
    }

    /**
     * The queue's own list; callers must not change it.
     */
    public List<T> getMusics() {
        return musics;
    }

    public T getCurrent() {
        return index >= 0 ? musics.get(index) : null;
    }

    public MusicQueue<T> getMode() {
        return mode;
    }

    public void setMode(MusicQueue<T> mode) {
        this.mode = mode;
        mode.reshuffle(musics, getCurrent(), helper.getRandom());
    }

    private QueueResult result(T before, boolean listChanged) {
        return QueueResult.create(getCurrent() != before, listChanged);
    }

    // ---- choosing the current entry ----

    public QueueResult selectIndex(int position) {
        if (position < 0 || position >= musics.size()) {
            return QueueResult.FAIL;
        }
        T before = getCurrent();
        index = position;
        return result(before, false);
    }

    /**
     * Replaces the entries with list and makes position current (the first entry when position is
     * outside the list).
     */
    public QueueResult setList(List<T> list, int position) {
        T before = getCurrent();
        musics.clear();
        musics.addAll(list);
        index = musics.isEmpty() ? -1 : position >= 0 && position < musics.size() ? position : 0;
        mode.reshuffle(musics, getCurrent(), helper.getRandom());
        return result(before, true);
    }

    public QueueResult setListWithMusic(List<T> list, T music) {
        return setList(list, list.indexOf(music));
    }

    /**
     * Replaces the entries and the mode; the mode's first entry becomes current.
     */
    public QueueResult replace(List<T> list, MusicQueue<T> newMode) {
        T before = getCurrent();
        musics.clear();
        musics.addAll(list);
        mode = newMode;
        mode.reshuffle(musics, null, helper.getRandom());
        index = mode.first(musics);
        return result(before, true);
    }

    public QueueResult previous() {
        if (musics.isEmpty()) {
            return QueueResult.FAIL;
        }
        T before = getCurrent();
        index = mode.previous(musics, index);
        return result(before, false);
    }

    /**
     * Moves to the entry the mode plays next. At the end of a list played once (on completion)
     * the first entry becomes current and the result is not a success: playback stops there.
     */
    public QueueResult next(boolean fromCompletion) {
        if (musics.isEmpty()) {
            return QueueResult.FAIL;
        }
        T before = getCurrent();
        int next = mode.next(musics, index, fromCompletion);
        if (next < 0) {
            index = mode.first(musics);
            return new QueueResult(false, getCurrent() != before, false);
        }
        index = next;
        return result(before, false);
    }

    // ---- adding ----

    public QueueResult append(T music) {
        return insert(musics.size(), Collections.singletonList(music), false);
    }

    /**
     * Adds the song at the end and makes it current.
     */
    public QueueResult appendTail(T music) {
        T before = getCurrent();
        musics.add(music);
        index = musics.size() - 1;
        mode.sync(musics, getCurrent(), null, helper.getRandom());
        return result(before, true);
    }

    public QueueResult appendAll(List<T> list) {
        return insert(musics.size(), list, false);
    }

    /**
     * Adds the song right after the current one (also in the shuffle order).
     */
    public QueueResult appendToNext(T music) {
        return insert(index + 1, Collections.singletonList(music), true);
    }

    public QueueResult appendAllToNext(List<T> list) {
        return insert(index + 1, list, true);
    }

    private QueueResult insert(int position, List<T> list, boolean playNext) {
        if (list.isEmpty()) {
            return QueueResult.FAIL;
        }
        T before = getCurrent();
        musics.addAll(position, list);
        if (before == null) {
            // an empty queue starts at the first added song
            index = 0;
            mode.reshuffle(musics, getCurrent(), helper.getRandom());
        } else {
            if (position <= index) {
                index += list.size();
            }
            mode.sync(musics, before, playNext ? list : null, helper.getRandom());
        }
        return result(before, true);
    }

    // ---- removing ----

    public QueueResult removeAt(int position) {
        return removeIf((music, i) -> i == position);
    }

    public QueueResult removeAll(List<T> list) {
        Set<T> removed = new HashSet<>(list);
        return removeIf((music, i) -> removed.contains(music));
    }

    public QueueResult removeWhere(RuleUpdate<T> rule) {
        return removeIf(rule);
    }

    /**
     * Keeps only the entries that are in list (after the library changed).
     */
    public QueueResult checkMusics(List<T> list) {
        Set<T> kept = new HashSet<>(list);
        return removeIf((music, i) -> !kept.contains(music));
    }

    public QueueResult clear() {
        if (musics.isEmpty()) {
            return QueueResult.FAIL;
        }
        T before = getCurrent();
        musics.clear();
        index = -1;
        mode.sync(musics, null, null, helper.getRandom());
        return result(before, true);
    }

    /**
     * Removes the matching entries. When the current one goes, the entry the mode would play next
     * (among those kept) becomes current.
     */
    private QueueResult removeIf(RuleUpdate<T> rule) {
        int size = musics.size();
        boolean[] removed = new boolean[size];
        boolean any = false;
        for (int i = 0; i < size; i++) {
            removed[i] = rule.matches(musics.get(i), i);
            any |= removed[i];
        }
        if (!any) {
            return QueueResult.FAIL;
        }
        T before = getCurrent();
        T current = before;
        if (index >= 0 && removed[index]) {
            current = null;
            int i = index;
            for (int step = 0; step < size && current == null; step++) {
                i = mode.next(musics, i, false);
                if (!removed[i]) {
                    current = musics.get(i);
                }
            }
        }
        List<T> kept = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            if (!removed[i]) {
                kept.add(musics.get(i));
            }
        }
        musics.clear();
        musics.addAll(kept);
        index = current == null ? -1 : indexOfEntry(current);
        mode.sync(musics, current, null, helper.getRandom());
        return result(before, true);
    }

    private int indexOfEntry(T entry) {
        for (int i = 0; i < musics.size(); i++) {
            if (musics.get(i) == entry) {
                return i;
            }
        }
        return -1;
    }

    // ---- editing ----

    /**
     * Moves two entries past each other (a drag in the queue list); the current entry stays
     * current. Nothing is announced: the list already shows the new order.
     */
    public QueueResult swap(int from, int to) {
        if (from < 0 || to < 0 || from >= musics.size() || to >= musics.size()) {
            return QueueResult.FAIL;
        }
        Collections.swap(musics, from, to);
        if (index == from) {
            index = to;
        } else if (index == to) {
            index = from;
        }
        return QueueResult.create(false, false);
    }

    public QueueResult updateMusic(T music, MusicUpdater<T> updater) {
        return updateMusics(Collections.singletonList(music), updater);
    }

    public QueueResult updateMusics(List<T> list, MusicUpdater<T> updater) {
        Map<T, T> given = new HashMap<>();
        for (T music : list) {
            given.put(music, music);
        }
        return updateByRule((entry, i) -> {
            T music = given.get(entry);
            if (music != null) {
                updater.update(entry, music);
            }
            return music != null;
        });
    }

    /**
     * Runs the rule on every entry; entries it returns true for count as edited.
     */
    public QueueResult updateByRule(RuleUpdate<T> rule) {
        boolean any = false;
        boolean current = false;
        for (int i = 0; i < musics.size(); i++) {
            if (rule.matches(musics.get(i), i)) {
                any = true;
                current |= i == index;
            }
        }
        return any ? QueueResult.create(current, true) : QueueResult.FAIL;
    }
}
