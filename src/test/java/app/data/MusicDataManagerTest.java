/*
 * Checks MusicDataManager's library over WAV songs that MusicFolder writes to a temporary
 * directory. The tests cover what the scan finds, playlists, the favourites set, hidden folders,
 * scans limited to chosen folders, and the size and length filters. setUp writes three 7 s songs:
 * Alpha and Beta in rock, by Ann, on album Stones; Gamma in jazz, by Bob, on album Blue. Every
 * expected list and count traces back to those songs. Set lists are looked up by number, and the
 * asserted names show their contents: -5 albums, -4 artists, -8 genres, -6 folders and -14 hidden
 * folders.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.music.MusicPreferences;
import testutil.MusicFolder;

/** The music library as the app reads and edits it, over songs in a temporary folder. */
@RunWith(RobolectricTestRunner.class)
public class MusicDataManagerTest {
    private MusicFolder folder;
    private MusicDataManager manager;

    @Before
    public void setUp() throws Exception {
        folder = new MusicFolder();
        // 7 s of 8 kHz audio: over the 50 KB below which songs are ignored by default.
        folder.song("rock/a.wav", 7, "Alpha", "Ann", "Stones", "Rock");
        folder.song("rock/b.wav", 7, "Beta", "Ann", "Stones", "Rock");
        folder.song("jazz/c.wav", 7, "Gamma", "Bob", "Blue", "Jazz");
        // The manager is the shared singleton; each test reads the songs that setUp has just
        // written.
        manager = MusicDataManager.getInstance();
    }

