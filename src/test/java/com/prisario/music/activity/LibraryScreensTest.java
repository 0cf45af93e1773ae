/*
 * Drives MainActivity's library tabs under Robolectric on a tall 400 by 1000 dp screen, following
 * each tap into the activity it starts and checking the rows shown and the playback queue. setUp
 * writes five songs in two folders, grants audio read permission, fills the playlist Road from
 * Player.tracks() and creates an empty Trip, then opens MainActivity. Every opened activity is
 * pushed onto screens, so settle can lay all of them out and tearDown can destroy them. A click
 * records a started intent, open builds that activity from it, and settle flushes loads before
 * titles reads the rows back.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.entity.Music;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.data.MusicDataManager;
import app.music.MusicPreferences;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** The library's set screens as reached from the start screen: search, a set's page, playlists, folders. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class LibraryScreensTest {
    /**
     * Controllers of every activity opened, MainActivity first. Because the newest screen is
     * always last, a test can pop it off to return to the one below, and tearDown can close them
     * newest first.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Titles, artists, albums and folder names are chosen so that several of them contain
        // "Sun", and so that artist Ann has two albums, Stones and Pebbles.
        MusicFolder folder = new MusicFolder();
        folder.song("rock/a.wav", 20, "Alpha", "Ann", "Stones", "Rock");
        folder.song("rock/b.wav", 20, "Sunrise", "Ann", "Stones", "Rock");
        folder.song("rock/e.wav", 20, "Echo", "Ann", "Pebbles", "Rock");
        folder.song("sunny/c.wav", 20, "Gamma", "Sunset Band", "Blue", "Jazz");
        folder.song("sunny/d.wav", 20, "Delta", "Bob", "Sundown", "Jazz");
        // Granted before MainActivity is built, so the library it loads can read the songs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        MusicDataManager data = MusicDataManager.getInstance();
        // Road holds the tracks and Trip stays empty; the playlist tests expect Road to list all
        // five songs and the tab to show Road before Trip.
        data.addMusicsToSet(Player.tracks(), data.getOrCreatePlaylist("Road"));
        data.getOrCreatePlaylist("Trip");
        Player.restart();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(controller);
        main = controller.get();
        // Without this settle the tab lists could still be empty when a test first reads them.
        settle();
    }

    @After
    public void tearDown() {
        // Walks backwards so each screen is destroyed before the one that opened it, with
        // MainActivity last.
        for (int i = screens.size() - 1; i >= 0; i--) screens.get(i).pause().stop().destroy();
    }

    @Test
    public void searchListsEachKindAndPlaysASongWithTheResultsAsQueue() throws Exception {
        MusicPreferences.getInstance().putInt("queue_for_searching", 1); // setting: queue = search results
        main.findViewById(R.id.menu_search).performClick();
        // The search click only records an intent; open builds the search activity from it.
        Activity search = open(main);
        ((EditText) search.findViewById(com.google.android.material.R.id.search_src_text)).setText("Sun");
        settle();
        RecyclerView list = search.findViewById(R.id.recyclerview);
        // Section headers are drawn with the same title id as items, so they count as rows:
        // position 0 is the "Tracks" header, 1 is Gamma and 2 is Sunrise.
        assertEquals(List.of("Tracks", "Gamma", "Sunrise", "Albums", "Sundown", "Artists", "Sunset Band",
                "Folders", "sunny"), titles(list));
        // Position 2 is Sunrise, so the expected queue is just the two track results, Gamma and
        // Sunrise, with Sunrise current.
        tap(list, 2);
        assertPlaying("Sunrise", "Gamma", "Sunrise");
    }

    @Test
    public void anAlbumListsItsSongsAndTappingOnePlaysTheAlbum() throws Exception {
        // Tab 2 lists albums; Stones holds Alpha and Sunrise, so tapping position 1 plays Sunrise
        // with the album's two songs as queue.
        Activity album = openRow(2, "Stones");
        RecyclerView list = album.findViewById(R.id.recyclerview);
        assertEquals(List.of("Alpha", "Sunrise"), titles(list));
        tap(list, 1);
        assertPlaying("Sunrise", "Alpha", "Sunrise");
    }

    @Test
    public void draggingASongInAPlaylistKeepsTheNewOrder() throws Exception {
        // Tab 1 lists playlists; Road shows all five songs sorted by title before any drag.
        Activity playlist = openRow(1, "Road");
        RecyclerView list = playlist.findViewById(R.id.recyclerview);
        assertEquals(List.of("Alpha", "Delta", "Echo", "Gamma", "Sunrise"), titles(list));
        // Row 0 (Alpha) is dragged past row 2, so Delta and Echo each move up one place and Alpha
        // lands at index 2.
        drag(list, list.findViewHolderForAdapterPosition(0).itemView, 2);
        assertEquals(List.of("Delta", "Echo", "Alpha", "Gamma", "Sunrise"), titles(list));
        // The dropped row must end with alpha 1, fully opaque, once the drag is over.
        assertEquals(1f, list.findViewHolderForAdapterPosition(2).itemView.getAlpha(), 0f);
        Player.idle(2000);
        // Closing the playlist and opening it again from the tab builds a new screen, so the last
        // check reads the stored order rather than the old adapter.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        assertEquals(List.of("Delta", "Echo", "Alpha", "Gamma", "Sunrise"),
                titles(openRow(1, "Road").findViewById(R.id.recyclerview)));
    }

    @Test
    public void anArtistsScreenListsTheirAlbumsAndOpensOne() throws Exception {
        // Tab 3 lists artists; Ann's screen lists her two albums sorted by name, and its header
        // counts them.
        Activity artist = openRow(3, "Ann");
        RecyclerView albums = artist.findViewById(R.id.music_set_chooser_list);
        assertEquals(List.of("Pebbles", "Stones"), titles(albums));
        assertEquals("Albums (2)", ((TextView) artist.findViewById(R.id.music_set_chooser_title)).getText().toString());
        // Position 1 is Stones; the album screen is started by the artist screen, so open reads
        // the intent recorded on artist, not on main.
        tap(albums, 1);
        assertEquals(List.of("Alpha", "Sunrise"), titles(open(artist).findViewById(R.id.recyclerview)));
    }

    @Test
    public void theMusicDirectoryListsAFoldersSongsAndPlaysThem() throws Exception {
        // The folder screen first lists folders; tapping one replaces the rows of the same
        // RecyclerView with its songs, and back returns to the folder level instead of closing the
        // screen.
        Activity directory = openRow(4, "Music directory");
        RecyclerView list = directory.findViewById(R.id.recyclerview);
        assertEquals(List.of("rock", "sunny"), titles(list));
        tap(list, 0);
        assertEquals(List.of("Alpha", "Echo", "Sunrise"), titles(list));
        tap(list, 1);
        // Tapping row 1 (Echo) queues the folder's three songs in the order listed.
        assertPlaying("Echo", "Alpha", "Echo", "Sunrise");
        directory.onBackPressed();
        settle();
        assertEquals(List.of("rock", "sunny"), titles(list));
    }

    @Test
    public void aSongPlayedForAFewSecondsJoinsRecentAndMostPlayed() throws Exception {
        // Row 4 of Road is Sunrise; after four seconds of play the playlist screen is closed so
        // the playlists tab reloads.
        tap(openRow(1, "Road").findViewById(R.id.recyclerview), 4);
        Player.idle(4000);
        screens.remove(screens.size() - 1).pause().stop().destroy();
        settle();
        List<String> counts = new ArrayList<>();
        // The count texts share the artist id; the third and fourth of them on the tab, two
        // built-in sets ahead of Road and Trip, must each read one track.
        collect(currentList(), counts, R.id.music_item_artist);
        assertEquals(List.of("1 track", "1 track"), counts.subList(2, 4));
        assertEquals(List.of("Sunrise"), titles(openRow(1, "Recently played").findViewById(R.id.recyclerview)));
        assertEquals(List.of("Sunrise"), titles(openRow(1, "Most played").findViewById(R.id.recyclerview)));
    }

    @Test
    public void theSelectScreenReordersAndDeletesPlaylists() throws Exception {
        // The first row of the popup opened by menu_more starts the select screen for the current
        // playlists tab.
        select(1);
        main.findViewById(R.id.menu_more).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) menu.findViewById(R.id.popup_menu_list)).getChildAt(0).performClick(); // "Select"
        Activity edit = open(main);
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        assertEquals(List.of("Road", "Trip"), titles(list));
        // Grips the drag handle of row 0 rather than the row itself, moving Road below Trip.
        drag(list, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.music_item_drag), 1);
        Player.idle(2000);
        settle();
        assertEquals(List.of("Trip", "Road"), titles(list));
        // The main tab shows the user playlists after four fixed rows, so the new order appears at
        // indexes 4 and 5.
        assertEquals(List.of("Trip", "Road"), titles(currentList()).subList(4, 6));

        // Tapping row 0, now Trip, selects it, so the delete button and its confirmation remove
        // Trip and leave only Road.
        tap(list, 0);
        edit.findViewById(R.id.main_info_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(List.of("Road"), titles(list));
        assertEquals(List.of("Road"), titles(currentList()).subList(4, 5));
    }

    /**
     * Checks that the player is running, that title is the current song, and that the queue from
     * getMusicList(false) holds exactly the given titles in order.
     */
    private void assertPlaying(String title, String... queue) {
        AudioController player = AudioController.getInstance();
        assertTrue(player.isPlaying());
        assertEquals(title, player.getCurrentMusic().getTitle());
        List<String> titles = new ArrayList<>();
        for (Music music : player.getMusicList(false)) titles.add(music.getTitle());
        assertEquals(List.of(queue), titles);
    }

    /** Taps the row titled title on the library tab, and returns the screen it starts. */
    private Activity openRow(int tab, String title) throws Exception {
        select(tab);
        // A title that is not on the tab gives index -1, and tap then fails on a null view holder.
        tap(currentList(), titles(currentList()).indexOf(title));
        return open(main);
    }

    private Activity open(Activity from) throws Exception {
        // getNextStartedActivity takes the intent the last click recorded and removes it; if no
        // activity was started it returns null and the next line throws.
        Intent started = shadowOf(from).getNextStartedActivity();
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup();
        screens.add(screen);
        settle();
        return screen.get();
    }

    private void select(int tab) throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        settle();
    }

    private RecyclerView currentList() {
        ViewPager2 pager = main.findViewById(R.id.view_pager);
        // ViewPager2 keeps its pages in an internal RecyclerView, its first child; the page at the
        // current item is found through that list's layout manager and is null until laid out.
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem());
        return (RecyclerView) ((ViewGroup) page).findViewById(R.id.recyclerview);
    }

    private void tap(RecyclerView list, int position) throws Exception {
        // findViewHolderForAdapterPosition gives null for a row not laid out; the tall screen in
        // @Config and settle's layout keep these short lists fully on screen.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Presses grip (a row, or its drag handle), moves it past the row at position to, and lets go. */
    private void drag(RecyclerView list, View grip, int to) throws Exception {
        int[] at = new int[2], origin = new int[2];
        grip.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        // x and y are the grip's centre in the list's own coordinates; for example a 60 px grip at
        // window y 300 in a list at window y 100 gives y = 200 + 30 = 230.
        float x = at[0] - origin[0] + grip.getWidth() / 2f, y = at[1] - origin[1] + grip.getHeight() / 2f;
        View row = list.findChildViewUnder(x, y);
        // Distance from the gripped row's top to the target row's top, plus 30% of a row, so the
        // finger ends just past the target's top edge; with 100 px rows and row 0 moved to row 2
        // that is 200 + 30 = 230 px.
        float distance = list.findViewHolderForAdapterPosition(to).itemView.getTop() - row.getTop() + row.getHeight() * 0.3f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The 700 hold after the press lets a long press begin the drag when the row itself, not a
        // handle, is gripped.
        Player.idle(700);
        for (int i = 1; i <= 10; i++) {
            // Ten equal steps; on step i the pointer sits at y + distance * i / 10, ending at the
            // full distance on step 10.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + distance * i / 10, 0));
            Player.idle(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + distance, 0));
        // The pause after release lets the drop finish before the rows are read.
        Player.idle(500);
        settle();
    }

    /** Lets the background loads reach the main thread and lays the open screens out. */
    private void settle() throws Exception {
        // Five rounds, so work posted while one round is handled is picked up by the next.
        for (int i = 0; i < 5; i++) {
            Player.flushData();
            Player.idle(100);
        }
        for (ActivityController<? extends Activity> screen : screens) {
            View root = screen.get().getWindow().getDecorView();
            int w = root.getResources().getDisplayMetrics().widthPixels, h = root.getResources().getDisplayMetrics().heightPixels;
            // Each open screen's decor view is measured and laid out at the display size by hand;
            // without it RecyclerViews bind no rows and tap or titles would find nothing.
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Player.idle(100);
    }

    /**
     * Titles of every shown view with the row-title id under view, in depth-first child order,
     * which the tests take as row order, headers included.
     */
    private static List<String> titles(View view) {
        List<String> titles = new ArrayList<>();
        collect(view, titles, R.id.music_item_title);
        return titles;
    }

    private static void collect(View view, List<String> out, int id) {
        // isShown skips views that are hidden or sit under a hidden parent, such as a page or row
        // that is not visible.
        if (view.getId() == id && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out, id);
        }
    }
}
