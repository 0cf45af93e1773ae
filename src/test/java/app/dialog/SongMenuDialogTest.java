/*
 * Drives the song menus through real screens under Robolectric and checks what each menu item
 * leaves behind. setUp writes three songs, grants audio read permission, calls Player.tracks() and
 * Player.restart(), creates the playlist "Mix" and launches MainActivity. Each test finds a row by
 * its visible text, taps its menu button and then an item by its label. It then checks the
 * AudioController queue, the MusicDataManager lists, the default ringtone or the intents recorded
 * on main. settle() and waitFor() pump queued and background work between steps, and every started
 * screen is read back from main's recorded intents by open().
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentUris;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.music.activity.ActivityPlayQueue;
import com.prisario.music.activity.ActivityPlaylistSelect;
import com.prisario.music.activity.ActivityRelativeAlbum;
import com.prisario.music.activity.MainActivity;
import com.prisario.music.entity.Music;
import com.prisario.music.entity.MusicSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.audio.AudioController;
import app.base.BaseDialogFragment;
import app.data.MusicDataManager;
import media.adfree.music.mp3player.R;
import testutil.MusicFolder;
import testutil.Player;

/** The song menus as a user opens them: a library row's menu (MusicDetailDialog) and a queue row's (SongMenuDialog). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class SongMenuDialogTest {
    /**
     * The activity that every dialog, intent and toast check is made against; open() reads started
     * screens from it.
     */
    private MainActivity main;
    /**
     * Kept so the tests can check the file on disk and its absolute path in the details dialog.
     */
    private File beta;
    private MusicSet mix;
    /**
     * Kept so a test can pause and resume MainActivity, as when the user returns from the system
     * settings screen.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        MusicFolder folder = new MusicFolder();
        folder.song("a/a.wav", 7, "Alpha", "Ann", "Stones", "Rock");
        beta = folder.song("a/b.wav", 7, "Beta", "Ann", "Stones", "Rock");
        folder.song("b/c.wav", 7, "Gamma", "Bob", "Blue", "Jazz");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        Player.tracks();
        Player.restart();
        // getOrCreatePlaylist makes "Mix" before the activity starts, so the playlist picker and
        // the Playlists tab already list it.
        mix = MusicDataManager.getInstance().getOrCreatePlaylist("Mix");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        settle();
    }

    @Test
    public void playNextAndAddToQueueFillTheQueue() throws Exception {
        // Tapping a row starts playback, so the queue holds the library and "Play next" has a
        // current song to insert after.
        row(main, "Alpha").performClick();
        menu(main, "Gamma", "Play next");
        menu(main, "Alpha", "Add to queue");
        // The expected list puts the "Play next" Gamma right after the playing Alpha and the
        // queued Alpha at the end, so the same song may appear more than once.
        assertEquals(List.of("Alpha", "Gamma", "Beta", "Gamma", "Alpha"), queue());
    }

    @Test
    public void queueMenuPlaysAndRemovesTheSong() throws Exception {
        row(main, "Alpha").performClick();
        // The start call is recorded on main rather than run, so open() builds the queue screen
        // from that intent.
        ActivityPlayQueue.start(main, false);
        Activity queue = open(ActivityPlayQueue.class);
        menu(queue, "Gamma", "Play");
        assertEquals("Gamma", AudioController.getInstance().getCurrentMusic().getTitle());
        menu(queue, "Beta", "Remove from queue");
        assertEquals(List.of("Alpha", "Gamma"), queue());
    }

    @Test
    public void addToPlaylistPutsTheSongIntoThePickedPlaylist() throws Exception {
        menu(main, "Beta", "Add to playlist");
        Activity picker = open(ActivityPlaylistSelect.class);
        row(picker, "Mix").performClick();
        picker.findViewById(R.id.add_to_list).performClick();
        settle();
        // Confirming the picker writes to the data layer, so the check reads Mix's songs there
        // rather than from a screen.
        assertEquals(List.of("Beta"), titles(MusicDataManager.getInstance().getMusicList(mix)));
    }

    @Test
    public void ringtoneBecomesTheDefaultAfterConfirming() throws Exception {
        // With the app op allowed, OK sets the ringtone at once, with no trip to system settings.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        menu(main, "Beta", "Set as ringtone");
        dialog(main).findViewById(R.id.dialog_button_ok).performClick();
        Uri song = uriOf("Beta");
        // The ringtone is written off the main thread, so the test polls until the default matches
        // Beta's media content URI.
        waitFor(() -> song.equals(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE)));
    }

    @Test
    public void ringtoneWithoutPermissionAsksForItAndIsSetOnComingBackWithIt() throws Exception {
        writeSettings(AppOpsManager.MODE_ERRORED);
        menu(main, "Beta", "Set as ringtone");
        dialog(main).findViewById(R.id.dialog_button_ok).performClick();
        // Without the grant, OK leaves the ringtone unset and sends the user to the system screen
        // that manages the write-settings permission.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        Uri song = uriOf("Beta");
        // The first resume, still without the grant, must not set the ringtone.
        controller.pause().resume(); // back without the grant
        settle();
        assertNotEquals(song, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Only after the app op is allowed does the next resume complete the pending ringtone.
        controller.pause().resume();
        // the toast follows the setting on the worker
        waitFor(() -> main.getString(R.string.dlg_ringtone_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(song, RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void shareOffersTheSongsFile() throws Exception {
        menu(main, "Beta", "Share");
        // The started intent wraps the real ACTION_SEND in EXTRA_INTENT, as a share chooser does;
        // its stream must be Beta's media content URI, not a file path.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uriOf("Beta"), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void detailsShowTheSongsFields() throws Exception {
        // A null item opens only the menu dialog, so the test can tap one of its header icons.
        menu(main, "Beta", null);
        dialog(main).findViewById(R.id.bottom_menu_title_icon_2).performClick();
        settle();
        List<String> texts = texts(dialog(main));
        // Passing the list as the message shows every visible text if one field is missing.
        assertTrue(texts.toString(), texts.containsAll(List.of("Beta", "Ann", "Stones", beta.getAbsolutePath())));
    }

    @Test
    public void deleteWithTheFileRemovesSongFileAndQueueEntry() throws Exception {
        row(main, "Alpha").performClick();
        menu(main, "Beta", "Delete");
        // Tapping the extra layout before OK is what separates this case from the next test, where
        // the file stays on disk.
        dialog(main).findViewById(R.id.dialog_commen_extra_layout).performClick();
        dialog(main).findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertFalse(texts(list(main)).contains("Beta"));
        assertFalse(beta.exists());
        // Beta leaves the queue as well as the library, so the queue keeps only Alpha and Gamma.
        assertEquals(List.of("Alpha", "Gamma"), queue());
    }

    @Test
    public void deleteWithoutTheFileOnlyHidesTheSong() throws Exception {
        menu(main, "Beta", "Delete");
        dialog(main).findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertFalse(texts(list(main)).contains("Beta"));
        assertTrue(beta.exists());
        // The song leaves the list but its file stays, and it is then listed in the set built with
        // that id.
        assertEquals(List.of("Beta"), titles(MusicDataManager.getInstance().getMusicList(new MusicSet(-15))));
    }

    @Test
    public void heartMakesTheSongAFavourite() throws Exception {
        menu(main, "Beta", null);
        View heart = dialog(main).findViewById(R.id.bottom_menu_title_icon);
        heart.performClick();
        // The heart is selected at once, while the favourite list is written later by the thread
        // pool, hence the poll.
        assertTrue(heart.isSelected());
        waitFor(() -> titles(MusicDataManager.getInstance().getMusicList(new MusicSet(1))).contains("Beta"));
    }

    @Test
    public void removeInAPlaylistTakesTheSongOutOfItOnly() throws Exception {
        // Adds all three songs to Mix so that removing one shows the other two stay.
        MusicDataManager.getInstance().addMusicsToSet(Player.tracks(), mix);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        settle();
        row(main, "Mix").performClick();
        Activity playlist = open(ActivityRelativeAlbum.class);
        menu(playlist, "Beta", "Remove from list");
        dialog(playlist).findViewById(R.id.dialog_button_ok).performClick();
        settle();
        assertEquals(List.of("Alpha", "Gamma"), titles(MusicDataManager.getInstance().getMusicList(mix)));
        // Removing from a playlist must not remove from the library, which still holds three
        // tracks.
        assertEquals(3, Player.tracks().size());
    }

    /** Grants or denies writing system settings (an app op the user switches on a system screen). */
    private void writeSettings(int mode) {
        // Sets the mode for this app's own uid and package name, which is the pair the app op is
        // checked against.
        shadowOf(main.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), main.getPackageName(), mode);
    }

    /** Taps the menu button of the row showing title, then the menu item (none when item is null). */
    private void menu(Activity host, String title, String item) throws Exception {
        // The menu button sits inside the row, so it is found within the row rather than across
        // the screen.
        row(host, title).findViewById(R.id.music_item_menu).performClick();
        settle();
        if (item != null) {
            ((View) find(dialog(host), v -> v instanceof TextView && item.equals(((TextView) v).getText().toString()))
                    .getParent()).performClick();
            settle();
        }
    }

    private Activity open(Class<? extends Activity> type) throws Exception {
        // Started activities are recorded on main, not run, so the screen is built here from the
        // recorded intent.
        Intent started = shadowOf(main).getNextStartedActivity();
        // Fails early if the tap started some other screen.
        assertEquals(type.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, started).setup().get();
        settle();
        return screen;
    }

    /** The view of the dialog shown last. */
    private static View dialog(Activity host) {
        View top = null;
        for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments()) {
            // Later fragments overwrite earlier ones, so the last added dialog fragment wins;
            // returns null when none is added.
            if (f instanceof BaseDialogFragment && f.isAdded()) top = f.requireView();
        }
        return top;
    }

    private static Uri uriOf(String title) {
        for (Music music : Player.tracks()) {
            if (title.equals(music.getTitle())) {
                // Builds the same content URI that the ringtone and share features are compared
                // with, from the song's media id.
                return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music.getId());
            }
        }
        // An unknown title fails the test with that title as the message.
        throw new AssertionError(title);
    }

    private static List<String> queue() {
        return titles(AudioController.getInstance().getMusicList(true));
    }

    private static List<String> titles(List<Music> musics) {
        List<String> out = new ArrayList<>();
        for (Music music : musics) out.add(music.getTitle());
        return out;
    }

    /** The list a screen shows; in the library pager, the current page's. */
    private static RecyclerView list(Activity host) {
        // Library screens keep lists inside a pager, while other screens such as the queue or the
        // picker do not.
        ViewPager2 pager = host.findViewById(R.id.view_pager);
        View root = pager == null ? host.getWindow().getDecorView()
                : ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem());
        // Takes the first shown RecyclerView under that root, skipping any that carries the
        // pager's id.
        return (RecyclerView) find(root, v -> v instanceof RecyclerView && v.getId() != R.id.view_pager && v.isShown());
    }

    private static View row(Activity host, String text) {
        RecyclerView list = list(host);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are checked, so a row must be on screen; the tall h900dp
            // screen lets all three songs be laid out.
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The message lists the texts that were shown, to make a missing row easy to diagnose.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private static View find(View view, java.util.function.Predicate<View> test) {
        // Depth-first in child order; returns the first match, the view itself first, or null.
        if (test.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Hidden text views are skipped, so a title that is present but not shown does not count.
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Waits for work of the app's thread pool (favourites, ringtone) to show. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 200 rounds of a 10 ms real sleep, which lets pool threads run, followed by a
        // settle that delivers their results to the main thread.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            settle();
        }
        // Asserts once more, so a condition still false after the last round fails the test.
        assertTrue(condition.getAsBoolean());
    }

    /** Lets background loads reach the main thread. */
    private static void settle() throws Exception {
        // Four rounds of flush and idle; repeating lets work posted during one round be handled in
        // the next.
        for (int i = 0; i < 4; i++) {
            Player.flushData();
            Player.idle(100);
        }
    }
}
