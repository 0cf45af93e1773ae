package app.mode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A play mode: how the queue moves on (repeat all, repeat one, or once through in order) and
 * whether it goes in list order or in a shuffled order. In shuffle mode it keeps that order as a
 * list of the queue's own entries. Two modes are equal when their repeat and order are.
 */
public class MusicQueue<T> {
    /** Repeat values: the whole list loops, the current song repeats, the list plays once. */
    static final int REPEAT_ALL = 0;
    static final int REPEAT_ONE = 1;
    static final int REPEAT_NONE = 2;

    private final int repeat;
    // 1 = shuffle, 0 = list order
    private final int order;
    // the queue's entries in the order a shuffle plays them (entries matched by identity)
    private final List<T> shuffleList = new ArrayList<>();

    private MusicQueue(int repeat, int order) {
        this.repeat = repeat;
        this.order = order;
    }

    /**
     * repeat: 0 all, 1 one, 2 none; order: 0 list order, 1 shuffle. create(0, 1) is shuffle.
     */
    public static <T> MusicQueue<T> create(int repeat, int order) {
        return new MusicQueue<>(repeat, order);
    }

    public boolean isShuffle() {
        return order == 1;
    }

    int getRepeat() {
        return repeat;
    }

    int getOrder() {
        return order;
    }

    /**
     * The queue in the order the shuffle plays it; empty unless this is shuffle mode.
     */
    public List<T> getShuffleList() {
        return shuffleList;
    }

    /**
     * Shuffles the whole list anew with the current entry first (shuffle mode only).
     */
    public void reshuffle(List<T> list, T current, Random random) {
        shuffleList.clear();
        if (!isShuffle()) {
            return;
        }
        shuffleList.addAll(list);
        Collections.shuffle(shuffleList, random);
        if (current != null && removeEntry(shuffleList, current)) {
            shuffleList.add(0, current);
        }
    }

    /**
     * Brings the shuffle order in line with the list after entries were added or removed: removed
     * entries leave it, and new ones go after the current entry, right after it when they are in
     * playNext, otherwise at a random place among the songs still to come.
     */
    public void sync(List<T> list, T current, List<T> playNext, Random random) {
        if (!isShuffle()) {
            return;
        }
        Map<T, Boolean> inList = new IdentityHashMap<>();
        for (T entry : list) {
            inList.put(entry, Boolean.TRUE);
        }
        shuffleList.removeIf(entry -> !inList.containsKey(entry));
        Map<T, Boolean> known = new IdentityHashMap<>();
        for (T entry : shuffleList) {
            known.put(entry, Boolean.TRUE);
        }
        int after = indexOfEntry(shuffleList, current) + 1;
        int nextSlot = after;
        for (T entry : list) {
            if (known.containsKey(entry)) {
                continue;
            }
            if (playNext != null && indexOfEntry(playNext, entry) >= 0) {
                shuffleList.add(nextSlot++, entry);
            } else {
                shuffleList.add(nextSlot + random.nextInt(shuffleList.size() - nextSlot + 1), entry);
            }
        }
    }

    /**
     * The index in list that follows current, or -1 when playback ends there (the last song of a
     * list played once, reached by completion). A user step always moves on and wraps around;
     * repeat one only holds the song on completion.
     */
    public int next(List<T> list, int current, boolean fromCompletion) {
        int size = list.size();
        if (size == 0) {
            return -1;
        }
        if (fromCompletion && repeat == REPEAT_ONE && current >= 0) {
            return current;
        }
        if (isShuffle() && !shuffleList.isEmpty()) {
            int position = indexOfEntry(shuffleList, current >= 0 ? list.get(current) : null);
            if (position + 1 >= shuffleList.size() && fromCompletion && repeat == REPEAT_NONE) {
                return -1;
            }
            T next = shuffleList.get((position + 1) % shuffleList.size());
            return indexOfEntry(list, next);
        }
        if (current + 1 >= size && fromCompletion && repeat == REPEAT_NONE) {
            return -1;
        }
        return (current + 1) % size;
    }

    /**
     * The index in list before current, wrapping from the first to the last.
     */
    public int previous(List<T> list, int current) {
        int size = list.size();
        if (size == 0) {
            return -1;
        }
        if (isShuffle() && !shuffleList.isEmpty()) {
            int position = indexOfEntry(shuffleList, current >= 0 ? list.get(current) : null);
            T previous = shuffleList.get(position <= 0 ? shuffleList.size() - 1 : position - 1);
            return indexOfEntry(list, previous);
        }
        return current <= 0 ? size - 1 : current - 1;
    }

    /**
     * The first index to play: the head of the shuffle order, or the list's first entry.
     */
    public int first(List<T> list) {
        if (list.isEmpty()) {
            return -1;
        }
        return isShuffle() && !shuffleList.isEmpty() ? indexOfEntry(list, shuffleList.get(0)) : 0;
    }

    private static <T> int indexOfEntry(List<T> list, T entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == entry) {
                return i;
            }
        }
        return -1;
    }

    private static <T> boolean removeEntry(List<T> list, T entry) {
        int index = indexOfEntry(list, entry);
        if (index >= 0) {
            list.remove(index);
        }
        return index >= 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MusicQueue && ((MusicQueue<?>) o).repeat == repeat && ((MusicQueue<?>) o).order == order;
    }

    @Override
    public int hashCode() {
        return repeat * 2 + order;
    }
}
