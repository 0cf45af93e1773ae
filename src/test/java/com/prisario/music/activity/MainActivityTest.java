/*
 * Drives the launcher screen under Robolectric against a library of three scanned songs, checking
 * the library tabs, playback from a row, the mini player, every drawer entry and the tab restored
 * after a restart. setUp prepares the song folder and the read permission before launch, and
 * launch replaces the shared controller and activity fields, so helpers always act on the newest
 * instance. The row helpers reach the visible page's list through the ViewPager2 and walk view
 * trees depth-first to read or click rows. Most actions are followed by settle, so background
 * loads reach the screen before anything is asserted.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.home.fragment.MainFragment;
import app.home.fragment.PlaylistFragment;
import app.mode.PlayModeUtil;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** The start screen as the launcher opens it: library tabs over the scanned songs, and the mini player. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Kept so a test can pause, stop and destroy this instance before launch builds a new one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The songs and the audio permission must be in place before launch, because the first
        // screen is expected to list the scanned songs.
        MusicFolder.threeSongs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Player.tracks();
        Player.restart();
        launch();
    }

    @Test
    public void startsOnTheTracksTabWithTheScannedSongs() throws Exception {
        assertEquals("Tracks", tabs().getTabAt(tabs().getSelectedTabPosition()).getText().toString());
        // The Tracks list shows the three songs in this order, so row 0 is Alpha, row 1 Beta and
        // row 2 Gamma.
        assertEquals(List.of("Alpha", "Beta", "Gamma"), rowTitles());
    }

    @Test
    public void tabsShowPlaylistsAlbumsArtistsAndFolders() throws Exception {
        assertEquals(List.of("Tracks", "Playlists", "Albums", "Artists", "Folders", "Genres"), tabTitles());
        // Tab 2 is Albums and tab 3 Artists, by the order checked above; containsAll is used
        // because rowTitles may fall back to every visible text of a row.
        select(2);
        assertTrue(rowTitles().containsAll(List.of("Blue", "Stones")));
        select(3);
        assertTrue(rowTitles().containsAll(List.of("Ann", "Bob")));
    }

    @Test
    public void tappingASongPlaysItAndTheMiniPlayerShowsIt() throws Exception {
        tapRow(1);
        assertTrue(AudioController.getInstance().isPlaying());
        assertEquals("Beta", AudioController.getInstance().getCurrentMusic().getTitle());
        assertTrue(miniTitles().contains("Beta"));

        // Pausing is checked without settle, while moving to the next song needs settle before its
        // title shows; from Beta the next song is Gamma.
        activity.findViewById(R.id.main_control_play_pause).performClick();
        assertFalse(AudioController.getInstance().isPlaying());
        activity.findViewById(R.id.main_control_next).performClick();
        settle();
        assertEquals("Gamma", AudioController.getInstance().getCurrentMusic().getTitle());
    }

    @Test
    public void swipingTheMiniPlayerPlaysTheNextSong() throws Exception {
        tapRow(0);
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.main_control_pager);
        // A fake drag of 70% of the pager's width to the left asks for the next page; nothing
        // draws frames here, so computeScroll is called by hand over 60 steps of 16 ms to run the
        // settling scroll.
        pager.beginFakeDrag();
        pager.fakeDragBy(-0.7f * pager.getWidth());
        pager.endFakeDrag();
        for (int i = 0; i < 60; i++) {
            Player.idle(16);
            pager.computeScroll();
        }
        // Starting from Alpha, the page after it carries Beta, and playback goes on.
        assertEquals("Beta", AudioController.getInstance().getCurrentMusic().getTitle());
        assertTrue(AudioController.getInstance().isPlaying());
    }

    @Test
    public void theLastTabComesBackAfterARestart() throws Exception {
        select(3);
        // The first instance is fully torn down, so Artists can only come back from state stored
        // outside the activity.
        controller.pause().stop().destroy();
        launch();
        assertEquals("Artists", tabs().getTabAt(tabs().getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() throws Exception {
        openDrawer();
        // Each pair holds a drawer item's id and the screen its click is expected to start.
        Object[][] items = {
                {R.id.slidingmenu_now_playing, MusicPlayActivity.class},
                {R.id.slidingmenu_queue, ActivityPlayQueue.class},
                {R.id.slidingmenu_widget, ActivityWidget.class},
                {R.id.slidingmenu_equalizer, ActivityEqualizer.class},
                {R.id.slidingmenu_theme, ActivityTheme.class},
                {R.id.slidingmenu_drive_mode, ActivityDriveRemind.class},
                {R.id.slidingmenu_setting, ActivitySetting.class},
                {R.id.slidingmenu_hidden_folders, ActivityHiddenFolders.class}};
        for (Object[] item : items) {
            activity.findViewById((Integer) item[0]).performClick();
            // getNextStartedActivity removes the intent it returns, so each round reads only the
            // start its own click caused.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
            // The started screen is built from the same intent; the assertion message is its
            // simple name, and it must not finish during setup.
            Activity screen = Robolectric.buildActivity(((Class<?>) item[1]).asSubclass(Activity.class), started).setup().get();
            assertFalse(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void drawerSwitchesPagesAndPlayModeAndQuits() throws Exception {
        openDrawer();
        activity.findViewById(R.id.slidingmenu_playlist).performClick();
        settle();
        assertTrue(activity.getCurrentFragment() instanceof PlaylistFragment);
        activity.findViewById(R.id.slidingmenu_library).performClick();
        settle();
        assertTrue(activity.getCurrentFragment() instanceof MainFragment);

        TextView mode = activity.findViewById(R.id.slidingmenu_model_text);
        // The label before the click is kept, so the test can prove the mode changed and that the
        // new label names the controller's current mode.
        String before = mode.getText().toString();
        activity.findViewById(R.id.slidingmenu_model).performClick();
        settle();
        assertEquals(PlayModeUtil.getModeName(activity, AudioController.getInstance().getPlayMode()), mode.getText().toString());
        assertFalse(before.equals(mode.getText().toString()));

        // A song is started first, so the quit check shows that quitting stops playback; quitting
        // asks for confirmation, answered with the dialog's positive button.
        tapRow(0);
        openDrawer();
        activity.findViewById(R.id.slidingmenu_quit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(AudioController.getInstance().isPlaying());
        assertTrue(activity.isFinishing());
    }

    private void openDrawer() throws Exception {
        // The first ImageButton inside the fragment's Toolbar is taken as the drawer toggle; the
        // drawer then animates over 60 steps of 16 ms before it is checked open at the start edge.
        Toolbar toolbar = find(activity.findViewById(R.id.main_fragment_container), Toolbar.class);
        find(toolbar, ImageButton.class).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 60; i++) {
            Player.idle(16);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    private void launch() throws Exception {
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    private void settle() throws Exception {
        Player.settle(activity);
    }

    private TabLayout tabs() {
        return activity.findViewById(R.id.tab_layout);
    }

    private List<String> tabTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs().getTabCount(); i++) titles.add(tabs().getTabAt(i).getText().toString());
        return titles;
    }

    private void select(int tab) throws Exception {
        tabs().getTabAt(tab).select();
        settle();
    }

    /** The list of the page the pager shows. */
    private RecyclerView currentList() {
        // A ViewPager2 keeps its pages in an internal RecyclerView as child 0, so the page on
        // screen is found by the pager's current position in that list.
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        View page = pages.getLayoutManager().findViewByPosition(pager.getCurrentItem());
        return find(page, RecyclerView.class);
    }

    private List<String> rowTitles() {
        List<String> titles = new ArrayList<>();
        // Rows with no view of the song-title id, such as album or artist rows, give no titles,
        // and then every visible text in the list is collected instead.
        collectTexts(currentList(), titles, R.id.music_item_title);
        if (titles.isEmpty()) collectAllTexts(currentList(), titles);
        return titles;
    }

    private void tapRow(int position) throws Exception {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // positions on screen can be tapped.
        currentList().findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private List<String> miniTitles() {
        List<String> titles = new ArrayList<>();
        // The mini player pager can hold neighbouring pages, so this list may carry more than one
        // title.
        collectTexts(activity.findViewById(R.id.main_control_pager), titles, R.id.item_main_control_title);
        return titles;
    }

    /**
     * Depth-first search returning the first view of the type, or null; a view whose id is
     * view_pager is never returned itself, though its children are still searched.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.getId() != R.id.view_pager) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> out, int id) {
        // The root is checked as well as its descendants, and texts come in depth-first order.
        if (view.getId() == id && view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), out, id);
        }
    }

    private static void collectAllTexts(View view, List<String> out) {
        // Only a view's own visibility is checked, so a VISIBLE text inside a hidden parent still
        // counts.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectAllTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
