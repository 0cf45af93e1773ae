/*
 * Drives the real screens under Robolectric to check queue editing end to end. The tests cover the
 * queue sheet opened from the mini player, the queue screen and settings opened from the drawer,
 * saving the queue as a playlist, and the resume prompt at start. setUp lays down three songs,
 * grants the audio permission, restarts the player and taps the first track, so each test starts
 * with Alpha, Beta, Gamma queued and Alpha playing. Most steps click a view, then settle the
 * screen through Player.settle before looking at the result. Each assertion checks both
 * AudioController's queue and the rows or titles the user sees.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivitySetting;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;
import com.prisario.music.view.SeekBar;
import com.prisario.music.view.panel.SlidingUpPanelLayout;
import com.prisario.music.view.panel.SlidingUpPanelLayout.PanelState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.audio.AudioController;
import app.data.MusicDataManager;
import app.player.PlayerController;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** The play queue as the user edits it: the sheet from the mini player, the queue screen from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class PlayQueueTest {
    /**
     * The queue after setUp, in list order.
     */
    private static final List<String> ALL = List.of("Alpha", "Beta", "Gamma");
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        MusicFolder.threeSongs();
        // The audio permission is granted before MainActivity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Player.tracks();
        main = relaunch();
        // tapping the first track queues all three and plays Alpha
        ViewPager2 pager = main.findViewById(R.id.view_pager);
        // Page 0 of the ViewPager2 is reached through the pager's first child, its inner
        // RecyclerView; that page's recyclerview holds the track rows.
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(0);
        ((RecyclerView) page.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(main);
    }

    @Test
    public void sheetPlaysFavouritesAndRemovesRows() throws Exception {
        RecyclerView rows = openSheet();
        // Tapping row 2 plays Gamma; the sheet title shows the playing song's 1-based position
        // over the queue size, 3/3.
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        settle(main);
        assertEquals("Gamma", current());
        assertEquals("Playing queue (3/3)", text(rows.getRootView(), R.id.current_list_title));

        // Row 1 is Beta. Its star is checked until it shows as selected, for up to 20 rounds of 50
        // ms, about a second.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.current_list_favorite).performClick();
        for (int i = 0; i < 20 && !row(rows, 1).findViewById(R.id.current_list_favorite).isSelected(); i++) {
            Thread.sleep(50);   // stored on the pool thread, then the rows bind again
            settle(main);
        }
        assertTrue(row(rows, 1).findViewById(R.id.current_list_favorite).isSelected());
        assertEquals(List.of("Beta"), titles(MusicDataManager.getInstance().getMusicList(new MusicSet(1))));

        // Removing row 0, Alpha, while Gamma plays leaves Beta, Gamma, with Gamma at 2/2 and
        // playback uninterrupted.
        row(rows, 0).findViewById(R.id.current_list_remove).performClick();
        settle(main);
        assertEquals(List.of("Beta", "Gamma"), queue());
        assertEquals(List.of("Beta", "Gamma"), rowTexts(rows, R.id.current_list_music_title));
        assertEquals("Playing queue (2/2)", text(rows.getRootView(), R.id.current_list_title));
        assertTrue(AudioController.getInstance().isPlaying());
    }

    @Test
    public void sheetReordersByDraggingTheHandle() throws Exception {
        RecyclerView rows = openSheet();
        // Dragging Alpha's handle from row 0 to row 2 moves the playing song to the end; it stays
        // current and the title reads 3/3.
        Player.drag(rows, 0, 2, R.id.music_item_drag);
        assertEquals(List.of("Beta", "Gamma", "Alpha"), queue());
        assertEquals(List.of("Beta", "Gamma", "Alpha"), rowTexts(rows, R.id.current_list_music_title));
        assertEquals("Alpha", current());
        assertEquals("Playing queue (3/3)", text(rows.getRootView(), R.id.current_list_title));
    }

    @Test
    public void sheetClearsTheQueueAfterConfirming() throws Exception {
        RecyclerView rows = openSheet();
        // The delete button asks before clearing; confirmClear presses OK in that CommonDialog.
        rows.getRootView().findViewById(R.id.current_list_delete).performClick();
        confirmClear(main);
        assertEquals(List.of(), queue());
        assertFalse(AudioController.getInstance().isPlaying());
        assertEquals("Playing queue (0/0)", text(rows.getRootView(), R.id.current_list_title));
    }

    @Test
    public void sheetPlayModeButtonChangesTheMode() throws Exception {
        RecyclerView rows = openSheet();
        Object before = AudioController.getInstance().getPlayMode();
        // The test checks only that the play mode object changes, not which mode comes next.
        rows.getRootView().findViewById(R.id.current_list_mode).performClick();
        assertNotEquals(before, AudioController.getInstance().getPlayMode());
    }

    @Test
    public void sheetSavesTheQueueAsANewPlaylist() throws Exception {
        // The save button makes main start ActivityPlaylistSelect; start(main, ...) clicks nothing
        // and builds that screen from main's next started intent.
        openSheet().getRootView().findViewById(R.id.current_list_save).performClick();
        ActivityPlaylistSelect select = start(main, ActivityPlaylistSelect.class);
        ((RecyclerView) select.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0).itemView.performClick();
        settle(select);
        View naming = dialog(select, NewPlaylistDialog.class).getView();
        ((EditText) naming.findViewById(R.id.new_playlist_edittext)).setText("Road");
        naming.findViewById(R.id.dialog_button_ok).performClick();
        settle(select);
        // With Road chosen, add_to_list stores the queue and the screen finishes.
        select.findViewById(R.id.add_to_list).performClick();
        settle(select);
        assertTrue(select.isFinishing());
        // The Road set must hold the three queued songs in queue order.
        for (MusicSet set : MusicDataManager.getInstance().getMusicSets(false)) {
            if ("Road".equals(set.getName())) assertEquals(ALL, titles(MusicDataManager.getInstance().getMusicList(set)));
        }
    }

    @Test
    public void queueScreenFromTheDrawerPlaysReordersAndRemoves() throws Exception {
        // The drawer's queue entry opens ActivityPlayQueue, which lists Alpha, Beta, Gamma.
        ActivityPlayQueue screen = start(main.findViewById(R.id.slidingmenu_queue), ActivityPlayQueue.class);
        RecyclerView rows = screen.findViewById(R.id.recyclerview);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertEquals(ALL, rowTexts(rows, R.id.music_item_title));
        // Tapping Beta changes the current song, the mini player title in banner 2 and the toolbar
        // count, 2/3.
        row(rows, 1).performClick();
        settle(screen);
        assertEquals("Beta", current());
        assertEquals("Beta", text(screen.findViewById(R.id.main_fragment_banner_2), R.id.main_control_title));
        assertEquals("Playing queue (2/3)", toolbar.getTitle().toString());

        // After the drag, Beta is first, so the count drops to 1/3 while Beta keeps playing.
        Player.drag(rows, 0, 2, R.id.music_item_drag);
        assertEquals(List.of("Beta", "Gamma", "Alpha"), queue());
        assertEquals(List.of("Beta", "Gamma", "Alpha"), rowTexts(rows, R.id.music_item_title));
        assertEquals("Playing queue (1/3)", toolbar.getTitle().toString());

        // Row 2, now Alpha, opens the song menu; clickText finds the Remove from queue entry in
        // its window.
        row(rows, 2).findViewById(R.id.music_item_menu).performClick();
        settle(screen);
        assertTrue(clickText(dialog(screen, SongMenuDialog.class).getDialog().getWindow().getDecorView(), "Remove from queue"));
        settle(screen);
        assertEquals(List.of("Beta", "Gamma"), queue());
        assertEquals(List.of("Beta", "Gamma"), rowTexts(rows, R.id.music_item_title));
        assertEquals("Playing queue (1/2)", toolbar.getTitle().toString());
    }

    @Test
    public void queueScreenMenuClearsTheQueue() throws Exception {
        ActivityPlayQueue screen = start(main.findViewById(R.id.slidingmenu_queue), ActivityPlayQueue.class);
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        // The toolbar's clear action is fired straight through the menu, then confirmed.
        toolbar.getMenu().performIdentifierAction(R.id.menu_clear, 0);
        confirmClear(screen);
        assertEquals(List.of(), queue());
        // With an empty queue, the list's empty state, layout_list_empty, shows.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_list_empty).getVisibility());
        assertEquals("Playing queue (0/0)", toolbar.getTitle().toString());
    }

    @Test
    public void backOnTheQueueScreenFirstFoldsTheExpandedPlayer() throws Exception {
        ActivityPlayQueue screen = start(main.findViewById(R.id.slidingmenu_queue), ActivityPlayQueue.class);
        SlidingUpPanelLayout panel = screen.findViewById(R.id.main_sliding_up_panel);
        // The panel is expanded and its animation is run; the first back only collapses it, and
        // the second finishes the screen.
        panel.setPanelState(PanelState.EXPANDED);
        slide(panel);
        screen.onBackPressed();
        slide(panel);
        assertFalse(screen.isFinishing());
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fadeDurationFromTheSettingsFadesTheNextSongIn() throws Exception {
        // The mini player's next moves from Alpha to Beta.
        main.findViewById(R.id.main_control_next).performClick();
        settle(main);
        assertEquals(1f, volume(), 0.01f);   // gapless by default: no fade

        ActivitySetting settings = start(main.findViewById(R.id.slidingmenu_setting), ActivitySetting.class);
        // The fade duration preference opens FadeDurationDialog; seek bar progress 6 shows 5
        // seconds, and dialog_confirm applies it.
        settings.findViewById(R.id.preference_fade_duration).performClick();
        settle(settings);
        View fade = dialog(settings, FadeDurationDialog.class).getView();
        ((SeekBar) fade.findViewById(R.id.fade_duration_seek)).setProgress(6);
        assertEquals("5 seconds", text(fade, R.id.fade_duration_text));
        fade.findViewById(R.id.dialog_confirm).performClick();
        settle(settings);

        // The next skip, to Gamma, uses the new fade; after 1000 ms, the media player's left
        // volume is checked.
        main.findViewById(R.id.main_control_next).performClick();
        Player.idle(1000);
        assertEquals("Gamma", current());
        assertEquals(0.2f, volume(), 0.05f);   // a fifth of the way into a 5 s fade-in
    }

    @Test
    public void resumePromptAtStartGoesOnWithTheSongUnlessToldNotToAsk() throws Exception {
        // Alpha plays for 2.5 s and is paused, so on relaunch there is a position to resume and
        // ResumePlayDialog shows.
        Player.idle(2500);
        main.findViewById(R.id.main_control_play_pause).performClick();
        settle(main);
        MainActivity again = relaunch();
        View prompt = dialog(again, ResumePlayDialog.class).getView();
        prompt.findViewById(R.id.dialog_extra_layout).performClick();   // don't ask again
        // OK resumes Alpha where it was paused, at least 2000 ms in.
        prompt.findViewById(R.id.dialog_button_ok).performClick();
        settle(again);
        assertTrue(AudioController.getInstance().isPlaying());
        assertEquals("Alpha", current());
        assertTrue(AudioController.getInstance().getCurrentPosition() >= 2000);

        // After pausing and relaunching once more, no resume prompt is shown, as the earlier
        // choice asked.
        again.findViewById(R.id.main_control_play_pause).performClick();
        settle(again);
        for (Fragment f : relaunch().getSupportFragmentManager().getFragments()) assertFalse(f instanceof ResumePlayDialog);
    }

    /** A new process's start screen: the last queue restored, then the launcher's MainActivity. */
    private static MainActivity relaunch() throws Exception {
        // Player.restart() rebuilds the player before the activity is set up.
        Player.restart();
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(screen);
        return screen;
    }

    /** Clicks the view and opens the screen it starts. */
    private <T extends Activity> T start(Object clicked, Class<T> type) throws Exception {
        if (clicked instanceof View) ((View) clicked).performClick();
        // The screen is built from the intent main last started, so this opens only screens
        // started from main or from a dialog it hosts.
        T screen = Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup().get();
        settle(screen);
        return screen;
    }

    private RecyclerView openSheet() throws Exception {
        main.findViewById(R.id.main_control_list).performClick();
        settle(main);
        // The PlayingQueueDialog's decor view is laid out before its rows are looked up.
        View root = dialog(main, PlayingQueueDialog.class).getDialog().getWindow().getDecorView();
        Player.layout(root);
        return root.findViewById(R.id.current_list_recycler);
    }

    private static void confirmClear(FragmentActivity host) throws Exception {
        // Settling first lets the confirm dialog attach before it is searched for.
        settle(host);
        dialog(host, CommonDialog.class).getView().findViewById(R.id.dialog_button_ok).performClick();
        settle(host);
    }

    private static <T extends Fragment> T dialog(FragmentActivity host, Class<T> type) {
        // Returns the first attached fragment of that type, or fails the test.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void slide(SlidingUpPanelLayout panel) {
        // 60 frames of 16 ms, about a second, with computeScroll called on each frame to advance
        // the panel's animation.
        for (int i = 0; i < 60; i++) {
            Player.idle(16);
            panel.computeScroll();
        }
    }

    /** The volume the player last gave the media player. */
    private static float volume() throws Exception {
        // Reflection reaches AudioController's private player field and that object's mediaPlayer;
        // the Robolectric shadow records the last volume set.
        Field player = AudioController.class.getDeclaredField("player");
        Field media = PlayerController.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        media.setAccessible(true);
        return shadowOf((MediaPlayer) media.get(player.get(AudioController.getInstance()))).getLeftVolume();
    }

    private static String current() {
        return AudioController.getInstance().getCurrentMusic().getTitle();
    }

    private static List<String> queue() {
        return titles(AudioController.getInstance().getMusicList(false));
    }

    private static List<String> titles(List<Music> musics) {
        List<String> titles = new ArrayList<>();
        for (Music music : musics) titles.add(music.getTitle());
        return titles;
    }

    private static View row(RecyclerView list, int position) {
        // Only rows that are laid out have a view holder; any other position gives null, and the
        // call throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> rowTexts(RecyclerView list, int id) {
        // The list is laid out first so every position up to the item count has a row.
        Player.layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) texts.add(text(row(list, i), id));
        return texts;
    }

    private static boolean clickText(View view, String text) {
        // Searches depth first. On a TextView with exactly that text, it climbs to the nearest
        // ancestor that has a click listener and clicks it; if no view matches, it returns false.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static void settle(Activity screen) throws Exception {
        Player.settle(screen);
    }
}
