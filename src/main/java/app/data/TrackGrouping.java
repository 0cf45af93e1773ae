package app.data;

import com.prisario.music.entity.MusicSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.data.TrackReader.Track;
import app.music.MusicPreferences;

/**
 * Builds the album (-5), artist (-4), folder (-6) and genre (-8) sets from songs, and orders songs
 * and sets by the sort styles the sort menus store in MusicPreferences. Names sort A to Z, dates
 * and counts newest or largest first; the reverse flag turns the order round.
 */
final class TrackGrouping {

    private static final Comparator<String> TEXT = Comparator.nullsLast(String.CASE_INSENSITIVE_ORDER);

    private TrackGrouping() {
    }

    /**
     * The name a song files under for setId: its artist, album, folder path or genre.
     */
    static String nameIn(Track track, int setId) {
        switch (setId) {
            case -4:
                return track.music.getArtist();
            case -5:
                return track.music.getAlbum();
            case -6:
                return track.folder;
            case -8:
                return track.genre;
            default:
                return null;
        }
    }

    /**
     * One set per distinct name, with its song count, album count (artists) and the album id of
     * its first song for the cover. A folder set's name and path are the folder path.
     */
    static ArrayList<MusicSet> group(List<Track> tracks, int setId) {
        Map<String, Group> groups = new LinkedHashMap<>();
        for (Track track : tracks) {
            String name = nameIn(track, setId);
            if (name == null) continue;
            Group group = groups.get(name);
            if (group == null) {
                group = new Group(new MusicSet(setId, name, 0), track);
                groups.put(name, group);
            }
            group.add(track);
        }
        List<Group> list = new ArrayList<>(groups.values());
        list.sort(setOrder(setId));
        ArrayList<MusicSet> sets = new ArrayList<>(list.size());
        for (Group group : list) {
            MusicSet set = group.set;
            set.setMusicCount(group.count);
            set.setAlbumCount(group.albums.size());
            set.setAlbumId(group.first.music.getAlbumId());
            if (setId == -6) set.setPath(group.set.getName());
            sets.add(set);
        }
        return sets;
    }

    /**
     * The song order of a built-in set: MusicPreferences' sort style and reverse flag for setId.
     */
    static Comparator<Track> trackOrder(int setId) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        Comparator<Track> byTitle = Comparator.comparing((Track t) -> t.music.getTitle(), TEXT);
        Comparator<Track> order;
        switch (preferences.getSortStyle(setId)) {
            case "artist":
                order = Comparator.comparing((Track t) -> t.music.getArtist(), TEXT).thenComparing(byTitle);
                break;
            case "album":
                order = Comparator.comparing((Track t) -> t.music.getAlbum(), TEXT).thenComparing(byTitle);
                break;
            case "date":
                order = Comparator.comparingLong((Track t) -> -t.dateAdded).thenComparing(byTitle);
                break;
            case "track":
                order = Comparator.comparingInt((Track t) -> t.number).thenComparing(byTitle);
                break;
            case "year":
                order = Comparator.comparingInt((Track t) -> t.year).thenComparing(byTitle);
                break;
            default:
                order = byTitle;
        }
        return preferences.isSortReverse(setId) ? order.reversed() : order;
    }

    /**
     * Albums follow the album sort menu, artists the artist sort menu, folders the folder sort
     * menu, genres the genre sort menu; other sets go by name.
     */
    private static Comparator<Group> setOrder(int setId) {
        MusicPreferences preferences = MusicPreferences.getInstance();
        Comparator<Group> byName = Comparator.comparing((Group g) -> g.set.getName(), TEXT);
        Comparator<Group> byCount = Comparator.comparingInt((Group g) -> -g.count).thenComparing(byName);
        Comparator<Group> byDate = Comparator.comparingLong((Group g) -> -g.maxDate).thenComparing(byName);
        String style;
        boolean reverse;
        if (setId == -5) {
            style = preferences.getAlbumSortStyle();
            reverse = preferences.isAlbumSortReverse();
        } else if (setId == -4) {
            style = preferences.getArtistSortStyle();
            reverse = preferences.isArtistSortReverse();
        } else if (setId == -6) {
            style = preferences.getFolderSortStyle();
            reverse = preferences.isFolderSortReverse();
            // Folders show their last path segment, so "name" sorts by that.
            byName = Comparator.comparing((Group g) -> new File(g.set.getName()).getName(), TEXT);
        } else if (setId == -8) {
            // The genre sort menu (FolderSortPopup) keeps "name" or "amount" under these keys.
            style = preferences.getString("genre_sort_style", "name");
            reverse = preferences.getBoolean("genre_sort_reverse", false);
        } else {
            return byName;
        }
        Comparator<Group> order;
        switch (style) {
            case "music_count":
            case "amount":
                order = byCount;
                break;
            case "album_count":
                order = Comparator.comparingInt((Group g) -> -g.albums.size()).thenComparing(byName);
                break;
            case "max(date)":
            case "date":
                order = byDate;
                break;
            case "year":
                order = Comparator.comparingInt((Group g) -> g.maxYear).thenComparing(byName);
                break;
            case "artist":
                if (setId == -5) {
                    order = Comparator.comparing((Group g) -> g.first.music.getArtist(), TEXT).thenComparing(byName);
                    break;
                }
                // For artists "artist" is the name itself.
            default:
                order = byName;
        }
        return reverse ? order.reversed() : order;
    }

    private static final class Group {
        final MusicSet set;
        final Track first;
        final Set<String> albums = new HashSet<>();
        int count;
        long maxDate;
        int maxYear;

        Group(MusicSet set, Track first) {
            this.set = set;
            this.first = first;
        }

        void add(Track track) {
            count++;
            if (track.music.getAlbum() != null) albums.add(track.music.getAlbum());
            maxDate = Math.max(maxDate, track.dateAdded);
            maxYear = Math.max(maxYear, track.year);
        }
    }
}
