/*
 * Tests the multi-select screens opened from the library tabs and a playlist page, and the song
 * picker that fills playlists, by stepping from screen to screen under Robolectric. Each test
 * starts on the launcher screen; open waits for the screen the last action started and builds it
 * from that intent, so every later step acts on the activity it returns. click, tap, menu and ok
 * each settle after acting, and results are read back from the shared MusicDataManager and the
 * player queue. The tall screen qualifier gives lists room to lay out their rows, which rowTitles
 * and tap need because they only see laid-out children. waitFor covers work that finishes on pool
 * threads in real time.
 */
package com.prisario.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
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
import java.util.function.BooleanSupplier;

import app.audio.AudioController;
import app.data.MusicDataManager;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** Acting on several songs or sets picked from the library, and filling playlists from the song picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MultiSelectTest {
    /**
     * The same singleton the screens write to, so the tests can read playlists and the library
     * straight from it.
     */
    private final MusicDataManager data = MusicDataManager.getInstance();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        MusicFolder.threeSongs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Player.tracks();
        Player.restart();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @Test
    public void aNewPlaylistGetsSongsFromThePicker() throws Exception {
        // Tab 1 is the playlists tab; its floating button asks for a name, and OK accepts the
        // offered one, later found as "New list 1".
        tab(1);
        main.findViewById(R.id.main_float_button).performClick();
        ok();
        Activity page = open(main);
        page.findViewById(R.id.empty_button).performClick();
        Activity picker = open(page);
        tap(picker, "Alpha", "Gamma");
        click(picker, R.id.main_info_add);
        assertEquals(List.of("Alpha", "Gamma"), titles(data.getMusicList(playlist("New list 1"))));
    }

    @Test
    public void thePickerOffersWhatTheListLacks() throws Exception {
        // Mix already holds Alpha, so the picker offers only Beta and Gamma; select-all adds both
        // and Mix then holds all three.
        Activity page = openMix();
        menu(page, R.id.menu_more, R.string.add_songs);
        Activity picker = open(page);
        assertEquals(List.of("Beta", "Gamma"), rowTitles(picker));
        click(picker, R.id.main_info_selectall);
        click(picker, R.id.main_info_add);
        assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(data.getMusicList(playlist("Mix"))));
    }

    @Test
    public void songsPickedIntoTheFavouritesGetTheHeartInTheQueue() throws Exception {
        // Alpha is played first so that it sits in the queue when it becomes a favourite.
        tap(currentList(), "Alpha");
        tab(1);
        tap(currentList(), main.getString(R.string.my_favorite));
        Activity page = open(main);
        page.findViewById(R.id.empty_button).performClick();
        Activity picker = open(page);
        tap(picker, "Alpha");
        click(picker, R.id.main_info_add);
        // Alpha's queue entry (the song may have ended meanwhile, so not the current one)
        for (Music music : AudioController.getInstance().getMusicList(false)) {
            // Every queue entry is checked: it must be a favourite exactly when it is Alpha, and
            // its title is the assertion message.
            assertEquals(music.getTitle(), "Alpha".equals(music.getTitle()), music.isFavorite());
        }
    }

    @Test
    public void selectedSongsPlay() throws Exception {
        // The long-pressed song starts selected in the edit screen, so tapping Gamma gives two
        // selected songs, which then replace the queue.
        Activity edit = longPress("Alpha");
        tap(edit, "Gamma");
        click(edit, R.id.main_info_play);
        assertEquals(List.of("Alpha", "Gamma"), queue());
        assertTrue(AudioController.getInstance().isPlaying());
    }

    @Test
    public void selectedSongsAreEnqueued() throws Exception {
        // The queue before the action plus Gamma at the end is the expected result of enqueuing.
        List<String> queue = queue();
        queue.add("Gamma");
        click(longPress("Gamma"), R.id.main_info_enqueue);
        assertEquals(queue, queue());
    }

    @Test
    public void selectedSongsGoToANewPlaylist() throws Exception {
        Activity edit = longPress("Beta");
        click(edit, R.id.main_info_add);
        Activity select = open(edit);
        click(select, R.id.add_to_list);
        // Adding with no playlist chosen only shows a toast and keeps the screen open; once a new
        // list is made and chosen, adding closes it.
        assertEquals(main.getString(R.string.select_playlist_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        tap(select, main.getString(R.string.new_list));
        ok();
        click(select, R.id.add_to_list);
        assertTrue(select.isFinishing());
        assertEquals(List.of("Beta"), titles(data.getMusicList(playlist("New list 1"))));
    }

    @Test
    public void selectedSongsAreDeleted() throws Exception {
        Activity edit = longPress("Alpha");
        tap(edit, "Beta");
        menu(edit, R.id.main_info_more, R.string.delete);
        ok();
        // Deleting Alpha and Beta removes them from the library, and the open edit screen drops
        // their rows too.
        assertEquals(List.of("Gamma"), titles(data.getMusicList(MusicSet.getDefault())));
        assertEquals(List.of("Gamma"), rowTitles(edit));
    }

    @Test
    public void selectedSongsLeaveAPlaylistButStayInTheLibrary() throws Exception {
        Activity page = openMix();
        menu(page, R.id.menu_more, R.string.select);
        Activity edit = open(page);
        tap(edit, "Alpha");
        menu(edit, R.id.main_info_more, R.string.remove_from_list);
        ok();
        // Removing Alpha leaves Mix empty while the library still counts all three songs.
        assertEquals(List.of(), titles(data.getMusicList(playlist("Mix"))));
        assertEquals(3, data.getMusicList(MusicSet.getDefault()).size());
    }

    @Test
    public void selectedAlbumsPlay() throws Exception {
        tab(2);
        menu(main, R.id.menu_more, R.string.select);
        Activity edit = open(main);
        // Playing with nothing selected only shows a toast, shown after pool-thread work, hence
        // waitFor; the album Stones then queues Alpha and Beta.
        click(edit, R.id.main_info_play);
        waitFor(() -> main.getString(R.string.select_musics_empty).equals(ShadowToast.getTextOfLatestToast()));
        tap(edit, "Stones");
        click(edit, R.id.main_info_play);
        waitFor(() -> AudioController.getInstance().isPlaying());
        assertEquals(List.of("Alpha", "Beta"), queue());
    }

    @Test
    public void selectedAlbumsAreEnqueuedWithOneToast() throws Exception {
        List<String> queue = queue();
        queue.add("Gamma");
        tab(2);
        Activity edit = longPress("Blue");
        // The toast count is taken just before enqueuing, so exactly one toast must follow for the
        // whole album.
        int toasts = ShadowToast.shownToastCount();
        click(edit, R.id.main_info_enqueue);
        waitFor(() -> queue().size() == queue.size());
        assertEquals(queue, queue());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void selectedArtistsGoToAPlaylist() throws Exception {
        tab(3);
        Activity edit = longPress("Ann");
        tap(edit, "Bob");
        click(edit, R.id.main_info_add);
        Activity select = open(edit);
        tap(select, main.getString(R.string.new_list));
        ok();
        click(select, R.id.add_to_list);
        // Ann's and Bob's songs together make up all three songs, added in this order.
        assertEquals(List.of("Alpha", "Beta", "Gamma"), titles(data.getMusicList(playlist("New list 1"))));
    }

    @Test
    public void selectedAlbumsAreDeleted() throws Exception {
        tab(2);
        Activity edit = longPress("Blue");
        click(edit, R.id.main_info_delete);
        ok();
        // Deleting the album Blue removes Gamma, its only song here, so one album row stays.
        assertEquals(List.of("Alpha", "Beta"), titles(data.getMusicList(MusicSet.getDefault())));
        assertEquals(List.of("Stones"), rowTitles(edit));
    }

    @Test
    public void aSongDraggedOnAPlaylistsSelectScreenStaysWhereItIsDropped() throws Exception {
        // Mix gets the library's songs at indexes 1 and 2 here, and openMix adds the one at index
        // 0.
        data.addMusicsToSet(data.getMusicList(MusicSet.getDefault()).subList(1, 3), data.getOrCreatePlaylist("Mix"));
        Activity page = openMix();
        menu(page, R.id.menu_more, R.string.select);
        Activity edit = open(page);
        RecyclerView list = edit.findViewById(R.id.recyclerview);
        List<String> rows = rowTitles(edit);
        // Row 0 is dragged by its drag handle onto row 1, so the first two titles are expected to
        // swap and the third to stay.
        Player.drag(list, 0, 1, R.id.music_item_drag);
        // Selecting all binds every row again, here before the new order is stored and read back.
        edit.findViewById(R.id.main_info_selectall).performClick();
        Player.layout(list);
        assertEquals(List.of(rows.get(1), rows.get(0), rows.get(2)), rowTitles(edit));
    }

    /** The page of playlist "Mix" (holding Alpha), opened from the playlists tab. */
    private Activity openMix() throws Exception {
        // subList(0, 1) is the library's first song, so Mix holds Alpha.
        data.addMusicsToSet(data.getMusicList(MusicSet.getDefault()).subList(0, 1), data.getOrCreatePlaylist("Mix"));
        AudioController.getInstance().notifyPlayerUpdated();
        tab(1);
        tap(currentList(), "Mix");
        return open(main);
    }

    private Activity longPress(String title) throws Exception {
        View row = Player.find(currentList(), title);
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        return open(main);
    }

    private void tab(int index) throws Exception {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(index).select();
        settle();
    }

    private void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        settle();
    }

    /** Opens the popup menu of the button and picks the item. */
    private void menu(Activity screen, int button, int item) throws Exception {
        click(screen, button);
        // The menu shows in a popup window, found as the latest one the application shadow
        // records, and its item is tapped by text.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), main.getString(item));
    }

    /** The OK button of the dialog, once it shows. */
    private void ok() throws Exception {
        // The dialog can appear only after background work, so the test polls until it shows
        // before pressing its OK button.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        settle();
    }

    private void tap(Activity screen, String... titles) throws Exception {
        // Each title is tapped in turn in the screen's recyclerview, with a settle after each.
        for (String title : titles) tap(screen.findViewById(R.id.recyclerview), title);
    }

    /** Clicks the row that shows the text. */
    private void tap(View root, String text) throws Exception {
        View view = Player.find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    /** The screen that from started last, once started (some starts follow a pool thread's load). */
    private Activity open(Activity from) throws Exception {
        // peekNextStartedActivity leaves the intent in place, so polling consumes nothing;
        // getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        settle();
        return screen;
    }

    private static MusicSet playlist(String name) {
        for (MusicSet set : MusicDataManager.getInstance().getMusicSets(false)) {
            // The first set with that name wins; no match fails the test with the missing name.
            if (name.equals(set.getName())) return set;
        }
        throw new AssertionError("no playlist " + name);
    }

    private static List<String> queue() {
        return titles(AudioController.getInstance().getMusicList(false));
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) titles.add(music.getTitle());
        return titles;
    }

    private static List<String> rowTitles(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, in screen order.
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.music_item_title)).getText().toString());
        }
        return titles;
    }

    private RecyclerView currentList() {
        ViewPager2 pager = main.findViewById(R.id.view_pager);
        // The same page lookup as in MainActivityTest, here taking the page's view with id
        // recyclerview.
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem());
        return page.findViewById(R.id.recyclerview);
    }

    /** Runs the main looper until a pool thread's work has shown its result. */
    private static void waitFor(BooleanSupplier done) throws Exception {
        // At most 1000 rounds, each sleeping 10 ms of real time for pool threads and running the
        // main looper 10 ms; the final assertion fails if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            Player.idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets background loads reach the main thread and the screens lay out. */
    private static void settle() throws Exception {
        // A fixed five rounds, not a condition, each flushing data work and then running the main
        // looper for 100 ms.
        for (int i = 0; i < 5; i++) {
            Player.flushData();
            Player.idle(100);
        }
    }
}