    @Test
    public void scanFillsTracksAlbumsArtistsFoldersAndGenres() {
        List<Music> tracks = manager.getMusicList(MusicSet.getDefault());
        // Titles come back in alphabetical order, and the 7 s duration is given in milliseconds.
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(tracks));
        assertEquals(7000, tracks.get(0).getDuration());
        // Each set is compared as name:count, with names sorted; Stones:2 counts Alpha and Beta.
        assertEquals(Arrays.asList("Blue:1", "Stones:2"), namesAndCounts(manager.getMusicSetList(-5)));
        assertEquals(Arrays.asList("Ann:2", "Bob:1"), namesAndCounts(manager.getMusicSetList(-4)));
        assertEquals(Arrays.asList("Jazz:1", "Rock:2"), namesAndCounts(manager.getMusicSetList(-8)));
        List<MusicSet> folders = manager.getMusicSetList(-6);
        assertEquals(2, folders.size());
        // Folder sets are named by full path, so the rock folder is found through its File path.
        MusicSet rock = find(folders, new File(folder.root, "rock").getPath());
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(manager.getMusicList(rock)));
        MusicSet album = find(manager.getMusicSetList(-5), "Stones");
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(manager.getMusicList(album)));
    }

    @Test
    public void playlistIsCreatedFilledReorderedRenamedAndDeleted() {
        // Road must not exist before getOrCreatePlaylist makes it, and must exist after.
        assertFalse(manager.isNameExist("Road"));
        MusicSet road = manager.getOrCreatePlaylist("Road");
        assertTrue(manager.isNameExist("Road"));
        List<Music> tracks = manager.getMusicList(MusicSet.getDefault());
        assertTrue(manager.addMusicsToSet(tracks, road));
        // addMusicsToSet returns true when it adds songs, and false here because Alpha is already
        // in the set.
        assertFalse("songs already in it are not added twice", manager.addMusicsToSet(tracks.subList(0, 1), road));

        List<Music> order = new ArrayList<>(manager.getMusicList(road));
        Collections.reverse(order);
        // The reversed list passed to updateMusicSort becomes the stored order.
        manager.updateMusicSort(order, road.getId());
        assertEquals(Arrays.asList("Gamma", "Beta", "Alpha"), titles(manager.getMusicList(road)));

        // order.get(1) is Beta, the middle song of Gamma, Beta, Alpha.
        manager.removeMusicFromSet(order.get(1).getId(), road.getId());
        assertEquals(Arrays.asList("Gamma", "Alpha"), titles(manager.getMusicList(road)));

        manager.renameMusicSet(road, "Trip");
        // getMusicSets(false) holds only Trip:2; the favourites set is not listed here, while
        // getMusicSets(true) puts it first (see favouriteToggles).
        assertEquals(Collections.singletonList("Trip:2"), namesAndCounts(manager.getMusicSets(false)));

        manager.deleteMusicSet(road);
        // After deletion, the set is gone from the list and no songs are left under its id.
        assertTrue(manager.getMusicSets(false).isEmpty());
        assertTrue(manager.getMusicList(road).isEmpty());
    }

    @Test
    public void favouriteToggles() {
        Music beta = manager.getMusicList(MusicSet.getDefault()).get(1);
        // Set 1 is the favourites set, My Favorite; adding Beta to it also marks the library's
        // Beta as favourite.
        manager.addMusicToSet(beta.getId(), 1);
        assertEquals(Collections.singletonList("Beta"), titles(manager.getMusicList(new MusicSet(1))));
        assertTrue(manager.getMusicList(MusicSet.getDefault()).get(1).isFavorite());
        assertEquals("My Favorite:1", namesAndCounts(manager.getMusicSets(true)).get(0));

        // Removing Beta from set 1 empties the set and clears the favourite flag.
        manager.removeMusicFromSet(beta.getId(), 1);
        assertTrue(manager.getMusicList(new MusicSet(1)).isEmpty());
        assertFalse(manager.getMusicList(MusicSet.getDefault()).get(1).isFavorite());
    }

    @Test
    public void hiddenFolderLeavesTheListsAndComesBack() {
        String jazzPath = new File(folder.root, "jazz").getPath();
        // Hiding the jazz folder takes Gamma out of the default list and Blue out of the -5 list;
        // the -14 list names the folder by path, with its one song.
        manager.setHidden(find(manager.getMusicSetList(-6), jazzPath), true);
        assertEquals(Arrays.asList("Alpha", "Beta"), titles(manager.getMusicList(MusicSet.getDefault())));
        assertEquals(Collections.singletonList("Stones:2"), namesAndCounts(manager.getMusicSetList(-5)));
        List<MusicSet> hidden = manager.getMusicSetList(-14);
        assertEquals(Collections.singletonList(jazzPath + ":1"), namesAndCounts(hidden));

        // Unhiding brings Gamma back and empties the -14 list.
        manager.setHidden(hidden.get(0), false);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(manager.getMusicList(MusicSet.getDefault())));
        assertTrue(manager.getMusicSetList(-14).isEmpty());
    }

    @Test
    public void scanLimitedToChosenFoldersListsOnlyTheirSongs() {
        // With only the jazz folder scanned, the library is Gamma alone, and Bob is the only
        // artist.
        manager.setScanPaths(Collections.singletonList(new File(folder.root, "jazz").getPath()));
        assertEquals(Collections.singletonList("Gamma"), titles(manager.getMusicList(MusicSet.getDefault())));
        assertEquals(Collections.singletonList("Bob:1"), namesAndCounts(manager.getMusicSetList(-4)));

        // An empty scan path list scans everything again, so all three songs return.
        manager.setScanPaths(Collections.emptyList());
        assertEquals(3, manager.getMusicList(MusicSet.getDefault()).size());
    }

    @Test
    public void smallAndShortSongsFollowTheIgnoreSettings() throws Exception {
        // Delta lasts 2 s, so its file is under 50 KB and also shorter than 60 s.
        folder.song("clips/d.wav", 2, "Delta", "Cy", "Bits", "Pop");
        MusicPreferences preferences = MusicPreferences.getInstance();
        assertEquals("under 50 KB: ignored by default", 3, manager.getMusicList(MusicSet.getDefault()).size());
        preferences.setIgnore50KMusic(false);
        assertEquals(4, manager.getMusicList(MusicSet.getDefault()).size());
        // With the 60-second filter on, every song goes, since each lasts 7 s or 2 s.
        preferences.setIgnore60SecondsMusic(true);
        assertTrue(manager.getMusicList(MusicSet.getDefault()).isEmpty());
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) titles.add(music.getTitle());
        return titles;
    }

    private static List<String> namesAndCounts(List<MusicSet> sets) {
        List<String> names = new ArrayList<>();
        for (MusicSet set : sets) names.add(set.getName() + ":" + set.getMusicCount());
        return names;
    }

    /**
     * When no set has the given name, the test fails with an AssertionError naming it.
     */
    private static MusicSet find(List<MusicSet> sets, String name) {
        for (MusicSet set : sets) {
            if (set.getName().equals(name)) return set;
        }
        throw new AssertionError("no set " + name);
    }
}
