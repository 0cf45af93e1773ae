/*
 * Robolectric tests that go from the main screen's albums tab, through the screen that selects
 * albums, to the playlist picker, then check which songs the chosen or newly made playlist holds.
 * The setup makes three songs, grants audio reading, loads the tracks and creates the playlist
 * "Mix" before MainActivity starts, so the picker can list it. Each screen started on the way is
 * built by open() from the intent its caller started, after waiting for that start, since starts
 * follow a load on a pool thread. settle() pumps the data loading and the main looper between
 * steps.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.data.MusicDataManager;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** Picking albums from the albums tab's menu and adding their songs to a playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class AlbumsAndAddTest {
    private final MusicDataManager data = MusicDataManager.getInstance();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        MusicFolder.threeSongs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Player.tracks();
        Player.restart();
        // Made before MainActivity is built, so "Mix" is already among the playlists the picker
        // shows.
        data.getOrCreatePlaylist("Mix");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @Test
    public void pickedAlbumsSongsGoToTheTappedPlaylist() throws Exception {
        Activity add = pickAlbum("Stones");
        tap(add, "Mix");
        assertTrue(Player.waitFor(add::isFinishing));
        // The test expects the album "Stones" to hold Alpha and Beta, in that order in the
        // playlist.
        assertEquals(List.of("Alpha", "Beta"), titles(data.getMusicList(data.getOrCreatePlaylist("Mix"))));
        assertEquals(main.getString(R.string.set_fav_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAddScreensMenuMakesANewListOfTheSongs() throws Exception {
        Activity add = pickAlbum("Blue");
        shadowOf(add).clickMenuItem(R.id.menu_new_list);
        // The naming dialog may appear only after background work, so the test polls until it is
        // showing.
        assertTrue(Player.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // Accepting with OK keeps the suggested name, which the check below expects to be "New
        // list 1", holding Gamma, the test's only song of "Blue".
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertEquals(List.of("Gamma"), titles(data.getMusicList(data.getOrCreatePlaylist("New list 1"))));
    }

    /** Albums tab, its menu's "Select albums", tick the album, press add: the playlist picker that opens. */
    private Activity pickAlbum(String album) throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        settle();
        main.findViewById(R.id.menu_more).performClick();
        settle();
        // The menu opens as a popup window, and its "Select albums" entry is found by text within
        // that popup's content.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                main.getString(R.string.select_albums));
        Activity select = open(main);
        tap(select.findViewById(R.id.recyclerview), album);
        select.findViewById(R.id.add_to_list).performClick();
        Activity add = open(select);
        // Moving on to the picker closes the selection screen.
        assertTrue(select.isFinishing());
        return add;
    }

    private void tap(Activity screen, String text) throws Exception {
        tap(screen.findViewById(R.id.recyclerview), text);
    }

    /** Clicks the row that shows the text. */
    private void tap(View root, String text) throws Exception {
        View view = Player.find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /** The screen started last from the given one, once started (starts follow a pool thread's load). */
    private Activity open(Activity from) throws Exception {
        // Polling is needed because the start happens after work on another thread, not during the
        // click.
        assertTrue(Player.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The screen's class comes from the intent's component, and the intent is passed along so
        // its extras reach the screen.
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle();
        return screen;
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) titles.add(music.getTitle());
        return titles;
    }

    private static void settle() throws Exception {
        // Five rounds of flushing data and idling let work that posts further work finish before
        // the next step.
        for (int i = 0; i < 5; i++) {
            Player.flushData();
            Player.idle(100);
        }
    }
}
